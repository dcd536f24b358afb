package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

/**
 * Calls launchCamera() on a Camera widget and wakes the waiting thread. The exit log line is written only
 * when no error was thrown.
 */
final class CameraCaptureTask
  implements Runnable
{
  private LuaWidget widget;
  
  CameraCaptureTask(LuaWidget widget)
  {
    this.widget = widget;
  }
  
  @Override
  public final void run()
  {
    synchronized (AutomationActions.LOCK)
    {
      if ((this.widget != null) && (this.widget.getType().intern() == "Camera")) {
        ((com.solvavo.api.ui.CameraWidget)this.widget).launchCamera();
      } else {
        AutomationActions.LOCK.notify();
        throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
      }
      AutomationActions.LOCK.notify();
      // Logged after notify but still inside the lock.
      KonyApplication.getLogger().log(1, "AutomationThread", "EXIT camera.capture ");
    }
  }
}
