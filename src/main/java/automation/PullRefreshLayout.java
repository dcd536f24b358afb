/*
 * Wraps a scrollable content view between a pull header and a push header, hides both headers with
 * negative padding, and turns a drag at the content's edge into pull, push and reached-edge
 * callbacks on a RefreshListener. setContent builds and measures the headers for the orientation
 * chosen through forceVertical, so forceVertical has to be called before it. onInterceptTouchEvent
 * decides whether a gesture becomes a drag and records its start point and direction. onTouchEvent
 * then scrolls the layout by a damped distance, switches label text or arrow rotation once that
 * distance passes the header size, and on release calls the listener and restores padding and
 * scroll. The text, style and icon setters re-measure the headers and re-apply the hiding padding.
 */
package automation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;

/**
 * @brief Layout that wraps a scrollable content view with pull and push
 *        refresh headers.
 *
 */
public final class PullRefreshLayout extends LinearLayout {
    private LinearLayout                        pullHeader;
    private TextView                            pullLabel;
    private ImageView                           pullArrowView;
    private View                                contentView;
    private LinearLayout                        pushHeader;
    private TextView                            pushLabel;
    private ImageView                           pushArrowView;
    /**
     * Arrow image edge in pixels, worked out once in the constructor from 40 dp and used for both
     * arrow views.
     */
    private int                                 arrowSize;
    /**
     * Holds the rotation most recently started by animateArrow; a new object is built on each
     * state change.
     */
    private RotateAnimation                     arrowAnimation;
    private final String                        arrowNextIcon = "ic_cal_next.png";
    private final String                        arrowPrevIcon = "ic_cal_prev.png";
    private final String                        pullIcon      = "ic_flexscroll_pull.png";
    private final String                        pushIcon      = "ic_flexscroll_push.png";
    /**
     * These three values also serve as refreshMode values, while 1 and 2 double as mState and
     * pullDirection values and as the starting pullMode and pushMode.
     */
    private static final int                    PULL_TO_REFRESH = 1;    // Pull side (top or left)
    private static final int                    RELEASE_TO_REFRESH = 2; // Push side (bottom or right)
    private static final int                    REFRESHING = 3;         // Both pull and push allowed
    private int                                 refreshMode;			// Mode pull/push or both
    /**
     * downY and downX keep the point where the gesture was recorded. startY and startX follow the
     * finger, so down minus start gives the total drag distance used in onTouchEvent.
     */
    private float                               downY;
    private float                               startY;
    private float                               downX;
    private float                               startX;
    /**
     * Set by onInterceptTouchEvent once a gesture qualifies. While it is true, interception
     * returns true and onTouchEvent handles the moves. Up or cancel clears it.
     */
    private boolean                             dragging;
    private Context                             mContext;
    /**
     * Computed in the constructor as the platform scaled touch slop minus 22 pixels. A move must
     * exceed it on the main axis, and also beat the cross-axis move, before a drag starts.
     */
    private float                               touchSlop;							// minimum scroll distance to consider a drag gesture
    /**
     * In vertical mode this is compared with the damped drag distance to choose the release state,
     * and it becomes the bottom padding amount after a release.
     */
    private int                                 pushOffset;							// height of push header.
    /**
     * In vertical mode this is compared with the damped drag distance to choose the release state,
     * and it becomes the top padding amount after a release.
     */
    private int                                 pullOffset;							// height of pull header.
    private boolean                             animationEnabled = false; 			// enabling animations.
    private int                                 pullHeight         = 0;         // pull header height.
    private int                                 pushHeight         = 0;         // push header height.
    private int                                 pullExtent;							// pull header width, used as the horizontal release threshold
    private int                                 pushExtent;							// push header width, used as the horizontal release threshold
    private int                                 pullWidth          = 0;         // pull header width. This will be used when orientation is horizontal.
    private int                                 pushWidth          = 0;         // push header width. This will be used when orientation is horizontal.
    private int                                 orientation        = 0;         // 0 -> Vertical(Default action) 1 -> Horizontal
    private final String                        defaultPullText    = "Pull to refresh";
    private final String                        defaultPushText    = "Push to refresh";
    private final String                        defaultReleaseText = "Release to refresh";
    private String                              pullText           = defaultPullText;
    private String                              releaseText        = defaultReleaseText;
    private String                              pushText           = defaultPushText;
    private String                              pushReleaseText    = defaultReleaseText;
    /**
     * setContent sets this to 1 in vertical mode and setPullIcon sets it to 2. The release code
     * reads it to decide whether to re-apply padding or clear the arrow animation.
     */
    private int                                 pullMode           = PULL_TO_REFRESH; // Header mode is text or icon. 1 -> text and 2 -> icon
    private int                                 pushMode           = PULL_TO_REFRESH; // Header mode is text or icon. 1 -> text and 2 -> icon
    private boolean                             pushEnabled;							// true, if push enabled
    private boolean                             pullEnabled;							// true, if pull enabled
    private RefreshListener                     listener;								// Listener to provide pull/push listener to container.
    /**
     * Compared with PULL_TO_REFRESH (1) and RELEASE_TO_REFRESH (2). It is raised during moves and
     * read on release to pick the callback.
     */
    private int                                 mState;								// Current refresh state: 0 idle, 1 pull released, 2 push released
    /**
     * Set when a drag starts. animateArrow and clearArrowAnimation also read it to choose between
     * the push arrow (value 2) and the pull arrow (any other value).
     */
    private int                                 pullDirection;						// Drag direction: 1 pull, 2 push
    private Drawable                            pullBackground;						// if user want to set background image for pull.
    private Drawable                            pushBackground;						// if user want to set background image for push.
    private com.solvavo.api.ui.Skin pullStyle;						// style applied to the pull label.
    private com.solvavo.api.ui.Skin pushStyle;						// style applied to the push label.
    private String                              pullIconName;						// pull icon name.
    private String                              pushIconName;						// push icon name.

