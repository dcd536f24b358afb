package com.solvavo.api.ui;

import android.content.Context;
import android.widget.Button;

/**
 * A Button's view.
 */
public class ax extends Button {
    public ax(Context context) {
        super(context);
    }
}
