/*
 * Clicks the first view in the carousel's current page under AutomationActions.LOCK, then notifies
 * one waiter. SegmentClickTask posts this task with a delay after it moves the view pager.
 */
package automation;

import android.view.ViewGroup;

final class CarouselClickTask
  implements Runnable
{
  private CarouselWidget carousel;
  private SegmentClickTask owner;
  
  CarouselClickTask(SegmentClickTask owner, CarouselWidget carousel)
  {
    this.owner = owner;
    this.carousel = carousel;
  }
  
  @Override
  public final void run()
  {
    synchronized (AutomationActions.LOCK)
    {
      // The page container's first child is cast to a ViewGroup, and that group's first child is
      // the view that gets clicked.
      ViewGroup page = (ViewGroup)this.carousel.getCurrentPage().getContainer().getChildAt(0);
      page.getChildAt(0).performClick();
      AutomationActions.LOCK.notify();
    }
  }
}
