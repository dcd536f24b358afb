/*
 * Queued by ShapesCanvas.appendShapes. If the widget's view still exists when it runs, it passes
 * the current shapes map to it and requests a new layout; otherwise nothing happens.
 */
package automation;

import com.solvavo.api.ui.LuaWidget;

final class LoadShapesTask implements Runnable {
    private ShapesCanvas widget;

    LoadShapesTask(ShapesCanvas widget) {
        this.widget = widget;
    }

    @Override
    public final void run() {
        if (this.widget.viewState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.widget.canvas.setShapes(this.widget.shapes);
            this.widget.canvas.requestLayout();
        }

    }
}
