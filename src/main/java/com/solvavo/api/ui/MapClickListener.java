/*
 * Turns a map click into a queued script callback: if a click callback is set, a message carrying
 * it, with the map as key0 and the click data table as key1, is sent to the main handler.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class MapClickListener implements MapWidgetView.ClickListener {
    private MapWidget map;

    MapClickListener(MapWidget map) {
        this.map = map;
    }

    @Override
    public final void onClick(LuaTable data) {
        Object callback = this.map.getTable(MapWidget.EVENT_CLICK);
        // No message is sent when the click event is unset (LuaNil.nil).
        if (callback != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", this.map);
            bundle.putSerializable("key1", data);
            msg.setData(bundle);
            KonyMain.getActivityContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }
}
