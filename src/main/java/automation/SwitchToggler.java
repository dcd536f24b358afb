/*
 * Toggles a Switch widget's view while holding AutomationActions.LOCK and notifies the lock
 * afterwards. A null widget, or one of another type, notifies the lock and throws a LuaError with
 * code 208 instead.
 */
package automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SwitchView;
import com.solvavo.vm.LuaError;

final class SwitchToggler implements Runnable {
	
	private LuaWidget widget;
	
	SwitchToggler(LuaWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void run() {
		synchronized (AutomationActions.LOCK) {
			if (widget != null && widget.getType().intern() == "Switch") {
				SwitchView switchView = (SwitchView) widget.getViewForAutomation();
				switchView.toggle();
				AutomationActions.LOCK.notify();
			} else {
				AutomationActions.LOCK.notify();
				throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
			}
		}
	}
}
