/*
 * When the map's bounds change, it syncs zoom and scroll to the view's enabled state and then
 * applies the pending center, bounds and fit-to-bounds requests held on the map.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class MapBoundsListener implements MapWidgetView.BoundsListener {
    private MapWidget map;

    MapBoundsListener(MapWidget map) {
        this.map = map;
    }

    @Override
    public final void onBoundsChanged() {
        // Nothing is done until the map view exists.
        if (this.map.mapView == null) {
            return;
        }
        this.map.setZoomEnabled(this.map.mapView.isEnabled());
        this.map.setScrollEnabled(this.map.mapView.isEnabled());
        // A pending center of Java null or LuaNil.nil means there is none; otherwise the map moves
        // to it with the pending zoom.
        if (!(this.map.pendingCenter == null || this.map.pendingCenter == LuaNil.nil)) {
            this.map.moveTo(this.map.pendingCenter, this.map.pendingZoom);
        }
        Object bounds = this.map.popPending("setBounds");
        if (bounds != LuaNil.nil) {
            this.map.applyBounds((LuaTable) bounds);
            // After a request is applied, its pending entry is reset to LuaNil.nil.
            this.map.setPending("setBounds", LuaNil.nil);
        }
        Object fitBounds = this.map.popPending("fitToBounds");
        if (fitBounds != LuaNil.nil) {
            this.map.applyFitToBounds((LuaTable) fitBounds);
            this.map.setPending("fitToBounds", LuaNil.nil);
        }
    }
}
