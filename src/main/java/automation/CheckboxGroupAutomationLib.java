/*
 * Handles the checkbox group "click" automation call by passing a widget path and a value to
 * AutomationActions.setWidgetValue. Any other method name does nothing, but every call ends with
 * the default wait and a resume of the main thread.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class CheckboxGroupAutomationLib extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final String methodName, final Object[] args) {
		if (methodName.intern() == "click") {
			KonyApplication.getLogger().log(1, "JSAutomationCheckboxLib", "ENTER checkboxgroup.click ");
			// This needs exactly two arguments: a non-nil table holding the widget path and a
			// non-nil value of any type. Otherwise the call logs and throws LuaError 202.
			if (args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil)
				AutomationActions.setWidgetValue(AutomationUtil.toStringArray(args[0]), args[1]);
			else {
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT checkboxgroup.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			KonyApplication.getLogger().log(1, "JSAutomationCheckboxLib", " EXIT checkboxgroup.click");
		}
		// A thrown LuaError skips this wait and the resume that follows.
		AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
		KonyMain.resumeMainThread();
		return null;
	}
}
