/*
 * Fires the long-press handler of every gesture registered under gestureId on a container widget,
 * with one fixed position. It posts a message to the main handler instead of calling the function
 * directly. It runs on the UI thread and notifies GestureHelper.lock afterward; a missing
 * registration, setup or handler throws a LuaError.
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
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

final class LongPressDispatcher implements Runnable {

	private LuaWidget widget;
	private int gestureId;
	/**
	 * Two entries, x then y, copied into gestureX and gestureY of every event.
	 */
	private Double[] positions;

	LongPressDispatcher(LuaWidget widget, int gestureId, Double[] positions) {
		this.widget = widget;
		this.gestureId = gestureId;
		this.positions = positions;
	}

	@Override
	public final void run() {
		synchronized (GestureHelper.lock) {
			/**
			 * Dispatch Gesture Event
			 */
			if (widget instanceof ContainerWidget) {
				View conWidget = widget.getWidget();
				SparseArray<RegisteredGesture> gestureStructList = ((ContainerWidget) widget).getGestures().get(gestureId);
				if (gestureStructList == null) {
					throw new LuaError(200, "jasmineException", "No gesture found matching the input gesture parameters");
				}
				for (int i = 0; i < gestureStructList.size(); i++) {
					GestureRecognizer rObject = gestureStructList.get(i).recognizer;
					LuaTable setUpTable = rObject.setUps.get(GestureRecognizer.LONG_PRESS);
					if (setUpTable == null) {
						throw new LuaError(200, "jasmineException", "No gesture found matching the input gesture parameters");
					}
					Function fnTable = rObject.handlers.get(GestureRecognizer.LONG_PRESS);
					if (fnTable == null) {
						throw new LuaError(200, "Jasmine Exception", "No gesture found matching the input gesture parameters");
					}
					LuaTable eventObject = new LuaTable();
					// gestureType is fixed at 3 here; the event also carries the setup table and
					// the widget's current width and height.
					eventObject.setTable("gestureType", new Double(3));
					eventObject.setTable("gesturesetUpParams", setUpTable);
					eventObject.setTable("gestureX", positions[0]);
					eventObject.setTable("gestureY", positions[1]);
					eventObject.setTable("widgetWidth", (double) conWidget.getWidth());
					eventObject.setTable("widgetHeight", (double) conWidget.getHeight());
					// The message carries what = 1 and the long-press handler as obj, with a
					// bundle holding the widget under key0, the event under key1 and no user
					// params under key2.
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = rObject.handlers.get(GestureRecognizer.LONG_PRESS);
					Bundle data = new Bundle(1);
					data.putSerializable("key0", widget);
					data.putSerializable("key1", eventObject);
					data.putSerializable("key2", null);
					msg.setData(data);

					// Report UI event
					widget.reportUIEvent("Gesture", "LONGPRESS_" + gestureId);
					// The UI event is reported before the message is sent, the reverse of the
					// order in the swipe dispatcher.
					KonyMain.getHandler().sendMessage(msg);
				}
			}
			GestureHelper.lock.notify();
		}
	}
}
