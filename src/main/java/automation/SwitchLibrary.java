/*
 * Handles the "toggle" call for a switch widget. A single LuaTable argument is converted to a
 * string path and passed to AutomationActions.toggleSwitch. Any other argument count or type logs
 * an exit message and throws LuaError 202 before the switch is touched. The method always returns
 * null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * JS Automation library for Switch widget.
 * 
 */
public final class SwitchLibrary extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

	@Override
	public final Object[] execute(String func, Object[] objArr) {
		// Interning makes the == check below equivalent to an equals check against "toggle".
		func = func.intern();
		if(func == "toggle") {
            KonyApplication.getLogger().log(1, "JSAutomationSwitchLib", "ENTER switch.toggle ");
            if(objArr.length != 1 || objArr[0]==LuaNil.nil || 
            		!(objArr[0] instanceof LuaTable)) {
                KonyApplication.getLogger().log(1, "AutomationThread", " EXIT switch.toggle Invalid number of arguments passed");
            	throw new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");
            }
        	String[] strObjectPath = AutomationUtil.toStringArray(objArr[0]);
        	AutomationActions.toggleSwitch(strObjectPath);
            KonyApplication.getLogger().log(1, "JSAutomationSwitchLib", " EXIT switch.toggle");
        }
        // The pause and the resumeMainThread() call run even for an unrecognised func.
        AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
        KonyMain.resumeMainThread();
		return null;
	}

}
