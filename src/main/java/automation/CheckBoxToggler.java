/*
 * Toggles check boxes in a CheckBoxGroup widget, chosen by a numeric index or by item key, while
 * holding AutomationActions.LOCK, then notifies that lock. A null widget or the wrong type
 * notifies and throws a LuaError.
 */
package automation;

import com.solvavo.api.ui.CheckBoxGroupView;
import com.solvavo.api.ui.CheckBoxGroupWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;

final class CheckBoxToggler implements Runnable {
	
	private LuaWidget widget;
	private Object value;
	
	CheckBoxToggler(LuaWidget widget, Object value) {
		this.widget = widget;
		this.value = value;        
	}

	@Override
	public final void run() {
		synchronized (AutomationActions.LOCK) {
			if (widget != null && widget.getType().intern() == "CheckBoxGroup") {
				ArrayList<CheckBoxGroupView.CheckBoxItem> list = ((CheckBoxGroupWidget)widget).getCheckBoxGroupView().getCheckBoxItems();
				// A Double is truncated by intValue, so 1.9 toggles item 1, and an index at or
				// past the size does nothing. A String toggles every item whose key matches. Other
				// value types change nothing.
				if(value instanceof Double) {
					int index=((Double)value).intValue();
					if(list.size()>index){
						list.get(index).getCheckBox().toggle();
					}
				}else if(value instanceof String){
					String key = (String)value;
					for(int i=0;i<list.size();i++)
						if(list.get(i).key.equals(key))
							list.get(i).getCheckBox().toggle();
				}
			} else {
				AutomationActions.LOCK.notify();
				throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
			}
			AutomationActions.LOCK.notify();
		}
	}
	
}