    /**
     * Constructor
     * 
     * @param context context
     * @param allowPull not used; pull is always enabled
     * @param allowPush not used; push is always enabled
     * @param layoutParams LayoutParams container
     */
    public PullRefreshLayout(Context context, boolean allowPull, boolean allowPush, ViewGroup.LayoutParams layoutParams) {
        super(context);

        mContext = context;
        // The platform slop is scaled for screen density before the fixed 22 pixels are taken off.
        touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop()- 22;
        pullEnabled = true;
        pushEnabled = true;
        // With mode 3, canStartDrag, canPull and canPush all accept both edges.
        refreshMode = REFRESHING; // default set it as REFRESHING

        if (layoutParams != null) {
            setLayoutParams(layoutParams);
        }
        else {
            // Without caller params, the layout fills its parent in both directions.
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        final float density = getContext().getResources().getDisplayMetrics().density;// Initialize arrow animation size.
        // Converts 40 dp to pixels and adds 0.5 before truncating, so the result is rounded. For
        // example, density 1.5 gives 60.5, which becomes 60 px.
        arrowSize = (int) ((40 * density) + 0.5f);
    }

    /**
     * event interceptor to accept the touch events from the container
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs at the start of every event so ancestors leave the gesture to this layout. Later
        // branches hand it back when the motion is cross-axis or the content is not at an edge.
        this.getParent().requestDisallowInterceptTouchEvent(true);

        // Up, cancel or a missing listener ends any drag and declines interception. Because
        // dragging is only set past this check, onTouchEvent can call the listener while dragging
        // without a null test.
        if ((ev.getAction() == android.view.MotionEvent.ACTION_CANCEL) || (ev.getAction() == android.view.MotionEvent.ACTION_UP) || (listener == null)) {
            dragging = false;
            return false;
        }

        switch (ev.getAction()) {
            // If action down then store the position of the finger touched.
            case MotionEvent.ACTION_DOWN: {
                // A down is only recorded while the content sits at an edge that refreshMode
                // allows. Otherwise each move away from those edges sets the start point.
                if (canStartDrag()) {
                    downY = startY = ev.getY();
                    downX = startX = ev.getX();
                    dragging = false;
                }
            } break;
            // If action move then check whether it is horizontal or vertical
            // movement.
            case MotionEvent.ACTION_MOVE: {
                // Once a drag has started, every further move is intercepted so that it reaches
                // onTouchEvent.
                if (dragging) {
                    return true;
                }
                if (canStartDrag()) {
                    // Differences are measured from startY/startX, which the down event sets or
                    // which are reset while the content is away from an allowed edge.
                    float ydiff = ev.getY()- startY;
                    float absYdiff = Math.abs(ydiff);
                    float xdiff = ev.getX()- startX;
                    float absXdiff = Math.abs(xdiff);

                    if (orientation == 0) { // Vertical Scroll
                        // For example, with a threshold of 2 px, a move of 30 px down and 5 px
                        // across starts a drag, while 3 px down and 10 px across does not.
                        if ((absYdiff > touchSlop) && (absYdiff > absXdiff)) {
                            // A positive ydiff means the finger moved down. At the top that opens
                            // the pull header, and at the bottom a negative ydiff opens the push
                            // header.
                            if ((canPull()) && (ydiff >= 1) && isAtTop()) {
                                // Only startY moves to the current point; downY stays at the down
                                // point, so the distance onTouchEvent computes still starts at the
                                // original touch.
                                startY = ev.getY();
                                dragging = true;
                                pullDirection = PULL_TO_REFRESH;
                            }
                            else if ((canPush()) && (ydiff <=- 1) && isAtBottom()) {
                                startY = ev.getY();
                                dragging = true;
                                pullDirection = RELEASE_TO_REFRESH;
                            }
                        }
                        else if (((orientation == 1) && (absYdiff > absXdiff)) || ((orientation == 0) && (absXdiff > absYdiff))) {
                            this.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    else
                     if (orientation == 1) { // Horizontal Scroll
                        // This mirrors the vertical case on the x axis. Moving right at the start
                        // edge is a pull, and moving left at the end edge is a push.
                        if ((absXdiff > touchSlop) && (absXdiff > absYdiff)) {
                            if ((canPull()) && (xdiff >= 1) && isAtTop()) {
                                startX = ev.getX();
                                dragging = true;
                                pullDirection = PULL_TO_REFRESH;
                            }
                            else if ((canPush()) && (xdiff <=- 1) && isAtBottom()) {
                                startX = ev.getX();
                                dragging = true;
                                pullDirection = RELEASE_TO_REFRESH;
                            }
                        }
                        else if (((orientation == 1) && (absYdiff > absXdiff)) || ((orientation == 0) && (absXdiff > absYdiff))) {
                            this.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                else {
                    // When content is at neither allowed edge, the parent gets the gesture back,
                    // and a drag that reaches an edge later starts where the finger is then.
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    downY = startY = ev.getY();
                    downX = startX = ev.getX();
                }
            } break;
        }
        // A true result diverts the rest of the gesture to onTouchEvent.
        return dragging;
    }

    // Return true ,if canPull/canPush is enable otherwise false.
    private boolean canStartDrag() {
        boolean result = false;

        // Modes 0 and 3 accept either edge, 1 only the top or start, 2 only the bottom or end. Any
        // other value never starts a drag.
        switch (refreshMode) {
            case 0:
                result = isAtBottom() || isAtTop();
                break;
            case 1:
                result = isAtTop();
                break;
            case 2:
                result = isAtBottom();
                break;
            case 3:
                result = isAtBottom() || isAtTop();
                break;
        }

        return result;
    }

    // Check whether the user scrolled Top.
    private boolean isAtTop() {
        // contentView must have been set by setContent before touches arrive, because both
        // branches read it.
        if (contentView instanceof AdapterView<?>) {
            if (orientation == 0) {
                // For adapter content, the top is reached when the first adapter position is
                // visible.
                if (((AdapterView<?>) contentView).getFirstVisiblePosition() == 0) {
                    return true;
                }
            }
            else
             if (orientation == 1) {
                // A horizontal adapter view always counts as at the start edge.
                return true;
            }
        }
        else {
            if (orientation == 0) {
                // Other content counts as at the top only when its own scroll offset on the active
                // axis is exactly 0.
                if (contentView.getScrollY() == 0) {
                    return true;
                }
            }
            else if (orientation == 1) {
                if (contentView.getScrollX() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    // Check whether the user scrolled Bottom.
    private boolean isAtBottom() {
        if (contentView instanceof AdapterView<?>) {
            if (orientation == 0) {
                int count = ((AdapterView<?>) contentView).getCount() - 1;
                int lastVisiblePosition = ((AdapterView<?>) contentView).getLastVisiblePosition();

                // count is getCount() - 1, the last position. For example, with 10 items only a
                // last visible position of 9 passes.
                if (lastVisiblePosition >= count) {
                    // Turns the adapter position into a child index, because only visible rows are
                    // children. For example, first visible 5 and last visible 9 give child 4.
                    int lastVisiblePositionY = lastVisiblePosition - ((AdapterView<?>) contentView).getFirstVisiblePosition();
                    final View lastVisibleChild = ((ViewGroup) contentView).getChildAt(lastVisiblePositionY);
                    if (lastVisibleChild != null) {
                        // Even when the last row is visible, this reports the bottom only if that
                        // row's bottom edge does not extend below the content view's bottom.
                        return (lastVisibleChild.getBottom() <= contentView.getBottom());
                    }
                }
            }
            else
             if (orientation == 1) {
                // A horizontal adapter view always counts as at the end edge.
                return true;
            }
        }
        else {
            // Non-adapter content is cast to ViewGroup, and its first child is taken as the
            // scrolled content. Without a child the result is false.
            View childView = ((ViewGroup) contentView).getChildAt(0);
            if (childView != null) {
                if (orientation == 0) {
                    // For example, a 1500 px tall child in a 600 px tall layout is at the bottom
                    // once scrollY reaches 900.
                    return contentView.getScrollY() >= (childView.getHeight() - getHeight());
                }
                else
                 if (orientation == 1) {
                    return contentView.getScrollX() >= (childView.getWidth() - getWidth());
                }
            }
        }
        return false;
    }

    // to verify whether pull enabled or not
    private boolean canPull() {
        // Pull is allowed in modes 1, 3 and 0.
        return (refreshMode == PULL_TO_REFRESH) || (refreshMode == REFRESHING) || (refreshMode == 0);
    }

    // to verify whether push enabled or not
    private boolean canPush() {
        // Push is allowed in modes 2, 3 and 0.
        return (refreshMode == RELEASE_TO_REFRESH) || (refreshMode == REFRESHING) || (refreshMode == 0);
    }

    /**
     * to handle the finger movements and title changes based on pull & push.
     * the refresh is raised on release when the drag went past the header size.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A down at an allowed edge records the active axis only and returns true, so that
                // this view keeps receiving the gesture when the content did not consume the down.
                if (canStartDrag()) {
                    if (orientation == 0) {
                        downY = startY = ev.getY();
                    }
                    else
                     if (orientation == 1) {
                        downX = startX = ev.getX();
                    }
                    return true;
                }
            } break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Up or cancel only does work when a drag is in progress; otherwise the event
                // falls through unconsumed.
                if (dragging) {
                    dragging = false;

                    // The reached-edge callbacks depend only on where the content sits at release,
                    // not on drag distance. When the content is at both edges at once, both fire.
                    if (isAtTop()) {
                        KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE REACHED TO TOP--------"); //$NON-NLS-1$ $NON-NLS-2$
                        if (listener.hasReachedTopListener()) {
                            listener.onReachedTop();
                        }
                    }

                    if (isAtBottom()) {
                        KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE REACHED TO BOTTOM--------"); //$NON-NLS-1$ $NON-NLS-2$
                        if (listener.hasReachedBottomListener()) {
                            listener.onReachedBottom();
                        }
                    }

                    // Pull or push fires only if a move pushed the damped distance past the header
                    // size, which left mState at 1 or 2.
                    if (mState == PULL_TO_REFRESH) {
                        KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE_PULL_TO_REFRESH--------"); //$NON-NLS-1$ $NON-NLS-2$
                        if (listener.hasPullListener()) {
                            listener.onPull();
                        }
                    }
                    else
                     if (mState == RELEASE_TO_REFRESH) {
                        KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE_PUSH_TO_REFRESH--------"); //$NON-NLS-1$ $NON-NLS-2$
                        if (listener.hasPushListener()) {
                            listener.onPush();
                        }
                    }

                    dragging = false;
                    // Resets state before the layout is put back, so the next drag starts idle.
                    mState = 0;

                    // In vertical text mode the offsets are taken from the label's measured
                    // height, not the whole header's, and the negative padding is re-applied. If
                    // both sides use icons, only the arrow rotation is cleared.
                    if (orientation != 1) {
                        if ((pullMode == 1) && (pushMode == 1)) {
                            pullOffset = (pullLabel != null) ? pullLabel.getMeasuredHeight() : 0;
                            pushOffset = (pushLabel != null) ? pushLabel.getMeasuredHeight() : 0;
                            setPadding(0, 0 - pullOffset, 0, 0 - pushOffset);
                        }
                        else
                         if (pullMode == 1) {
                            // Only the pull side is re-measured here; pushOffset keeps its earlier
                            // value for the bottom padding.
                            pullOffset = (pullLabel != null) ? pullLabel.getMeasuredHeight() : 0;
                            setPadding(0, 0 - pullOffset, 0, 0 - pushOffset);
                        }
                        else
                         if (pushMode == 1) {
                            pushOffset = (pushLabel != null) ? pushLabel.getMeasuredHeight() : 0;
                            setPadding(0, 0 - pullOffset, 0, 0 - pushOffset);
                        }
                        else {
                            clearArrowAnimation();
                        }
                    }
                    else {
                        clearArrowAnimation();
                    }
                    // Scrolling back to 0 lets the negative padding hide both headers again.
                    scrollTo(0, 0);
                    return true;
                }
            } break;

            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    if (orientation == 0) {
                        // Tracks the finger so that downY - startY is the total distance since the
                        // down point.
                        startY = ev.getY();
                    }
                    else
                     if (orientation == 1) {
                        startX = ev.getX();
                    }

                    if (orientation == 0) {
                        int change = 0;
                        switch (pullDirection) {
                            case RELEASE_TO_REFRESH: {
                                if (listener.hasPushListener()) {
                                    // The distance is positive when the finger moved up and is
                                    // damped by 1.5. For example, 90 px up gives 60. With
                                    // pushOffset 50, 60 exceeds it and the release state is shown.
                                    change = Math.round(Math.max(downY - startY, 0) / 1.5f);
                                    if (pushOffset >= Math.abs(change)) {
                                        if (pushMode == 1) {
                                            pushLabel.setText(pushText);
                                            mState = 0;
                                        }
                                        else {
                                            // Icon mode animates only on a state change, so the
                                            // arrow does not restart on every move.
                                            if (mState != 0) {
                                                mState = 0;
                                                animateArrow();
                                            }
                                        }
                                    }
                                    else {
                                        if (pushMode == 1) {
                                            pushLabel.setText(pushReleaseText);
                                            mState = RELEASE_TO_REFRESH;
                                        }
                                        else {
                                            if (mState != RELEASE_TO_REFRESH) {
                                                mState = RELEASE_TO_REFRESH;
                                                animateArrow();
                                            }
                                        }
                                    }
                                }
                            }
                            break;

                            default: {
                                if (listener.hasPullListener()) {
                                    // The distance is negative when the finger moved down. For
                                    // example, 120 px down gives -80. With pullOffset 50, 50 < 80
                                    // selects release text and mState 1; exactly 50 would stay
                                    // idle.
                                    change = Math.round(Math.min(downY - startY, 0) / 1.5f);
                                    if (pullOffset < Math.abs(change)) {
                                        if (pullMode == 1) {
                                            pullLabel.setText(releaseText);
                                            mState = PULL_TO_REFRESH;
                                        }
                                        else {
                                            if (mState != PULL_TO_REFRESH) {
                                                mState = PULL_TO_REFRESH;
                                                animateArrow();
                                            }
                                        }
                                    }
                                    else {
                                        if (pullMode == 1) {
                                            mState = 0;
                                            pullLabel.setText(pullText);
                                        }
                                        else {
                                            if (mState != 0) {
                                                mState = 0;
                                                animateArrow();
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        // A negative y reveals the pull header above the content and a positive y
                        // the push header below. Without the matching listener, change stays 0 and
                        // the layout does not move.
                        scrollTo(0, change);
                    }
                    else {
                        int change = 0;
                        switch (pullDirection) {
                            case RELEASE_TO_REFRESH: {
                                if (listener.hasPushListener()) {
                                    // Horizontal headers have no label, so only mState and the
                                    // arrow change. The threshold is the header width held in
                                    // pushExtent.
                                    change = Math.round(Math.max(downX - startX, 0) / 1.5f);
                                    if (pushExtent < Math.abs(change)) {
                                        if (mState != RELEASE_TO_REFRESH) {
                                            mState = RELEASE_TO_REFRESH;
                                            animateArrow();
                                        }
                                    }
                                    else {
                                        if (mState != 0) {
                                            mState = 0;
                                            animateArrow();
                                        }
                                    }
                                }
                            }
                            break;

                            default: {
                                if (listener.hasPullListener()) {
                                    change = Math.round(Math.min(downX - startX, 0) / 1.5f);
                                    // In this direction a drag equal to the extent already counts
                                    // as past it. For example, with pullExtent 60, a change of -60
                                    // sets mState 1.
                                    if (pullExtent > Math.abs(change)) {
                                        if (mState != 0) {
                                            mState = 0;
                                            animateArrow();
                                        }
                                    }
                                    else {
                                        if (mState != PULL_TO_REFRESH) {
                                            mState = PULL_TO_REFRESH;
                                            animateArrow();
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        // A negative x reveals the pull header at the start edge and a positive x
                        // the push header at the end edge.
                        scrollTo(change, 0);
                    }
                    // While dragging, every move is consumed, even when no matching listener
                    // exists.
                    return true;
                }
            } break;
        }
        // Events outside a drag, and downs away from an allowed edge, are left to other views.
        return false;
    }

    /**
     * to set the content view(list/grid) into the refresh layout
     * 
     * @param contentView listview/gridview
     */
    public final void setContent(final View contentView) {
        // Stored for the edge checks. Non-adapter content has to be a ViewGroup, because
        // isAtBottom casts it.
        this.contentView = contentView;
        // orientation is read here, so forceVertical has to be called before this for the headers
        // to match the touch handling.
        if (orientation == 1) { // Orientation is horizontal
            setOrientation(HORIZONTAL);
        }
        else { // Otherwise set its vertical
            setOrientation(VERTICAL);
        }

        // The vertical pull header stacks a tinted label row above an arrow image; the label is
        // shown and the arrow is hidden.
        if (orientation == 0) { // Vertical Resource
            // pull header initialization
            pullHeader = new LinearLayout(mContext);
            pullHeader.setOrientation(LinearLayout.VERTICAL);
            pullHeader.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            final LinearLayout textLayout = new LinearLayout(mContext);
            textLayout.setBackgroundColor(Color.argb(255, 234, 243, 248));// Default theme color
            textLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            pullLabel = new TextView(mContext);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            pullLabel.setLayoutParams(params);
            pullLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            pullLabel.setTextColor(getResources().getColor(android.R.color.black));
            pullLabel.setText(pullText);

            textLayout.addView(pullLabel);
            pullHeader.addView(textLayout);

            // pull icon initialization
            Drawable arrow;

            pullArrowView = new ImageView(mContext);
            // The icon is loaded by file name through the style class.
            arrow = com.solvavo.api.ui.Skin.loadImage(pullIcon);
            pullArrowView.setImageDrawable(arrow);
            params = new LinearLayout.LayoutParams(arrowSize, arrowSize);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            pullArrowView.setLayoutParams(params);

            pullHeader.addView(pullArrowView);
            // The arrow stays hidden until setPullIcon switches the header to icon mode.
            pullArrowView.setVisibility(View.GONE);
            pullMode = 1;
        }
        else
         if (orientation == 1) { // Horizontal Resource
            // pull header initialization
            pullHeader = new LinearLayout(mContext);
            pullHeader.setOrientation(LinearLayout.HORIZONTAL);
            pullHeader.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            // pull icon initialization
            Drawable arrow;

            pullArrowView = new ImageView(mContext);
            arrow = com.solvavo.api.ui.Skin.loadImage(arrowNextIcon);
            pullArrowView.setImageDrawable(arrow);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(arrowSize, arrowSize);
            params.gravity = Gravity.CENTER_VERTICAL;
            pullArrowView.setLayoutParams(params);

            pullHeader.addView(pullArrowView);
        }

        // The push header mirrors the pull header with its own label, arrow and default text.
        if (orientation == 0) {
            // VERTICAL orientation
            // push header initialization
            pushHeader = new LinearLayout(mContext);
            pushHeader.setOrientation(LinearLayout.VERTICAL);
            pushHeader.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            LinearLayout textLayoutTwo = new LinearLayout(mContext);
            textLayoutTwo.setBackgroundColor(Color.argb(255, 234, 243, 248)); // Default theme color
            textLayoutTwo.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            pushLabel = new TextView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            pushLabel.setLayoutParams(params);
            pushLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            pushLabel.setTextColor(getResources().getColor(android.R.color.black));
            pushLabel.setText(pushText);

            textLayoutTwo.addView(pushLabel);
            pushHeader.addView(textLayoutTwo);

            // default icon for the push header.
            Drawable arrow;

            pushArrowView = new ImageView(mContext);
            arrow = com.solvavo.api.ui.Skin.loadImage(pushIcon);
            pushArrowView.setImageDrawable(arrow);
            params = new LinearLayout.LayoutParams(arrowSize, arrowSize);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            pushArrowView.setLayoutParams(params);
            pushHeader.addView(pushArrowView);
            pushArrowView.setVisibility(View.GONE);
            pushMode = 1;
        }
        else if (orientation == 1) {
            // push header initialization
            pushHeader = new LinearLayout(mContext);
            pushHeader.setOrientation(LinearLayout.HORIZONTAL);
            pushHeader.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            // push icon initialization
            Drawable arrow;

            pushArrowView = new ImageView(mContext);
            arrow = com.solvavo.api.ui.Skin.loadImage(arrowPrevIcon);
            pushArrowView.setImageDrawable(arrow);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(arrowSize, arrowSize);
            params.gravity = Gravity.CENTER_VERTICAL;
            pushArrowView.setLayoutParams(params);

            pushHeader.addView(pushArrowView);
        }

        // Add pull header and its size
        if (pullEnabled) {
            // Index 0 places the pull header before the content. It is measured right away so its
            // size is known before any layout pass.
            addView(pullHeader, 0);
            measureView(pullHeader);
            // Each measured size serves both as the padding that hides the header and as the drag
            // threshold that triggers release.
            pullHeight = pullOffset = pullHeader.getMeasuredHeight();
            pullWidth = pullExtent = pullHeader.getMeasuredWidth();
        }

        // add content view
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
        addView(this.contentView, params);

        if (pushEnabled) {
            // Index -1 appends the push header after the content.
            addView(pushHeader, -1);
            measureView(pushHeader);
            pushHeight = pushOffset = pushHeader.getMeasuredHeight();
            pushWidth = pushExtent = pushHeader.getMeasuredWidth();
        } // add push header and its size
        // Negative padding equal to each header's size pushes the headers outside the visible
        // area. For example, an 80 px tall pull header gets top padding -80.
        if (orientation == 1) { // horizontal scroll
            setPadding(0 - pullWidth, 0, 0 - pushWidth, 0);
        }
        else {
            setPadding(0, 0 - pullHeight, 0, 0 - pushHeight);
        }
    }

    /**
     * to measure pull/push header view.
     * 
     * @param child header view to measure
     */
    private static void measureView(View child) {
        // A header without params is measured as match-parent width and wrap-content height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 means unspecified mode with size 0. An exact child width is measured
        // exactly, while match or wrap widths are measured unspecified, giving their natural size.
        final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        final int lpHeight = p.height;
        final int childHeightSpec;
        // Only a positive fixed height is measured exactly. Match-parent, wrap-content and 0 fall
        // back to unspecified, so the header reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * sets the orientation before setContent: 0 vertical, 1 horizontal.
     * 
     * @param or
     */
    public final void forceVertical(int or) {
        // Only stores the value, and nothing is rebuilt. It affects header construction only if
        // called before setContent.
        orientation = or;
    }

    /**
     * to initiate the pull arrow rotation animation
     */
    private void animateArrow() {
        // Animation is off by default, so state changes leave the arrows still unless
        // setAnimationEnabled(true) was called.
        if (!animationEnabled) {
            return;
        }

        switch (pullDirection) {
            case RELEASE_TO_REFRESH: {
                if (mState == RELEASE_TO_REFRESH) {
                    // Entering the release state turns the arrow from 0 to -180 degrees about its
                    // centre, and returning to idle turns it back. Callers always set one of these
                    // two states first, so an animation is always built.
                    arrowAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                }
                else if (mState == 0) {
                    arrowAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                }

                // Lasts 250 ms at a constant rate. Fill-after keeps the final angle until the next
                // animation or clearArrowAnimation.
                arrowAnimation.setInterpolator(new LinearInterpolator());
                arrowAnimation.setDuration(250);
                arrowAnimation.setFillAfter(true);
                pushArrowView.startAnimation(arrowAnimation);
            }
            break;

            default: {
                if (mState == PULL_TO_REFRESH) {
                    arrowAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    arrowAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                }
                else if (mState == 0) {
                    arrowAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                }

                arrowAnimation.setInterpolator(new LinearInterpolator());
                arrowAnimation.setDuration(250);
                arrowAnimation.setFillAfter(true);
                pullArrowView.startAnimation(arrowAnimation);
            }
            break;
        }
    }

    private void clearArrowAnimation() {
        // Drops any kept rotation from the arrow of the last drag's direction.
        switch (pullDirection) {
            case RELEASE_TO_REFRESH: {
                pushArrowView.clearAnimation();
            }
            break;

            default: {
                pullArrowView.clearAnimation();
            }
            break;
        }
    }

    /**
     * to set the RefreshListener
     * 
     * @param mListener
     */
    public final void setListener(RefreshListener mListener) {
        // Until a listener is set, onInterceptTouchEvent refuses to start drags.
        listener = mListener;
    }

    /**
     * set pull text mode
     */
    public final void setPullText(String text) {

        // A null text restores the default pull text.
        if (text != null) {
            pullText = text;
        }
        else {
            pullText = defaultPullText;
        }
        // Icon mode is switched back to text mode. pullMode becomes 2 only after vertical setup,
        // so both views exist here.
        if (pullMode == 2) {
            pullArrowView.setVisibility(View.GONE);
            pullLabel.setVisibility(View.VISIBLE);
            pullMode = 1;
        }
        // New text can change the header size. updatePadding measures the headers, so setContent
        // must have run first.
        updatePadding();
    }

    /**
     * set releaseText text mode
     */
    public final void setReleaseText(String text) {

        // This text appears only while a pull drag is past the threshold; a null value restores
        // the default.
        if (text != null) {
            releaseText = text;
        }
        else {
            releaseText = defaultReleaseText;
        }
        // Like the pull text, setting it switches the header back to text mode and re-measures.
        if (pullMode == 2) {
            pullArrowView.setVisibility(View.GONE);
            pullLabel.setVisibility(View.VISIBLE);
            pullMode = 1;
        }
        updatePadding();
    }

    /**
     * set pushText text mode
     */
    public final void setPushText(String text) {
        // A null value restores the default push text; icon mode switches back to text mode.
        if (text != null) {
            pushText = text;
        }
        else {
            pushText = defaultPushText;
        }
        if (pushMode == 2) {
            pushArrowView.setVisibility(View.GONE);
            pushLabel.setVisibility(View.VISIBLE);
            pushMode = 1;
        }
        updatePadding();
    }

    /**
     * set push releaseText text mode
     */
    public final void setPushReleaseText(String text) {
        // This text appears only while a push drag is past the threshold; a null value restores
        // the default.
        if (text != null) {
            pushReleaseText = text;
        }
        else {
            pushReleaseText = defaultReleaseText;
        }
        if (pushMode == 2) {
            pushArrowView.setVisibility(View.GONE);
            pushLabel.setVisibility(View.VISIBLE);
            pushMode = 1;
        }
        updatePadding();
    }

    public final void setPullStyle(final com.solvavo.api.ui.Skin pullPushStyle) {
        pullStyle = pullPushStyle;
        // The background drawable is taken from the style even when the label does not exist yet,
        // as in horizontal mode.
        if (pullPushStyle != null) {
            pullBackground = pullPushStyle.getBackgroundDrawable();
            if (pullLabel != null) {
                // Text colour and font are applied only when the style supplies a background.
                // Otherwise the label gets the default tint and keeps its current colour and font.
                if (pullBackground != null) {    // Set as background otherwise default background color applied.
                    pullLabel.setBackgroundDrawable(pullBackground);
                    if (pullStyle != null) {
                        pullLabel.setTextColor(pullStyle.getTextColor());
                        pullStyle.applyFont(pullLabel);
                    }
                }
                else {
                    pullLabel.setBackgroundColor(Color.argb(255, 234, 243, 248));// Default theme color
                }
            }
        }
        else {
            // A null style resets the label to black 14 sp normal text on the default tint.
            pullBackground = null;
            resetLabelStyle(pullLabel);
        }
        updatePadding();
    }

    public final void setPushStyle(final com.solvavo.api.ui.Skin pullPushStyle) {
        pushStyle = pullPushStyle;
        // Same handling as setPullStyle, applied to the push label.
        if (pullPushStyle != null) {
            pushBackground = pullPushStyle.getBackgroundDrawable();
            if (pushLabel != null) {
                if (pushBackground != null) { // Set as background otherwise default background color applied.
                    pushLabel.setBackgroundDrawable(pushBackground);
                    if (pushStyle != null) {
                        pushLabel.setTextColor(pushStyle.getTextColor());
                        pushStyle.applyFont(pushLabel);
                    }
                }
                else {
                    pushLabel.setBackgroundColor(Color.argb(255, 234, 243, 248));// Default theme color
                }
            }
        }
        else {
            // A null style resets the push label to its defaults.
            pushBackground = null;
            resetLabelStyle(pushLabel);
        }
        updatePadding();
    }

    /**
     * Re-measures both headers and re-applies the hiding padding. The measured sizes also replace
     * the release thresholds used by the next drag.
     */
    private void updatePadding() {
        if (pullEnabled) {
            measureView(pullHeader);
            pullHeight = pullOffset = pullHeader.getMeasuredHeight();
            pullWidth = pullExtent = pullHeader.getMeasuredWidth();
        }
        if (pushEnabled) {
            measureView(pushHeader);
            pushHeight = pushOffset = pushHeader.getMeasuredHeight();
            pushWidth = pushExtent = pushHeader.getMeasuredWidth();
        }
        if (orientation == 1) {
            setPadding(0 - pullWidth, 0, 0 - pushWidth, 0);
        }
        else {
            setPadding(0, 0 - pullHeight, 0, 0 - pushHeight);
        }
    }

    /**
     * A missing label, as in horizontal mode, is ignored.
     */
    private void resetLabelStyle(final TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(getResources().getColor(android.R.color.black));
        // setTextSize with a bare float uses scaled pixels, so this is 14 sp.
        textView.setTextSize(14f);
        textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        textView.setBackgroundColor(Color.argb(255, 234, 243, 248));// Default theme color
    }

    public final void setPullIcon(String iconName) {
        // In vertical mode a named icon switches the header to icon mode. In horizontal mode only
        // the arrow image changes.
        if (iconName != null) {
            pullIconName = iconName;
            if (orientation == 0) {
                pullArrowView.setVisibility(View.VISIBLE);
                pullLabel.setVisibility(View.GONE);
                pullMode = 2;
            }
        }
        else {
            pullIconName = arrowNextIcon;
            if (orientation == 0) {
                pullIconName = pullIcon;
                pullArrowView.setVisibility(View.GONE);
                pullLabel.setVisibility(View.VISIBLE);
                pullMode = 1;
            }
        }
        final Drawable pullIcon = com.solvavo.api.ui.Skin.loadImage(pullIconName);
        pullArrowView.setImageDrawable(pullIcon);
        // Switching between label and arrow changes the header size, so size, threshold and
        // padding are recomputed.
        measureView(pullHeader);
        pullHeight = pullOffset = pullHeader.getMeasuredHeight();
        pullWidth = pullExtent = pullHeader.getMeasuredWidth();
        if (orientation == 1) {
            setPadding(0 - pullWidth, 0, 0 - pushWidth, 0);
        }
        else {
            setPadding(0, 0 - pullHeight, 0, 0 - pushHeight);
        }
    }

    public final void setPushIcon(String iconName) {
        // In vertical mode a named icon switches the push header to icon mode; in horizontal mode
        // only the image changes.
        if (iconName != null) {
            pushIconName = iconName;
            if (orientation == 0) {
                pushArrowView.setVisibility(View.VISIBLE);
                pushLabel.setVisibility(View.GONE);
                pushMode = 2;
            }
        }
        else {
            pushIconName = arrowPrevIcon;
            if (orientation == 0) {
                pushIconName = pushIcon;
                pushArrowView.setVisibility(View.GONE);
                pushLabel.setVisibility(View.VISIBLE);
                pushMode = 1;
            }
        }
        final Drawable pushIcon = com.solvavo.api.ui.Skin.loadImage(pushIconName);
        pushArrowView.setImageDrawable(pushIcon);
        // The push header is re-measured, and its size, threshold and padding are updated to
        // match.
        measureView(pushHeader);
        pushHeight = pushOffset = pushHeader.getMeasuredHeight();
        pushWidth = pushExtent = pushHeader.getMeasuredWidth();
        if (orientation == 1) {
            setPadding(0 - pullWidth, 0, 0 - pushWidth, 0);
        }
        else {
            setPadding(0, 0 - pullHeight, 0, 0 - pushHeight);
        }
    }

    public final void setAnimationEnabled(boolean enabled) {
        // Read by animateArrow on every state change, so the setting applies from the next drag
        // onward.
        animationEnabled = enabled;
    }
}
