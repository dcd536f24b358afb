/*
 * Recorder hook for the map: it passes the given event data to the automation VM with this map and
 * no row context, but only in a debug build while the recorder is recording; otherwise the call
 * does nothing.
 */
package com.solvavo.api.ui;

import automation.AutomationController;
import automation.TableCallback;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

final class MapDebugListener implements TableCallback {
    private MapWidget map;

    MapDebugListener(MapWidget map) {
        this.map = map;
    }

    @Override
    public final void handle(HashMap recorderData, LuaTable table) {
        if (KonyMain.DEBUG && AutomationController.getRecorderMode() == AutomationController.RecorderState.RECORDING) {
            KonyApplication.getAutomationVM().sendWidgetEvent(recorderData, this.map, null);
        }
    }
}
