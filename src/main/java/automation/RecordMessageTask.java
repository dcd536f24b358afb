/*
 * Runs on the main handler, wrapping one recorded event in a JSON envelope with messageType
 * "Record", the event data and a UUID, and sends it over the controller's recorder socket. When
 * that socket is not open, the message is dropped.
 */
package automation;

import android.util.Log;

import com.solvavo.api.ui.LuaWidget;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class RecordMessageTask implements Runnable {
    private JSONObject messageData;
    private String uuid;
    private LuaWidget widget;
    private AutomationController controller = null;
    private String widgetPathValue;

    RecordMessageTask(AutomationController controller, JSONObject messageData, String uuid,
                      LuaWidget widget, String widgetPathValue) {
        this.controller = controller;
        this.messageData = messageData;
        this.uuid = uuid;
        this.widget = widget;
        this.widgetPathValue = widgetPathValue;
    }

    @Override
    public final void run() {
        final JSONObject data = new JSONObject();
        try {
            data.put("messageType","Record");
            data.put("messageData",messageData);
            // UUID precedence: the caller's uuid first, then the widget's own UUID for its path,
            // then a random one. isChildWgt is true unless widgetType is exactly "widget",
            // including when it is absent.
            if (uuid == null) {
                boolean isChildWgt = messageData.opt("widgetType") == null
                        || !messageData.opt("widgetType").equals("widget");
                if (widget != null) {
                    data.put("UUID", widget.getUUID(widgetPathValue, isChildWgt));
                } else {
                    data.put("UUID", UUID.randomUUID().toString());
                }
            } else {
                data.put("UUID", this.uuid);
            }
            Log.d("Automation Recorder", "sending message:"+ data.toString());
            if(controller.socket.isOpen())
                controller.socket.send(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
