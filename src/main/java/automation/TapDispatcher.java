/*
 * Delivers a single or double tap to every matching handler registered under gestureId on a
 * container widget. It posts one message per handler to the main handler and reports a TAP_ or
 * DOUBLETAP_ UI event. A missing registration or setup is skipped rather than thrown, and
 * consumed[0] reports whether any tap setup was found. It runs on the UI thread and notifies
 * GestureHelper.lock when done.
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

final class TapDispatcher implements Runnable {

	private LuaWidget widget;
	private int gestureId;
	private int tapCount;
	/**
	 * Shared with the caller and only ever set to true here.
	 */
	private Boolean[] consumed;
	private Double[] positions;

	TapDispatcher(LuaWidget widget, int gestureId, int tapCount, Boolean[] consumed, Double[] positions) {
		this.widget = widget;
		this.gestureId = gestureId;
		this.tapCount = tapCount;
		this.consumed = consumed;
		this.positions = positions;
	}

	@Override
	public final void run() {
		synchronized (GestureHelper.lock) {
			/**
			 * Dispatch Gesture Event
			 */
			if (widget instanceof ContainerWidget) {
				// The widget's view is read once, and its current width and height go into every
				// event built below.
				View conWidget = widget.getWidget();
				SparseArray<RegisteredGesture> gestureStructList = ((ContainerWidget) widget).getGestures().get(gestureId);
				if (gestureStructList != null) {
					for (int i = 0; i < gestureStructList.size(); i++) {
						GestureRecognizer rObject = gestureStructList.get(i).recognizer;
						// Exactly 1 selects the TAP slot; any other count, such as 2 or 3, selects
						// DOUBLE_TAP.
						int tapType = tapCount == 1 ? GestureRecognizer.TAP : GestureRecognizer.DOUBLE_TAP;
						LuaTable setUpTable = rObject.setUps.get(tapType);
						if (setUpTable != null) {
							// Marked consumed once a setup matches, whether or not a handler is
							// found.
							consumed[0] = true;
							Function fnTable = rObject.handlers.get(tapType);
							if (fnTable != null) {
								LuaTable eventObject = new LuaTable();
								// gestureType carries the slot key itself, so its value follows
								// GestureRecognizer.TAP or GestureRecognizer.DOUBLE_TAP.
								eventObject.setTable("gestureType", (double)tapType);
								eventObject.setTable("gesturesetUpParams", setUpTable);
								eventObject.setTable("gestureX", positions[0]);
								eventObject.setTable("gestureY", positions[1]);
								eventObject.setTable("widgetWidth", (double) conWidget.getWidth());
								eventObject.setTable("widgetHeight", (double) conWidget.getHeight());
								// key2 carries the row-context table when the recognizer has one,
								// otherwise null.
								Serializable userParams = null;
								if (rObject.getRowContext() != null) {
									userParams = rObject.getRowContext().getTable();
								}
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = rObject.handlers.get(tapType);
								Bundle data = new Bundle(1);
								data.putSerializable("key0", widget);
								data.putSerializable("key1", eventObject);
								data.putSerializable("key2", userParams);
								msg.setData(data);
								KonyMain.getHandler().sendMessage(msg);
								// Report UI event
								if (tapType == GestureRecognizer.TAP.intValue()) {
									widget.reportUIEvent("Gesture", "TAP_" + gestureId);
								} else if (tapType == GestureRecognizer.DOUBLE_TAP.intValue()) {
									widget.reportUIEvent("Gesture", "DOUBLETAP_" + gestureId);
								}
							}
						}
					}
				}
			}
			GestureHelper.lock.notify();
		}
	}
}
