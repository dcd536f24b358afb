/*
 * Works on a SegmentUI2 widget only when its scroll callback has scroll-end enabled: it
 * smooth-scrolls to the last item and makes sure onScrollEnd gets called. When a scroll will
 * follow, a SegmentScrollListener is attached and run returns without notifying, leaving that to
 * the listener. Otherwise the lock is notified here, and the wrong type notifies and throws a
 * LuaError.
 */
package automation;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

final class SegmentScroller implements Runnable {
	private LuaWidget widget;

	SegmentScroller(LuaWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void run() {
		synchronized (AutomationActions.LOCK) {
			if (widget != null && widget.getType().intern() == "SegmentUI2" && widget instanceof SegmentWidget) {
				RecyclerWidgetView rv = (RecyclerWidgetView)widget.getViewForAutomation();
				SegmentWidget sw = (SegmentWidget)widget;
				int lastPosition = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
				int totalPosition = ((LinearLayoutManager) rv.getLayoutManager()).getItemCount() - 1;
				if (sw.getScrollCallback().isScrollEndEnabled()) {
					// With 10 items totalPosition is 9. A last visible position of 9 becomes 8,
					// and 8 equals totalPosition - 1, so the else branch calls onScrollEnd
					// directly without attaching a listener.
					if (lastPosition == totalPosition)
						lastPosition--;
					if (lastPosition != totalPosition - 1) {
						// The listener releases the lock once scrolling has stopped
						rv.addOnScrollListener(new SegmentScrollListener(this, sw));
						rv.smoothScrollToPosition(totalPosition);
						return;
					} else {
						rv.smoothScrollToPosition(totalPosition);
						sw.getScrollCallback().onScrollEnd();
					}
				}
				AutomationActions.LOCK.notify();
			} else {
				AutomationActions.LOCK.notify();
				throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
			}
		}
	}
}
