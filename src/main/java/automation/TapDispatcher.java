package automation;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.br;
import com.solvavo.api.ui.hi;
import com.solvavo.api.util.r;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;

/**
 * Fires single- or double-tap handlers for gestureId and records in consumed whether a matching
 * tap set-up existed.
 */
final class TapDispatcher implements Runnable {

	private LuaWidget widget;
	private int gestureId;
	private int tapCount;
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
			if (widget instanceof hi) {
				View conWidget = (View) widget.getWidget();
				SparseArray<br> gestureStructList = (SparseArray<br>) ((hi) widget).nt().get(gestureId);
				if (gestureStructList != null) {
					for (int i = 0; i < gestureStructList.size(); i++) {
						r rObject = gestureStructList.get(i).Hl;
						// tapCount 1 selects the single-tap slot. Any other count, including 0 or
						// 3, selects the double-tap slot.
						int tapType = tapCount == 1 ? r.aFl : r.aFm;
						LuaTable setUpTable = (LuaTable) rObject.aFk.get(tapType);
						if (setUpTable != null) {
							// This is set before the handler check, so a tap counts as consumed
							// even when only the set-up table is registered.
							consumed[0] = true;
							Function fnTable = (Function) rObject.aFj.get(tapType);
							if (fnTable != null) {
								LuaTable eventObject = new LuaTable();
								// gestureType carries the slot key itself, so its value follows
								// r.aFl or r.aFm.
								eventObject.setTable("gestureType", (double)tapType);
								eventObject.setTable("gesturesetUpParams", setUpTable);
								eventObject.setTable("gestureX", positions[0]);
								eventObject.setTable("gestureY", positions[1]);
								eventObject.setTable("widgetWidth", (double) conWidget.getWidth());
								eventObject.setTable("widgetHeight", (double) conWidget.getHeight());
								Serializable userParams = null;
								if (rObject.tE() != null) {
									userParams = rObject.tE().rQ();
								}
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = (Function) rObject.aFj.get(tapType);
								Bundle data = new Bundle(1);
								data.putSerializable("key0", widget);
								data.putSerializable("key1", eventObject);
								data.putSerializable("key2", userParams);
								msg.setData(data);
								KonyMain.getHandler().sendMessage(msg);
								// Report UI event
								if (tapType == r.aFl.intValue()) {
									widget.reportUIEvent("Gesture", "TAP_" + gestureId);
								} else if (tapType == r.aFm.intValue()) {
									widget.reportUIEvent("Gesture", "DOUBLETAP_" + gestureId);
								}
							}
						}
					}
				}
			}
			// Wakes the waiting caller whether or not any handler ran.
			GestureHelper.lock.notify();
		}
	}
}
