/*
 * Scrolls a widget's scroll view by a fixed step in one of four numbered directions on the UI
 * thread. GestureAutomation.scrollTo posts this task and blocks until it notifies
 * GestureAutomation.lock.
 */
package automation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.FormRootView;
import com.solvavo.api.ui.TwoWayScrollView;

final class ScrollDirectionTask implements Runnable {

	private LuaWidget widget;
	private int direction;

	ScrollDirectionTask(LuaWidget widget, int direction) {
		this.widget = widget;
		this.direction = direction;
	}

	@Override
	public final void run() {
		synchronized (GestureAutomation.lock) {
			View currentView = widget.getWidget();
			// For a FormRootView, the view to scroll is taken from getBodyScrollView() of the automation view, not from
			// getWidget().
			if (currentView instanceof FormRootView) {
				currentView = ((FormRootView) widget.getViewForAutomation()).getBodyScrollView();
			}
			int deltaX = 0;
			int deltaY = 0;
			// Each call moves 100 units: 2 gives deltaY = 100, 1 gives -100, 3 gives deltaX = -100
			// and 4 gives 100; any other value leaves both at 0 and still calls scrollWithin(0,
			// 0).
			int scrollDistance = 100;
			if (direction == 2) {
				deltaY = scrollDistance;
			} else if (direction == 1) {
				deltaY = -scrollDistance;
			} else if (direction == 3) {
				deltaX = -scrollDistance;
			} else if (direction == 4) {
				deltaX = scrollDistance;
			}
			if (currentView instanceof TwoWayScrollView) {
				((TwoWayScrollView) currentView).userScroll = true;
				((TwoWayScrollView) currentView).scrollWithin(deltaX, deltaY);
			} else if (currentView instanceof ContainerViewWrapper) {
				// A wrapper is unwrapped one level only; a view of neither kind is left untouched.
				View v = ((ContainerViewWrapper) currentView).getInnerView();
				if (v instanceof TwoWayScrollView) {
					((TwoWayScrollView) v).userScroll = true;
					((TwoWayScrollView) v).scrollWithin(deltaX, deltaY);
				}
			}
			GestureAutomation.lock.notify();
		}
	}
}
