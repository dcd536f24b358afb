/*
 * Stands in for the desktop's cross-app host, a WebSocket server that is not here: listening on
 * 127.0.0.1, it keeps each client under the id it registers ({eventName: "registerClientID",
 * clientID, to: "Server"}): the apps under their app id, the desktop's automation client as
 * "afwsclient", the screenshot comparer as "compareClient". Every other message goes as it is to the
 * client registered under its "to".
 */
package automation;

import android.util.Log;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrossAppHost extends WebSocketServer {

    /** The registered clients by their id. */
    public final Map<String, WebSocket> clients = new ConcurrentHashMap<String, WebSocket>();
    private final CountDownLatch started = new CountDownLatch(1);

    /** A host on the port of 127.0.0.1; with 0, on a free one (getPort() tells which, once started). */
    public CrossAppHost(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    /** Starts listening and returns once the port is bound. */
    public CrossAppHost open() throws InterruptedException {
        start();
        started.await();
        return this;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject obj = new JSONObject(message);
            if ("registerClientID".equals(obj.optString("eventName"))) {
                clients.put(obj.getString("clientID"), conn);
                return;
            }
            WebSocket to = clients.get(obj.optString("to"));
            if (to != null && to.isOpen()) {
                to.send(message);
            } else {
                Log.w("CrossAppHost", "no client " + obj.optString("to") + " for " + message);
            }
        } catch (JSONException e) {
            Log.w("CrossAppHost", "not a JSON message: " + message);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.values().remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        Log.w("CrossAppHost", ex);
    }
}
