/*
 * Provides blocking entry points that resolve a widget from its context, run the matching scroll,
 * drag or connect task on the UI thread, and return once that task signals completion. Each task
 * synchronizes on the static lock and notifies it, which is how the caller learns its task
 * finished. injectMoves instead sends a touch event straight to a view on the current thread.
 */
package automation;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Each entry point hands a task to KonyMain.postToUi and blocks the calling thread until that task
 * notifies lock.
 */
public final class GestureAutomation {

	/**
	 * Monitor shared by DragPathTask, ScrollDirectionTask, CanScrollTask and ConnectWidgetsTask,
	 * each of which calls notify on it when done.
	 */
	static final Object lock = new Object();

	public static void dragPath(Object[] widgetContext, float[] from, Vector move, float[] to) {
		LuaWidget widget = AutomationUtil.findWidget(widgetContext);
		try {
			synchronized (lock) {
				// Posting while holding lock means the task cannot enter its synchronized block,
				// and so cannot notify, until wait releases the monitor; the notification
				// therefore cannot arrive before the wait starts.
				KonyMain.postToUi(new DragPathTask(widget, from, move, to));
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}

	public static void scrollTo(Object[] widgetContext, int direction) {
		LuaWidget widget = AutomationUtil.findWidget(widgetContext);
		try {
			synchronized (lock) {
				KonyMain.postToUi(new ScrollDirectionTask(widget, direction));
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}

	public static Object[] canScroll(Object[] widgetContext, int direction) {
		// Slot 0 stays null if the wait is interrupted before the task fills it; otherwise it
		// holds the Boolean written by CanScrollTask.
		Object[] result = new Object[1];
		LuaWidget widget = AutomationUtil.findWidget(widgetContext);
		try {
			synchronized (lock) {
				KonyMain.postToUi(new CanScrollTask(widget, result, direction));
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		return result;
	}

	public static void connectWidgets(Object[] widgetContext) {
		LuaWidget widget = AutomationUtil.findWidget(widgetContext);
		// Ancestors are collected here on the calling thread, before anything is posted.
		ArrayList<LuaWidget> widgets = AutomationUtil.getWidgetAncestors(widget);
		try {
			synchronized (lock) {
				KonyMain.postToUi(new ConnectWidgetsTask(widgets));
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}

	public static void injectMoves(View view, float startX, float startY, float endX, float endY, int numSteps, long downTime) {
		// Sends one ACTION_MOVE at the end point, or none when start equals end: from (10, 20) to
		// (40, 20) gives dx = 30 and one event at (40, 20).
		float dx = (endX - startX) / 1;
		float dy = (endY - startY) / 1;
		if(dx == 0.0f && dy == 0.0f){
			return;
		}
		for (int i = 0; i <= 0; i++) {
			startX += dx;
			startY += dy;
			long eventTime = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, startX, startY, 0);
			view.dispatchTouchEvent(event);
		}
	}
}
