/*
 * Tracks drags that pull an indicator at the start edge (top or left) or the end edge (bottom or
 * right), and reports each stage to a ScrollListener. Callers pass the down event to onTouchDown
 * and move and up events to onTouchEvent. onTouchEvent ignores down, so onTouchDown must run first
 * to set the start point and reset both state machines. For the start edge, horizontalState runs 0
 * idle, 1 pulling, 2 past the pivot, 3 released; verticalState runs 4, 5, 6, 7 the same way for
 * the end edge, in either orientation. Orientation 2 reads the Y axis with top and bottom,
 * orientation 1 the X axis with left and right; other values ignore moves.
 */
package automation;

import android.view.MotionEvent;

public final class TouchScrollTracker {
    /**
     * Offset thresholds for the start and end indicators: the vertical ones serve orientation 2,
     * the horizontal ones orientation 1. All start at 0, so any positive offset counts as past the
     * pivot until a caller sets them.
     */
    public int verticalPivot = 0;
    public int horizontalPivot = 0;
    public int verticalEndPivot = 0;
    public int horizontalEndPivot = 0;
    private int horizontalState;
    private int verticalState;
    private int mOrientation;
    private ScrollListener listener;
    private float x;
    private float y;
    /**
     * Last seen pointer position, reset to 0 on up. Each move replaces it, so deltas are per move
     * rather than measured from the down event.
     */
    private float downX;
    private float downY;
    private int deltaX;
    private int deltaY;
    private int action;
    /**
     * Set when a pull enters state 1 or 5, and cleared on up or when that edge can no longer be
     * pulled; isActive reads them.
     */
    private Boolean horizontalActive;
    private Boolean verticalActive;

    public TouchScrollTracker(ScrollListener listener, int orientation) {
        this.downX = 0.0F;
        this.downY = 0.0F;
        this.horizontalPivot = 0;
        this.horizontalState = 0;
        this.verticalState = 4;
        this.action = 4;
        Boolean inactive = false;
        this.horizontalActive = inactive;
        this.verticalActive = inactive;
        this.listener = listener;
        this.mOrientation = orientation;
    }

    /**
     * Setting 0 also resets the start indicator.
     */
    public final void setHorizontalState(int state) {
        this.horizontalState = state;
        if (state == 0) {
            this.listener.resetStartIndicator();
        }

    }

    public final int getHorizontalState() {
        return this.horizontalState;
    }

    /**
     * Setting 4 also resets the end indicator.
     */
    public final void setVerticalState(int state) {
        this.verticalState = state;
        if (state == 4) {
            this.listener.resetEndIndicator();
        }

    }

    public final void onTouchDown(MotionEvent event) {
        this.action = event.getAction();
        // Action 0 is MotionEvent.ACTION_DOWN; every other action is ignored here.
        if (this.action == 0) {
            this.downY = event.getY();
            this.downX = event.getX();
            this.horizontalState = 0;
            this.verticalState = 4;
            this.listener.resetStartIndicator();
            this.listener.resetEndIndicator();
        }

    }

