/*
 * Forwards a region change to the map, which dispatches the coordinate with the callback stored
 * under the region-changed event key.
 */
package com.solvavo.api.ui;

final class MapRegionListener implements MapWidgetView.RegionListener {
    private MapWidget map;

    MapRegionListener(MapWidget map) {
        this.map = map;
    }

    @Override
    public final void onRegionChanged(MapWidget.MapCoordinate mapCoord) {
        Object callback = this.map.getTable(MapWidget.EVENT_REGION_CHANGED);
        this.map.dispatchCoordinateEvent(callback, mapCoord);
    }
}
