/*
 * Drives a JavaScript test-automation session. initialize reads the config, connects the cross-app
 * socket, loads the reporter script and page objects, then starts a ScriptThread. That thread
 * builds a Looper-backed script VM and loads the Jasmine libraries and then the test scripts. In
 * recorder use, connectToServer opens a RecorderSocket whose messages switch the static recorder
 * mode and pass new scripts through writeScriptFile and runScripts, while sendWidgetEvent turns UI
 * events into widget paths posted for sending. recorderMode and windowType are static, so all
 * instances and threads share them, and reportTimeStamp links each ScriptThread start to later
 * writeReport calls.
 */
package automation;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.debug.DebuggerWaitControl;
import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class AutomationController implements KonyJavaScriptVM.ScriptLoadCallback {

    /**
     * Integer codes for the shared recorderMode; RecorderSocket sets them from server actions, and
     * loadJasmineLibs checks for PLAYBACK before evaluating modules.
     */
    public static final class RecorderState {
        public static final int IDLE = 1;
        public static final int RECORDING = 2;
        public static final int PLAYBACK = 3;
        public static final int STOP = 4;
        public static final int FETCH_WIDGET_PATH = 5;
        public static final int SCREENSHOT_COMPARE = 6;
        private RecorderState() { }
    }
    /**
     * Codes for windowType, which getConfigWithWindowType maps to the strings "None", "TestCase"
     * and "TestSuite".
     */
    public static final class WindowType {
        public static final int TEST_CASE = 1;
        public static final int TEST_SUITE = 2;
        public static final int NONE = 3;
        private WindowType() { }
    }
    public static String scriptRoot = "";
    /**
     * When true, the cross-app socket gets no host and report file names carry no timestamp
     * suffix.
     */
    public static boolean fetchScriptsFromLocalStorage = false;
    private static int recorderMode = RecorderState.IDLE;

    /**
     * Replaced on every runScripts call; executeScripts reads its appId, so runScripts must have
     * run first.
     */
    private ScriptThread scriptThread = null;
    /**
     * Set by connectToServer; RecordMessageTask and RecorderSocket.onOpen send through it.
     */
    WebSocketClient socket = null;
    public String testName = null;
    private boolean debugEnabled = false;
    private static int windowType = WindowType.NONE;
    /**
     * Holds the table from initialize or, in recorder use, the one from connectToServer;
     * getConfigWithWindowType writes into it.
     */
    private LuaTable config = null;
    private String reportTimeStamp = null;
    private final Object lock = new Object();

    public void initialize(String appId, LuaTable config) {
        this.config = config;
        // The value is cast straight to boolean, so the key must hold a boolean or the unboxing
        // fails.
        fetchScriptsFromLocalStorage = (boolean) this.config.getTable("fetchScriptsFromLocalStorage");
        if(fetchScriptsFromLocalStorage){
            CrossAppSocket.connectToHost(null, fetchScriptsFromLocalStorage);
        }else {
            // host part of the scripts URL
            CrossAppSocket.connectToHost(((String) this.config.getTable("scriptsURL")).split("://")[1].split(":")[0],
                    fetchScriptsFromLocalStorage);
        }

        ((KonyJavaScriptVM)KonyMain.getJSRuntime()).loadScriptFile(appId, "customReporter.js", new CustomReporterCallback(this));

        // Page objects come from a file here, whereas connectToServer fetches them over HTTP from
        // scriptsURL.
        PageObjects.pomJson = PageObjects.getPOMFromFile();

        // projectName must be set before runScripts because ScriptThread builds its default
        // test-plan path from it.
        KonyApplication.projectName = (String) CommonUtil.convertValue(this.config.getTable("projectName"), 2);
        windowType = WindowType.NONE;

        // Passing null makes ScriptThread fall back to the project's Test Plans/testPlan.js.
        runScripts(appId, null);
    }

    public static void setRecorderMode(int mode) {
        recorderMode = mode;
    }

    public static void setWindowType(int window) {
        windowType = window;
    }

    public static int getRecorderMode() {
        return recorderMode;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void runScripts(String appId, ArrayList<String> scripts){
        clearRegisteredScripts();
        scriptThread = new ScriptThread(appId, scripts);
        scriptThread.start();
    }

    public ScriptThread getScriptThread(){
        return scriptThread;
    }

    /**
     * Walks registeredScripts from the end, removing each name found in com.solvavo.js.api.ca.aLW,
     * and stops early once aLW is empty; registeredScripts is emptied in every case.
     */
    private void clearRegisteredScripts() {
        if (registeredScripts.size() > 0) {
            for (int i = registeredScripts.size() - 1; i >= 0; i--) {
                if (com.solvavo.js.api.ca.aLW.size() == 0)
                    break;
                if (com.solvavo.js.api.ca.aLW.containsKey(registeredScripts.get(i)))
                    com.solvavo.js.api.ca.aLW.remove(registeredScripts.get(i));
            }
        }
        registeredScripts.clear();
    }


    /**
     * Load callback for the Jasmine bundles and the test scripts. Status 1 throws a LuaError on
     * the loading thread, status 2 only logs the missing script, and any other status is logged
     * and accepted.
     */
    @Override
    public void onLoadResult(String statusMsg, int statusCode, KonyJSException expObj) {
        KonyApplication.getLogger().log(0, "AutomationThread",
                "onFileCompiled : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");
        if(statusCode == 1){
            KonyApplication.getLogger().log(0, "AutomationThread",
                    "AutomationThread: failed while compiling file");
            throw new LuaError(100, "Jasmine Exception", "failed to load the file");
        }else if(statusCode == 2){
            KonyApplication.getLogger().log(0, "AutomationThread",
                    "AutomationThread: InvalidParameter. AutomationThread script not found");
        }
    }

    /**
     * Owns the script VM. run prepares this thread's Looper, creates the handler and
     * ScriptExecutor, optionally starts a debugger and loads all scripts. It then blocks in
     * Looper.loop, serving messages until the looper quits.
     */
    public final class ScriptThread extends Thread {
        private ArrayList<String> scriptPaths = new ArrayList<String>();
        private String appId;
        public com.solvavo.vm.ScriptExecutor vmInstance;

        public ScriptThread(String appId, ArrayList<String> scripts) {
            this.appId = appId;
            // An empty list is treated like null, so a Play that wrote no files still falls back
            // to the default test plan.
            if(scripts != null && scripts.size() > 0)
                this.scriptPaths = scripts;
            else
                this.scriptPaths.add(KonyApplication.projectName + "/Test Plans/testPlan.js");

            // Stamps the run so that a later writeReport can find the previous report name and
            // replace that file.
            updateTimeStamp();
        }

        /**
         * Order matters: konylibrary and require load first, then Jasmine with its boot, cucumber
         * and runner files, and the test scripts last so that they can use what came before. Only
         * PLAYBACK mode then calls the script-side evaluateJasmineModules.
         */
        private void loadJasmineLibs(){
            KonyJavaScriptVM.loadBundleFiles("common-jslibs.kfm",
                    new String[] {"konylibrary.js",
                            "require.js"},
                    AutomationController.this);
            KonyJavaScriptVM.loadBundleFiles("automation-jslibs.kfm",
                    new String[] {"jasmine.js",
                            "customreporter.js",
                            "boot.js",
                            "jasmineCucumber.js",
                            "jasmine-feature-runner.js",
                            "testDefinitions.js"},
                    AutomationController.this);

            for (int i = 0; i < scriptPaths.size(); i++){
                ((KonyJavaScriptVM)KonyMain.getJSRuntime()).loadScriptFile(appId, scriptPaths.get(i), AutomationController.this);
            }

            if(recorderMode == RecorderState.PLAYBACK){
                Function evaluateJasmineModules = KonyMain.getJSRuntime().getFunction("evaluateJasmineModules");
                // A missing function ends the script thread with a RuntimeException, while
                // failures raised inside it are only printed.
                if (evaluateJasmineModules == null) {
                    throw new RuntimeException("evaluateJasmineModules Function not found");
                }
                try {
                    evaluateJasmineModules.execute(evaluateJasmineModules.getJSCallback(), null, 0L);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void run() {
            KonyApplication.getLogger().log(0, "AutomationThread",
                    "AutomationThread Successfully Created. Thread ID=" + Thread.currentThread().getId());
            KonyJavaScriptVM konyVM = ((KonyJavaScriptVM) KonyMain.getJSRuntime());
            // Looper.prepare must run before the handler is built, because ScriptThreadHandler is
            // bound to this thread's looper and the ScriptExecutor posts through it.
            Looper.prepare();
            Handler handler = new ScriptThreadHandler(this, Looper.myLooper());
            vmInstance = new com.solvavo.vm.ScriptExecutor(handler);
            JSDebugAgent debugAgent = null;
            if (debugEnabled) {
                // The debug agent listens on port 9222; the one-element array gives
                // DebuggerWaitListener a handle for disconnecting it.
                debugAgent = new JSDebugAgent(9222);
                final JSDebugAgent[] debugAgentArr = new JSDebugAgent[] { debugAgent };
                DebuggerWaitControl.showDebuggerWaitingAlert(new DebuggerWaitListener(this, debugAgentArr));
            }
            // The VM receives the debug agent before the agent starts and before any script loads.
            konyVM.initAutomationVM(new Object[] {com.solvavo.android.AppScope.get(), debugAgent});
            if (debugEnabled && (debugAgent != null)) {
                debugAgent.start();
            }

            loadJasmineLibs();
            // Blocks here, so the termination log below appears only after the looper quits.
            Looper.loop();
            KonyApplication.getLogger().log(0, "AutomationThread",
                    "AutomationThread Successfully Terminated. Thread ID=" + Thread.currentThread().getId());
        }
    }

    /**
     * Normalizes each path and loads it into the current script thread's app. For example,
     * "./testScripts/Test Cases/tc1.js" becomes "testScripts/Test Cases/tc1.js" after the split,
     * then "Test Cases/tc1.js" once the prefix is dropped, then "Proj/Test Cases/tc1.js" with the
     * project name. Every element must be a String or the cast fails.
     */
    public void executeScripts(Object[] paths) {
        if(paths.length == 0)
            return;
        for (int i = 0, size = paths.length; i < size; i++) {
            String scriptPath = (String) paths[i];
            // The regex matches a literal "./"; a path without it yields one part and is used as
            // given.
            String[] output = scriptPath.split("\\./");
            if (output.length > 1) {
                scriptPath = output[1].toString();
            }
            if(scriptPath.startsWith("testScripts/")){
                scriptPath = scriptPath.replace("testScripts/", "");
            }
            if (scriptPath.startsWith("Test Plans") || scriptPath.startsWith("Test Suites") || scriptPath.startsWith("Test Cases")) {
                scriptPath = KonyApplication.projectName + "/" + scriptPath;
            }
            ((KonyJavaScriptVM)KonyMain.getJSRuntime()).loadScriptFile(scriptThread.appId, scriptPath, new ImportScriptCallback(this));
        }
    }

    /**
     * Writes consoleLog to AutomationScripts/path/filename.js under the external files path and
     * returns the relative "path/filename.js". It returns null when the target lies outside
     * AutomationScripts, the directory can't be made, the file already exists or an IOException
     * occurs. With isClearDir set, the whole AutomationScripts tree is deleted first.
     */
    String writeScriptFile(String consoleLog, String path, String filename, boolean isClearDir)
    {
        try{
            File appRootDir = new File(com.solvavo.api.io.FileSystemLib.externalFilesPath + "/AutomationScripts");
            if (isClearDir) {
                if(appRootDir.exists())
                    deleteRecursively(appRootDir);   // delete the existing scripts directory with its contents
            }

            File rootDir = new File(com.solvavo.api.io.FileSystemLib.externalFilesPath + "/AutomationScripts/" + path);
            String filePathToWriteConsoleLog = path + "/" + filename + ".js";
            File textfile = new File(com.solvavo.api.io.FileSystemLib.externalFilesPath + "/AutomationScripts/" + filePathToWriteConsoleLog);
            // Both checks use canonical paths, so a path such as "../x" that resolves outside
            // AutomationScripts is refused before anything is created.
            if (!isInsideDir(appRootDir, rootDir) || !isInsideDir(appRootDir, textfile)) {
                Log.e("Exception", "File write failed: path outside AutomationScripts");
                return null;
            }
            if (rootDir.exists() || rootDir.mkdirs()) {
                // createNewFile returns false for an existing file, so a name repeated within one
                // batch is not overwritten and yields null.
                if (textfile.createNewFile()) {
                    PrintWriter writer = new PrintWriter(textfile);
                    writer.write(consoleLog);
                    writer.close();
                    return filePathToWriteConsoleLog;
                }
            }
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
        return null;
    }

    /**
     * The separator suffix stops sibling names from matching: base ".../AutomationScripts" accepts
     * ".../AutomationScripts/a.js" but rejects ".../AutomationScriptsOld/a.js".
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Works depth-first, because File.delete fails on a non-empty directory; failed deletes are
     * silent and only successes are logged.
     */
    private void deleteRecursively(File folder) {
        File[] list = folder.listFiles();
        if(list != null && list.length > 0){
            for (File f : list) {
                deleteRecursively(f);
            }
        }
        if(folder.delete()){
            Log.d("AutomationThread", "Delete :" + folder);
        }
    }

    /**
     * Names that clearRegisteredScripts removes from aLW before each run.
     */
    public ArrayList<String> registeredScripts = new ArrayList<String>();

    public WebSocketClient getSocket() {
        return socket;
    }

    /**
     * Entry point for the recorder. It points the cross-app socket at host, adopts recorderConfig
     * as config, fetches page objects from scriptsURL, then opens a RecorderSocket to host:port;
     * only a malformed URI is caught.
     */
    public void connectToServer(String host, int port, LuaTable recorderConfig){
        URI url = null;
        try {
            CrossAppSocket.connectToHost(host, false);
            this.config = recorderConfig;

            PageObjects.pomJson = PageObjects.getPOMFromHttp((String) recorderConfig.getTable("scriptsURL"));

            url = new URI("http://"+host+":"+port);
            socket = new RecorderSocket(this, url);
            socket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies threshold and screenshotType, plus widgetPath when present, into a LuaTable for
     * AutomationBridge. A missing fileName, threshold or screenshotType raises JSONException,
     * which is printed, and the comparison is skipped.
     */
    public static void executeScreenshotCompare(final JSONObject messageData) {
        KonyApplication.getLogger().log(0, "AutomationThread",
                "Entry of executeScreenshotCompareEvent api ");
        try {
            LuaTable params = new LuaTable();
            params.setTable("threshold", messageData.getDouble("threshold"));
            params.setTable("screenshotType", messageData.getString("screenshotType"));
            if (messageData.has("widgetPath")) {
                params.setTable("widgetPath", messageData.getString("widgetPath"));
            }
            AutomationBridge.takeScreenshotAndCompare(messageData.getString("fileName"), params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        KonyApplication.getLogger().log(0, "AutomationThread",
                "Exit of executeScreenshotCompareEvent api ");
    }

    /**
     * Builds a dotted widget path for eventObj and posts a Record message to the main handler. The
     * walk goes up to the form, keeping the widget's own id, component or template roots, segment
     * or carousel widgets with their indices, and tab panes; plain containers are skipped. Alerts
     * become "alert", and a null eventObj sends a null path.
     */
    public void sendWidgetEvent(HashMap generalParams, LuaWidget eventObj, LuaTable widgetParams, String uuid) {
        boolean isFirstWidget = true;
        List<String> eventWidget = new ArrayList<String>();
        String widgetPath = null;
        if(eventObj != null) {
            if (eventObj instanceof com.solvavo.api.ui.AlertWidget) {
               widgetPath = "alert";
            } else {
                LuaWidget current = eventObj;
                // walk up to the form, collecting the ids that make up the widget path
                for (; !(current instanceof com.solvavo.api.ui.FormRegistry); current = current.getParent()) {
                    if (current instanceof com.solvavo.api.ui.ContainerWidget) {
                        if (current instanceof SequenceWidget) {
                            SequenceWidget container = (SequenceWidget) current;
                            if (container.isComponentRoot() || container.isTemplateRoot()) {
                                eventWidget.add(current.getID());
                                isFirstWidget = false;
                            }
                        }
                    } else if (current.getType().equals("SegmentUI2")
                            && (current instanceof SegmentWidget || current instanceof CarouselWidget)) {
                        String id = current.getID();
                        if (widgetParams != null) {
                            Hashtable rowData = widgetParams.map;
                            // A missing rowIndex becomes -1, so with sectionIndex 0 a segment seg1
                            // is recorded as "seg1[0,-1]"; sectionIndex must be present.
                            int rowIndex = rowData.get("rowIndex") == null ? -1 : ((Double) rowData.get("rowIndex")).intValue();
                            if (rowData != null) {
                                id = id.concat("[" + ((Double) rowData.get("sectionIndex")).intValue() + "," + rowIndex + "]");
                            }
                        }
                        eventWidget.add(id);
                        isFirstWidget = false;
                    } else if (current instanceof com.solvavo.api.ui.TabPaneWidget) {
                        eventWidget.add(current.getID());
                        isFirstWidget = false;
                    }
                    // Makes the event widget itself always the first entry when no branch above
                    // kept it; a branch that did add it clears the flag, so nothing is doubled.
                    if (isFirstWidget) {
                        eventWidget.add(current.getID());
                        isFirstWidget = false;
                    }
                }
                // The loop stops at the form, so the form's id is added here as the outermost
                // entry.
                eventWidget.add(current.getID());
                StringBuilder sbl = new StringBuilder();
                int size = eventWidget.size();
                // Entries run innermost first and are joined in reverse, so [btn1, seg1[0,2],
                // frmHome] becomes "frmHome.seg1[0,2].btn1".
                for (int i = size - 1; i > 0; i--) {
                    sbl.append(eventWidget.get(i) + ".");
                }
                sbl.append(eventWidget.get(0));
                widgetPath = sbl.toString();
            }
        }
        final JSONObject messageData = new JSONObject();
        try {
            messageData.put("widgetPath", widgetPath);
            messageData.put("widgetType", generalParams.get("widgetType"));
            messageData.put("actionType", generalParams.get("ActionType"));
            messageData.put("metadata", generalParams.get("metadata"));
            messageData.put("appName", com.solvavo.api.ui.FormRegistry.getCurrent().getAppName());

            // Sending happens on the main handler through RecordMessageTask, which also chooses
            // the UUID.
            KonyMain.getHandler().post(new RecordMessageTask(this, messageData, uuid, eventObj, widgetPath));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records only while AutomationUtil.isAutomationActive() holds, and leaves the UUID to
     * RecordMessageTask.
     */
    public void sendWidgetEvent(HashMap generalParams, LuaWidget eventObj, LuaTable widgetParams){
        if(AutomationUtil.isAutomationActive())
            sendWidgetEvent(generalParams, eventObj, widgetParams, null);
    }

    /**
     * Returns "" for local storage, otherwise "_" plus the latest stamp.
     */
    private String getTimeStamp(){
        if(fetchScriptsFromLocalStorage)
            return "";
        else
            return "_" + reportTimeStamp;
    }

    /**
     * Writes content as an HTML report named TestResult_<appId>, with a stamp suffix unless local
     * storage is used. It deletes the file named by the previous stamp, then takes a fresh stamp
     * and creates a new file, so each call replaces the previous report. Without a suffix, the
     * same name is deleted and rewritten.
     */
    public void writeReport(String content) {
        try {
            String resultDirPath;
            String filename = "TestResult_" + KonyMain.getAppId();
            String timeStamp = getTimeStamp();

            if(fetchScriptsFromLocalStorage)
                resultDirPath = "/JasmineTestResults/";
            else
                resultDirPath = "/JasmineTestResults/" + KonyMain.getAppId();

            // Falls back to the first entry of getExternalFilesDirs when getExternalFilesDir gives
            // null; if both fail, the thrown Exception is caught below and no report is written.
            String rootDir = com.solvavo.api.io.FileSystemLib.getExternalFilesDir(new Object[0]);
            if (rootDir == null) {
                Log.d("AutomationThread", "getExternalFilesDir returned null." + "Checking " + "getExternalFilesDirs API");
                LuaTable result = com.solvavo.api.io.FileSystemLib.getExternalFilesDirs(new Object[0]);
                if (result != null && result.size() > 0) {
                    rootDir = (String) result.list.get(0);
                } else {
                    throw new Exception("AutomationThread" + "getExternalFilesDir," + "getExternalFilesDirs returned null");
                }
            }
            Log.d("AutomationThread", "writing reports to " + rootDir);

            File dir = new File(rootDir, resultDirPath);
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(dir.getPath() + "/" + filename + timeStamp + ".html");

            if(file.exists()) {
                file.delete();
            }
            updateTimeStamp();
            timeStamp = getTimeStamp();
            file = new File(dir.getPath() + "/" + filename + timeStamp + ".html");
            file.createNewFile();

            try (FileWriter fw = new FileWriter(file)) {
                fw.write(content);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pattern day-month-year_hour-minute-second, so two stamps taken within the same second are
     * equal.
     */
    private void updateTimeStamp() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
        reportTimeStamp = sdf.format(date);
    }

    /**
     * Writes the current windowType into the shared config as "None" or "TestCase"; any other
     * value, including TEST_SUITE, gives "TestSuite". The returned table is config itself.
     */
    public LuaTable getConfigWithWindowType(){
        if(windowType == WindowType.NONE){
            this.config.setTable("windowType", "None");
        }
        else if(windowType == WindowType.TEST_CASE){
            this.config.setTable("windowType", "TestCase");
        }
        else{
            this.config.setTable("windowType", "TestSuite");
        }
        return this.config;
    }
}
