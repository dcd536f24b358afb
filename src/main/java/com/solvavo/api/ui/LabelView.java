/*
 * A TextView with no behaviour of its own, built from a context alone.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A Label's text view.
 */
public class LabelView extends TextView {
    public LabelView(Context context) {
        super(context);
    }
}
