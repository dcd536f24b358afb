/*
 * Detaches a row view: it leaves the adapter's attached-view set when tracked there and is then
 * removed from the segment's scrollable container.
 */
package com.solvavo.api.ui;

import android.view.View;

import automation.ScrollableContainer;

final class SegmentRemoveViewRunnable implements Runnable {
    private SegmentWidget segment;
    private View view;

    SegmentRemoveViewRunnable(SegmentWidget segment, View view) {
        this.segment = segment;
        this.view = view;
    }

    @Override
    public final void run() {
        SegmentAdapter adapter = this.segment.adapter;
        View removeView = this.view;
        // A null set or an untracked view skips the set update, but the container removal still
        // happens.
        if (!(adapter.attachedViews == null || !adapter.attachedViews.contains(removeView))) {
            adapter.attachedViews.remove(removeView);
        }
        ((ScrollableContainer) this.segment.adapter.getContainer()).removeView(this.view);
    }
}
