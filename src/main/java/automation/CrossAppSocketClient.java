/*
 * Websocket callbacks that feed CrossAppSocket's shared state. On open, the client registers this
 * app's id with the server and marks the channel connected. Each incoming message whose eventName
 * equals the awaited name becomes a reply table, and the thread in waitForMessage is woken. Close
 * and error clear connected and also wake that thread, so it stops waiting and reports no event.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

final class CrossAppSocketClient extends WebSocketClient
{
    /**
     * Only stores the URI; CrossAppSocket.connectToHost calls connect() after construction.
     */
    CrossAppSocketClient(final URI serverURI) {
        super(serverURI);
    }
    
    @Override
    public final void onOpen(final ServerHandshake handshakedata) {
        KonyApplication.getLogger().log(1, "WebsocketForCrossApp", "websocket connection for cross app is connected");
        final JSONObject obj = new JSONObject();
        try {
            obj.put("eventName", (Object)"registerClientID");
            obj.put("clientID", (Object)CrossAppSocket.APP_ID);
            obj.put("to", (Object)"Server");
            // Sends through CrossAppSocket.socketClient, which connectToHost set to this instance
            // before connecting. The message is
            // {"eventName":"registerClientID","clientID":<APP_ID>,"to":"Server"}.
            CrossAppSocket.socketClient.send(obj.toString());
            // connected becomes true only if the registration send did not throw, so
            // waitForMessage will not block on a channel whose registration failed.
            CrossAppSocket.connected = true;
        }
        catch (Exception e) {
            KonyApplication.getLogger().log(2, "WebsocketForCrossApp", "Exception occurred while registering");
            e.printStackTrace();
        }
    }
    
    @Override
    public final void onMessage(final String message) {
        KonyApplication.getLogger().log(1, "WebsocketForCrossApp", "Entry of onMessage for crossapp websocket");
        // Null or empty text is logged and dropped without waking the waiter.
        if (message == null || message.isEmpty()) {
            KonyApplication.getLogger().log(2, "WebsocketForCrossApp", "websocket message for cross app is null or empty : " + message);
            return;
        }
        KonyApplication.getLogger().log(1, "WebsocketForCrossApp", "websocket connection for cross app message is received " + message);
        try {
            final JSONObject obj = new JSONObject(message);
            if (!obj.has("eventName")) {
                KonyApplication.getLogger().log(2, "WebsocketForCrossApp", "Server message doesn't have eventName");
                // Thrown inside the try, so the catch below turns it into a reply with
                // eventReceived false and this text as exceptionMessage, which waitForMessage
                // rethrows.
                throw new LuaError(203, "Jasmine Exception", "Server message doesn't have eventName");
            }
            final String eventName = obj.getString("eventName");
            KonyApplication.getLogger().log(0, "WebsocketForCrossApp", "eventName = " + eventName + " waitingForEvent =" + CrossAppSocket.waitingEventName);
            // Messages for other event names, or any message while no name is awaited, leave
            // receivedResponse untouched, so the waiter keeps waiting.
            if (eventName.equals(CrossAppSocket.waitingEventName)) {
                (CrossAppSocket.receivedResponse = new LuaTable()).setTable("eventReceived", (Object)true);
                if (obj.has("eventSuccess")) {
                    CrossAppSocket.receivedResponse.setTable("eventSuccess", (Object)obj.getBoolean("eventSuccess"));
                }
                if (obj.has("error")) {
                    CrossAppSocket.receivedResponse.setTable("error", (Object)obj.getString("error"));
                }
                if (obj.has("data")) {
                    // data is stored as its JSON text, not as a table, so {"data":{"x":1}} gives
                    // the string {"x":1}.
                    CrossAppSocket.receivedResponse.setTable("data", (Object)obj.get("data").toString());
                }
            }
        }
        catch (Exception e) {
            (CrossAppSocket.receivedResponse = new LuaTable()).setTable("eventReceived", (Object)false);
            CrossAppSocket.receivedResponse.setTable("exceptionMessage", (Object)e.getMessage());
            KonyApplication.getLogger().log(2, "WebsocketForCrossApp", "Exeception occured in onMessage receive");
            e.printStackTrace();
        }
        finally {
            // wake up the thread blocked in waitForMessage once its event (or an error) is stored
            if (CrossAppSocket.receivedResponse != null) {
                synchronized (CrossAppSocket.lock) {
                    CrossAppSocket.lock.notify();
                }
            }
        }
        KonyApplication.getLogger().log(1, "WebsocketForCrossApp", "Exit of onMessage for crossapp websocket");
    }
    
    @Override
    public final void onClose(final int code, final String reason, final boolean remote) {
        KonyApplication.getLogger().log(1, "WebsocketForCrossApp", "websocket connection for cross app is closed " + reason);
        // A thread in waitForMessage is woken: no message comes on a closed connection.
        synchronized (CrossAppSocket.lock) {
            CrossAppSocket.connected = false;
            CrossAppSocket.lock.notify();
        }
    }
    
    @Override
    public final void onError(final Exception ex) {
        // Like onClose, this clears connected and wakes the waiter, which then returns
        // eventReceived false unless a reply was already stored.
        synchronized (CrossAppSocket.lock) {
            CrossAppSocket.connected = false;
            CrossAppSocket.lock.notify();
        }
        KonyApplication.getLogger().log(2, "WebsocketForCrossApp", "websocket connection for cross app got error ");
        ex.printStackTrace();
    }
}
