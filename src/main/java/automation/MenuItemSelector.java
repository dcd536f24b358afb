/*
 * Opens the activity's options menu and selects every menu item whose id equals the given id
 * through the options menu handler, all while holding AutomationActions.LOCK, then notifies that
 * lock. If the handler is null nothing is selected, but the lock is still notified.
 */
package automation;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.OptionsMenuHandler;
import com.solvavo.api.ui.OptionsMenuItem;

import java.util.Vector;

final class MenuItemSelector implements Runnable {

	private String id;
	
	MenuItemSelector(String id) {
		this.id = id;
	}

	@Override
	public final void run() {
		synchronized (AutomationActions.LOCK) {
			KonyMain.getActivityContext().openOptionsMenu();
			OptionsMenuHandler menu = KonyMain.getActivityContext().getOptionsMenuHandler();
			
			if (menu != null) {
				Vector<OptionsMenuItem> List = KonyMain.getActivityContext().getOptionsMenuItems();
				for (int i = 0; i < List.size(); i++) {
					OptionsMenuItem menuItem = List.elementAt(i);
					if (menuItem.id.equals(id)) {
						menu.selectItem(menuItem);
					}
				}				
			}
			AutomationActions.LOCK.notify();
		}
	}
}
