/*
 * Reacts to a radio group check change: it first mirrors the current selection table and checked
 * key into the widget's attributes; then, unless the group was cleared, it records a click event
 * in debug recording mode; and when changes are not being ignored and a callback is set, it plays
 * haptic feedback and queues the callback with the group as key0.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.widget.RadioGroup;

import automation.AutomationController;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class RadioGroupCheckListener implements RadioGroup.OnCheckedChangeListener {
    private RadioGroupWidget radioGroup;

    RadioGroupCheckListener(RadioGroupWidget radioGroup) {
        this.radioGroup = radioGroup;
    }

    @Override
    public final void onCheckedChanged(RadioGroup widget, int checkedId) {
        // The attributes are updated before the -1 check, so clearing the group still refreshes
        // them, and a missing checked item stores a null key.
        LuaTable sel = this.radioGroup.getSelectionTable();
        RadioGroupModel.RadioItem checkedKey = this.radioGroup.model.getCheckedItem();
        this.radioGroup.setSelectionValue(RadioGroupWidget.ATTR_SELECTION_TABLE, sel);
        this.radioGroup.setSelectionKey(RadioGroupWidget.ATTR_SELECTED_KEY, checkedKey != null ? checkedKey.key : null);
        // A checkedId of -1 is RadioGroup's value for a cleared selection, so no recorder event or
        // callback follows.
        if (checkedId == -1) {
            return;
        }
        if (KonyMain.DEBUG && AutomationController.getRecorderMode() == AutomationController.RecorderState.RECORDING) {
            HashMap hashmap = new HashMap<>();
            hashmap.put("widgetType", "radiobuttongroup");
            hashmap.put("ActionType", "click");
            JSONObject metaData = new JSONObject();
            try {
                // The recorder sends only the first value of the selection table.
                metaData.put("selection", sel.getArrayValues()[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            hashmap.put("metadata", metaData);
            KonyApplication.getAutomationVM().sendWidgetEvent(hashmap, this.radioGroup, null);
        }
        // ignoreChanges suppresses only the script callback; the attributes and the recorder event
        // above still update.
        if (!this.radioGroup.ignoreChanges) {
            Object callback = this.radioGroup.getTable(RadioGroupWidget.EVENT_SELECTION);
            if (callback != LuaNil.nil) {
                if (this.radioGroup.enableHapticFeedback && this.radioGroup.hapticView != null) {
                    this.radioGroup.hapticView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = callback;
                Bundle bundle_event = new Bundle(1);
                bundle_event.putSerializable("key0", this.radioGroup);
                msg.setData(bundle_event);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(msg);
            }
        }
    }
}
