/*
 * Drives a scroll view on the UI thread from a scripted drag: a start point, a list of
 * intermediate points and an end point, each turned into a scrollWithin call.
 * GestureAutomation.dragPath posts this task and blocks until it notifies GestureAutomation.lock.
 */
package automation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.FormRootView;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.TwoWayScrollView;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class DragPathTask implements Runnable {

	private LuaWidget widget;
	private float[] from;

	/**
	 * Vector of LuaTables whose list holds Double x then Double y; any other element type fails
	 * the casts below.
	 */
	private Vector move;
	private float[] to;

	DragPathTask(LuaWidget widget, float[] from, Vector move, float[] to) {
		this.widget = widget;
		this.from = from;
		this.move = move;
		this.to = to;
	}

	@Override
	public final void run() {
		synchronized (GestureAutomation.lock) {
			View currentView = widget.getViewForAutomation();
			if (widget instanceof FormRegistry) {
				// For forms, the target is getBodyScrollView() of the automation view rather than that view
				// itself.
				currentView = ((FormRootView) widget.getViewForAutomation()).getBodyScrollView();
			}
			float startX = from[0];
			float startY = from[1];
			for (int i = 0; i < move.size(); i++) { 
				LuaTable coordinates = (LuaTable) move.get(i);
				float X = ((Double) coordinates.list.get(0)).floatValue();
				float Y = ((Double) coordinates.list.get(1)).floatValue();
				// Offsets are measured from the start point, not from the previous point: from
				// (100, 200) a move to (100, 150) passes (0, -50), and the int casts truncate, so
				// 12.7 becomes 12.
				if (currentView instanceof TwoWayScrollView) {
					((TwoWayScrollView) currentView).userScroll = true;
					((TwoWayScrollView) currentView).scrollWithin((int) (X - startX), (int) (Y - startY));
				} else if (currentView instanceof ContainerViewWrapper) {
					View v = ((ContainerViewWrapper) currentView).getInnerView();
					if (v instanceof TwoWayScrollView) {
						((TwoWayScrollView) v).userScroll = true;
						((TwoWayScrollView) v).scrollWithin((int) (X - startX), (int) (Y - startY));
					}
				}
			}
			float endX = to[0];
			float endY = to[1];
			// The final call uses to minus from, so a drag ending at (100, 100) sends (0, -100)
			// whatever the intermediate points were.
			if (currentView instanceof TwoWayScrollView) {
				((TwoWayScrollView) currentView).userScroll = true;
				((TwoWayScrollView) currentView).scrollWithin((int) (endX - startX), (int) (endY - startY));
			} else if (currentView instanceof ContainerViewWrapper) {
				View v = ((ContainerViewWrapper) currentView).getInnerView();
				if (v instanceof TwoWayScrollView) {
					((TwoWayScrollView) v).userScroll = true;
					((TwoWayScrollView) v).scrollWithin((int) (endX - startX), (int) (endY - startY));
				}
			}
			GestureAutomation.lock.notify();
		}
	}
}
