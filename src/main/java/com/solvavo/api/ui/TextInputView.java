/*
 * An EditText subclass used as the field of TextBox2 and TextArea2; getEditText returns the view
 * itself.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.EditText;

/**
 * The text field of TextBox2 and TextArea2.
 */
public class TextInputView extends EditText {
    public TextInputView(Context context) {
        super(context);
    }

    public EditText getEditText() {
        return this;
    }
}
