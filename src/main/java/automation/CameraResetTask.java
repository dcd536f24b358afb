package automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

/**
 * Calls capturePicture() on a Camera widget under the automation lock, then wakes the waiting thread. Other
 * widget types notify and raise error 208.
 */
final class CameraResetTask
  implements Runnable
{
  private LuaWidget widget;
  
  CameraResetTask(LuaWidget widget)
  {
    this.widget = widget;
  }
  
  @Override
  public final void run()
  {
    synchronized (AutomationActions.LOCK)
    {
      if ((this.widget != null) && (this.widget.getType().intern() == "Camera")) {
        ((com.solvavo.api.ui.CameraWidget)this.widget).capturePicture();
      } else {
        AutomationActions.LOCK.notify();
        throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
      }
      AutomationActions.LOCK.notify();
    }
  }
}
