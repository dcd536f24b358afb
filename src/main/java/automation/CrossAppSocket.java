/*
 * Holds the static state of a cross-app test channel: a websocket client, the lock and flags it
 * shares with CrossAppSocketClient, and the last matching reply. connectToHost must run first; it
 * picks a port, builds the URL and starts the client, whose onOpen later sets connected.
 * sendMessage wraps a table into a JSON message from this app. waitForMessage blocks until the
 * client's onMessage stores a reply for the awaited event name and notifies the lock, or until the
 * socket closes or fails.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

public final class CrossAppSocket {

    /**
     * Read once in the static initializer. Used as the from field of sent messages and as the id
     * registered on open.
     */
    static String APP_ID;
    /**
     * Set by the client on open and cleared on close or error; waitForMessage blocks only while it
     * is true.
     */
    public static boolean connected = false;
    /**
     * Monitor shared with CrossAppSocketClient: waitForMessage waits on it, and onMessage, onClose
     * and onError notify it.
     */
    public static final Object lock = new Object();
    /**
     * Name that onMessage compares incoming events against. It keeps its last value when a
     * waitForMessage call gives no eventName.
     */
    static String waitingEventName;
    static WebSocketClient socketClient;
    /**
     * Reply slot filled by onMessage and reset to null at the start of each waitForMessage.
     */
    public static LuaTable receivedResponse;
 
    private static String localUrlPrefix;
    private static String defaultPort;
    
    static {
        socketClient = null;
        receivedResponse = null;
        APP_ID = KonyMain.getAppId();
        localUrlPrefix = "http://127.0.0.1:";
        defaultPort = "4455";
    }
    
    public static void connectToHost(String ipAddress, boolean simulator) {
        KonyApplication.getLogger().log(1, "WebsocketForCrossApp", "ENTRY of connectToHost()");
        final String portNumberString = getPortNumber();
        if (portNumberString == null || portNumberString.equals("")) {
            KonyApplication.getLogger().log(2, "WebsocketForCrossApp", "Cross App Testing websocket Port Number is unavailable");
            return;
        }
        // Surrounding whitespace in the port text is dropped, so " 4455\n" becomes "4455".
        final String portNumber = portNumberString.trim();
        String url;
        if (simulator) {
            url = String.valueOf(CrossAppSocket.localUrlPrefix) + portNumber;
        }
        else {
            if (ipAddress == null) {
                KonyApplication.getLogger().log(2, "WebsocketForCrossApp", "ipAddress is null , so exiting from method ");
                return;
            }
            url = "http://" + ipAddress + ":" + portNumber;
        }
        URI uri;
        try {
            uri = new URI(url.trim());
            // Any earlier client in socketClient is replaced. connect() only starts the handshake;
            // connected becomes true later, in onOpen.
            CrossAppSocket.socketClient = new CrossAppSocketClient(uri);
            CrossAppSocket.socketClient.connect();
            KonyApplication.getLogger().log(1, "WebsocketForCrossApp", "Exit of connectToHost API");
            return;
        }
        catch (URISyntaxException e) {
            KonyApplication.getLogger().log(2, "WebsocketForCrossApp", "Exception occurred while connecting to websocket connection");
            e.printStackTrace();
        }
    }
    
    public static void sendMessage(LuaTable params) {
        KonyApplication.getLogger().log(1, "WebsocketForCrossApp", "Entry of sendMessage API");
        if (params == null) {
            KonyApplication.getLogger().log(0, "WebsocketForCrossApp", "Invalid params are passed for sendMessage API");
            throw new LuaError(203, "Jasmine Exception", "Invalid params are passed for sendMessage API");
        }
        // Keys are looked up in the table's named part, so eventName, data and to must be named
        // fields, not list entries.
        final Hashtable map = params.map;
        if (!map.containsKey("eventName")) {
            KonyApplication.getLogger().log(2, "WebsocketForCrossApp", "eventName is mandatory for sendMessage API");
            throw new LuaError(203, "Jasmine Exception", "eventName is mandatory for sendMessage API");
        }
        final JSONObject obj = new JSONObject();
        try {
            // A table payload is turned into a JSONObject through its JSON text. If that
            // conversion gives null, or data is not a table, the value is stored as it is.
            if (map.containsKey("data")) {
                Object value = params.getTable("data");
                if (value instanceof LuaTable) {
                    // convert a table payload to JSON when it can be serialized
                    final String val = com.solvavo.hybrid.JsonTables.toJsonText((LuaTable)value, 0);
                    if (val != null) {
                        value = new JSONObject(val);
                    }
                }
                obj.put("data", value);
            }
            if (map.containsKey("to")) {
                obj.put("to", map.get("to"));
            }
            else {
                // Without a to field, the message is addressed to "afwsclient". A call with only
                // eventName "login" sends {"eventName":"login","to":"afwsclient","from":<APP_ID>}.
                obj.put("to", (Object)"afwsclient");
            }
            obj.put("eventName", map.get("eventName"));
            obj.put("from", (Object)CrossAppSocket.APP_ID);
            // A null socketClient makes this line throw NullPointerException. The catch turns
            // that, like any other failure, into error 203.
            CrossAppSocket.socketClient.send(obj.toString());
        }
        catch (Exception e) {
            KonyApplication.getLogger().log(2, "WebsocketForCrossApp", "Exception occurred while sending message");
            e.printStackTrace();
            throw new LuaError(203, "Jasmine Exception", "Exception occurred while sending message " + e.getMessage());
        }
        KonyApplication.getLogger().log(1, "WebsocketForCrossApp", "Exit of sendMessage API");
    }
    
    /**
     * Blocks the calling thread until onMessage notifies the lock, the connection closes or maxWait
     * milliseconds pass. An absent or -1 maxWait waits without limit, and so does 0 under
     * Object.wait. With no client or no connection it returns at once.
     */
    public static Object[] waitForMessage(LuaTable params) {
        KonyApplication.getLogger().log(1, "WebsocketForCrossApp", "Entry of waitForMessage API");
        if (params == null) {
            KonyApplication.getLogger().log(0, "WebsocketForCrossApp", "Invalid params are passed for waitForMessage API");
            throw new LuaError(203, "Jasmine Exception", "Invalid params are passed for waitForMessage API");
        }
        final Hashtable map = params.map;
        // Cleared before waiting so that a reply left over from an earlier call cannot satisfy
        // this one.
        CrossAppSocket.receivedResponse = null;
        if (map.containsKey("eventName")) {
            CrossAppSocket.waitingEventName = (String)map.get("eventName");
        }
        int maxWait = -1;
        if (map.containsKey("maxWait")) {
            // maxWait is converted to a Double and truncated, so 1500.9 waits at most 1500 ms.
            maxWait = ((Double)CommonUtil.convertValue(map.get("maxWait"), 1, 0)).intValue();
        }
        // block until onMessage notifies or the optional timeout elapses
        if (CrossAppSocket.socketClient != null) {
            try {
                // receivedResponse is checked inside the lock. A reply stored before the lock is
                // taken therefore skips the wait, instead of blocking for a notify that has
                // already happened.
                synchronized (CrossAppSocket.lock) {
                    try {
                        // No wait happens when not connected; the method falls through and reports
                        // eventReceived false at once.
                        if (CrossAppSocket.receivedResponse == null && CrossAppSocket.connected && maxWait != -1) {
                            CrossAppSocket.lock.wait(maxWait);
                        }
                        else if (CrossAppSocket.receivedResponse == null && CrossAppSocket.connected) {
                            CrossAppSocket.lock.wait();
                        }
                    }
                    catch (InterruptedException e) {
                        // An interrupt ends the wait early, and the method then reports whatever
                        // reply is stored, if any.
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (CrossAppSocket.receivedResponse != null) {
            // onMessage's error path stores eventReceived false with an exceptionMessage, which is
            // rethrown here as error 203. A successful reply is returned as the stored table
            // itself.
            final boolean eventReceived = (boolean)CrossAppSocket.receivedResponse.getTable("eventReceived");
            if (!eventReceived) {
                throw new LuaError(203, "Jasmine Exception", (String)CrossAppSocket.receivedResponse.getTable("exceptionMessage"));
            }
            return new Object[] { CrossAppSocket.receivedResponse };
        }
        // A timeout, a close, an error or a missing client all end here, with only eventReceived
        // false set.
        final LuaTable returnTable = new LuaTable();
        returnTable.setTable("eventReceived", (Object)false);
        KonyApplication.getLogger().log(1, "WebsocketForCrossApp", "Exit of waitForMessage API");
        return new Object[] { returnTable };
    }
    
    public static WebSocketClient getSocketClient() {
        return CrossAppSocket.socketClient;
    }
    
    /**
     * The port comes from the wsport field of AutomationScripts/metaInfo.json under the external
     * files path, then from KonyMain.p("wsport"), then from the default port.
     */
    private static String getPortNumber() {
        KonyApplication.getLogger().log(1, "WebsocketForCrossApp", "Entry of getPortNumber API");
        String portNumber = null;
        final String filePath = com.solvavo.api.io.FileSystemLib.externalFilesPath + "/AutomationScripts/metaInfo.json";
        final File file = new File(filePath);
        if (file.exists() && file.canRead()) {
            try {
                final FileReader fs = new FileReader(file);
                final BufferedReader reader = new BufferedReader(fs);
                final StringBuilder string = new StringBuilder();
                String val;
                // The whole file is joined into one string, one line at a time, before JSON
                // parsing.
                for (val = reader.readLine(); val != null; val = reader.readLine()) {
                    string.append(val).append("\n");
                }
                reader.close();
                final String jsonStr = string.toString();
                final JSONObject obj = new JSONObject(jsonStr);
                if (obj.has("wsport")) {
                    // wsport must be a JSON string. A number makes the cast throw, which the catch
                    // logs, and the fallbacks below are then used.
                    portNumber = (String)obj.get("wsport");
                }
            }
            catch (Exception e) {
                // Read or parse errors leave portNumber null, so the fallbacks apply.
                KonyApplication.getLogger().log(2, "WebsocketForCrossApp", "Exeception occured" + e.getMessage());
            }
        }
        else {
            KonyApplication.getLogger().log(0, "WebsocketForCrossApp", "MetaFile doesn't exists or can't read");
        }
        KonyApplication.getLogger().log(1, "WebsocketForCrossApp", "Exit of getPortNumber API");
        if (portNumber != null) {
            return portNumber;
        }
        if (KonyMain.p("wsport") != null) {
            return KonyMain.p("wsport");
        }
        return CrossAppSocket.defaultPort;
    }
}
