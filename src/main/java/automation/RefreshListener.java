package automation;

/**
 * The scroll events of a container that a PullRefreshLayout reports: reaching either end, and a
 * pull or push released past its threshold. Each has a test for whether anyone listens.
 */
public interface RefreshListener
{
	boolean hasReachedTopListener();

	void onReachedTop();

	boolean hasReachedBottomListener();

	void onReachedBottom();

	boolean hasPullListener();

	void onPull();

	boolean hasPushListener();

	void onPush();
}
