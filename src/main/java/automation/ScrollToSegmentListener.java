package automation;

import androidx.recyclerview.widget.RecyclerView;

/**
 * This listener is used to get the status of scroll.
 */
final class ScrollToSegmentListener extends RecyclerView.OnScrollListener {

    /**
     * The runnable that checks if scrolling is required and does it if necessary.
     */
    private ScrollToSegmentRunnable parentRunnable;

    /**
     * The segment whose scrolling is awaited.
     */
    private SegmentWidget segmentWidget;

    /**
     * Constructor for class.
     * @param parentRunnable The runnable that checks if scrolling is required.
     * @param segmentWidget The segment whose scrolling is awaited.
     */
    ScrollToSegmentListener(ScrollToSegmentRunnable parentRunnable, SegmentWidget segmentWidget) {
        this.parentRunnable = parentRunnable;
        this.segmentWidget = segmentWidget;
    }
    /**
     * Reports the row as scrolled once the smooth scroll started by ScrollToSegmentRunnable goes
     * idle.
     */
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        synchronized (AutomationActions.LOCK) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                this.segmentWidget.getScrollCallback().onRowScrolled();
                // Unregistered on the first idle state, so later scrolls of the segment do not
                // report or notify again.
                recyclerView.removeOnScrollListener(this);
                // Releases the thread waiting on AutomationActions.LOCK; the notify takes effect
                // only when this block exits.
                AutomationActions.LOCK.notify();
            }
        }
    }

}
