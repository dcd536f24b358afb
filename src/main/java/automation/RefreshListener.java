/*
 * Each has check lets the caller skip an event that no one listens for, and the paired on method
 * delivers the event.
 */
package automation;

/**
 * The events of a pull-to-refresh list: each has an "is anyone listening" check and the event.
 */
public interface RefreshListener {
	boolean hasReachedTopListener();

	void onReachedTop();

	boolean hasReachedBottomListener();

	void onReachedBottom();

	boolean hasPullListener();

	void onPull();

	boolean hasPushListener();

	void onPush();
}
