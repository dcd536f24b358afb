package com.solvavo.api.ui;

final class MapRegionListener implements MapView.RegionListener {
    private MapWidget map;

    MapRegionListener(MapWidget map) {
        this.map = map;
    }

    @Override
    public final void onRegionChanged(MapView.MapCoordinate mapCoord) {
        // Looked up on each change, so a callback set later takes effect.
        Object callback = this.map.getTable(MapWidget.EVENT_REGION_CHANGED);
        this.map.dispatchCoordinateEvent(callback, mapCoord);
    }
}
