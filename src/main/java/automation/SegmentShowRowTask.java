/*
 * Scrolls a segment or carousel until a given section and row is on screen, under
 * AutomationActions.LOCK, without clicking it. A SegmentWidget notifies at once if the row is
 * already visible; otherwise it smooth-scrolls and SegmentScrollIdleListener notifies once
 * scrolling stops. A CarouselWidget scrolls its view pager to the flattened row index and notifies
 * right away. Out-of-range segment rows raise LuaError 204 and other widget types raise 208, each
 * after a notify.
 */
package automation;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class SegmentShowRowTask
  implements Runnable
{
  private LuaTable table;
  private LuaWidget widget;
  
  SegmentShowRowTask(LuaTable table, LuaWidget widget)
  {
    this.table = table;
    this.widget = widget;
  }
  
  @Override
  public final void run()
  {
    synchronized (AutomationActions.LOCK)
    {
      int section = 0;
      int row = 0;
      // One Double entry is a row in section 0; two entries are section then row, as in
      // SegmentClickTask.
      Vector indices = this.table.list;
      if (indices.size() == 1)
      {
        row = ((Double)indices.get(0)).intValue();
      }
      else
      {
        section = ((Double)indices.get(0)).intValue();
        row = ((Double)indices.get(1)).intValue();
      }
      // Any other widget type falls to the last branch: 208 after the notify.
      if (this.widget != null) {
        if ((this.widget instanceof SegmentWidget))
        {
          RecyclerWidgetView listView = (RecyclerWidgetView)this.widget.getViewForAutomation();
          int first = ((LinearLayoutManager)listView.getLayoutManager()).findFirstVisibleItemPosition();
          int last = ((LinearLayoutManager)listView.getLayoutManager()).findLastVisibleItemPosition();
          int position = ((SegmentWidget)this.widget).getRowMapper().toAdapterPosition(section, row);
          if (position == -1) {
            AutomationActions.LOCK.notify();
            throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
          }
          // A visible row needs no scroll, so only the notify is done.
          if ((position >= first) && (position <= last))
          {
            AutomationActions.LOCK.notify();
          }
          else
          {
            // The listener is registered before smoothScrollToPosition so it catches the idle
            // state that ends this scroll.
            listView.addOnScrollListener(new SegmentScrollIdleListener(this));
            listView.smoothScrollToPosition(position);
          }
        }
        else if ((this.widget instanceof CarouselWidget))
        {
          CarouselView carouselView = (CarouselView)this.widget.getViewForAutomation();
          int index = AutomationUtil.computeRowOffset(((CarouselWidget)this.widget).getSegmentData(), section, row);
          // An index of -1, or the page already being shown, skips the scroll but still reaches
          // the notify below; unlike SegmentClickTask, no 204 is raised here.
          if ((index != -1) && (carouselView.viewPager.getCurrentItem() != index)) {
            carouselView.scrollToPosition(index);
          }
          AutomationActions.LOCK.notify();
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
