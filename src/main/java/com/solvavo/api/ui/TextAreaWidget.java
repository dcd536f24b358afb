/*
 * Reuses TextBoxWidget's text handling with a field of several lines; applyViewProperty and
 * watchText are inherited. setWidgetEvents here installs a focus listener in place of the
 * done-action listener, so onDone is never wired and editing ends when focus leaves the field.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.solvavo.vm.LuaTable;

/**
 * TextArea2: a TextBox2 of several lines; leaving the field (focusChangeListener) records the text and sends onEndEditing.
 */
public class TextAreaWidget extends TextBoxWidget {
    public static final String EVENT_ON_END_EDITING = "onEndEditing";

    public transient View.OnFocusChangeListener focusChangeListener;

    public TextAreaWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "TextArea2";
    }

    @Override
    protected View createView(Context context) {
        TextInputView input = new TextInputView(context);
        input.setSingleLine(false);
        input.setMinLines(3);
        // The field is at least three lines tall, and text starts at the top-start corner rather
        // than being centred vertically.
        input.setGravity(Gravity.TOP | Gravity.START);
        return wrapForParent(input);
    }

    @Override
    protected void setWidgetEvents() {
        watchText();
        focusChangeListener = (view, hasFocus) -> {
            // Runs on every loss of focus, even when the text has not changed since the last one.
            if (!hasFocus) {
                recordStep("enterText", ((TextView) view).getText().toString());
                sendEvent(EVENT_ON_END_EDITING);
            }
        };
        unwrap(widgetView).setOnFocusChangeListener(focusChangeListener);
    }
}
