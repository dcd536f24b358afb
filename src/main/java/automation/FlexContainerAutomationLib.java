/*
 * Handles the flex container "click" automation call by tapping the widget at the given path. A
 * call with bad arguments logs and throws instead of tapping.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class FlexContainerAutomationLib extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final String methodName, final Object[] args) {
		if (methodName.intern() == "click") {
			KonyApplication.getLogger().log(1, "JSAutomationFlexContainerLib", "ENTER flexContainer.click ");
			// The call needs exactly one argument, and it must be a non-nil table holding the
			// widget path. Any other shape throws LuaError 202 before the wait.
			if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable)
				AutomationActions.tapWidget(AutomationUtil.toStringArray(args[0]));
			else {
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT flexContainer.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			KonyApplication.getLogger().log(1, "JSAutomationFlexContainerLib", " EXIT flexContainer.click");
		}
		// Every call, even for a name other than click, waits and then calls KonyMain.resumeMainThread().
		AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
		KonyMain.resumeMainThread();
		return null;
	}
}
