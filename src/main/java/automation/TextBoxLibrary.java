/*
 * Serves three text-box calls that share one widget path converted up front. enterText writes a
 * String through AutomationActions.setWidgetString, pressNext calls AutomationActions.pressNext,
 * and cancelText calls AutomationActions.invokeWidgetAction. enterText logs before throwing on bad
 * arguments; pressNext and cancelText throw LuaError 202 without logging. Every call then pauses
 * for the default wait time, calls KonyMain.resumeMainThread() and returns null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * JS Automation library for TextBox widget.
 * 
 */
public final class TextBoxLibrary extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

	@Override
	public final Object[] execute(String func, Object[] objArr) {
        // Built before any argument check, so a call with a LuaTable first argument but the wrong
        // count still converts the path before throwing.
        String[] strObjectPath = objArr.length > 0 && objArr[0] instanceof LuaTable ? AutomationUtil.toStringArray(objArr[0]) : null;
		// Interning lets the == tests below match the three literal func names.
		func = func.intern();
		
		if(func == "enterText") {
            KonyApplication.getLogger().log(1, "JSAutomationTextBoxLib", "ENTER textbox.enterText ");
            if(objArr.length != 2 || objArr[0]==LuaNil.nil || 
            		!(objArr[0] instanceof LuaTable) || objArr[1]==LuaNil.nil ||
            		!(objArr[1] instanceof String)) {
                KonyApplication.getLogger().log(1, "AutomationThread", " EXIT textbox.enterText Invalid number of arguments passed");

            	throw new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");
            }
        	AutomationActions.setWidgetString(strObjectPath, ((String)objArr[1]));
            KonyApplication.getLogger().log(1, "JSAutomationTextBoxLib", "EXIT textbox.enterText ");
			
		} else if(func == "pressNext") {
			// Requires exactly one argument; passing a second one, as enterText takes, throws 202
			// here.
			if (objArr.length != 1 || objArr[0]==LuaNil.nil || !(objArr[0] instanceof LuaTable)) {

                throw new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");                
			}
			AutomationActions.pressNext(strObjectPath);
		
		} else if(func == "cancelText") {
			if (objArr.length != 1 || objArr[0]==LuaNil.nil || !(objArr[0] instanceof LuaTable)) {
                throw new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");                
			}
			AutomationActions.invokeWidgetAction(strObjectPath);
		}
		
        AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
        KonyMain.resumeMainThread();

		return null;
	}

}
