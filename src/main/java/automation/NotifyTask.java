package automation;

final class NotifyTask
  implements Runnable
{
  @Override
  public final void run()
  {
    // The caller must hold LOCK's monitor, or notify throws IllegalMonitorStateException.
    AutomationActions.LOCK.notify();
  }
}
