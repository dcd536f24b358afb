/*
 * Builds a grey LineView, wrapped for a non-flex parent, with a thickness of 1dp converted to
 * pixels. The thickness property resizes it later.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * Line: a horizontal rule of its thickness (default 1dp) in its skin's colour (default grey).
 */
public class LineWidget extends LuaWidget {
    public LineWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "Line";
    }

    @Override
    protected View createView(Context context) {
        LineView line = new LineView(context);
        line.setBackgroundColor(android.graphics.Color.GRAY);
        line.setThickness(dimension(1.0, 1));
        return wrapForParent(line);
    }

    @Override
    protected void applyViewProperty(Object key, Object value) {
        // A thickness that dimension cannot read, such as nil or a bad string, falls back to 1dp
        // rather than to zero.
        if (((String) key).intern() == "thickness") {
            ((LineView) unwrap(widgetView)).setThickness(dimension(value, dimension(1.0, 1)));
        } else {
            super.applyViewProperty(key, value);
        }
    }
}
