/*
 * Handles the "click" call for a tab pane. It needs exactly two arguments, a LuaTable widget path
 * and a String, and passes both to AutomationActions.setWidgetText. Bad arguments throw LuaError
 * 202. Every call, recognised or not, then pauses for the default wait time, calls
 * KonyMain.resumeMainThread() and returns null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * JS Automation library for TabPane widget.
 * 
 */
public final class TabPaneLibrary extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

	@Override
	public final Object[] execute(String func, Object[] objArr) {
		func = func.intern();
		if(func == "click") {
            KonyApplication.getLogger().log(1, "JSAutomationTabPaneLib", "ENTER tabpane.click ");
            if(objArr.length != 2 || objArr[0]==LuaNil.nil || 
            		!(objArr[0] instanceof LuaTable) || objArr[1]==LuaNil.nil ||
            		!(objArr[1] instanceof String)) {
                KonyApplication.getLogger().log(1, "AutomationThread", " EXIT tabpane.click Invalid number of arguments passed");

            	throw new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");
            }
        	String[] strObjectPath = AutomationUtil.toStringArray(objArr[0]);
        	AutomationActions.setWidgetText(strObjectPath, ((String)objArr[1]));
            KonyApplication.getLogger().log(1, "JSAutomationTabPaneLib", " EXIT tabpane.click ");
        }
        AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
        KonyMain.resumeMainThread();

		return null;
	}

}
