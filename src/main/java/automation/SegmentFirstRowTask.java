/*
 * Brings a SegmentUI2 segment to its first row, section 0 and row 0, under AutomationActions.LOCK
 * and fires the segment's onReachedTop callback. When that row is already visible, the callback
 * runs and the waiter is notified at once. Otherwise a FirstScrollWaiter is registered and the
 * list smooth-scrolls, and this method does no notify on that path. A missing row raises LuaError
 * 204 and other widgets raise 208, each after a notify.
 */
package automation;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

final class SegmentFirstRowTask
  implements Runnable
{
  private LuaWidget widget;
  
  SegmentFirstRowTask(LuaWidget widget)
  {
    this.widget = widget;
  }
  
  @Override
  public final void run()
  {
    synchronized (AutomationActions.LOCK)
    {
      // Both the type string and the SegmentWidget class must match before the casts below run.
      if ((this.widget != null) && (this.widget.getType().intern() == "SegmentUI2") && ((this.widget instanceof SegmentWidget)))
      {
        RecyclerWidgetView listView = (RecyclerWidgetView)this.widget.getViewForAutomation();
        SegmentWidget segment = (SegmentWidget)this.widget;
        int first = ((LinearLayoutManager)listView.getLayoutManager()).findFirstVisibleItemPosition();
        int last = ((LinearLayoutManager)listView.getLayoutManager()).findLastVisibleItemPosition();
        // -1 means the mapper found no adapter position for section 0, row 0.
        int position = ((SegmentWidget)this.widget).getRowMapper().toAdapterPosition(0, 0);
        if (position == -1) {
          AutomationActions.LOCK.notify();
          throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
        }
        if ((position >= first) && (position <= last))
        {
          segment.getScrollCallback().onReachedTop();
          AutomationActions.LOCK.notify();
        }
        else
        {
          listView.addOnScrollListener(new FirstScrollWaiter(this, segment));
          listView.smoothScrollToPosition(position);
        }
      }
      else
      {
        AutomationActions.LOCK.notify();
        throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
      }
    }
  }
}
