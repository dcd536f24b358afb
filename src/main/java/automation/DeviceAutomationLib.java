/*
 * Runs device-level automation calls: "deviceBack" sends a back key and "rotate" sets the screen
 * orientation. Any other name only waits.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;

public final class DeviceAutomationLib extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final String methodName, final Object[] args) {
		// Only rotate clears this flag, so the KonyMain.resumeMainThread() call after the wait is skipped for
		// rotation.
		boolean req = true;
		KonyApplication.getLogger().log(1, "JSAutomationDeviceLib", " ENTER device." + methodName);
		switch (methodName.intern()) {
			case "deviceBack" :
				AutomationBridge.sendBackKey();
				KonyApplication.getLogger().log(1, "JSAutomationDeviceLib", " EXIT device." + methodName);
				break;
			case "rotate" :
				// The orientation is read from args[0] as a Double and truncated to int. Its range
				// is not checked here.
				final int orientation = ((Double) args[0]).intValue();
				AutomationBridge.setOrientation(orientation);
				KonyApplication.getLogger().log(1, "JSAutomationDeviceLib", " EXIT device." + methodName);

				req = false;
				break;
			// Unknown names still wait and resume the main thread, because req stays true.
			default :
				break;
		}
		AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
		if (req)
			KonyMain.resumeMainThread();
		return null;
	}
}
