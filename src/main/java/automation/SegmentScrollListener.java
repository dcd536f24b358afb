/*
 * A scroll listener that SegmentScroller attaches before a smooth scroll. When the RecyclerView
 * reports the idle state, it calls the segment's scroll-end callback, removes itself and notifies
 * AutomationActions.LOCK. Other scroll states are ignored.
 */
package automation;

import androidx.recyclerview.widget.RecyclerView;

final class SegmentScrollListener extends RecyclerView.OnScrollListener {
	
	private SegmentScroller owner;
	private SegmentWidget segmentWidget;

	SegmentScrollListener(SegmentScroller scroller, SegmentWidget widget) {
		this.owner = scroller;
		this.segmentWidget = widget;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView view, int state) {
		synchronized (AutomationActions.LOCK) {
			// The listener removes itself so it only fires for this
			// one scroll.
			if (state == RecyclerView.SCROLL_STATE_IDLE) {
				segmentWidget.getScrollCallback().onScrollEnd();
				view.removeOnScrollListener(this);
				AutomationActions.LOCK.notify();
			}
		}
	}
}
