/*
 * Gives a segment a RecyclerWidgetView of its rows, backed by a SegmentAdapter made for this
 * widget, and wraps that list with the header strip. A scroll listener waits for a user drag that
 * ends in the idle state. ScrollEvents then checks which ends the list can no longer scroll past
 * and sends those ends' callbacks. Each callback is looked up in scrollingEvents when it is used,
 * so changes to that table take effect without a new view. The same adapter is handed out as row
 * mapper and as selection.
 */
package automation;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The segment as a list: its rows in a RecyclerWidgetView below the pinned-header strip. The
 * scrollingEvents table may hold onReachingBeginning, onReachingEnd, onPull and onPush; a drag
 * that leaves the list at an end sends that end's event.
 */
public class SegmentWidget extends com.solvavo.api.ui.SegmentWidget {
	/**
	 * Null until createView runs, and in a fresh clone.
	 */
	private transient RecyclerWidgetView list;
	/**
	 * Made on first use by getScrollCallback.
	 */
	private transient ScrollEvents scrollEvents;

	public SegmentWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
		super(properties, layoutProperties, platformProperties);
		// The adapter is set in the constructor, so getRowMapper works before any view exists.
		setAdapter(new SegmentAdapter(this));
	}

	@Override
	protected View createView(Context context) {
		list = new RecyclerWidgetView(context);
		list.setAdapter(adapter);
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Set only by a drag, so a scroll with no drag, such as smoothScrollToPosition, sends
			// no end events when it goes idle.
			private boolean dragged;

			@Override
			public void onScrollStateChanged(RecyclerView view, int state) {
				if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
					dragged = true;
				} else if (state == RecyclerView.SCROLL_STATE_IDLE && dragged) {
					// Cleared before the callbacks run, so the next idle without a drag is
					// ignored.
					dragged = false;
					getScrollCallback().onRowScrolled();
				}
			}
		});
		return withHeaderStrip(context, list);
	}

	/** The list of rows. */
	@Override
	public View getViewForAutomation() {
		getWidget();
		return list;
	}

	/** A copy of this segment with its own adapter. */
	@Override
	public LuaWidget createClone() {
		SegmentWidget copy = (SegmentWidget) super.createClone();
		// The copy would otherwise share this widget's list and event object, so both are cleared
		// and the copy gets an adapter bound to itself.
		copy.list = null;
		copy.scrollEvents = null;
		copy.setAdapter(new SegmentAdapter(copy));
		return copy;
	}

	/** Maps a section and row to the list's item. */
	public com.solvavo.api.ui.SegmentAdapter getRowMapper() {
		return adapter;
	}

	/** Knows the item of the last row, where scrollToBottom goes. */
	public com.solvavo.api.ui.SegmentAdapter getSelection() {
		return adapter;
	}

	public ScrollEvents getScrollCallback() {
		if (scrollEvents == null) {
			scrollEvents = new ScrollEvents();
		}
		return scrollEvents;
	}

	/** The scrollingEvents of this segment, sent with the segment as key0. */
	public final class ScrollEvents implements RefreshListener {
		private Object event(String name) {
			Object events = getTable("scrollingEvents");
			// When scrollingEvents is not a table the result is nil, and send passes nil to
			// sendCallback.
			return events instanceof LuaTable ? ((LuaTable) events).getTable(name) : LuaNil.nil;
		}

		private void send(String name) {
			sendCallback(event(name));
		}

		@Override
		public boolean hasReachedTopListener() {
			// Only a Function counts as a listener; any other value in the table reads as absent.
			return event("onReachingBeginning") instanceof Function;
		}

		@Override
		public void onReachedTop() {
			send("onReachingBeginning");
		}

		@Override
		public boolean hasReachedBottomListener() {
			return event("onReachingEnd") instanceof Function;
		}

		@Override
		public void onReachedBottom() {
			send("onReachingEnd");
		}

		@Override
		public boolean hasPullListener() {
			return event("onPull") instanceof Function;
		}

		@Override
		public void onPull() {
			send("onPull");
		}

		@Override
		public boolean hasPushListener() {
			return event("onPush") instanceof Function;
		}

		@Override
		public void onPush() {
			send("onPush");
		}

		/** Whether scrolling to the top has anything to send. */
		public boolean needsScroll() {
			return hasPullListener() || hasReachedTopListener();
		}

		/** The list was taken to the top: a pull, or else reaching the beginning. */
		public void onScrollDone() {
			// Only one event is sent: a defined onPull takes precedence over onReachingBeginning.
			if (hasPullListener()) {
				onPull();
			} else {
				onReachedTop();
			}
		}

		/** Whether scrolling to the end has anything to send. */
		public boolean isScrollEndEnabled() {
			return hasPushListener() || hasReachedBottomListener();
		}

		/** The list was taken to the end: a push, or else reaching the end. */
		public void onScrollEnd() {
			if (hasPushListener()) {
				onPush();
			} else {
				onReachedBottom();
			}
		}

		/** The list stopped: each end it has reached sends its event. */
		public void onRowScrolled() {
			// Before createView there is no list to inspect, so nothing is sent.
			if (list == null) {
				return;
			}
			// A list shorter than its view can scroll neither way, so it sends onReachingBeginning
			// and then onReachingEnd.
			if (!list.canScrollVertically(-1)) {
				onReachedTop();
			}
			if (!list.canScrollVertically(1)) {
				onReachedBottom();
			}
		}
	}
}
