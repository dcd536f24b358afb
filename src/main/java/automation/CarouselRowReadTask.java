/*
 * Reads the row item of the carousel's current page into the owner's result array under
 * AutomationActions.LOCK. It then notifies one waiter so that thread can read the value.
 */
package automation;

import android.view.ViewGroup;

final class CarouselRowReadTask
  implements Runnable
{
  private CarouselWidget carousel;
  private SegmentRowItemTask owner;
  
  CarouselRowReadTask(SegmentRowItemTask owner, CarouselWidget carousel)
  {
    this.owner = owner;
    this.carousel = carousel;
  }
  
  @Override
  public final void run()
  {
    synchronized (AutomationActions.LOCK)
    {
      ViewGroup page = (ViewGroup)this.carousel.getCurrentPage().getContainer().getChildAt(0);
      // The item view's tag must hold a CarouselItemHolder, or this cast fails.
      CarouselWidget.CarouselItem.CarouselItemHolder holder = (CarouselWidget.CarouselItem.CarouselItemHolder)page.getChildAt(0).getTag();
      // Slot 0 of owner.result carries the value back to the owning SegmentRowItemTask.
      this.owner.result[0] = holder.getRowItem();
      AutomationActions.LOCK.notify();
    }
  }
}
