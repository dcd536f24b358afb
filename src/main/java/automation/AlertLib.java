/*
 * Implements alert.click for the automation namespace. It waits through AutomationActions.waitFor,
 * using an optional numeric argument or 0, then pauses for the default wait time and resumes the
 * main thread.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public final class AlertLib extends JSLibrary {
   @Override
   public final String getNameSpace() {
      return "kony.automation";
   }

   @Override
   public final Object[] execute(String name, Object[] arguments) {
      // Interning lets the == checks below compare content, because Java string literals are
      // interned too.
      String name_intern = name.intern();
      if (name_intern == "click") {
         KonyApplication.getLogger().log(1, "JSAutomationAlertLib", "ENTER alert.click");
         // One Double argument is truncated to an int before the call, so 2.7 waits with 2. Any
         // other non-empty argument list, such as a single string or two numbers, throws error
         // 202.
         if (arguments.length == 1 && arguments[0] != LuaNil.nil && arguments[0] instanceof Double) {
            AutomationActions.waitFor(((Double) arguments[0]).intValue());
            KonyApplication.getLogger().log(1, "JSAutomationAlertLib", " EXIT alert.click via input value");
         } else if (arguments.length != 0) {
            KonyApplication.getLogger().log(1, "AutomationThread", " EXIT alert.click Invalid number of arguments passed");
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
         } else {
            AutomationActions.waitFor(0);
            KonyApplication.getLogger().log(1, "JSAutomationAlertLib", " EXIT alert.click via zero params");
         }
      }
      // Every name reaches this tail, not only click. A LuaError thrown above skips it.
      AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
      KonyMain.resumeMainThread();
      return null;
   }
}
