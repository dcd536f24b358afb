/*
 * Looks up the row item of a segment for a caller that waits on AutomationActions.LOCK and then
 * reads result[0]. The section and row come from a Lua index table of one or two numbers. For a
 * list segment the pair is mapped to an adapter position: a visible row is read from its view
 * holder at once, and any other row is left to RowItemScrollListener after a smooth scroll. For a
 * carousel the pair becomes a flat offset, and CarouselRowReadTask reads it half a second later.
 * Each error path notifies the lock before throwing a LuaError.
 */
package automation;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Fetches the row item at a section/row of a SegmentUI2 widget, scrolling it into view if needed.
 * The item is placed in result[0] before the waiting thread is woken.
 */
final class SegmentRowItemTask
  implements Runnable
{
  /**
   * Shared output slot, filled by this task or by the listener or delayed task it schedules.
   */
  final Object[] result;
  /**
   * The Lua index table; only its array part, list, is read.
   */
  private LuaTable table;
  private LuaWidget widget;
  
  /**
   * Keeps the caller's array itself rather than a copy, so a value written by this task or by its
   * follow-up tasks is seen by the waiting thread.
   */
  SegmentRowItemTask(LuaTable table, LuaWidget widget, Object[] result)
  {
    this.table = table;
    this.widget = widget;
    this.result = result;
  }
  
  @Override
  public final void run()
  {
    // Holding the lock makes notify legal. The waiter can only resume after this block releases
    // the lock, so result[0] is already written when it wakes.
    synchronized (AutomationActions.LOCK)
    {
      int section = 0;
      int row = 0;
      Vector indices = this.table.list;
      // A single index is a row in the first section; two are section and row.
      if (indices.size() == 1)
      {
        // Lua numbers arrive as Double. intValue truncates toward zero, so 2.7 becomes row 2.
        row = ((Double)indices.get(0)).intValue();
      }
      else
      {
        // With two or more indices only the first two count: [1, 3] gives section 1, row 3.
        section = ((Double)indices.get(0)).intValue();
        row = ((Double)indices.get(1)).intValue();
      }
      // Any other widget type falls to the last branch: 208 after the notify.
      if (this.widget != null) {
        if ((this.widget instanceof SegmentWidget))
        {
          RecyclerWidgetView listView = (RecyclerWidgetView)this.widget.getViewForAutomation();
          // first and last bound the adapter positions laid out on screen now; both assume a
          // LinearLayoutManager.
          int first = ((LinearLayoutManager)listView.getLayoutManager()).findFirstVisibleItemPosition();
          int last = ((LinearLayoutManager)listView.getLayoutManager()).findLastVisibleItemPosition();
          // -1 means the section and row lie beyond the segment's data.
          int position = ((SegmentWidget)this.widget).getRowMapper().toAdapterPosition(section, row);
          if (position == -1) {
            // The waiter is woken even though result[0] was not written, so it does not stay
            // blocked on a bad row.
            AutomationActions.LOCK.notify();
            throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
          }
          // A visible row has a view holder now. Otherwise reading waits until the smooth scroll
          // goes idle.
          if ((position >= first) && (position <= last))
          {
            // Inside first..last the item is laid out, so a view holder is looked up for it
            // directly.
            SegmentAdapter.SegmentViewHolder holder = (SegmentAdapter.SegmentViewHolder)listView.findViewHolderForAdapterPosition(position);
            this.result[0] = holder.rowItem;
            AutomationActions.LOCK.notify();
          }
          else
          {
            // The listener is added before scrolling so the idle state after this scroll is not
            // missed.
            listView.addOnScrollListener(new RowItemScrollListener(this, listView, position));
            listView.smoothScrollToPosition(position);
          }
        }
        else if ((this.widget instanceof CarouselWidget))
        {
          CarouselView carouselView = (CarouselView)this.widget.getViewForAutomation();
          // The carousel has no sections of its own, so the section and row become one flat page
          // index over the segment data, or -1 when out of range.
          int index = AutomationUtil.computeRowOffset(((CarouselWidget)this.widget).getSegmentData(), section, row);
          if (index != -1)
          {
            // Scrolls only when the pager shows a different page.
            if (carouselView.viewPager.getCurrentItem() != index) {
              carouselView.scrollToPosition(index);
            }
            // The row is read 500 ms later on the main handler, giving the page time to settle.
            KonyMain.getUiHandler().postDelayed(new CarouselRowReadTask(this, (CarouselWidget)this.widget), 500L);
          }
          else
          {
            AutomationActions.LOCK.notify();
            throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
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
}
