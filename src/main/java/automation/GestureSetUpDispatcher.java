/*
 * Drives pan handlers from scripted touch data on a container widget. Each gesture registered
 * under gestureId gets its began table, every move table in order, then its ended table, all sent
 * through GestureHelper.sendPanGesture. It runs on the UI thread and notifies GestureHelper.lock
 * when done, which is the lock the waiting caller blocks on.
 */
package automation;

import android.util.SparseArray;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RegisteredGesture;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.util.GestureRecognizer;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Replays a began, moved, ended touch sequence through each gesture registered under gestureId in
 * the GestureRecognizer.PAN slot.
 */
final class GestureSetUpDispatcher implements Runnable {

	private LuaWidget widget;
	private int gestureId;
	private LuaTable beginHandlers;
	private LuaTable moveHandlers;
	private LuaTable endHandlers;

	GestureSetUpDispatcher(LuaWidget widget, int gestureId, LuaTable beginHandlers, LuaTable moveHandlers, LuaTable endHandlers) {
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
				// A missing id, pan setup or pan handler throws a LuaError; a widget that is not a
				// ContainerWidget skips straight to the notify.
				SparseArray<RegisteredGesture> gestureStructList = ((ContainerWidget) widget).getGestures().get(gestureId);
				if (gestureStructList == null) {
					throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
				}
				for (int i = 0; i < gestureStructList.size(); i++) {
					GestureRecognizer rObject = gestureStructList.get(i).recognizer;
					LuaTable setUpTable = rObject.setUps.get(GestureRecognizer.PAN);
					if (setUpTable == null) {
						throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
					}
					Function fnTable = rObject.handlers.get(GestureRecognizer.PAN);
					if (fnTable == null) {
						throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
					}
					// The three arrays are made anew for each registration and handed to every
					// phase call, so begin, move and end share one set while separate
					// registrations do not.
					Double[] initialPositions = new Double[2];
					Double[] previousPositions = new Double[2];
					
					Double[] currentPositions = new Double[2];
					// Touch phases: 1 = began, 2 = moved, 3 = ended
					if (beginHandlers != null) {
						GestureHelper.sendPanGesture(widget, fnTable, setUpTable, gestureId, beginHandlers, initialPositions, previousPositions, currentPositions, 1);
					}
					// Unlike the pinch dispatcher, every move table is sent; a null moveHandlers
					// sends none, and the ended phase still follows.
					if (moveHandlers != null) {
						Vector coordinates = moveHandlers.list;
						for (int k = 0; k < coordinates.size(); k++) {
							LuaTable moveTable = (LuaTable) coordinates.get(k);
							GestureHelper.sendPanGesture(widget, fnTable, setUpTable, gestureId, moveTable, initialPositions, previousPositions, currentPositions, 2);
						}
					}
					if (endHandlers != null) {
						GestureHelper.sendPanGesture(widget, fnTable, setUpTable, gestureId, endHandlers, initialPositions, previousPositions, currentPositions, 3);	
					}
				}
			}
			GestureHelper.lock.notify();
		}
	}
}
