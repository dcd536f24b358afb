/*
 * Simulates finishing input on a text widget under AutomationActions.LOCK. A TextBox2 gets its
 * done-action listener called with IME_ACTION_DONE and a synthetic Enter key event. A TextArea2
 * gets its focus-change listener called as if it had lost focus. Either path notifies one waiter
 * afterwards, while other widget types notify and raise LuaError 208.
 */
package automation;

import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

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
      // Down time and event time are both now: an Enter key down from the virtual keyboard's
      // editor action.
      long now = SystemClock.uptimeMillis();
      // The event is built before the type check, although only the TextBox2 path passes it on.
      KeyEvent event = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_EDITOR_ACTION);
      if (this.widget != null)
      {
        EditText editText;
        if (this.widget.getType().intern() == "TextBox2")
        {
          editText = (EditText)this.widget.getViewForAutomation();
          ((com.solvavo.api.ui.TextBoxWidget)this.widget).doneActionListener.onEditorAction(editText, EditorInfo.IME_ACTION_DONE, event);
        }
        else if (this.widget.getType().intern() == "TextArea2")
        {
          // A TextArea2 gets no key event; passing false to onFocusChange reports the field as
          // having lost focus.
          editText = (EditText)this.widget.getViewForAutomation();
          ((com.solvavo.api.ui.TextAreaWidget)this.widget).focusChangeListener.onFocusChange(editText, false);
        }
        else
        {
          AutomationActions.LOCK.notify();
          throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
        }
        // This notify is shared by both supported types and is reached only when neither branch
        // threw.
        AutomationActions.LOCK.notify();
      }
    }
  }
}
