/*
 * Maps a button index to a dialog button code and performs the click under AutomationActions.LOCK.
 * It notifies one waiter afterwards whether or not a dialog was shown.
 */
package automation;

/**
 * Clicks a button on the first dialog in AlertWidget.getShownAlerts(). With no dialog it only notifies.
 */
final class DialogButtonClickTask
  implements Runnable
{
  /**
   * 0 picks the positive or neutral button by button type, 1 picks the negative button, and any
   * other value picks neutral.
   */
  private int buttonIndex;
  
  DialogButtonClickTask(int buttonIndex)
  {
    this.buttonIndex = buttonIndex;
  }
  
  @Override
  public final void run()
  {
    synchronized (AutomationActions.LOCK)
    {
      if (com.solvavo.api.ui.AlertWidget.getShownAlerts().size() > 0)
      {
        com.solvavo.api.ui.AlertPopup dialog = com.solvavo.api.ui.AlertWidget.getShownAlerts().get(0);
        // Button codes: -1 positive, -2 negative, -3 neutral.
        switch (this.buttonIndex)
        {
        case 0: 
          // Button type 2 clicks the positive button and any other type uses the neutral one; for
          // example, buttonIndex 0 with type 1 clicks getButton(-3).
          if (dialog.getButtonType() == 2) {
            dialog.dialog.getButton(-1).performClick();
          } else {
            dialog.dialog.getButton(-3).performClick();
          }
          break;
        case 1: 
          dialog.dialog.getButton(-2).performClick();
          break;
        default: 
          dialog.dialog.getButton(-3).performClick();
        }
      }
      AutomationActions.LOCK.notify();
    }
  }
}
