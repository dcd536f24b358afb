/*
 * Handles the "click" call for a rich-text widget. A single LuaTable argument is converted to a
 * string path and tapped through AutomationActions.tapWidget. Any other argument count or type
 * logs an exit message and throws LuaError 202 before anything is tapped. The method always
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
 * JS Automation library for RichText widget.
 * 
 */
public final class RichTextLibrary extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

	@Override
	public final Object[] execute(String func, Object[] objArr) {
		// Interning makes the == test against the literal "click" behave like an equals check for
		// any equal string passed in.
		func = func.intern();
		if(func == "click") {
            KonyApplication.getLogger().log(1, "JSAutomationRichTextLib", "ENTER richtext.click ");
            if(objArr.length != 1 || objArr[0]==LuaNil.nil || 
            		!(objArr[0] instanceof LuaTable)) {

                KonyApplication.getLogger().log(1, "AutomationThread", " EXIT richtext.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception","Invalid number of arguments passed");
            	
            }
        	String[] strObjectPath = AutomationUtil.toStringArray(objArr[0]);
        	AutomationActions.tapWidget(strObjectPath);
            KonyApplication.getLogger().log(1, "JSAutomationRichTextLib", " EXIT richtext.click");
        }
        // The value from getDefaultWaitTime is used as a pause in milliseconds after every call, whether
        // func matched or not.
        AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
        KonyMain.resumeMainThread();

		return null;
	}

}
