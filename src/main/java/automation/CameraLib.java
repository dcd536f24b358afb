/*
 * Implements camera.launch, camera.capture and camera.retake over AutomationActions, each taking
 * one widget-path table. Capture launches the camera first and then captures. Every call ends with
 * the default wait and a resume of the main thread.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class CameraLib extends JSLibrary {
   @Override
   public final String getNameSpace() {
      return "kony.automation";
   }

   @Override
   public final Object[] execute(String name, Object[] arguments) {
      // The path is converted before the name is checked and is null unless the arguments are a
      // single table. Each branch's own check then throws before a null path is used.
      String args[] = arguments.length == 1 && arguments[0] instanceof LuaTable ? AutomationUtil.toStringArray(arguments[0]) : null;
      String name_intern = name.intern();
      if (name_intern == "launch") {
         if (arguments.length != 1 || arguments[0] == LuaNil.nil || !(arguments[0] instanceof LuaTable)) {
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
         }
         AutomationActions.launchCamera(args);
      } else if (name_intern == "capture") {
         KonyApplication.getLogger().log(1, "JSAutomationCameraLib", "ENTER camera.capture");
         if (arguments.length != 1 || arguments[0] == LuaNil.nil || !(arguments[0] instanceof LuaTable)) {
            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT camera.capture Invalid number of arguments passed");
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
         }
         // Capture always calls launchCamera first, so a script can call capture without a
         // separate launch.
         AutomationActions.launchCamera(args);
         AutomationActions.captureCamera(args);
      } else if (name_intern == "retake") {
         if (arguments.length != 1 || arguments[0] == LuaNil.nil || !(arguments[0] instanceof LuaTable)) {
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
         }
         AutomationActions.retakeCamera(args);
      }
      // An unknown name falls through to here with no action taken.
      AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
      KonyMain.resumeMainThread();
      return null;
   }
}
