/*
 * A plain Android Button with its own type, used as the Button widget's view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.Button;

/**
 * A Button's view.
 */
public class ButtonView extends Button {
    public ButtonView(Context context) {
        super(context);
    }
}
