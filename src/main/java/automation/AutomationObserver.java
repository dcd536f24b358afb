/*
 * Keeps one static, process-wide list of observers and fans automation events out to them. Callers
 * register with addListener. Each notify method then calls the matching abstract callback on every
 * listener in registration order, and does nothing while no listener is registered. Widget events
 * carry the id read from the widget's ATTR_WIDGET_ID entry, or null when no widget is given.
 */
package automation;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public abstract class AutomationObserver {
    /**
     * Stays null until the first addListener, so every reader checks for null first. Nothing here
     * removes entries.
     */
    private static ArrayList<AutomationObserver> listeners;

    public abstract void onAttribute(String strWidgetId, String strActionId);

    public abstract void onDataEvent(String eventType, String action, JSONObject data);

    public abstract void onError(Throwable error);

    public abstract void onWidgetEvent(String widgetId, String eventType, String action, JSONObject data);

    static {
        listeners = null;
    }

    /**
     * Returns true only when at least one listener is registered; a null list counts as zero.
     */
    public static boolean isActive() {
        return (listeners != null ? listeners.size() : 0) > 0;
    }

    /**
     * Duplicates are kept, so a listener added twice receives every event twice.
     */
    public static void addListener(AutomationObserver listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public static final void notifyWidget(LuaWidget w, String eventType, String action) {
        if (listeners != null && listeners.size() > 0) {
            // The table entry is cast to String, so a widget holding another type there throws
            // ClassCastException before any listener runs.
            String wId = w != null ? (String) w.getTable(LuaWidget.ATTR_WIDGET_ID) : null;
            for (AutomationObserver listener : listeners) {
                listener.onWidgetEvent(wId, eventType, action, null);
            }
        }
    }

    public static final void notifyWidgetWithData(LuaWidget w, String eventType, String action, JSONObject data) {
        if (listeners != null && listeners.size() > 0) {
            String wId;
            if (w != null) {
                wId = (String) w.getTable(LuaWidget.ATTR_WIDGET_ID);
            } else {
                wId = null;
            }
            for (AutomationObserver listener : listeners) {
                listener.onWidgetEvent(wId, eventType, action, data);
            }
        }
    }

    public static final void notifyAttributes(String widgetId, Hashtable attributes, String action) {
        if (listeners != null && listeners.size() > 0) {
            for (AutomationObserver listener : listeners) {
                listener.onAttribute(widgetId, action);
            }
        }
    }

    public static final void notifyData(String eventType, String action, JSONObject data) {
        if (listeners != null && listeners.size() > 0) {
            for (AutomationObserver listener : listeners) {
                listener.onDataEvent(eventType, action, data);
            }
        }
    }

    public static final void notifyError(Throwable t) {
        if (listeners != null && listeners.size() > 0) {
            for (AutomationObserver listener : listeners) {
                listener.onError(t);
            }
        }
    }
}
