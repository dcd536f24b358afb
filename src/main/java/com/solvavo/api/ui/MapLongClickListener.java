/*
 * Follows the same flow as the click listener but for long presses: the long-click callback, if
 * set, is queued with the map as key0 and the press data as key1.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class MapLongClickListener implements MapWidgetView.LongClickListener {
    private MapWidget map;

    MapLongClickListener(MapWidget map) {
        this.map = map;
    }

    @Override
    public final void onLongClick(LuaTable data) {
        Object callback = this.map.getTable(MapWidget.EVENT_LONG_CLICK);
        // An unset event is LuaNil.nil, and the long press is then dropped without a message.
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
