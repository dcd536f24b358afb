/*
 * Script Alert widget: show reads alertTitle, message and alertType from the widget's table and
 * opens an AlertPopup on the activity KonyMain tracks. The tapped answer goes back to the script
 * as an alertHandler event with a boolean. A static vector, written to by AlertPopup, tracks which
 * alert dialogs are on screen.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Alert: show() opens its message in an AlertPopup (two buttons for alertType 2, a confirmation,
 * else one); the answer goes to alertHandler. getShownAlerts() lists the alert dialogs showing now.
 */
public class AlertWidget extends LuaWidget {
    public static final String EVENT_ALERT_HANDLER = "alertHandler";
    public static final int ALERT_TYPE_CONFIRMATION = 2;

    /**
     * A Vector, so popups adding and removing themselves from different callbacks go through
     * synchronized methods.
     */
    private static final Vector<AlertPopup> shown = new Vector<AlertPopup>();

    public AlertWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    /** The alert dialogs showing, oldest first. */
    public static Vector<AlertPopup> getShownAlerts() {
        return shown;
    }

    @Override
    public String getType() {
        return "Alert";
    }

    public void show() {
        // The dialog is built on the live activity from KonyMain, not on the application context.
        AlertPopup popup = new AlertPopup(KonyMain.getActivityContext());
        Object title = getTable("alertTitle");
        // A nil title shows the dialog without a title.
        popup.setTitle(title == LuaNil.nil ? null : title.toString());
        popup.setMessage(getTable("message").toString());
        Object type = getTable("alertType");
        // Only a number whose int value is 2 selects the confirmation: 2.0 gives 2, while nil, the
        // text "2" or 3 give 1.
        popup.setButtonType(type instanceof Number && ((Number) type).intValue() == ALERT_TYPE_CONFIRMATION ? 2 : 1);
        // The answer becomes the event argument: true for OK, false for Cancel.
        popup.setListener(ok -> sendEvent(EVENT_ALERT_HANDLER, ok));
        popup.show();
    }
}
