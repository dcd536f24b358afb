/*
 * Feeds scripted pinch phases to every pinch handler registered on a container widget for one
 * gesture id. It calls GestureHelper.sendPinchGesture once per phase, with phase codes 1, 2 and 3.
 * It runs on the UI thread and notifies GestureHelper.lock at the end, so the caller must wait on
 * that lock rather than on GestureAutomation.lock.
 */
package automation;

import android.util.SparseArray;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RegisteredPinch;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.util.ContinuousGestureRecognizer;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Replays touch phases for continuous gestures registered under gestureId, read from getPinchGestures() and the
 * ContinuousGestureRecognizer.PINCH slot.
 */
final class ContinuousGestureDispatcher implements Runnable {

	private LuaWidget widget;
	private int gestureId;
	private LuaTable beginHandlers;
	private LuaTable moveHandlers;
	private LuaTable endHandlers;

	ContinuousGestureDispatcher(LuaWidget widget, int gestureId, LuaTable beginHandlers, LuaTable moveHandlers, LuaTable endHandlers) {
		this.widget = widget;
		this.gestureId = gestureId;
		this.beginHandlers = beginHandlers;
		this.moveHandlers = moveHandlers;
		this.endHandlers = endHandlers;
	}

	@Override
	public final void run() {
		synchronized (GestureHelper.lock) {
			if (widget instanceof ContainerWidget) {
				// A missing id, setup or handler aborts with a LuaError instead of being skipped,
				// unlike the swipe and tap dispatchers.
				SparseArray<RegisteredPinch> gestureStructList = ((ContainerWidget) widget).getPinchGestures().get(gestureId);
				if (gestureStructList == null) {
					throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
				}
				for (int i = 0; i < gestureStructList.size(); i++) {
					ContinuousGestureRecognizer rObject = gestureStructList.get(i).recognizer;
					LuaTable setUpTable = rObject.setUps.get(ContinuousGestureRecognizer.PINCH);
					if (setUpTable == null) {
						throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
					}
					// Only an explicit TRUE in continuousEvents enables every move step; when it
					// is absent or false, a list of three move tables sends just the first and
					// breaks.
					Boolean continuousEvent = Boolean.TRUE.equals(setUpTable.getTable("continuousEvents"));
					Function fnTable = rObject.handlers.get(ContinuousGestureRecognizer.PINCH);
					if (fnTable == null) {
						throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
					}
					// Created per registration and passed to every phase, so the same array
					// reaches the begin, move and end calls of one registration but never carries
					// into the next.
					Double[] initialPositions = new Double[2];
					if (beginHandlers != null) {
						GestureHelper.sendPinchGesture(widget, fnTable, setUpTable, gestureId, beginHandlers, initialPositions, 1);
					}
					if (moveHandlers != null) {
						Vector coordinates = moveHandlers.list;
						for (int k = 0; k < coordinates.size(); k++) {
							LuaTable moveTable = (LuaTable) coordinates.get(k);
							GestureHelper.sendPinchGesture(widget, fnTable, setUpTable, gestureId, moveTable, initialPositions, 2);
							if (continuousEvent == null || continuousEvent == false) {
								break;
							}
						}
					}

					if (endHandlers != null) {
						GestureHelper.sendPinchGesture(widget, fnTable, setUpTable, gestureId, endHandlers, initialPositions, 3);
					}
					
				}
			}
			GestureHelper.lock.notify();
		}
	}
}
