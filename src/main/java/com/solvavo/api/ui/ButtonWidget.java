/*
 * Script Button widget: LabelWidget's behaviour, with the text shown in a ButtonView instead of a
 * plain TextView and the type reported as "Button".
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.TextView;

import com.solvavo.vm.LuaTable;

/**
 * Button: a Label shown as a button; a tap sends onClick.
 */
public class ButtonWidget extends LabelWidget {
    public ButtonWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "Button";
    }

    @Override
    protected TextView createTextView(Context context) {
        return new ButtonView(context);
    }
}
