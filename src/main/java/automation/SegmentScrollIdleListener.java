/*
 * Waits for a RecyclerView scroll to reach the idle state, then removes itself and notifies one
 * waiter on AutomationActions.LOCK. SegmentShowRowTask uses it after starting a smooth scroll.
 */
package automation;

import androidx.recyclerview.widget.RecyclerView;

final class SegmentScrollIdleListener
  extends RecyclerView.OnScrollListener
{
  private SegmentShowRowTask owner;
  
  SegmentScrollIdleListener(SegmentShowRowTask owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int newState)
  {
    synchronized (AutomationActions.LOCK)
    {
      if (newState == RecyclerView.SCROLL_STATE_IDLE)
      {
        // Removal comes first so later scroll events do not notify again.
        recyclerView.removeOnScrollListener(this);
        AutomationActions.LOCK.notify();
      }
    }
  }
}
