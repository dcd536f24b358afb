/*
 * Clicks a row in a segment or carousel widget, given a section and row from a Lua table, under
 * AutomationActions.LOCK. For a SegmentWidget it maps the pair to an adapter position and clicks
 * at once if that row is visible; otherwise it smooth-scrolls and SegmentClickScrollListener
 * clicks and notifies when scrolling goes idle. For a CarouselWidget it moves the view pager
 * without animation and posts CarouselClickTask to click and notify. Out-of-range rows raise
 * LuaError 204 and other widget types raise 208, each after a notify.
 */
package automation;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class SegmentClickTask
  implements Runnable
{
  private LuaTable table;
  private LuaWidget widget;
  
  SegmentClickTask(LuaTable table, LuaWidget widget)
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
      // The Lua list holds numbers as Double: one entry is a row in section 0, and two entries are
      // section then row.
      Vector indices = this.table.list;
      if (indices.size() == 1)
      {
        // For example, {3.0} gives section 0, row 3, and {1.0, 2.0} gives section 1, row 2.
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
          // first and last bound the rows currently on screen, inclusive.
          int first = ((LinearLayoutManager)listView.getLayoutManager()).findFirstVisibleItemPosition();
          int last = ((LinearLayoutManager)listView.getLayoutManager()).findLastVisibleItemPosition();
          // toAdapterPosition returns -1 when the section and row have no matching adapter
          // position.
          int position = ((SegmentWidget)this.widget).getRowMapper().toAdapterPosition(section, row);
          if (position == -1) {
            AutomationActions.LOCK.notify();
            throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
          }
          if ((position >= first) && (position <= last))
          {
            // The row is already visible, so the click and the notify happen right here.
            listView.findViewHolderForAdapterPosition(position).itemView.performClick();
            AutomationActions.LOCK.notify();
          }
          else
          {
            // The listener is added before the scroll starts so it sees the idle state that ends
            // the scroll; the notify is left to it.
            listView.addOnScrollListener(new SegmentClickScrollListener(this, position));
            listView.smoothScrollToPosition(position);
          }
        }
        else if ((this.widget instanceof CarouselWidget))
        {
          CarouselView carouselView = (CarouselView)this.widget.getViewForAutomation();
          // computeRowOffset flattens section and row into a page index and returns -1 when they
          // are out of range.
          int index = AutomationUtil.computeRowOffset(((CarouselWidget)this.widget).getSegmentData(), section, row);
          if (index != -1)
          {
            if (carouselView.viewPager.getCurrentItem() != index) {
              // Passing false switches pages without a smooth animation.
              carouselView.viewPager.setCurrentItem(index, false);
            }
            // The click runs 500 ms later on the UI handler, and CarouselClickTask does both the
            // click and the notify.
            KonyMain.getUiHandler().postDelayed(new CarouselClickTask(this, (CarouselWidget)this.widget), 500L);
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
