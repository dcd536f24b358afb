/*
 * Forwards an annotation coordinate change to the map, which dispatches it with the callback
 * stored under the annotation-changed event key.
 */
package com.solvavo.api.ui;

final class MapAnnotationListener implements MapWidgetView.AnnotationListener {
    private MapWidget map;

    MapAnnotationListener(MapWidget map) {
        this.map = map;
    }

    @Override
    public final void onCoordinateChanged(MapWidget.MapCoordinate mapCoord) {
        Object callback = this.map.getTable(MapWidget.EVENT_ANNOTATION_CHANGED);
        this.map.dispatchCoordinateEvent(callback, mapCoord);
    }
}
