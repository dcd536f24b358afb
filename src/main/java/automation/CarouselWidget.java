/*
 * Shows a segment's rows as pages. createView builds the pager and an adapter that counts and
 * builds pages from getSegmentData on demand. The pages map tracks the positions the pager
 * currently holds, so getCurrentPage can find the one shown. refreshRows makes the pager rebuild
 * every page, because getItemPosition reports each page as gone. The view, map and adapter belong
 * to one view and are created in createView, so a clone starts without them.
 */
package automation;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SegmentWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * The segment in pages (a CarouselView): one page for each row of each section in order. A page
 * holds a frame with the row's view, whose tag is a CarouselItemHolder with the row's data; a
 * click on the row is the segment's row click.
 */
public class CarouselWidget extends SegmentWidget {
	/** A page: its view and the row it shows. */
	public static final class CarouselItem {
		/** Hands automation the data of the row a view shows. */
		public static final class CarouselItemHolder {
			private final Object rowItem;

			CarouselItemHolder(Object rowItem) {
				this.rowItem = rowItem;
			}

			public Object getRowItem() {
				return rowItem;
			}
		}

		private final FrameLayout container;

		CarouselItem(FrameLayout container) {
			this.container = container;
		}

		public ViewGroup getContainer() {
			return container;
		}
	}

	/**
	 * Null until createView runs; the three fields below are set together there and cleared
	 * together in createClone.
	 */
	private transient CarouselView view;
	private transient SparseArray<CarouselItem> pages;
	private transient PagerAdapter pagerAdapter;

	public CarouselWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
		super(properties, layoutProperties, platformProperties);
	}

	@Override
	protected View createView(Context context) {
		view = new CarouselView(context);
		pages = new SparseArray<CarouselItem>();
		pagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				// The count is worked out from the current segment data on every call, so the
				// total follows changes without a stored count.
				int count = 0;
				for (SegmentData.Section section : getSegmentData()) {
					count += section.getRows().size();
				}
				return count;
			}

			@Override
			public boolean isViewFromObject(View page, Object item) {
				// The pager keeps CarouselItem objects, so a page view belongs to an item only if
				// it is that item's outer container.
				return page == ((CarouselItem) item).container;
			}

			@Override
			public Object instantiateItem(ViewGroup pager, int position) {
				CarouselItem item = page(pager.getContext(), position);
				pager.addView(item.container);
				// Recorded by position so getCurrentPage can find the page shown; destroyItem
				// removes the entry again.
				pages.put(position, item);
				return item;
			}

			@Override
			public void destroyItem(ViewGroup pager, int position, Object item) {
				pager.removeView(((CarouselItem) item).container);
				pages.remove(position);
			}

			@Override
			public int getItemPosition(Object item) {
				// Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all
				// pages, so pages show current data even when the row count is unchanged.
				return POSITION_NONE;
			}
		};
		view.viewPager.setAdapter(pagerAdapter);
		return view;
	}

	/** The page of the position-th row: page view, frame, row view. */
	private CarouselItem page(Context context, int position) {
		Vector<SegmentData.Section> sections = getSegmentData();
		int section = 0;
		// Walks the sections, subtracting each section's row count until the position falls inside
		// one. For example, sections of 3 and 2 rows with position 4 give section 1, row 1.
		while (position >= sections.get(section).getRows().size()) {
			position -= sections.get(section).getRows().size();
			section++;
		}
		final int s = section;
		final int r = position;
		View row = rowView(context, s, r);
		// A view that already has a parent cannot be added to another, so a row view still
		// attached elsewhere is detached first.
		if (row.getParent() instanceof ViewGroup) {
			((ViewGroup) row.getParent()).removeView(row);
		}
		row.setTag(new CarouselItem.CarouselItemHolder(sections.get(s).getRows().get(r)));
		// The click reports the section and row captured when the page was built.
		row.setOnClickListener(clicked -> rowClicked(s, r));
		FrameLayout frame = new FrameLayout(context);
		frame.addView(row);
		FrameLayout container = new FrameLayout(context);
		container.addView(frame);
		return new CarouselItem(container);
	}

	/** The page shown, or null before the pager has one. */
	public CarouselItem getCurrentPage() {
		// Only pages the pager has built are in the map, so a position it has not built yet also
		// gives null.
		return pages == null ? null : pages.get(view.viewPager.getCurrentItem());
	}

	@Override
	protected void refreshRows(Vector<SegmentData.Section> old) {
		if (pagerAdapter != null) {
			// The adapter is null before createView has run, and then there is no pager to update.
			pagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public LuaWidget createClone() {
		CarouselWidget copy = (CarouselWidget) super.createClone();
		// Without this, the clone would share this widget's pager, map and adapter; it builds its
		// own in createView.
		copy.view = null;
		copy.pages = null;
		copy.pagerAdapter = null;
		return copy;
	}
}
