/*
 * Delivers a swipe to every swipe handler registered under gestureId on a container widget,
 * posting one message per handler to the main handler and reporting a UI event named after the
 * direction. Unlike the long-press dispatcher it never throws for a missing registration;
 * consumed[0] tells the caller whether any swipe setup was found. It runs on the UI thread and
 * notifies GestureHelper.lock when done.
 */
package automation;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RegisteredGesture;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.util.GestureRecognizer;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;

final class SwipeDispatcher implements Runnable {

	private LuaWidget widget;

	private int gestureId;
	/**
	 * Single-slot flag shared with the caller and only ever set to true here, so the caller must
	 * start it as false or null.
	 */
	private Boolean[] consumed;
	private int direction;
	private Double[] positions;

	SwipeDispatcher(LuaWidget widget, int gestureId, Boolean[] consumed, int direction, Double[] positions) {
		this.widget = widget;
		this.gestureId = gestureId;
		this.consumed = consumed;
		this.direction = direction;
		this.positions = positions;
	}

	@Override
	public final void run() {	
		synchronized (GestureHelper.lock) {
			/**
			 * Dispatch Gesture Event
			 */
			if (widget instanceof ContainerWidget) {
				SparseArray<RegisteredGesture> gestureStructList = ((ContainerWidget) widget).getGestures().get(gestureId);
				if (gestureStructList != null) {
					for (int i = 0; i < gestureStructList.size(); i++) {
						GestureRecognizer rObject = gestureStructList.get(i).recognizer;
						LuaTable setUpTable = rObject.setUps.get(GestureRecognizer.SWIPE);
						if (setUpTable != null) {
							// Set as soon as a swipe setup exists, even when no handler is
							// registered and nothing is sent.
							consumed[0] = true;
							Function fnTable = rObject.handlers.get(GestureRecognizer.SWIPE);
							if (fnTable != null) {
								// dir only names the reported event, while the event table carries
								// the numeric direction: gestureId 5 with direction 2 reports
								// SWIPE_5_RIGHT, and an unknown direction reports SWIPE_5_.
								String dir = "";
								if (direction == 1) {
									dir = "LEFT";
								} else if (direction == 2) {
									dir = "RIGHT";
								} else if (direction == 3) {
									dir = "TOP";
								} else if (direction == 4) {
									dir = "BOTTOM";
								}
								LuaTable eventObject = new LuaTable();
								eventObject.setTable("gestureType", new Double(2));
								eventObject.setTable("gesturesetUpParams", setUpTable);
								eventObject.setTable("swipeDirection", (double) direction);
								eventObject.setTable("gestureX", positions[0]);
								eventObject.setTable("gestureY", positions[1]);
								View conWidget = widget.getWidget();
								eventObject.setTable("widgetWidth", (double) conWidget.getWidth());
								eventObject.setTable("widgetHeight", (double) conWidget.getHeight());
								// User params are optional, and key2 stays null when rObject.getRowContext()
								// returns null.
								Serializable userParams = null;
								if (rObject.getRowContext() != null) {
									userParams = rObject.getRowContext().getTable();
								}
								// The bundle follows the long-press layout: widget in key0, event
								// in key1, and the row-context table or null in key2.
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = rObject.handlers.get(GestureRecognizer.SWIPE);
								Bundle data = new Bundle(1);
								data.putSerializable("key0", widget);
								data.putSerializable("key1", eventObject);
								data.putSerializable("key2", userParams);
								msg.setData(data);
								KonyMain.getHandler().sendMessage(msg);

								// Report UI event
								widget.reportUIEvent("Gesture", "SWIPE_" + gestureId + "_" + dir);
							}
						}
					}
				}
			}
			GestureHelper.lock.notify();
		}
	}
}
