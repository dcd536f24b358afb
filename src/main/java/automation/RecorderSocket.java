/*
 * WebSocket client for the recorder server. On open it announces the device with a DeviceInit
 * message. Each incoming Event switches AutomationController's shared recorder mode, and a Play
 * event also writes the sent scripts to storage and restarts the script thread on them. A close or
 * any socket error stops recording and ends the whole process.
 */
package automation;

import android.util.Log;

import com.solvavo.android.KonyMain;

import java.net.URI;
import java.util.ArrayList;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecorderSocket extends WebSocketClient {
    private AutomationController controller = null;

    RecorderSocket(AutomationController controller, URI url) {
        super(url);
        this.controller = controller;
    }

    @Override
    public final void onOpen(ServerHandshake serverHandshake) {
        Log.d("Automation Recorder", "socket connected");
        try {
            final JSONObject messageData = new JSONObject();
            final JSONObject initData = new JSONObject();
            initData.put("DeviceID","android");

            messageData.put("messageType","DeviceInit");
            messageData.put("messageData",initData);
            messageData.put("UUID", UUID.randomUUID().toString());

            // connectToServer assigns this client to controller.socket before calling connect, so
            // here it refers to this same object.
            controller.socket.send(messageData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onMessage(String message) {
        try {
            Log.d("Automation Recorder", "received message:"+ message);
            final JSONObject data = new JSONObject(message);
            // Messages of any type other than "Event" are ignored; a missing key raises
            // JSONException, which is only printed.
            String messageType = (String)data.get("messageType");
            if(messageType.equals("Event")){
                JSONObject messageData = (JSONObject) data.get("messageData");
                String Action = (String) messageData.get("Action");
                if(Action.equals("Record")){
                    AutomationController.setRecorderMode(AutomationController.RecorderState.RECORDING);
                }
                else if(Action.equals("Stop")){
                    AutomationController.setRecorderMode(AutomationController.RecorderState.STOP);
                }
                else if(Action.equals("Play")){
                    AutomationController.setRecorderMode(AutomationController.RecorderState.PLAYBACK);
                    JSONObject automationScriptDetails = (JSONObject) messageData.get("AutomationScriptDetails");
                    String path = null;
                    String filename =
                            (String) automationScriptDetails.get("testFileName");
                    String relativePath = (String) automationScriptDetails.get("testFilePath");
                    String script = (String) automationScriptDetails.get("testScript");

                    ArrayList<String> scriptsPaths = new ArrayList<String>();

                    // The main script is written first with isClearDir true, which wipes earlier
                    // scripts; require files follow without clearing. Their paths enter the list
                    // ahead of the main script, so they load before it.
                    path = controller.writeScriptFile(script, relativePath, filename, true);

                    if (automationScriptDetails.has("requireFiles")) {
                        JSONArray requireFiles = (JSONArray) automationScriptDetails.get("requireFiles");
                        for (int i=0; i<requireFiles.length(); i++){
                            String requireFilename = (String) requireFiles.getJSONObject(i).get("fileName");
                            String requireRelativePath = (String) requireFiles.getJSONObject(i).get("filePath");
                            String requireScript = (String) requireFiles.getJSONObject(i).get("script");
                            String requirePath = controller.writeScriptFile(requireScript, requireRelativePath, requireFilename, false);
                            if (requirePath != null)
                                scriptsPaths.add(requirePath);
                        }
                    }
                    if (path != null){
                        scriptsPaths.add(path);
                    }
                    // The window type follows the test path prefix; any other prefix leaves the
                    // previous windowType in place.
                    if(relativePath.startsWith("Test Cases")){
                        AutomationController.setWindowType(AutomationController.WindowType.TEST_CASE);
                    }
                    else if(relativePath.startsWith("Test Suites")){
                        AutomationController.setWindowType(AutomationController.WindowType.TEST_SUITE);
                    }
                    // Passes the AutomationScripts root where initialize passes an app id,
                    // together with the relative paths that writeScriptFile returned.
                    controller.runScripts(com.solvavo.api.io.FileSystemLib.externalFilesPath + "/AutomationScripts", scriptsPaths);
                }
                else if(Action.equals("fetchWidgetPath")){
                    AutomationController.setRecorderMode(AutomationController.RecorderState.FETCH_WIDGET_PATH);
                }
                else if(Action.equals("screenshotCompare")) {
                    controller.executeScreenshotCompare(messageData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onClose(int code, String reason, boolean remoteFlag) {
        Log.d("Automation Recorder", "socket closed");
        // Close and error both end the app: the mode is set to STOP, the activity is finished,
        // then System.exit(0) runs, so no reconnect is attempted.
        AutomationController.setRecorderMode(AutomationController.RecorderState.STOP);
        KonyMain.getActivityContext().finish();
        System.exit(0);
    }

    @Override
    public final void onError(Exception exception) {
        Log.d("Automation Recorder", "socket error");
        exception.printStackTrace();
        AutomationController.setRecorderMode(AutomationController.RecorderState.STOP);
        KonyMain.getActivityContext().finish();
        System.exit(0);
    }
}
