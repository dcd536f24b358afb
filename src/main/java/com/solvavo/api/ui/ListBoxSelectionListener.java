/*
 * Handles a list box item selection in three stages: in a flex parent it reports the new selection
 * key to the data listener; in a debug build while the automation recorder is recording, it sends
 * a selectItem event; and if a selection callback is set and the list has items, it plays haptic
 * feedback and queues the callback on the main handler with the widget and optional row context.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.HapticFeedbackConstants;

import automation.AutomationController;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class ListBoxSelectionListener implements ListBoxAdapter.ListBoxSelectionCallback {
    private ListBoxWidget listBox;

    ListBoxSelectionListener(ListBoxWidget listBox) {
        this.listBox = listBox;
    }

    @Override
    public final void onItemSelected(ListBoxAdapter adapter, ListBoxAdapter.ListBoxItem item) {
        // The data listener hears the new selection key only when the parent is flex, a data
        // listener exists and the change holder is non-null.
        if (this.listBox.isParentTypeFlex() && (null != this.listBox.dataListener)) {
            if (null != this.listBox.mSegUIWidgetDataChangeHolder) {
                LuaTable newData = new LuaTable();
                newData.setTable(ListBoxWidget.ATTR_SELECTION_KEY, item.key);
                this.listBox.dataListener.onSegmentDataChanged(this.listBox, this.listBox.mSegUIWidgetDataChangeHolder, newData);
            }
        }
        LuaTable rowData = null;
        // rowData stays null without a context provider, and is then left out of both the recorder
        // event and the callback bundle.
        if (null != this.listBox.contextProvider) {
            rowData = this.listBox.contextProvider.getContextTable(this.listBox.contextKey, true);
        }
        if (KonyMain.DEBUG && AutomationController.getRecorderMode() == AutomationController.RecorderState.RECORDING) {
            HashMap recorderData = new HashMap<>();
            recorderData.put("widgetType", "listbox");
            recorderData.put("ActionType", "selectItem");
            JSONObject jsonObjectMetaData = new JSONObject();
            try {
                jsonObjectMetaData.put("selection", item.key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            recorderData.put("metadata", jsonObjectMetaData);
            KonyApplication.getAutomationVM().sendWidgetEvent(recorderData, this.listBox, rowData);
        }
        Object callback = this.listBox.getTable(ListBoxWidget.EVENT_SELECTION);
        // LuaNil.nil, not Java null, marks an unset callback, and an empty item list also
        // suppresses the callback.
        if (callback != LuaNil.nil && !this.listBox.itemList.getKeys().isEmpty()) {
            if (this.listBox.enableHapticFeedback && this.listBox.hapticView != null) {
                this.listBox.hapticView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
            // The callback travels as the message object, with its arguments under key0 (the list
            // box) and key1 (the row context, when present), so the handler runs it later rather
            // than inline.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", this.listBox);
            if (null != rowData) {
                bundle.putSerializable("key1", rowData);
            }
            msg.setData(bundle);
            KonyMain.getActivityContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }

}
