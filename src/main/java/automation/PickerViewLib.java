/*
 * Handles pickerview selectItem. It requires exactly two LuaTable arguments: the first becomes the
 * widget path, and the second's list part is passed to AutomationActions.setWidgetList. Any other
 * shape logs and throws code 202.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class PickerViewLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String mname, Object[] value) {
		// Interning lets the == comparison below match the literal.
		mname = mname.intern();
		if (mname == "selectItem") {
			KonyApplication.getLogger().log(1, "JSAutomationPickerViewLib",
					"ENTER " + "pickerview." + "selectItem ");
			if (value.length == 2 && value[0] != LuaNil.nil
					&& (value[0] instanceof LuaTable) && value[1] != LuaNil.nil
					&& (value[1] instanceof LuaTable)) {
				// Only the list part of the second table is passed. Keyed entries in its map part
				// do not reach setWidgetList.
				AutomationActions.setWidgetList(
						AutomationUtil.toStringArray(value[0]),
						((LuaTable) value[1]).list);
				KonyApplication.getLogger().log(1, "JSAutomationPickerViewLib",
						" EXIT " + "pickerview." + "selectItem ");
			} else {
				KonyApplication
						.getLogger()
						.log(1, "AutomationThread",
								" EXIT " + "pickerview." + "selectItem"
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
