/*
 * Selects the map pin at the given index through the map view's selectPin while holding
 * AutomationActions.LOCK, then notifies that lock. A null widget or one whose type is not Map
 * notifies and throws a LuaError. The index is passed to selectPin as given.
 */
package automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.MapWidgetView;
import com.solvavo.vm.LuaError;

final class MapItemSelector implements Runnable {

	private LuaWidget widget;
	private int index;

	MapItemSelector(LuaWidget widget, int index) {
		this.widget = widget;
		this.index = index;
	}

	@Override
	public final void run() {
		synchronized (AutomationActions.LOCK) {
			if (widget != null && widget.getType().intern() == "Map") {
				MapWidgetView map = (MapWidgetView) widget.getViewForAutomation();
				map.selectPin(index);
				AutomationActions.LOCK.notify();
			} else {
				AutomationActions.LOCK.notify();
				throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
			}
		}
	}
}
