/*
 * Walks a widget list pairwise on the UI thread, asking each form or sequence entry to reveal the
 * entry after it, then wakes the caller blocked on GestureAutomation.lock.
 */
package automation;

import android.view.ViewGroup;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.FormRootView;
import com.solvavo.api.ui.FormRegistry;

import java.util.ArrayList;

final class ConnectWidgetsTask implements Runnable {

	private ArrayList widgets;

	ConnectWidgetsTask(ArrayList widgets) {
		this.widgets = widgets;
	}

	@Override
	public final void run() {
		synchronized (GestureAutomation.lock) {
			// Stops at size() - 1 so index i + 1 stays valid; an empty or one-element list runs no
			// steps but still notifies.
			for (int i = 0; i < (widgets.size() - 1); i++) {
				if (widgets.get(i) instanceof FormRegistry) {
					ViewGroup viewGroup = ((FormRootView)((LuaWidget)widgets.get(i)).getViewForAutomation()).getBodyContent();
			   		if (viewGroup instanceof ScrollableContainer) {
			   			((ScrollableContainer) viewGroup).scrollToChild(((LuaWidget) widgets.get(i + 1)).getWidget(), true);
			   		} else {
			   			((FormRegistry) widgets.get(i)).scrollToWidget(widgets.get(i + 1));
			   		}
				} else if (widgets.get(i) instanceof SequenceWidget) {
					((SequenceWidget) widgets.get(i)).showChild(widgets.get(i + 1), Boolean.TRUE);
				}
			}
			GestureAutomation.lock.notify();
		}
	}

}
