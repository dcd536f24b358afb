package automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;

/**
 * The Class AutomationWaits.
 * Contains functions that helps in monitoring state of js and widgets.
 */
public final class AutomationWaits {
    /** The lock. */
    static final Object lock = new Object();

    /**
     * Checks whether a widget of the path is ready. With a form id, the current form is checked;
     * otherwise the widget must be shown and attached, and a map must also be ready.
     *
     * @param widget The widget to check
     * @param formName Id of the form, or null to check the widget
     * @param projectName Name of the app
     * @return true, if ready
     */
    static boolean isWidgetReady(LuaWidget widget, String formName, String projectName) {
        // With a form id, the widget argument is ignored and only the current form is checked.
        if (formName != null) {
            return isWidgetAttached(formName, projectName);
        }
        // The view must be both shown and attached to a window to count as ready.
        if (widget != null && widget.getWidget() != null && widget.getWidget().isShown()
                && widget.getWidget().isAttachedToWindow()) {
            // A Map widget is ready only when mapReady of its view is true; other types are ready once
            // shown and attached.
            return widget == null || widget.getType().intern() != "Map"
                    || ((com.solvavo.api.ui.MapWidgetView) widget.getViewForAutomation()).mapReady;
        }
        return false;
    }

    /**
     * Checks whether the current form belongs to the given app, has the given id
     * and is attached to the window.
     *
     * @param formName Id of the form
     * @param projectName Name of the app
     * @return true, if the form is current and attached
     */
     static boolean isWidgetAttached(String formName, String projectName) {
        try {
            // Any exception while reading the current form is logged and counts as not attached.
            if (formName != null && com.solvavo.api.ui.FormRegistry.getCurrent() != null) {
                if (com.solvavo.api.ui.FormRegistry.getCurrent().getAppName().equals(projectName)
                        && com.solvavo.api.ui.FormRegistry.getCurrent().getID().equals(formName)
                        && com.solvavo.api.ui.FormRegistry.getCurrent().getViewForAutomation().isAttachedToWindow()) {
                    return true;
                }
            }
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Sleeps the thread for the required amount of time.
     * @param time The duration of sleep.
     */
    public static void sleepMillis(long time) {
        try {
            // An interrupt only cuts the sleep short; it is logged and not passed on.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(e));
        }
    }

    /**
     * Wait until the first widget is created.
     */
    public static void waitForWidgets() {
        try {
            // Polls every 500 ms with no time limit; only an interrupt ends the wait early.
            while (com.solvavo.api.ui.AlertWidget.getShownAlerts().size() == 0) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(e));
        }
    }

    /**
     * Waits up to the given time for the first widget to be created.
     *
     * @param time the time
     * @return true, if any widget exists
     */
    public static boolean startAndWait(long time) {
        try {
            // The lock is held from start to wait, so UiReadyThread cannot notify before this
            // thread waits. A time of 0 waits without limit.
            synchronized (AutomationWaits.lock) {
                new UiReadyThread().start();
                AutomationWaits.lock.wait(time);
                // The answer comes from the widget count, not from how the wait ended, so a
                // timeout after widgets appeared still gives true.
                if (com.solvavo.api.ui.AlertWidget.getShownAlerts().size() == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Wait for animations to finish.
     * @param widgetPath the widget path
     */
    public static void waitForAnimation(Object[] widgetPath) {
        LuaWidget widget = AutomationUtil.findWidget(widgetPath);
        // No time limit, and an interrupt does not end the loop; it returns only when the widget's
        // animation is done.
        while (!widget.animationIsDone) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Waits until the widgets in the widget path are shown and attached to the window.
     * @param widgetpath The widget path whose availability is checked.
     * @param time The duration till which the app waits for the widget.
     * @return True if all the widgets in WidgetPath became ready in time.
     */
    public static boolean waitForWidgetPath(Object[] widgetpath, long time) {
        // The path must be a String array; a path with a segment bracket is narrowed to the part
        // given by parseSegmentPath.
        String[] pathParts = (String[]) widgetpath;
        int index = AutomationUtil.indexOfSegmentBracket(pathParts);
        if (index != -1) {
            widgetpath = AutomationUtil.toStringArray(
                    AutomationUtil.parseSegmentPath(pathParts, index)[0]);
        }
        // A boxed array so the waiter thread can write the outcome; it stays false unless the
        // waiter sets it.
        Boolean[] result = {false};
        if (widgetpath != null) {
            String widgetPathToCheck = (String) widgetpath[0];
            String typeOfForm = (String) AutomationUtil.getFormId((String) widgetpath[0]);
            ArrayList<String> paths = new ArrayList<>();
            try {
                WidgetPathWaiter thread = new WidgetPathWaiter(widgetpath, result, paths, widgetPathToCheck, typeOfForm);
                thread.start();
                // join waits at most time ms, and 0 means no limit; a waiter still running is
                // interrupted and the result is read without waiting for it to stop.
                thread.join(time);
                if (thread.isAlive()) {
                    if (!thread.isInterrupted()) {
                        thread.interrupt();
                    }
                }
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(e));
            }
        }
        return result[0];
    }

    /**
     * checks if any progress dialog is showing or not.
     * @return true if loading is happening, false otherwise.
     */
    public static boolean isProgressShowing() {
        if (com.solvavo.api.ui.LoadingScreen.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This function checks if loading is happening or not for the given time.
     * if the loading is happening for the entire duration of the time then function returns false,
     * if loading isn't happening it returns true.
     * @param time The duration for which the loading is checked.
     * @return True if loading is not happening for the given time, false otherwise.
     */
    public static boolean waitWhileLoading(long time) {
        // Returns true as soon as no progress shows within the time. Example: a dialog closing
        // after 1.2 s with time 3000 gives true after about 1.5 s.
        Boolean[] result = {false};
        try {
            LoadingWaitThread thread = new LoadingWaitThread(result);
            thread.start();
            thread.join(time);
            if (thread.isAlive()) {
                if (!thread.isInterrupted()) {
                    thread.interrupt();
                }
            }
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(e));
        }
        return result[0];
    }
}
