/*
 * Scrolls by its own scroll offset rather than by moving its children. Children are measured at
 * their own sizes, and the content extent is the farthest child edge plus its margin. Every scroll
 * is clamped between 0 and the extent minus the view size. onInterceptTouchEvent takes over a move
 * past the touch slop unless a scrolling child can follow it, and onTouchEvent scrolls by each
 * move's delta. The OverScroller drives smooth scrollToChild calls through computeScroll.
 */
package automation;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.solvavo.api.ui.TwoWayScrollView;

/**
 * The view of a scrolling free-form container: children placed by their margins, and the whole
 * content scrolled both ways by drag or by scrollToChild; a drag that a scrolling container under
 * the finger can follow is left to that container.
 */
public class ScrollableContainer extends FrameLayout {
	/**
	 * Animates only smooth scrollToChild calls; a touch down or an instant scroll stops it.
	 */
	private final OverScroller scroller;
	private final int touchSlop;
	/**
	 * Position of the last event seen, in this view's coordinates; each move is measured from it.
	 */
	private float lastX;
	private float lastY;
	/**
	 * Set once a move is claimed; while it is true, the intercept hands the rest of the gesture to
	 * onTouchEvent.
	 */
	private boolean dragging;

	public ScrollableContainer(Context context) {
		super(context);
		scroller = new OverScroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** A child may be larger than this view; the content is what scrolls. */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// MATCH_PARENT takes the parent's size exactly and a fixed size is kept. WRAP_CONTENT is
		// unbounded, so a child can be wider or taller than the container; the used width and
		// height are ignored.
		int width = params.width == ViewGroup.LayoutParams.MATCH_PARENT
				? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentWidthMeasureSpec), MeasureSpec.EXACTLY)
				: params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = params.height == ViewGroup.LayoutParams.MATCH_PARENT
				? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.EXACTLY)
				: params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(width, height);
	}

	private int contentRight() {
		int right = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Margins count, so the content ends after the farthest child's right margin; measured
			// sizes are used, so this holds only after measuring.
			right = Math.max(right, child.getLeft() + child.getMeasuredWidth() + ((MarginLayoutParams) child.getLayoutParams()).rightMargin);
		}
		return right;
	}

	private int contentBottom() {
		int bottom = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			bottom = Math.max(bottom, child.getTop() + child.getMeasuredHeight() + ((MarginLayoutParams) child.getLayoutParams()).bottomMargin);
		}
		return bottom;
	}

	private void scrollWithin(int x, int y) {
		// Clamped to between 0 and content minus view; content smaller than the view gives a
		// negative upper bound, and the max with 0 keeps the scroll at 0.
		scrollTo(Math.max(0, Math.min(x, contentRight() - getWidth())), Math.max(0, Math.min(y, contentBottom() - getHeight())));
	}

	/** Scrolls the least that shows the child, smoothly or at once. */
	public void scrollToChild(View child, boolean smooth) {
		int left = 0;
		int top = 0;
		// Sums the offsets up the parent chain to get the child's position within this view's
		// content.
		for (View view = child; view != null && view != this; view = (View) view.getParent()) {
			left += view.getLeft();
			top += view.getTop();
			// The chain reached a parent that is not a view without meeting this container, so the
			// child is not inside it and nothing scrolls.
			if (!(view.getParent() instanceof View)) {
				return;
			}
		}
		// A visible child causes no move; a child past the left edge is aligned to it, and one
		// past the right edge is aligned there. With width 300, scroll 0 and a child at 400 that
		// is 100 wide, x = max(0, 400 + 100 - 300) = 200.
		int x = left < getScrollX() ? left : Math.max(getScrollX(), left + child.getWidth() - getWidth());
		int y = top < getScrollY() ? top : Math.max(getScrollY(), top + child.getHeight() - getHeight());
		x = Math.max(0, Math.min(x, contentRight() - getWidth()));
		y = Math.max(0, Math.min(y, contentBottom() - getHeight()));
		if (smooth) {
			// startScroll takes deltas, not targets, and postInvalidateOnAnimation makes
			// computeScroll run on the next frame.
			scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
			postInvalidateOnAnimation();
		} else {
			// An instant scroll cancels any smooth one, so nothing keeps moving afterwards.
			scroller.forceFinished(true);
			scrollTo(x, y);
		}
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// A negative direction asks about scrolling up and a positive one about scrolling down; 0
		// gives false.
		return direction < 0 ? getScrollY() > 0 : direction > 0 && getScrollY() < contentBottom() - getHeight();
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return direction < 0 ? getScrollX() > 0 : direction > 0 && getScrollX() < contentRight() - getWidth();
	}

	@Override
	public void computeScroll() {
		// True while the animation runs; each frame moves to its current point and asks for
		// another frame until the animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// A down resets the start point and the drag state. A later move claims the gesture only
		// once it passes the slop on either axis and no scrolling child under the start point can
		// take the same delta.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			lastY = event.getY();
			dragging = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& (Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop)
				&& !TwoWayScrollView.childCanScroll(this, lastX, lastY, lastX - event.getX(), lastY - event.getY())) {
			dragging = true;
		}
		// Returning true takes the rest of the gesture away from the children.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any smooth scroll so the finger takes over.
			scroller.forceFinished(true);
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Keeps ancestors from taking the gesture while this view scrolls.
			getParent().requestDisallowInterceptTouchEvent(true);
			// The finger's movement is inverted into scroll: moving the finger 10 px left scrolls
			// the content 10 px further right. Fractions are truncated.
			scrollWithin(getScrollX() + (int) (lastX - event.getX()), getScrollY() + (int) (lastY - event.getY()));
			lastX = event.getX();
			lastY = event.getY();
			return true;
		default:
			// Up, cancel and every other action end the drag, so the next gesture is judged
			// afresh.
			dragging = false;
			return true;
		}
	}
}
