/*
 * Implemented by a scroll view so that a pull tracker can ask which edges allow a pull, move each
 * edge's indicator by a delta and read its offset. The tracker also reports state changes and the
 * release through it; the reset methods return an indicator to its rest.
 */
package automation;

/**
 * What a pull tracker drives on its scroll view: the pull indicators at the start (top or left)
 * and end (bottom or right) edges, their states (start 1-3, end 5-7) and their release.
 */
public interface ScrollListener {
	boolean canPullFromTop();

	boolean canPullFromBottom();

	boolean canPullFromLeft();

	boolean canPullFromRight();

	void scrollTopIndicator(int delta);

	void scrollBottomIndicator(int delta);

	void scrollLeftIndicator(int delta);

	void scrollRightIndicator(int delta);

	int getTopIndicatorOffset();

	int getBottomIndicatorOffset();

	int getLeftIndicatorOffset();

	int getRightIndicatorOffset();

	void onStartStateChanged(int state);

	void onEndStateChanged(int state);

	void onStartReleased();

	void onEndReleased();

	void resetStartIndicator();

	void resetEndIndicator();
}
