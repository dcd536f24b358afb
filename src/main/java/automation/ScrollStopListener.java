/*
 * Waits for a segment list's smooth scroll to come to rest, then tells the segment widget's scroll
 * callback, removes itself and wakes the thread blocked on AutomationActions.LOCK.
 */
package automation;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollStopListener extends RecyclerView.OnScrollListener {
    private SegmentScrollTask scrollTask;
    private SegmentWidget segmentWidget;

    ScrollStopListener(SegmentScrollTask ex, SegmentWidget segmentWidget) {
           scrollTask = ex;
           this.segmentWidget=segmentWidget;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
           synchronized (AutomationActions.LOCK) {
                  // Idle is reached when the smooth scroll ends.
                  if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                         segmentWidget.getScrollCallback().onScrollDone();
                         // Removing itself keeps this listener to one notify per scroll.
                         recyclerView.removeOnScrollListener(ScrollStopListener.this);
                         AutomationActions.LOCK.notify();
                  }
           }
    }
}
