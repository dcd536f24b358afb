/*
 * Binds the widget's ATTR_WIDGET_LABEL value to a TextInputView that wrapForParent wraps; unwrap
 * gets the field back wherever it is needed. applyViewProperty copies that value, the placeholder
 * and maxTextLength into the field, and the text watcher copies typing back into the table. Each
 * direction compares before it writes, so an unchanged value is not written again. setWidgetEvents
 * casts widgetView, so the view must already exist.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * TextBox2: a one-line TextInputView. What is typed is kept as its text and sent to
 * onTextChange; the keyboard's done action (doneActionListener) records the text and sends onDone.
 */
public class TextBoxWidget extends LuaWidget {
    public static final String EVENT_ON_TEXT_CHANGE = "onTextChange";
    public static final String EVENT_ON_DONE = "onDone";

    public transient TextView.OnEditorActionListener doneActionListener;

    public TextBoxWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "TextBox2";
    }

    @Override
    protected View createView(Context context) {
        TextInputView input = new TextInputView(context);
        input.setSingleLine(true);
        // Gives the keyboard a done action, which the editor-action listener handles.
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        return wrapForParent(input);
    }

    @Override
    public View getViewForAutomation() {
        // Automation gets the inner field rather than its wrapper.
        return unwrap(getWidget());
    }

    @Override
    protected void applyViewProperty(Object key, Object value) {
        TextInputView input = (TextInputView) unwrap(widgetView);
        String name = ((String) key).intern();
        if (name == ATTR_WIDGET_LABEL) {
            // nil or null clears the field.
            String text = value == LuaNil.nil || value == null ? "" : value.toString();
            // Calls setText only when the text differs, so identical text is not replaced and the
            // text watcher does not fire.
            if (!text.equals(input.getText().toString())) {
                input.setText(text);
            }
        } else if (name == "placeholder") {
            // nil removes the hint.
            input.setHint(value == LuaNil.nil ? null : value.toString());
        } else if (name == "maxTextLength" && value instanceof Number) {
            // Replaces every input filter with a single length limit, so 10 caps the text at 10
            // characters. A value that is not a number falls through to the base class.
            input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(((Number) value).intValue())});
        } else {
            super.applyViewProperty(key, value);
        }
    }

    @Override
    protected void setWidgetEvents() {
        watchText();
        doneActionListener = (view, actionId, event) -> {
            // Handles the done action and, for key events, Enter; anything else returns false so
            // the field's own handling runs.
            if (actionId != EditorInfo.IME_ACTION_DONE && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }
            recordStep("enterText", view.getText().toString());
            sendEvent(EVENT_ON_DONE);
            // Returning true consumes the action, so the field's default done handling is skipped.
            return true;
        };
        ((TextView) unwrap(widgetView)).setOnEditorActionListener(doneActionListener);
    }

    /** Keeps the typed text as the text property and sends each change to onTextChange. */
    protected void watchText() {
        ((TextView) unwrap(widgetView)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // An unset (nil) value compares as an empty string. Clearing a field whose value
                // was never set sends no event, while typing "a" stores "a" and sends
                // onTextChange.
                if (!text.equals(getTable(ATTR_WIDGET_LABEL) == LuaNil.nil ? "" : getTable(ATTR_WIDGET_LABEL).toString())) {
                    setTable(ATTR_WIDGET_LABEL, text);
                    sendEvent(EVENT_ON_TEXT_CHANGE);
                }
            }
        });
    }
}
