/*
 * Answers, on the UI thread, whether a scroll view can move further in one of four numbered
 * directions. It writes the Boolean into result[0] for GestureAutomation.canScroll, which waits on
 * GestureAutomation.lock until this task notifies it.
 */
package automation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.FormRootView;
import com.solvavo.api.ui.TwoWayScrollView;

final class CanScrollTask implements Runnable {

	private LuaWidget widget;
	/**
	 * Single-slot array shared with the waiting caller, which reads slot 0 after being notified.
	 */
	private Object[] result;
	private int direction;

	CanScrollTask(LuaWidget widget, Object[] result, int direction) {
		this.widget = widget;
		this.result = result;
		this.direction = direction;
	}

	@Override
	public final void run() {
		synchronized (GestureAutomation.lock) {
			View currentView = widget.getWidget();
			if (currentView instanceof FormRootView) {
				currentView = ((FormRootView) widget.getViewForAutomation()).getBodyScrollView();
			} else if (currentView instanceof ContainerViewWrapper) {
				currentView = ((ContainerViewWrapper) currentView).getInnerView();
			}
			// Defaults to false, so a view that is not a TwoWayScrollView, or an unknown direction, reports that
			// it cannot scroll.
			result[0] = false;
			TwoWayScrollView nativeWidget = null;
			if (currentView instanceof TwoWayScrollView) {
				nativeWidget = (TwoWayScrollView) currentView;
			}
			if (nativeWidget != null) {
				int x = nativeWidget.getScrollX();
				int y = nativeWidget.getScrollY();
				// Measures against the first child only, so the scroll view must have at least one
				// child here.
				View child = nativeWidget.getChildAt(0);
				int childHeight = child.getMeasuredHeight();
				int height = nativeWidget.getMeasuredHeight();
				int childWidth = nativeWidget.getChildAt(0).getMeasuredWidth();
				int width = nativeWidget.getMeasuredWidth();
				// Direction 2 is true while content lies past the bottom edge: with y = 300,
				// height = 500 and childHeight = 1000, 800 < 1000 gives true.
				if (direction == 2) {
					if (y + height < childHeight) {
						result[0] = true;
					}
				} else if (direction == 1) {
					if (y > 0) {
						result[0] = true;
					}
				} else if (direction == 3) {
					if (x > 0) {
						result[0] = true;
					}
				} else if (direction == 4) {
					if (x + width < childWidth) {
						result[0] = true;
					}
				}
			}
			GestureAutomation.lock.notify();
		}
	}

}
