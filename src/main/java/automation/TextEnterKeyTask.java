package automation;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.EditText;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

/**
 * Simulates pressing Enter on a text widget. TextBox2 receives a "done" editor action and
 * TextArea2 a focus loss.
 */
final class TextEnterKeyTask
  implements Runnable
{
  private LuaWidget widget;
  
  TextEnterKeyTask(LuaWidget widget)
  {
    this.widget = widget;
  }
  
  @Override
  public final void run()
  {
    synchronized (AutomationActions.LOCK)
    {
      // Down time and event time are both now, and action 0 is key down. Device -1 and flag 16
      // mark a virtual-keyboard editor action.
      long now = SystemClock.uptimeMillis();
      // Key code 66 is Enter; editor action 6 is "done".
      KeyEvent event = new KeyEvent(now, now, 0, 66, 0, 0, -1, 0, 16);
      if (this.widget != null)
      {
        EditText editText;
        if (this.widget.getType().intern() == "TextBox2")
        {
          editText = (EditText)this.widget.getViewForAutomation();
          ((com.solvavo.api.ui.TextBoxWidget)this.widget).doneActionListener.onEditorAction(editText, 6, event);
        }
        else if (this.widget.getType().intern() == "TextArea2")
        {
          // The TextArea2 path ignores the key event and only reports focus loss.
          editText = (EditText)this.widget.getViewForAutomation();
          ((com.solvavo.api.ui.TextAreaWidget)this.widget).focusChangeListener.onFocusChange(editText, false);
        }
        else
        {
          AutomationActions.LOCK.notify();
          throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
        }
        AutomationActions.LOCK.notify();
      }
    }
  }
}
