/*
 * Stores the ready data table on the map under its ready attribute and then marks the map ready.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class MapReadyListener implements MapWidgetView.ReadyListener {
    private MapWidget map;

    MapReadyListener(MapWidget map) {
        this.map = map;
    }

    @Override
    public final void onReady(LuaTable data) {
        this.map.setTable(MapWidget.ATTR_READY, data);
        this.map.setReady(Boolean.TRUE);
    }
}
