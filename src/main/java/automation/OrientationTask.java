/*
 * Sets the activity's requested orientation on the UI thread: 0 means portrait, 1 means landscape,
 * and any other index falls back to portrait. It then notifies AutomationBridge.lock to release
 * the waiting setOrientation caller.
 */
package automation;

import android.content.pm.ActivityInfo;

import com.solvavo.android.KonyMain;

final class OrientationTask implements Runnable {

	private int orientationIndex;

	OrientationTask(int orientationIndex) {
		this.orientationIndex = orientationIndex;
	}

	@Override
	public final void run() {
		synchronized (AutomationBridge.lock) {
			switch (orientationIndex) {
			case 0:
				KonyMain.getActivityContext().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 1:
				KonyMain.getActivityContext().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			default:
				KonyMain.getActivityContext().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			AutomationBridge.lock.notify();
		}
	}

}
