/*
 * Handles a picker selection: the widget is told first; then, in a debug build that is recording,
 * a selectItem event lists the keys of all picker entries; finally, a set selection callback gets
 * haptic feedback and a queued message with the picker, the component index and the selected key.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.HapticFeedbackConstants;

import automation.AutomationController;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class PickerSelectionListener implements PickerView.PickerSelectionCallback {
    private PickerWidget picker;

    PickerSelectionListener(PickerWidget picker) {
        this.picker = picker;
    }

    @Override
    public final void onSelection(int component, PickerView.PickerSelection sel) {
        this.picker.notifySelection(component, sel);
        Serializable key = sel.key;
        if (KonyMain.DEBUG && AutomationController.getRecorderMode() == AutomationController.RecorderState.RECORDING) {
            HashMap hashmap = new HashMap<>();
            hashmap.put("widgetType", "pickerview");
            hashmap.put("ActionType", "selectItem");
            JSONObject metaData = new JSONObject();
            try {
                String[] keysArr = new String[this.picker.entries.size()];
                // The recorded selection holds every entry's key, not only the one for the changed
                // component.
                Iterator iterator = this.picker.entries.values().iterator();
                // The JSON array is built as text: for keys a and b the loop yields ["a","b", and
                // the substring drops the trailing comma before ] is appended, giving ["a","b"].
                String selectedKeys = "[";
                int i = 0;
                while (iterator.hasNext()) {
                    PickerView.PickerSelection entry = (PickerView.PickerSelection) iterator.next();
                    keysArr[i] = entry.key;
                    selectedKeys = selectedKeys.concat("\"" + entry.key + "\",");
                    i++;
                }
                // The array is stored as a string value under selection, not as a JSONArray.
                metaData.put("selection", selectedKeys.substring(0, selectedKeys.length() - 1).concat("]"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            hashmap.put("metadata", metaData);
            KonyApplication.getAutomationVM().sendWidgetEvent(hashmap, this.picker, null);
        }
        Object callback = this.picker.getTable(PickerWidget.EVENT_SELECTION);
        if (callback != LuaNil.nil) {
            if (this.picker.enableHapticFeedback && this.picker.hapticView != null) {
                this.picker.hapticView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", this.picker);
            // The component index goes as a Double and a null key as LuaNil.nil, so key2 is never
            // Java null.
            bundle.putSerializable("key1", new Double((double) component));
            bundle.putSerializable("key2", key == null ? LuaNil.nil : key);
            msg.setData(bundle);
            KonyMain.getActivityContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }
}
