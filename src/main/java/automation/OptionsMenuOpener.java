/*
 * Opens the activity's options menu while holding AutomationActions.LOCK, then notifies that lock.
 */
package automation;

import com.solvavo.android.KonyMain;

final class OptionsMenuOpener implements Runnable {
	OptionsMenuOpener() {
	}

	@Override
	public final void run() {
		synchronized (AutomationActions.LOCK) {
			KonyMain.getActivityContext().openOptionsMenu();
			AutomationActions.LOCK.notify();
		}
	}
}
