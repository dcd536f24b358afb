/*
 * Empties the edit text of a TextArea2 or TextBox2 widget under AutomationActions.LOCK and
 * notifies one waiter. Other widget types notify and then raise LuaError 208.
 */
package automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

final class TextClearTask
  implements Runnable
{
  private LuaWidget widget;
  
  TextClearTask(LuaWidget widget)
  {
    this.widget = widget;
  }
  
  @Override
  public final void run()
  {
    synchronized (AutomationActions.LOCK)
    {
      if (this.widget != null) {
        if ((this.widget.getType().intern() == "TextArea2") || (this.widget.getType().intern() == "TextBox2"))
        {
          com.solvavo.api.ui.TextInputView textView = (com.solvavo.api.ui.TextInputView)this.widget.getViewForAutomation();
          // setText("") goes through the EditText, so its text-change listeners see the change.
          textView.getEditText().setText("");
          AutomationActions.LOCK.notify();
        }
        else
        {
          AutomationActions.LOCK.notify();
          throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
        }
      }
    }
  }
}
