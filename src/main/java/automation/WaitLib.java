/*
 * Implements the wait calls by delegating to AutomationWaits. Each call returns a one-element
 * array holding that helper's result, or null when the branch stores nothing. Unlike the action
 * libraries, it neither sleeps for the default wait time nor resumes the main thread.
 */
package automation;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class WaitLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String mname, Object[] value) {
		// The array always has one slot, so unknown names and branches that store nothing return
		// an array containing null.
		Object[] retObj = new Object[1];
		mname = mname.intern();
		if (mname == "wait") {
			if (value != null && value.length > 0 && value[0] != LuaNil.nil && (value[0] instanceof Double)) {
				// The first argument is truncated to whole milliseconds, so 250.8 sleeps 250. Any
				// further arguments are ignored.
				AutomationWaits.sleepMillis(((Double) value[0]).intValue());
			} else {
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
		} else if (mname == "waitFor" || mname == "waitForMapToLoad") {
			// waitFor and waitForMapToLoad share this code. One argument passes 0 as the second
			// value; a second Double argument is passed as its long value instead.
			if (value.length == 1 && value[0] != LuaNil.nil
					&& (value[0] instanceof LuaTable)) {
				retObj[0] = AutomationWaits
						.waitForWidgetPath(
								AutomationUtil.toStringArray(value[0]), 0);
			} else if (value.length == 2 && value[0] != LuaNil.nil
					&& (value[0] instanceof LuaTable) && value[1] != LuaNil.nil
					&& (value[1] instanceof Double)) {
				retObj[0] = AutomationWaits.waitForWidgetPath(
						AutomationUtil.toStringArray(value[0]),
						((Double) value[1]).longValue());
			} else {
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
		} else if (mname == "waitForAlert") {
			// Null or empty arguments wait via waitForWidgets and return [null]. Any other argument
			// shape returns [null] without waiting.
			if (value == null || value.length == 0) {
				// Null or empty arguments wait through waitForWidgets and return an array
				// containing null. A single Double is passed as a long to startAndWait, and its
				// result is returned.
				AutomationWaits.waitForWidgets();
			} else if (value.length == 1 && value[0] != LuaNil.nil
					&& (value[0] instanceof Double)) {
				retObj[0] = AutomationWaits.startAndWait(((Double) value[0])
						.longValue());
			}
		} else if (mname == "waitForAnimationToComplete") {
			if (value[0] != LuaNil.nil && (value[0] instanceof LuaTable)) {
				AutomationWaits.waitForAnimation(AutomationUtil
						.toStringArray(value[0]));
			} else {
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
		} else if (mname == "isLoadingScreenVisible") {
			retObj[0] = AutomationWaits.isProgressShowing();
		} else if (mname == "waitForLoadingScreenToDismiss") {
			// No arguments calls waitWhileLoading(0). A single Double passes its long value. Any
			// other shape returns an array containing null without waiting.
			if (value == null || value.length == 0) {
				retObj[0] = AutomationWaits.waitWhileLoading(0);
			} else if (value.length == 1 && value[0] != LuaNil.nil
					&& (value[0] instanceof Double)) {
				retObj[0] = AutomationWaits.waitWhileLoading(((Double) value[0])
						.longValue());
			}
		}

		return retObj;
	}
}
