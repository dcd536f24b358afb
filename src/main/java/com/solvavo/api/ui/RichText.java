/*
 * Maps the script's label property onto a RichTextView as HTML. It attaches a click listener and a
 * link listener to that view; other properties go to the common handling.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * RichText: its HTML text in a RichTextView. A tapped link goes to onClick
 * (RichTextLinkListener), or is opened when there is none; a tap on the text is only recorded
 * (RichTextClickListener).
 */
public class RichText extends LuaWidget {
    public static final String ON_CLICK = "onClick";

    public RichText(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "RichText";
    }

    @Override
    protected View createView(Context context) {
        return new RichTextView(context);
    }

    @Override
    protected void applyViewProperty(Object key, Object value) {
        // The label is rendered as HTML; nil or null clears the text.
        if (((String) key).intern() == ATTR_WIDGET_LABEL) {
            ((RichTextView) widgetView).setHtml(value == LuaNil.nil || value == null ? "" : value.toString());
        } else {
            super.applyViewProperty(key, value);
        }
    }

    @Override
    protected void setWidgetEvents() {
        // The view's plain click and its links are heard separately, because links are reported
        // through RichTextView's own spans.
        widgetView.setOnClickListener(new RichTextClickListener(this));
        ((RichTextView) widgetView).setOnLinkClickListener(new RichTextLinkListener(this));
    }
}
