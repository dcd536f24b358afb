/*
 * Builds a RadioGroupModel from masterData's key/text pairs and attaches a check listener and a
 * drag listener once the model exists. The app setting selectedKey goes through setTable to
 * applyViewProperty, which re-checks the matching button with ignoreChanges raised. The listener's
 * results come back through setSelectionKey and setSelectionValue, which store the value without
 * touching the view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * RadioButtonGroup: a RadioGroupModel with a button for each [key, text] of masterData.
 * RadioGroupCheckListener keeps selectedKey and selectedKeyValue and sends onSelection (not while
 * the app itself sets selectedKey: ignoreChanges).
 */
public class RadioGroupWidget extends LuaWidget {
    public static final String ATTR_SELECTION_TABLE = "selectedKeyValue";
    public static final String ATTR_SELECTED_KEY = "selectedKey";
    public static final String EVENT_SELECTION = "onSelection";

    transient RadioGroupModel model;
    boolean ignoreChanges;

    public RadioGroupWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "RadioButtonGroup";
    }

    @Override
    protected View createView(Context context) {
        model = new RadioGroupModel(context);
        // Any itemOrientation other than exactly "horizontal", including none, gives a vertical
        // group.
        model.setOrientation("horizontal".equals(getTable("itemOrientation")) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (String[] pair : keyTextPairs(getTable("masterData"))) {
            model.addItem(pair[0], pair[1]);
        }
        hapticView = model;
        return model;
    }

    @Override
    protected void setWidgetEvents() {
        // Both listeners go on model, so createView must have run first.
        model.setOnCheckedChangeListener(new RadioGroupCheckListener(this));
        model.setDragListener(new RadioGroupDragListener(this));
    }

    /** A change reaches the built view; the listener stores its own through super.setTable. */
    @Override
    public void setTable(Object key, Object value) {
        // Unlike setSelectionKey and setSelectionValue, this path also pushes the value into the
        // view.
        super.setTable(key, value);
        updateViewProperty(key, value);
    }

    @Override
    protected void applyViewProperty(Object key, Object value) {
        // The key is interned and compared by identity with the constant, which matches string
        // equality for String keys.
        if (((String) key).intern() == ATTR_SELECTED_KEY) {
            // ignoreChanges is raised while buttons are changed from code, and finally lowers it
            // even if a check throws.
            ignoreChanges = true;
            try {
                // Clearing first leaves nothing checked when value matches no key, for example
                // nil.
                model.clearCheck();
                for (RadioGroupModel.RadioItem item : model.getRadioItems()) {
                    if (item.key.equals(value)) {
                        item.getRadioButton().setChecked(true);
                    }
                }
            } finally {
                ignoreChanges = false;
            }
        } else {
            super.applyViewProperty(key, value);
        }
    }

    /** The checked item as {key, text}, or null. */
    LuaTable getSelectionTable() {
        RadioGroupModel.RadioItem item = model.getCheckedItem();
        if (item == null) {
            return null;
        }
        LuaTable selection = new LuaTable();
        selection.add(item.key);
        selection.add(item.text);
        return selection;
    }

    void setSelectionValue(String attribute, LuaTable selection) {
        // super.setTable skips this class's override, so storing the result does not re-check the
        // buttons.
        super.setTable(attribute, selection);
    }

    void setSelectionKey(String attribute, String key) {
        // A null key is stored as nil.
        super.setTable(attribute, key == null ? LuaNil.nil : key);
    }
}
