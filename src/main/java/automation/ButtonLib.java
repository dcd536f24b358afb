/*
 * Implements button.click: the single widget-path table is turned into strings and tapped through
 * AutomationActions.tapWidget, then the call waits the default time and resumes the main thread.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ButtonLib extends JSLibrary {
   @Override
   public final String getNameSpace() {
      return "kony.automation";
   }

   @Override
   public final Object[] execute(String name, Object[] arguments) {
      String args[] = null;
      if (name.intern() == "click") {
         // Exactly one non-nil table argument is accepted; zero arguments or two arguments throw
         // error 202.
         if (arguments.length != 1 || arguments[0] == LuaNil.nil || !(arguments[0] instanceof LuaTable)) {
            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT button.click Invalid number of arguments passed");
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
         }
         KonyApplication.getLogger().log(1, "JSAutomationButtonLib", "ENTER button.click via widget path");
         args = AutomationUtil.toStringArray(arguments[0]);
         AutomationActions.tapWidget(args);
         KonyApplication.getLogger().log(1, "JSAutomationButtonLib", "EXIT button.click");
      }
      // Shared tail for every name. A LuaError thrown above bypasses it, so in that case the main
      // thread is not resumed here.
      AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
      KonyMain.resumeMainThread();
      return null;
   }
}
