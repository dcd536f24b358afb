package automation;

import android.view.MotionEvent;

/**
 * Hears the touch events of a drag over a view.
 */
public interface DragEventListener
{
	void onDragEvent(MotionEvent event);
}
