/*
 * A plain Switch subclass that gives the Switch widget its own view type.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.Switch;

/**
 * A Switch's view.
 */
public class SwitchView extends Switch {
    public SwitchView(Context context) {
        super(context);
    }
}
