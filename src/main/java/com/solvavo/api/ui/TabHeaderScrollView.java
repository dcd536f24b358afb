/*
 * Holds the TabHeaderView, so a row of headers wider than the pane scrolls sideways with its
 * scroll bar hidden.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * The sideways-scrolling strip a TabPane's headers sit in.
 */
public class TabHeaderScrollView extends HorizontalScrollView {
    public TabHeaderScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
    }
}
