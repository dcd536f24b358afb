/*
 * Implements menu.open and menu.click. menu.open calls AutomationActions.openMenu with no
 * arguments, and menu.click runs the action named by a string first argument through
 * runNamedAction. Every call then waits the default time and resumes the main thread.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public final class MenuLib extends JSLibrary {
   @Override
   public final String getNameSpace() {
      return "kony.automation";
   }

   @Override
   public final Object[] execute(String name, Object[] arguments) {
      String name_intern = name.intern();
      if (name_intern == "open") {
         KonyApplication.getLogger().log(1, "JSAutomationAlertLib", "ENTER menu.open");
         AutomationActions.openMenu();
      } else if (name_intern == "click") {
         KonyApplication.getLogger().log(1, "JSAutomationAlertLib", "ENTER menu.click");
         // Only the first argument is checked, so extra arguments are ignored; a missing or
         // non-string first argument throws error 202.
         if (arguments.length > 0 && arguments[0] != LuaNil.nil && arguments[0] instanceof String) {
            AutomationActions.runNamedAction((String) arguments[0]);
            KonyApplication.getLogger().log(1, "JSAutomationAlertLib", "EXIT menu.click via String param");
         } else {
            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT menu.click via syntaxError");
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
         }
      }
      // Also reached, with no action taken, for names other than open and click.
      AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
      KonyMain.resumeMainThread();
      return null;
   }
}
