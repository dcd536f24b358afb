/*
 * Only wakes one thread waiting on AutomationActions.LOCK when run.
 */
package automation;

final class NotifyTask
  implements Runnable
{
  @Override
  public final void run()
  {
    synchronized (AutomationActions.LOCK)
    {
      AutomationActions.LOCK.notify();
    }
  }
}
