/*
 * A single method, called with each touch event of a drag as it arrives.
 */
package automation;

import android.view.MotionEvent;

/**
 * Hears the touch events of a drag on a widget's view.
 */
public interface DragEventListener {
	void onDragEvent(MotionEvent event);
}
