/*
 * Sends a back key press, a down event then an up event, to the activity on the UI thread, then
 * notifies AutomationBridge.lock to wake the waiting sendBackKey caller.
 */
package automation;

import android.view.KeyEvent;

import com.solvavo.android.KonyMain;

final class BackKeyTask implements Runnable {

	@Override
	public final void run() {
		synchronized (AutomationBridge.lock) {
			KeyEvent backKeyDown = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK);
			KeyEvent backKeyUp = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_BACK);
			KonyMain.getActivityContext().dispatchKeyEvent(backKeyDown);
			KonyMain.getActivityContext().dispatchKeyEvent(backKeyUp);
			AutomationBridge.lock.notify();
		}
	}

}
