/*
 * Injects synthetic touches: performGesture posts a GestureRunnable and blocks on LOCK until that
 * runnable has dispatched its events and notified, while tapView sends an immediate down and up
 * pair straight to a view.
 */
package automation;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

import java.util.Vector;

public final class TouchInjector {
	
	/**
	 * Kept apart from AutomationActions.LOCK; GestureRunnable is the one that notifies it.
	 */
	static final Object LOCK = new Object();
	
	// Runs the gesture on the UI thread and blocks until it has been dispatched.
	public static void performGesture(Object[] widgetPath, float[] startPoint, Vector waypoints, float[] endPoint) {
        LuaWidget widget = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new GestureRunnable(widget, startPoint, waypoints, endPoint));
                LOCK.wait();
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }
    
	/**
	 * Both events share downTime and the same coordinates, so the view sees a press and release
	 * with no movement; TouchAtWidgetTask calls this from the UI thread.
	 */
	public static void tapView(View view, float x, float y) {
	    long downTime = SystemClock.uptimeMillis();
	    view.dispatchTouchEvent(
	            MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), 
	            MotionEvent.ACTION_DOWN, x, y, 0));
	    view.dispatchTouchEvent(
	            MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), 
	            MotionEvent.ACTION_UP, x, y, 0));
	}
}
