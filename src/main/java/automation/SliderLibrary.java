/*
 * Handles the "slide" call for a slider. It takes a LuaTable widget path and a Double, truncates
 * the number to an int and sets it through AutomationActions.setWidgetIndex. Bad arguments throw
 * LuaError 202. Every call then pauses for the default wait time, resumes the main thread and
 * returns null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * JS Automation library for Slider widget.
 * 
 */
public final class SliderLibrary extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

	@Override
	public final Object[] execute(String func, Object[] objArr) {
		func = func.intern();
		if(func == "slide") {
            KonyApplication.getLogger().log(1, "JSAutomationSliderLib", "ENTER slider.slide ");
            if(objArr.length != 2 || objArr[0]==LuaNil.nil ||
            		!(objArr[0] instanceof LuaTable) || objArr[1]==LuaNil.nil ||
            		!(objArr[1] instanceof Double)) {
                KonyApplication.getLogger().log(1, "AutomationThread", " EXIT slider.slide Invalid number of arguments passed");
            	throw new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");
            }
            String[] strObjectPath = AutomationUtil.toStringArray(objArr[0]);
            // intValue() truncates toward zero, so 3.9 sets index 3 and -0.5 sets index 0.
            AutomationActions.setWidgetIndex(strObjectPath, ((Double)objArr[1]).intValue());
            KonyApplication.getLogger().log(1, "JSAutomationSliderLib", " EXIT slider.slide");
        }
        AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
        KonyMain.resumeMainThread();
		return null;
	}

}
