package automation;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Waits for the segment's scroll to settle, then notifies the waiting automation thread.
 */
final class FirstScrollWaiter extends RecyclerView.OnScrollListener {

    /**
     * The task that registered this listener.
     */
    private SegmentFirstRowTask segmentHelper;

    /**
     * The segment whose scrolling is awaited.
     */
    private SegmentWidget segmentWidget;

    /**
     * Constructor for class.
     * @param segmentHelper The task that registered this listener
     * @param segmentWidget The segment whose scrolling is awaited.
     */
    FirstScrollWaiter(SegmentFirstRowTask segmentHelper, SegmentWidget segmentWidget) {
        this.segmentHelper = segmentHelper;
        this.segmentWidget = segmentWidget;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        synchronized (AutomationActions.LOCK) {
            // Only the idle state ends the wait; dragging and settling leave the listener
            // registered, so a later idle still reports.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                this.segmentWidget.getScrollCallback().onReachedTop();
                // Removed before notifying, so this listener reports at most once for each
                // registration.
                recyclerView.removeOnScrollListener(this);
                // The woken thread resumes only after this block releases the lock, so the
                // callback above has already run.
                AutomationActions.LOCK.notify();
            }
        }
    }

}
