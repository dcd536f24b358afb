/*
 * Taps the widget's automation view at (0, 0) on the UI thread, then notifies
 * AutomationActions.LOCK, also when the widget is null.
 */
package automation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;

final class TouchAtWidgetTask implements Runnable {

    private LuaWidget lw;

    TouchAtWidgetTask (LuaWidget lw) {
        this.lw = lw;
    }

    @Override
    public final void run() {
        synchronized (AutomationActions.LOCK) {
            if (lw != null) {
            	View target = lw.getViewForAutomation();
            	TouchInjector.tapView(target, 0f, 0f);
            }
            AutomationActions.LOCK.notify();
        }
    }
}
