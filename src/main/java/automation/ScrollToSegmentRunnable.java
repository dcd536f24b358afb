package automation;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

/**
 * Checks if scrolling to the segment's row is required and does it if necessary.
 */
final class ScrollToSegmentRunnable implements Runnable {

    /**
     * The segment that needs to be scrolled.
     */
    private LuaWidget widget;

    /**
     * Constructor for class.
     * @param widget The segment that needs to be scrolled
     */
    ScrollToSegmentRunnable(LuaWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void run() {
        synchronized (AutomationActions.LOCK) {
            // Only a widget typed SegmentUI2 that is also a SegmentWidget is handled; anything
            // else ends in the error below.
            if (widget != null && widget.getType().intern() == "SegmentUI2"
                    && widget instanceof SegmentWidget) {
                RecyclerWidgetView segment =
                (RecyclerWidgetView) widget.getViewForAutomation();
                SegmentWidget segmentWidget = (SegmentWidget) widget;

                // The last row is the target position.
                int scrollPoint = segmentWidget.getSelection().getRowIndex();
                int firstVisiblePosition =
                        ((LinearLayoutManager) segment.getLayoutManager()).
                                findFirstVisibleItemPosition();
                int lastVisiblePosition =
                        ((LinearLayoutManager) segment.getLayoutManager()).
                                findLastVisibleItemPosition();

                // A row already between the first and last visible positions needs no scroll, so
                // the caller is released at once. Example: with 3 to 8 visible, row 5 reports
                // immediately.
                if (scrollPoint >= firstVisiblePosition && scrollPoint <= lastVisiblePosition) {
                    segmentWidget.getScrollCallback().onRowScrolled();
                    AutomationActions.LOCK.notify();
                } else {
                    // The listener is added before the scroll starts, so the idle state that ends
                    // the scroll cannot be missed.
                    segment.addOnScrollListener(new ScrollToSegmentListener(this, segmentWidget));
                    segment.smoothScrollToPosition(scrollPoint);
                }
            } else {
                // The waiting caller is notified before the error is thrown, so it is not left
                // blocked.
                AutomationActions.LOCK.notify();
                throw new LuaError(208, "jasmineException",
                "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
            }
        }
    }

}
