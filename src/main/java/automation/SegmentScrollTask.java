/*
 * Runs on the UI thread for scrollSegmentWidget: rejects widgets that are not segment widgets, and
 * when the scroll callback reports that a scroll is needed, smooth-scrolls the list to position 0,
 * leaving the notify to a ScrollStopListener unless the first visible row is 0 or 1.
 */
package automation;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

final class SegmentScrollTask implements Runnable {
    private LuaWidget widget;

    SegmentScrollTask(LuaWidget widget) {
           this.widget = widget;
    }

    @Override
    public final void run() {
           synchronized (AutomationActions.LOCK) {
				
					// intern() makes the != reference test act as a content comparison with the
					// literal.
					if(null==widget || widget.getType().intern()!="SegmentUI2" || !(widget  instanceof SegmentWidget)){
						// Notifying before the throw releases the waiting caller, which would
						// otherwise wait forever.
						AutomationActions.LOCK.notify();
						throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
					}
											
						RecyclerWidgetView lv = (RecyclerWidgetView) widget.getViewForAutomation();
						SegmentWidget segmentWidget = (SegmentWidget)widget;
						int topSegIndex = ((LinearLayoutManager)lv.getLayoutManager()).findFirstVisibleItemPosition();
						if(segmentWidget.getScrollCallback().needsScroll()) {
							int curIndex = topSegIndex;
							// Example: with first visible row 0 or 1 it scrolls and calls
							// onScrollDone at once; with row 5 it installs the listener and
							// returns.
							if(curIndex == 0) curIndex = 1;
							if(curIndex != 1) {
								lv.addOnScrollListener(new ScrollStopListener(SegmentScrollTask.this, segmentWidget));
								lv.smoothScrollToPosition(0);
								// The listener notifies once scrolling has stopped.
								return;
							}
							else {
								lv.smoothScrollToPosition(0);
								segmentWidget.getScrollCallback().onScrollDone();
							}
						}
						AutomationActions.LOCK.notify();
           }
    }
}