    public final void onTouchEvent(MotionEvent event) {

        this.action = event.getAction();
        switch (this.action) {
            case 0:
            default:
                break;
            case 1:
                // On up (action 1) the start edge is checked first. Past the pivot, it is reported
                // as released in state 3, which persists until the next down. A pull still in
                // state 1 only resets its indicator and stays in state 1.
                if (this.horizontalState == 2) {
                    this.setHorizontalState(3);
                    this.listener.onStartStateChanged(3);
                    this.listener.onStartReleased();
                    this.listener.resetStartIndicator();
                } else if (this.horizontalState == 1) {
                    this.listener.resetStartIndicator();
                } else if (this.verticalState == 6) {
                    this.setVerticalState(7);
                    this.listener.onEndStateChanged(7);
                    this.listener.onEndReleased();
                    this.listener.resetEndIndicator();
                } else if (this.verticalState == 5) {
                    this.listener.resetEndIndicator();
                } else {
                    // With no pull under way, any leftover state returns to idle, and only the
                    // indicators that were not idle are reset.
                    if (this.horizontalState != 0) {
                        this.horizontalState = 0;
                        this.listener.resetStartIndicator();
                    }

                    if (this.verticalState != 4) {
                        this.verticalState = 4;
                        this.listener.resetEndIndicator();
                    }
                }

                this.horizontalActive = false;
                this.verticalActive = false;
                this.downY = 0.0F;
                this.downX = 0.0F;
                break;
            case 2:
                this.x = event.getX();
                this.y = event.getY();
                // Both branches truncate toward zero: moving from 100.0 to 112.7 gives 12, and
                // moving from 112.7 back to 100.0 gives -12.
                if (this.x > this.downX) {
                    this.deltaX = (int) (this.x - this.downX);
                } else {
                    this.deltaX = -(int) (this.downX - this.x);
                }

                if (this.y > this.downY) {
                    this.deltaY = (int) (this.y - this.downY);
                } else {
                    this.deltaY = -(int) (this.downY - this.y);
                }

                // Storing the current point makes the next delta relative to this move. Example:
                // down at y 100, then moves to 130 and 120 give deltaY 30, then -10.
                this.downX = this.x;
                this.downY = this.y;
                if (this.mOrientation == 2) {
                    if (this.listener.canPullFromTop()) {
                        // The indicator is scrolled first, so the pivot comparisons below use the
                        // offset after this move.
                        this.listener.scrollTopIndicator(this.deltaY);
                        int offset = this.listener.getTopIndicatorOffset();
                        // Only a downward move starts the pull. With verticalPivot 80, an offset
                        // of 90 moves state 1 to 2 and a later 70 moves it back to 1, while
                        // exactly 80 keeps the current state.
                        if (this.horizontalState == 0 && this.deltaY > 0) {
                            this.setHorizontalState(1);
                            this.horizontalActive = true;
                            this.listener.onStartStateChanged(1);
                        } else if (this.horizontalState == 1 && offset > this.verticalPivot) {
                            this.setHorizontalState(2);
                            this.listener.onStartStateChanged(2);
                        } else if (this.horizontalState == 2 && offset < this.verticalPivot) {
                            this.setHorizontalState(1);
                            this.listener.onStartStateChanged(1);
                        }

                        return;
                    }

                    // When the top cannot be pulled, the start state is cleared by direct
                    // assignment, which skips the indicator reset that setHorizontalState does.
                    this.horizontalState = 0;
                    this.horizontalActive = false;
                    if (this.listener.canPullFromBottom()) {
                        // The delta is negated so that an upward drag grows the bottom indicator.
                        // Unlike the start edge, any move from state 4 enters state 5, whatever
                        // its direction.
                        this.listener.scrollBottomIndicator(-this.deltaY);
                        int offset = this.listener.getBottomIndicatorOffset();
                        if (this.verticalState == 4) {
                            this.setVerticalState(5);
                            this.verticalActive = true;
                            this.listener.onEndStateChanged(5);
                        } else if (this.verticalState == 5 && offset > this.verticalEndPivot) {
                            this.setVerticalState(6);
                            this.listener.onEndStateChanged(6);
                        } else if (this.verticalState == 6 && offset < this.verticalEndPivot) {
                            this.setVerticalState(5);
                            this.listener.onEndStateChanged(5);
                        }

                        return;
                    }

                    this.verticalState = 4;
                    this.verticalActive = false;
                    return;
                }

                // Orientation 1 repeats the same steps on the X axis, using horizontalPivot and
                // horizontalEndPivot.
                if (this.mOrientation == 1) {
                    if (this.listener.canPullFromLeft()) {
                        this.listener.scrollLeftIndicator(this.deltaX);
                        int offset = this.listener.getLeftIndicatorOffset();
                        if (this.horizontalState == 0 && this.deltaX > 0) {
                            this.horizontalActive = true;
                            this.setHorizontalState(1);
                            this.listener.onStartStateChanged(1);
                        } else if (this.horizontalState == 1 && offset > this.horizontalPivot) {
                            this.setHorizontalState(2);
                            this.listener.onStartStateChanged(2);
                        } else if (this.horizontalState == 2 && offset < this.horizontalPivot) {
                            this.setHorizontalState(1);
                            this.listener.onStartStateChanged(1);
                        }

                        return;
                    }

                    this.horizontalState = 0;
                    this.horizontalActive = false;
                    if (this.listener.canPullFromRight()) {
                        this.listener.scrollRightIndicator(-this.deltaX);
                        int offset = this.listener.getRightIndicatorOffset();
                        if (this.verticalState == 4) {
                            this.verticalActive = true;
                            this.setVerticalState(5);
                            this.listener.onEndStateChanged(5);
                        } else if (this.verticalState == 5 && offset > this.horizontalEndPivot) {
                            this.setVerticalState(6);
                            this.listener.onEndStateChanged(6);
                        } else if (this.verticalState == 6 && offset < this.horizontalEndPivot) {
                            this.setVerticalState(5);
                            this.listener.onEndStateChanged(5);
                        }

                        return;
                    }

                    this.verticalState = 4;
                    this.verticalActive = false;
                    return;
                }
        }

    }

    /**
     * True from the moment a pull begins until the up event, or until its edge stops being
     * pullable.
     */
    public final boolean isActive() {
        return this.verticalActive || this.horizontalActive;
    }
}
