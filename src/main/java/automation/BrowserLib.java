/*
 * Implements browser.click. A widget-path table and a point table go to
 * AutomationActions.setWidgetPoints as a string array and a two-float array, followed by the
 * default wait and a resume of the main thread.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class BrowserLib extends JSLibrary {
   @Override
   public final String getNameSpace() {
      return "kony.automation";
   }

   @Override
   public final Object[] execute(String name, Object[] arguments) {
      String args[] = null;
      LuaTable points = null;
      float pts[] = null;
      if (name.intern() == "click") {
         KonyApplication.getLogger().log(1, "JSAutomationBrowserLib", "ENTER browser.click via widget path");
         // There must be exactly two arguments and both must be non-nil tables; anything else
         // throws error 202 before any action.
         if (arguments.length != 2 || arguments[0] == LuaNil.nil || !(arguments[0] instanceof LuaTable) || arguments[1] == LuaNil.nil || !(arguments[1] instanceof LuaTable)) {
            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT browser.click Invalid number of arguments passed");
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
         }
         args = AutomationUtil.toStringArray(arguments[0]);
         points = (LuaTable) arguments[1];
         // Only the first two list entries are read, and each must be a Double narrowed to float.
         // For example, {120.0, 45.5} gives {120f, 45.5f}; further entries are ignored.
         pts = new float[]{((Double) points.list.get(0)).floatValue(), ((Double) points.list.get(1)).floatValue()};
         AutomationActions.setWidgetPoints(args, pts);
         KonyApplication.getLogger().log(1, "JSAutomationBrowserLib", "EXIT browser.click via widgetpath and point");
      }
      AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
      KonyMain.resumeMainThread();
      return null;
   }
}
