/*
 * Builds a text view, a LabelView unless a subclass overrides createTextView, and wraps it for a
 * non-flex parent. A layout listener keeps contentWidth and contentHeight in step with the
 * laid-out text. The text property sets the shown text, and every other property goes to the base
 * class.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Label: its text in a TextView. After each layout its content size is the size the text takes.
 */
public class LabelWidget extends LuaWidget {
    public LabelWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "Label";
    }

    /** The text view itself. */
    protected TextView createTextView(Context context) {
        return new LabelView(context);
    }

    @Override
    protected View createView(Context context) {
        final TextView text = createTextView(context);
        text.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // getLayout is null before the first layout, so the sizes keep their old values until
            // then.
            Layout layout = text.getLayout();
            if (layout != null) {
                float width = 0;
                // The width is the widest line plus the total horizontal padding, e.g. lines of
                // 80.4 and 120.6 px with 8 px padding on each side give 121 + 16 = 137.
                for (int i = 0; i < layout.getLineCount(); i++) {
                    width = Math.max(width, layout.getLineWidth(i));
                }
                contentWidth = Math.round(width) + text.getTotalPaddingLeft() + text.getTotalPaddingRight();
                contentHeight = layout.getHeight() + text.getTotalPaddingTop() + text.getTotalPaddingBottom();
            }
        });
        return wrapForParent(text);
    }

    @Override
    public View getViewForAutomation() {
        // Automation acts on the text view itself, not on a LinearLayout wrapper around it.
        return unwrap(getWidget());
    }

    @Override
    protected void applyViewProperty(Object key, Object value) {
        // nil or null shows empty text; any other value shows its toString.
        if (((String) key).intern() == ATTR_WIDGET_LABEL) {
            ((TextView) unwrap(widgetView)).setText(value == LuaNil.nil || value == null ? "" : value.toString());
        } else {
            super.applyViewProperty(key, value);
        }
    }
}
