/*
 * A vertical LinearLayout used both for the header pane, with its strip above the content, and for
 * each page of the paged layout holding one tab.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A TabPane's pane, top to bottom: its header strip (a TabHeaderScrollView) above the shown
 * tab; or, as a page of the paged TabPane, the one tab's view.
 */
public class TabPaneView extends LinearLayout {
    public TabPaneView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
