/*
 * Serves SegmentRowItemTask after a smooth scroll. The waiting thread blocks on
 * AutomationActions.LOCK, and this listener, on the first idle state, fills the task's result slot
 * and calls notify while holding that same lock.
 */
package automation;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Waits for the list to go idle after a smooth scroll, then stores the row item at the target
 * position and wakes the waiting thread.
 */
final class RowItemScrollListener
  extends RecyclerView.OnScrollListener
{
  private SegmentRowItemTask owner;
  private RecyclerWidgetView list;
  private int position;
  
  RowItemScrollListener(SegmentRowItemTask owner, RecyclerWidgetView list, int position)
  {
    this.owner = owner;
    this.list = list;
    this.position = position;
  }
  
  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int newState)
  {
    // notify may only be called while holding the lock's monitor, and holding it also makes the
    // result visible to the woken thread.
    synchronized (AutomationActions.LOCK)
    {
      if (newState == RecyclerView.SCROLL_STATE_IDLE)
      {
        // Looked up only once the list is idle, when the scroll has ended at the target position.
        RecyclerView.ViewHolder viewHolder = this.list.findViewHolderForAdapterPosition(this.position);
        SegmentAdapter.SegmentViewHolder holder = (SegmentAdapter.SegmentViewHolder)viewHolder;
        this.owner.result[0] = holder.rowItem;
        // Removed after the first idle, so later scrolls neither overwrite the result nor notify
        // again.
        recyclerView.removeOnScrollListener(this);
        AutomationActions.LOCK.notify();
      }
    }
  }
}
