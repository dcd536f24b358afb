package com.solvavo.api.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A Label's text view.
 */
public class ai extends TextView {
    public ai(Context context) {
        super(context);
    }
}
