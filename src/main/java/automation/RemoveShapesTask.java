/*
 * Queued by ShapesCanvas.removeShapes. If viewState is still KONY_WIDGET_RESTORE when it runs, it
 * gives the view the reduced shapes map and requests layout.
 */
package automation;

import com.solvavo.api.ui.LuaWidget;

final class RemoveShapesTask implements Runnable {
    private ShapesCanvas widget;

    RemoveShapesTask(ShapesCanvas widget) {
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
