/*
 * Attaches a row view to the segment's scrollable container: the adapter's attached-view set is
 * created on first use, and the view is tagged and given the long-click listener before it is
 * added with the widget's flex layout params.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import automation.ScrollableContainer;

import java.util.HashSet;

final class SegmentAddViewRunnable implements Runnable {

    private SegmentWidget segment;
    private View view;
    private LuaWidget widget;

    SegmentAddViewRunnable(SegmentWidget segment, View view, LuaWidget widget) {
        this.segment = segment;
        this.view = view;
        this.widget = widget;
    }

    @Override
    public final void run() {
        SegmentAdapter adapter = this.segment.adapter;
        View addView = this.view;
        if (adapter.attachedViews == null) {
            adapter.attachedViews = new HashSet<>();
        }
        // The tag is the set size before adding, so the first view gets "0" and the next gets "1".
        addView.setTag("" + adapter.attachedViews.size());
        addView.setOnLongClickListener(adapter.longClickListener);
        adapter.attachedViews.add(addView);
        ((ScrollableContainer) this.segment.adapter.getContainer()).addView(this.view, (ViewGroup.LayoutParams) this.widget.flexParams);
    }
}
