/*
 * Taps a Browser widget's automation view at the stored coordinates while holding
 * AutomationActions.LOCK, then notifies one waiter on that lock. A null widget or any other widget
 * type notifies first and then raises LuaError 208.
 */
package automation;

import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

final class BrowserTouchTask
  implements Runnable
{
  /**
   * The first two values are passed to TouchInjector.tapView, so the array needs at least two
   * entries.
   */
  private float[] coordinates;
  private LuaWidget widget;
  
  BrowserTouchTask(LuaWidget widget, float[] coordinates)
  {
    this.widget = widget;
    this.coordinates = coordinates;
  }
  
  @Override
  public final void run()
  {
    synchronized (AutomationActions.LOCK)
    {
      // intern() returns the canonical string, so == against the literal works as an equality
      // test.
      if ((this.widget != null) && (this.widget.getType().intern() == "Browser"))
      {
        KonyWeb browser = (KonyWeb)this.widget.getViewForAutomation();
        TouchInjector.tapView(browser, this.coordinates[0], this.coordinates[1]);
      }
      else
      {
        // The notify comes before the throw so a thread waiting on the lock is woken on this error
        // path too.
        AutomationActions.LOCK.notify();
        throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
      }
      AutomationActions.LOCK.notify();
    }
  }
}
