/*
 * Checks radio buttons in a RadioButtonGroup widget, chosen by a truncated Double index or by item
 * key, while holding AutomationActions.LOCK, then notifies that lock. A null widget or the wrong
 * type notifies and throws a LuaError.
 */
package automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RadioGroupModel;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;

final class RadioButtonSelector implements Runnable {

	private LuaWidget widget;
	private Object value;

	RadioButtonSelector(LuaWidget widget, Object value) {
		this.widget = widget;
		this.value = value;
	}

	@Override
	public final void run() {
		synchronized (AutomationActions.LOCK) {
			if (widget != null && widget.getType().intern() == "RadioButtonGroup") {

				RadioGroupModel rg = (RadioGroupModel) widget.getViewForAutomation();
				ArrayList<RadioGroupModel.RadioItem> radioItems = rg.getRadioItems(); 
						
				if(value instanceof Double) {
					int index=((Double)value).intValue();
					if(radioItems.size()>index){
						radioItems.get(index).getRadioButton().setChecked(true);
					}
				}else if(value instanceof String){
					String key = (String)value;
					for(int i=0;i<radioItems.size();i++)
						if(radioItems.get(i).key.equals(key))
							radioItems.get(i).getRadioButton().setChecked(true);
				}

			} else {
				AutomationActions.LOCK.notify();
				throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
			}
			AutomationActions.LOCK.notify();            
		}
	}
}
