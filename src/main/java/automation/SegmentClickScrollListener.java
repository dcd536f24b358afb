/*
 * Waits for a RecyclerView smooth scroll to settle, then clicks the row at the saved adapter
 * position, removes itself and notifies one waiter on AutomationActions.LOCK.
 */
package automation;

import androidx.recyclerview.widget.RecyclerView;

final class SegmentClickScrollListener
  extends RecyclerView.OnScrollListener
{
  private SegmentClickTask owner;
  private int position;
  
  SegmentClickScrollListener(SegmentClickTask owner, int position)
  {
    this.owner = owner;
    this.position = position;
  }
  
  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int newState)
  {
    synchronized (AutomationActions.LOCK)
    {
      // Dragging and settling states are ignored; only the idle state triggers the click.
      if (newState == RecyclerView.SCROLL_STATE_IDLE)
      {
        recyclerView.findViewHolderForAdapterPosition(this.position).itemView.performClick();
        // Removing the listener keeps later scrolls from clicking or notifying again.
        recyclerView.removeOnScrollListener(this);
        AutomationActions.LOCK.notify();
      }
    }
  }
}
