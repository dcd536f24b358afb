package automation;

/**
 * What a TouchScrollTracker drives: the pull indicators at the start (top or left) and the end
 * (bottom or right) of a scrolling view. Start states are 1 pulling, 2 past the pivot, 3
 * released; end states 5 to 7 in the same order.
 */
public interface ScrollListener
{
	void resetStartIndicator();

	void resetEndIndicator();

	void onStartStateChanged(int state);

	void onEndStateChanged(int state);

	void onStartReleased();

	void onEndReleased();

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
}
