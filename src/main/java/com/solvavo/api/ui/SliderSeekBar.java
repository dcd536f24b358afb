/*
 * A plain SeekBar subclass that gives the Slider its own view type.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.SeekBar;

/**
 * A Slider's view.
 */
public class SliderSeekBar extends SeekBar {
    public SliderSeekBar(Context context) {
        super(context);
    }
}
