package automation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * Reads a view property of a widget and notifies the waiting caller.
 */
final class WidgetPropertyReader implements Runnable {

    /** The widget whose property needs to be extracted. */
    private LuaWidget widget;

    /** The property whose value needs to be found. */
    private String propertyName;

    /** The object array that holds result of getProperty call. */
    private Object[] result;

    /**
     * Instantiates a new widget property reader.
     *
     * @param widget The widget for which the property needs to be checked
     * @param property The name of the property whose value needs to be found
     * @param result The object array that holds result of getProperty call
     */
    WidgetPropertyReader(LuaWidget widget, String property, Object[] result) {
        this.widget = widget;
        this.propertyName = property;
        this.result = result;
    }

    /**
     * Holds AutomationDispatcher.lock so its notify reaches the caller waiting in
     * callWidgetProperty.
     */
    @Override
    public void run() {
        synchronized (AutomationDispatcher.lock) {
            View actualWidget = widget.getViewForAutomation();
            // An unknown property name leaves result[0] as it was and still notifies.
            if (propertyName.equals("isVisible")) {
                result[0] = actualWidget.isShown();
            } else if (propertyName.equals("isEnabled")) {
                result[0] = actualWidget.isEnabled();
            } else if (propertyName.equals("isOffScreen")) {
                // Off screen only when the view lies wholly past an edge; a partly visible view
                // counts as on screen. Example: left -50 with width 40 gives right -10, so off
                // screen.
                int[] localxy = new int[2];
                actualWidget.getLocationOnScreen(localxy);
                int left = localxy[0];
                int top = localxy[1];
                int right = left + actualWidget.getMeasuredWidth();
                int bottom = top + actualWidget.getMeasuredHeight();
                if (right < 0 || bottom < 0 || left > AutomationUtil.screenWidth
                        || top > AutomationUtil.screenHeight) {
                    result[0] = true;
                } else {
                    result[0] = false;
                }
            } else if (propertyName.equals("actualHeight")) {
                result[0] = actualWidget.getMeasuredHeight();
            } else if (propertyName.equals("actualWidth")) {
                result[0] = actualWidget.getMeasuredWidth();
            } else if (propertyName.equals("padding")) {
                // This local table shadows the field, hence this.result below; values go in the
                // order left, top, right, bottom.
                LuaTable result = new LuaTable();
                result.add(actualWidget.getPaddingLeft());
                result.add(actualWidget.getPaddingTop());
                result.add(actualWidget.getPaddingRight());
                result.add(actualWidget.getPaddingBottom());
                this.result[0] = result;
            } else if (propertyName.equals("automationId")) {
                result[0] = actualWidget.getId();
            } else if (propertyName.equals("opacity")) {
                result[0] = actualWidget.getAlpha();
            } else if (propertyName.equals("viewCoordinates")) {
                int[] localxy = new int[2];
                actualWidget.getLocationOnScreen(localxy);
                int left = localxy[0];
                int top = localxy[1];
                int right = left + actualWidget.getMeasuredWidth();
                int bottom = top + actualWidget.getMeasuredHeight();
                // Screen pixels from the on-screen position plus the measured size, ordered left,
                // top, right, bottom.
                result[0] = new Object[]{left, top, right, bottom};
            }
            // Wakes the caller blocked in wait; the wake takes effect when this block exits.
            AutomationDispatcher.lock.notify();
        }
    }
}
