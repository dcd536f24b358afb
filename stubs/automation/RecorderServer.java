/*
 * Stands in for the desktop recorder, a WebSocket server that is not here: listening on 127.0.0.1, it
 * takes what the device sends (DeviceInit on connecting, a Record message for each recorded widget
 * event, the Jasmine events of a run) in the order it comes, and sends the recorder's events
 * ({messageType: "Event", messageData: {Action, ...}}: Record, Stop, fetchWidgetPath, Play with its
 * AutomationScriptDetails, screenshotCompare with its fileName, screenshotType, threshold and widgetPath).
 */
package automation;

import android.util.Log;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecorderServer extends WebSocketServer {

    /** What the devices sent, oldest first. */
    public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();
    private final CountDownLatch started = new CountDownLatch(1);

    /** A recorder on the port of 127.0.0.1; with 0, on a free one (getPort() tells which, once started). */
    public RecorderServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    /** Starts listening and returns once the port is bound. */
    public RecorderServer open() throws InterruptedException {
        start();
        started.await();
        return this;
    }

    /** Sends the event with the action and the given keys and values of its messageData to every device. */
    public void event(String action, Object... keysAndValues) throws JSONException {
        JSONObject messageData = new JSONObject().put("Action", action);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            messageData.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        broadcast(new JSONObject().put("messageType", "Event").put("messageData", messageData).toString());
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Log.d("RecorderServer", "device connected from " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            received.add(new JSONObject(message));
        } catch (JSONException e) {
            Log.w("RecorderServer", "not a JSON message: " + message);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Log.d("RecorderServer", "device disconnected: " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        Log.w("RecorderServer", ex);
    }
}
