/*
 * Selects rows in each wheel of a PickerView by key. For wheel n, every row whose selection key
 * equals keys.get(n) is selected with selectRow and reported through onRowSelected. It runs while
 * holding AutomationActions.LOCK and notifies it at the end. A null widget or the wrong type
 * notifies and throws a LuaError.
 */
package automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.PickerView;
import com.solvavo.api.ui.PickerWheel;
import com.solvavo.vm.LuaError;

import java.util.Vector;

final class PickerViewSelector implements Runnable{

	private LuaWidget widget;
	private Vector keys;

	PickerViewSelector(LuaWidget widget, Vector keys) {
		this.widget = widget;
		this.keys = keys;
	}

	@Override
	public final void run() {
		synchronized (AutomationActions.LOCK) {
			if(widget != null && widget.getType().intern() == "PickerView") {
				PickerView pv = (PickerView) widget.getViewForAutomation();
				// Wheel n is matched against keys.get(n); wheels past the last key, and null
				// children, are skipped.
				for(int count = 0; count < pv.getChildCount() && count < keys.size(); ++count) {
					PickerWheel child = (PickerWheel) pv.getChildAt(count);
					if(child != null) {
						PickerWheel.WheelAdapter adapter = (PickerWheel.WheelAdapter) child.getAdapter();
						for(int pos = 0; pos < adapter.getRowCount(); pos++) {
							PickerView.PickerSelection selection = (PickerView.PickerSelection)child.getAdapter().getItem(pos);
							// equals is called on the caller's key, so a row whose key is null
							// simply fails to match. With duplicate keys, each matching row is
							// selected and reported in turn.
							if(keys.get(count).equals(selection.key)) {
								pv.selectRow(count, pos);
								pv.onRowSelected(child, selection);
							}
						}
					}
				}
			} else {
				AutomationActions.LOCK.notify();
				throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
			}
			AutomationActions.LOCK.notify();
		}
	}
}
