package automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;

/**
 * Checks whether all the widgets in a widget path are shown and attached.
 */
final class WidgetPathWaiter extends Thread {

    /**
     * The widget path to be checked.
     */
    private Object[] widgetArray;

    /**
     * The flag to indicate if all the widgets in the widget path are
     * found and ready.
     */
    private Boolean[] resultFlag;

    /**
     * The part of the widget path checked so far.
     */
    private ArrayList collected;

    /**
     * The first element of the widget path, used to find the app name.
     */
    private String pathKey;

    /**
     * The form id of the widget path.
     */
    private String widgetType;

    /**
     * constructor to initialize the variable.
     * @param widgetArray The widget path to be checked.
     * @param resultFlag The flag to indicate if all the widgets in the
     *                   widget path are found and ready.
     * @param collected The list that collects the part of the path checked so far.
     * @param pathKey The first element of the widget path.
     * @param widgetType The form id of the widget path.
     */
    WidgetPathWaiter(Object[] widgetArray, Boolean[] resultFlag, ArrayList collected,
                     String pathKey, String widgetType) {
        this.widgetArray = widgetArray;
        this.resultFlag = resultFlag;
        this.collected = collected;
        this.pathKey = pathKey;
        this.widgetType = widgetType;
    }

    /**
     * Checks the path elements in order, each until ready or interrupted, polling every 500 ms.
     */
    @Override
    public void run() {
        try {
            for (int i = 0; i < widgetArray.length; i++) {
                // Reset for every element, so the flag ends true only after the last element is
                // ready.
                resultFlag[0] = false;
                // collected grows by one element per step, so each lookup uses the path up to the
                // current element. Example: for form, box, label the third step looks up all
                // three.
                collected.add(widgetArray[i]);
                String projectName = "";
                LuaWidget widget = null;
                while (!isInterrupted()) {
                    // The first element is the form, checked by form id and app name rather than
                    // as a widget.
                    if (i == 0) {
                        projectName = AutomationUtil.getAppNameFromPath(pathKey);
                        if (!AutomationWaits.isWidgetReady(widget, widgetType, projectName)) {
                            Thread.sleep(500);
                            continue;
                        }
                    } else {
                        try {
                            // A failed lookup counts as not ready and is retried after the sleep.
                            widget = (LuaWidget)
                                    AutomationUtil.findWidgetFromList(collected);
                        } catch (Exception e) {
                            widget = null;
                        }
                        if (!AutomationWaits.isWidgetReady(widget, null, projectName)) {
                            Thread.sleep(500);
                            continue;
                        }
                    }
                    if (i == widgetArray.length - 1) {
                        resultFlag[0] = true;
                    }
                    break;
                }
                // An interrupt skips the remaining elements and leaves the flag as it is.
                if (isInterrupted()) {
                    return;
                }
            }
        } catch (InterruptedException e) {
            KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(e));
        }
    }
}
