/*
 * When the map finishes loading, it queues the map-loaded callback, if one is set, on the main
 * handler with the map as its only argument under key0.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class MapLoadedListener implements MapWidgetView.LoadedListener {
    private MapWidget map;

    MapLoadedListener(MapWidget map) {
        this.map = map;
    }

    @Override
    public final void onMapLoaded() {
        Object callback = this.map.getTable(MapWidget.EVENT_MAP_LOADED);
        // LuaNil.nil means no callback was registered, so no message is built.
        if (callback != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", this.map);
            msg.setData(bundle);
            KonyMain.getActivityContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }
}
