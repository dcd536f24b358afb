/*
 * Handles the "click" call for a radio-button group. It needs exactly two arguments: a LuaTable
 * widget path and a non-nil value. The path is converted to strings and passed with the value to
 * AutomationActions.applyWidgetValue. Every call, matched or not, then pauses for the default wait
 * time, calls KonyMain.resumeMainThread() and returns null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * JS Automation library for RadioButtonGroup widget.
 * 
 */
public final class RadioGroupLibrary extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

	@Override
	public final Object[] execute(String func, Object[] objArr) {
		// Interning lets the == test below match the interned literal "click"; without it, an
		// equal but distinct string would fail the test and the call would do nothing.
		func = func.intern();
		if(func == "click") {
            KonyApplication.getLogger().log(1, "JSAutomationRadioGroupLib", "ENTER radiobuttongroup.click ");
            if(objArr.length != 2 || objArr[0]==LuaNil.nil || 
            		!(objArr[0] instanceof LuaTable) || objArr[1]==LuaNil.nil) {
            	KonyApplication.getLogger().log(1, "AutomationThread", " EXIT radiobuttongroup.click Invalid number of arguments passed");
            	throw new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");
            }
        	String[] strObjectPath = AutomationUtil.toStringArray(objArr[0]);
        	AutomationActions.applyWidgetValue(strObjectPath, objArr[1]);
            KonyApplication.getLogger().log(1, "JSAutomationRadioGroupLib", " EXIT radiobuttongroup.click");
        }
        AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
        KonyMain.resumeMainThread();
		return null;
	}

}
