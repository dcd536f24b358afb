/*
 * Handles the data grid "click" automation call by selecting a cell, found by row and column, in
 * the widget at the given path. Every call that returns normally waits the default time and
 * resumes the main thread, whatever the method name.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class DataGridAutomationLib extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final String methodName, final Object[] args) {
		if (methodName.intern() == "click") {
			KonyApplication.getLogger().log(1, "JSAutomationDataGridLib", "ENTER datagrid.click ");
			// Both arguments must be non-nil tables; the second must hold "row" and "col" as
			// Double values. These are truncated to int, so a row of 2.7 becomes 2, and a value of
			// another type fails the cast.
			if (args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil && args[1] instanceof LuaTable)
				AutomationActions.setWidgetRange(AutomationUtil.toStringArray(args[0]),
						(int) ((Double) ((LuaTable) args[1]).getTable("row")).doubleValue(),
						(int) ((Double) ((LuaTable) args[1]).getTable("col")).doubleValue());
			else {
				KonyApplication.getLogger().log(1, "AutomationThread", "EXIT datagrid.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			KonyApplication.getLogger().log(1, "JSAutomationDataGridLib", "EXIT datagrid.click ");
		}
		AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
		KonyMain.resumeMainThread();
		return null;
	}
}
