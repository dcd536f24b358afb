/*
 * Supplies an info window view by passing the given data table to the map's createInfoWindow and
 * returning the view it builds.
 */
package com.solvavo.api.ui;

import android.view.View;

import java.util.Hashtable;

final class MapInfoWindowAdapter implements MapWidgetView.InfoWindowAdapter {
    private MapWidget map;

    MapInfoWindowAdapter(MapWidget map) {
        this.map = map;
    }

    @Override
    public final View getInfoWindow(Hashtable data) {
        return this.map.createInfoWindow(data);
    }
}
