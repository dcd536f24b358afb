/*
 * Binds selectedIndex to a SwitchView's checked state in both directions. applyViewProperty sets
 * the switch from the table, and the checked-change listener writes the new state back and sends
 * onSlide.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * Switch: a SwitchView, on for selectedIndex 1 and off for 0. A change of state is kept as
 * selectedIndex and sent to onSlide.
 */
public class SwitchWidget extends LuaWidget {
    public static final String ATTR_SELECTED_INDEX = "selectedIndex";
    public static final String EVENT_ON_SLIDE = "onSlide";

    public SwitchWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "Switch";
    }

    @Override
    protected View createView(Context context) {
        return new SwitchView(context);
    }

    @Override
    protected void applyViewProperty(Object key, Object value) {
        // Only a value whose intValue is 1 checks the switch; 0, 2 or 0.5 leave it off, and a
        // value that is not a number goes to the base class.
        if (((String) key).intern() == ATTR_SELECTED_INDEX && value instanceof Number) {
            ((SwitchView) widgetView).setChecked(((Number) value).intValue() == 1);
        } else {
            super.applyViewProperty(key, value);
        }
    }

    @Override
    protected void setWidgetEvents() {
        ((SwitchView) widgetView).setOnCheckedChangeListener((button, checked) -> {
            // Nothing here tells a user toggle from a setChecked call in applyViewProperty. A
            // state change made from code also stores the value and sends onSlide.
            setTable(ATTR_SELECTED_INDEX, checked ? 1.0 : 0.0);
            sendEvent(EVENT_ON_SLIDE);
        });
    }
}
