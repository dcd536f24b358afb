/*
 * Turns the masterData pairs into a CheckBoxGroupView and keeps the selectedKeys property in line
 * with the boxes. createView checks each box whose key is already in selectedKeys. The listeners
 * set in setWidgetEvents rebuild the key list whenever any box changes, store it, and then raise
 * onSelection.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * CheckBoxGroup: a CheckBox for each [key, text] of masterData. The keys checked are its
 * selectedKeys; each change sends onSelection.
 */
public class CheckBoxGroupWidget extends LuaWidget {
    public static final String ATTR_SELECTED_KEYS = "selectedKeys";
    public static final String EVENT_SELECTION = "onSelection";

    public CheckBoxGroupWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "CheckBoxGroup";
    }

    @Override
    protected View createView(Context context) {
        CheckBoxGroupView view = new CheckBoxGroupView(context);
        // A selectedKeys value that is not a table leaves every box unchecked.
        Object selected = getTable(ATTR_SELECTED_KEYS);
        for (String[] pair : keyTextPairs(getTable("masterData"))) {
            CheckBoxGroupView.CheckBoxItem item = view.addItem(pair[0], pair[1]);
            // A box is checked only when its key appears in the array part of selectedKeys. For
            // example, with selectedKeys {"b"} and pairs a, b and c, only b starts checked.
            item.getCheckBox().setChecked(selected instanceof LuaTable && ((LuaTable) selected).list.contains(pair[0]));
        }
        return view;
    }

    public CheckBoxGroupView getCheckBoxGroupView() {
        return (CheckBoxGroupView) getWidget();
    }

    @Override
    protected void setWidgetEvents() {
        for (CheckBoxGroupView.CheckBoxItem item : getCheckBoxGroupView().getCheckBoxItems()) {
            // Every box gets a listener, and each listener rescans all the boxes rather than
            // adding or removing just the changed key.
            item.getCheckBox().setOnCheckedChangeListener((box, checked) -> {
                LuaTable keys = new LuaTable();
                // Keys are collected in display order, so checking a and then c, out of a, b and
                // c, gives {a, c}.
                for (CheckBoxGroupView.CheckBoxItem each : getCheckBoxGroupView().getCheckBoxItems()) {
                    if (each.getCheckBox().isChecked()) {
                        keys.add(each.key);
                    }
                }
                // The new keys are stored before the event is sent, so an onSelection handler
                // already reads the updated selection.
                setTable(ATTR_SELECTED_KEYS, keys);
                sendEvent(EVENT_SELECTION);
            });
        }
    }
}
