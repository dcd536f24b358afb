package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * Line: a horizontal rule of its thickness (default 1dp) in its skin's colour (default grey).
 */
public class hf extends LuaWidget {
    public hf(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "Line";
    }

    @Override
    protected View createView(Context context) {
        cr line = new cr(context);
        line.setBackgroundColor(android.graphics.Color.GRAY);
        line.setThickness(dimension(1.0, 1));
        return wrapForParent(line);
    }

    @Override
    protected void e(Object key, Object value) {
        if (((String) key).intern() == "thickness") {
            ((cr) unwrap(TA)).setThickness(dimension(value, dimension(1.0, 1)));
        } else {
            super.e(key, value);
        }
    }
}
