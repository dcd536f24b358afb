/*
 * Wraps a ViewPager that fills the frame, so CarouselWidget can set its adapter through the public
 * field and turn pages by position.
 */
package automation;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * The view of a segment in pages: a ViewPager with one page for each row.
 */
public class CarouselView extends FrameLayout {
	public final ViewPager viewPager;

	public CarouselView(Context context) {
		super(context);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Turns to the page, smoothly. */
	public void scrollToPosition(int position) {
		// The true flag animates the change, and the position counts rows across all sections, as
		// the widget's adapter numbers its pages.
		viewPager.setCurrentItem(position, true);
	}
}
