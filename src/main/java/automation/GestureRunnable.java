/*
 * Replays a touch gesture on a widget's view from the UI thread: an ACTION_DOWN at the start
 * point, moves through each waypoint via GestureAutomation.injectMoves, then an ACTION_UP at the
 * end point, after which it notifies TouchInjector.LOCK to release the thread blocked in
 * performGesture.
 */
package automation;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class GestureRunnable implements Runnable {

    private LuaWidget widget;

    private float[] startPoint;
    private Vector waypoints;
    private float[] endPoint;

    GestureRunnable (LuaWidget widget, float[] startPoint, Vector waypoints, float[] endPoint) {
        this.widget = widget;
        this.startPoint = startPoint;
        this.waypoints = waypoints;
        this.endPoint = endPoint;
    }
    
    @Override
    public final void run() {
        synchronized (TouchInjector.LOCK) {
	    	View view = widget.getWidget();
	        long downTimestamp = SystemClock.uptimeMillis();
	        long eventTimestamp = SystemClock.uptimeMillis();
			// A null startPoint makes the gesture begin at (0, 0).
			float startX = 0f, startY = 0f;
	        if(startPoint != null){
	            startX = startPoint[0];
	            startY = startPoint[1];
	        }
	        MotionEvent startEvent = MotionEvent.obtain(downTimestamp, eventTimestamp, MotionEvent.ACTION_DOWN, startX, startY, 0);
	        view.dispatchTouchEvent(startEvent);
	
	        float[] previousPoint = new float[] {startX, startY};
	        if(waypoints != null){
	            for (int i = 0; i < waypoints.size(); i ++) {
	                LuaTable waypoint = (LuaTable) waypoints.get(i);
	                // Each waypoint must be a LuaTable whose list holds two Double values, x then
	                // y; any other element type fails the cast.
	                float x = ((Double) (waypoint.list.get(0))).floatValue();
	                float y = ((Double) (waypoint.list.get(1))).floatValue();
	                GestureAutomation.injectMoves(view, previousPoint[0], previousPoint[1], x, y, 1, downTimestamp);
	                previousPoint = new float[] {x, y};
	            }
	
	            // The move to endPoint happens only inside this branch, so with null waypoints the
	            // UP lands at endPoint with no move events in between.
	            if(endPoint != null){
	                GestureAutomation.injectMoves(view, previousPoint[0], previousPoint[1], endPoint[0], endPoint[1], 1, downTimestamp);
	            }
	        }
	
	        // With a null endPoint no ACTION_UP is dispatched and the press is left open.
	        if(endPoint != null){
	            MotionEvent endEvent = MotionEvent.obtain(downTimestamp, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, endPoint[0], endPoint[1], 0);
	            view.dispatchTouchEvent(endEvent);
	        }
	        TouchInjector.LOCK.notify();
        }
    }

}
