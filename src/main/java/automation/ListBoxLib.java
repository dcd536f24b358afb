/*
 * Handles the list-box selectItem call. Given a LuaTable widget path and a non-nil value, it
 * passes both to AutomationActions.updateWidgetValue; otherwise it logs and throws a LuaError with
 * code 202.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ListBoxLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String mname, Object[] value) {
		// Interning lets the == comparison below match the literal.
		mname = mname.intern();
		if (mname == "selectItem") {
			KonyApplication.getLogger().log(1, "JSAutomationListBoxLib",
					"ENTER " + "listbox." + "selectItem ");
			// Requires exactly two arguments. The second is passed through with no type check, so
			// any non-nil value reaches updateWidgetValue.
			if (value.length == 2 && value[0] != LuaNil.nil
					&& (value[0] instanceof LuaTable) && value[1] != LuaNil.nil) {
				AutomationActions.updateWidgetValue(
						AutomationUtil.toStringArray(value[0]), value[1]);
				KonyApplication.getLogger().log(1, "JSAutomationListBoxLib",
						" EXIT " + "listbox." + "selectItem");
			} else {
				KonyApplication
						.getLogger()
						.log(1, "AutomationThread",
								" EXIT " + "listbox." + "selectItem"
										+ " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
		}
		// Every call that does not throw, unknown names included, sleeps for getDefaultWaitTime
		// milliseconds and then resumes the main thread. A thrown error skips both.
		AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
		KonyMain.resumeMainThread();
		return null;
	}

}
