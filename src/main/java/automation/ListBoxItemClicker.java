/*
 * Clicks an item in a ListBox widget by index or by key, through the adapter's performItemClick,
 * with a view the item adapter builds for that position with no recycled view and no parent. It
 * runs while holding AutomationActions.LOCK and notifies it afterwards. A null widget or the wrong
 * type notifies and throws a LuaError.
 */
package automation;

import android.widget.ArrayAdapter;

import com.solvavo.api.ui.ListBoxAdapter;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

final class ListBoxItemClicker implements Runnable {

	private LuaWidget widget;
	private Object value;

	ListBoxItemClicker(LuaWidget widget, Object value) {
		this.widget = widget;
		this.value = value;
	}

	@Override
	public final void run() {
		synchronized (AutomationActions.LOCK) {
			if (widget != null && widget.getType().intern() == "ListBox") {
				ListBoxAdapter rg = (ListBoxAdapter) widget.getViewForAutomation();
				ArrayAdapter<ListBoxAdapter.ListBoxItem> radioItems = rg.getItemAdapter();

				if(value instanceof Double) {
					// The truncated index is passed both as the position and as the row id to
					// performItemClick. Negative indices and those at or past the count are ignored.
					int index=((Double)value).intValue();
					if(index >= 0 && radioItems.getCount()>index){
						rg.performItemClick(radioItems.getView(index, null, null), index, index);
					}
				}else if(value instanceof String){
					// A String key clicks every item whose key matches, in order, so duplicate
					// keys give several clicks. An unmatched key, or a value that is neither
					// Double nor String, clicks nothing.
					String key = (String)value;
					for(int i=0;i<radioItems.getCount();i++){
						if(radioItems.getItem(i).key.equals(key)){
							rg.performItemClick(radioItems.getView(i, null, null), i, i);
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
