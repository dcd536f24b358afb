/*
 * Implements box.click. The first argument, a table holding the widget path, becomes a string
 * array and is tapped through AutomationActions.tapWidget; the call then pauses for the default
 * wait time and resumes the main thread.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class BoxLib extends JSLibrary {
   @Override
   public final String getNameSpace() {
      return "kony.automation";
   }

   @Override
   public final Object[] execute(String name, Object[] arguments) {
      String args[] = null;
      // Only the first argument is checked, so extra arguments after the table are accepted and
      // ignored.
      if (name.intern() == "click") {
         if (arguments.length == 0 || arguments[0] == LuaNil.nil || !(arguments[0] instanceof LuaTable)) {
            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT box.click Invalid number of arguments passed");
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
         }
         KonyApplication.getLogger().log(1, "JSAutomationBoxLib", "ENTER box.click via widget path");
         args = AutomationUtil.toStringArray(arguments[0]);
         AutomationActions.tapWidget(args);
         KonyApplication.getLogger().log(1, "JSAutomationBoxLib", "EXIT box.click ");
      }
      // Runs for every name, not only click. A thrown LuaError skips it.
      AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
      KonyMain.resumeMainThread();
      return null;
   }
}
