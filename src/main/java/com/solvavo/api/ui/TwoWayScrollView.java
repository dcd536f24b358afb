/*
 * Scrolls a single child in both directions by moving its own scroll offset, clamped so the
 * child's content never scrolls past its edges. Measuring lets the child be larger than the view
 * on either axis, and maxScrollX and maxScrollY derive the scroll range from that measure and the
 * view's size. Touches pass first through onInterceptTouchEvent. It takes over a gesture only once
 * the gesture passes the touch slop and no scrolling descendant under the finger can follow it.
 * onTouchEvent then scrolls by each move's delta. lastX and lastY are shared by both methods.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view that scrolls its one child both ways, by drag or by scrollWithin(dx, dy); a drag that a scrolling
 * container under the finger can follow is left to that container. userScroll marks a scroll as the
 * user's (a drag sets it; automation sets it before scrolling as a user would), so the owner's
 * scroll listener can tell it from a scroll made by the app.
 */
public class TwoWayScrollView extends FrameLayout {
    public boolean userScroll;
    /**
     * The platform distance a finger must move before a touch counts as a drag.
     */
    private final int touchSlop;
    private float lastX;
    private float lastY;
    /**
     * Set once a drag is taken from the children; reset on the next down and at the end of the
     * gesture.
     */
    private boolean dragging;

    public TwoWayScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The child is as big as it wants to be, and at least as big as this view where it matches it. */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // A MATCH_PARENT width gets exactly the view's inner width and a fixed width is exact.
        // WRAP_CONTENT is measured without a bound, so the child can be wider than the view.
        // Height has no MATCH_PARENT case, so a MATCH_PARENT height (-1) is also measured without
        // a bound.
        int width = params.width == ViewGroup.LayoutParams.MATCH_PARENT
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentWidthMeasureSpec) - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY)
                : params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(width, height);
    }

    private int maxScrollX() {
        // A child 1500 px wide in a 1000 px view with 20 px padding on each side gives 1500 - 960
        // = 540; a child narrower than the view gives 0.
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getMeasuredWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int maxScrollY() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getMeasuredHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    /** Scrolls by (dx, dy), kept within the child. */
    public void scrollWithin(int dx, int dy) {
        // At x 500 with a maximum of 540, dx 100 gives 600, which clamps to 540; dx -700 clamps to
        // 0.
        int x = Math.max(0, Math.min(maxScrollX(), getScrollX() + dx));
        int y = Math.max(0, Math.min(maxScrollY(), getScrollY() + dy));
        scrollTo(x, y);
    }

    /** Scrolls the least that shows the descendant. */
    public void scrollToChild(View descendant) {
        int left = 0;
        int top = 0;
        // Adds each view's offset within its parent until this view is reached, giving the
        // descendant's position in this view's content.
        for (View view = descendant; view != null && view != this; view = (View) view.getParent()) {
            left += view.getLeft();
            top += view.getTop();
            // Returns without scrolling when the chain reaches a parent that is not a View,
            // meaning the descendant is not inside this view.
            if (!(view.getParent() instanceof View)) {
                return;
            }
        }
        // An item left of the visible area scrolls back by the shortfall; otherwise it scrolls by
        // how far its right edge passes the visible edge, or 0 when it fits. With scrollX 0, width
        // 400, and an item at 350 that is 100 wide, dx = 350 + 100 - 0 - 400 = 50.
        int dx = left < getScrollX() ? left - getScrollX()
                : Math.max(0, left + descendant.getWidth() - getScrollX() - getWidth());
        int dy = top < getScrollY() ? top - getScrollY()
                : Math.max(0, top + descendant.getHeight() - getScrollY() - getHeight());
        scrollWithin(dx, dy);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports scrolling only in the asked direction, which childCanScroll relies on when this
        // view sits under another one; direction 0 gives false.
        return direction < 0 ? getScrollY() > 0 : direction > 0 && getScrollY() < maxScrollY();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction < 0 ? getScrollX() > 0 : direction > 0 && getScrollX() < maxScrollX();
    }

    /**
     * True when a view under (x, y) in the group's coordinates can scroll by the drag (dx, dy) along its
     * longer axis: a scrolling container under the finger takes a drag that it can follow.
     */
    public static boolean childCanScroll(ViewGroup group, float x, float y, float dx, float dy) {
        // Children are checked last-drawn first, so the topmost one wins. The point is shifted by
        // the group's scroll offset and the child's position, and the search goes down into nested
        // groups in their local coordinates.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            float childX = x + group.getScrollX() - child.getLeft();
            float childY = y + group.getScrollY() - child.getTop();
            // The drag's larger axis decides which test is asked, and a tie goes to vertical. With
            // dy -30 and dx 10, canScrollVertically(-1) is asked.
            if (child.getVisibility() == VISIBLE && childX >= 0 && childY >= 0 && childX < child.getWidth() && childY < child.getHeight()
                    && ((Math.abs(dy) >= Math.abs(dx) ? child.canScrollVertically((int) Math.signum(dy)) : child.canScrollHorizontally((int) Math.signum(dx)))
                    || child instanceof ViewGroup && childCanScroll((ViewGroup) child, childX, childY, dx, dy))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The down point is recorded here because onTouchEvent does not see the down when a child
        // takes the touch.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && (Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop)
                && !childCanScroll(this, lastX, lastY, lastX - event.getX(), lastY - event.getY())) {
            // Once this is true, returning it takes the rest of the gesture from the children.
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            // Marks the scroll as the user's before scrollTo runs, so scroll listeners see it set;
            // this class never clears it.
            userScroll = true;
            // Stops ancestors, such as an outer scroller, from intercepting the rest of the
            // gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Scrolls by the movement since the last event.
            scrollWithin((int) (lastX - event.getX()), (int) (lastY - event.getY()));
            lastX = event.getX();
            lastY = event.getY();
            return true;
        default:
            // Up or cancel ends the drag.
            dragging = false;
            return true;
        }
    }
}
