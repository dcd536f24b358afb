/*
 * Handles "importScripts" by passing all arguments to the automation controller's executeScripts.
 * Unlike the other automation libraries, it never waits or resumes the main thread.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public final class ScriptsAutomationLib extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final String methodName, final Object[] objs) {
		if (methodName.intern() == "importScripts") {
			final AutomationController controller = KonyApplication.getAutomationVM();
			// When no automation controller is available, the call does nothing and returns null.
			if (controller != null)
				controller.executeScripts(objs);
		}
		return null;
	}

}
