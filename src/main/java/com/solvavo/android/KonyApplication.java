/*
 * The Application subclass. onCreate stores the context, records the external files path and runs
 * the startup initializer, and static fields hold the flags and settings that other code reads.
 * Automation is set up in two steps: initAutomation creates the controller and registers the
 * automation script libraries. startAutomation, called once the script VM runs, then posts the
 * reading of the recorder config to that VM's handler. The device check is computed once inside a
 * synchronized method and then served from its cache.
 */
package com.solvavo.android;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.solvavo.api.io.FileSystemLib;
import com.solvavo.api.io.RawBytes;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Properties;

import automation.*;

/**
 * The application: it starts the runtime as Android creates it, and holds the logger, the build
 * and device flags and the device-integrity check.
 */
public class KonyApplication extends Application
{
	public static boolean isWearDevice = false;
	public static boolean isUniversalApp = false;
	public static boolean isTabletDevice = false;
	public static boolean isRootDetectionPending = false;
	public static boolean automationEnabled = false;
	public static boolean jasmineCodeCoverage = false;
	public static int pushNotificationType = 0;
	public static double tabDefaultDiagonalInches = 7.0;
	public static String projectName;

	private static Context appContext;
	private static Properties appProperties;
	private static String buildType;
	private static Boolean deviceCompromised;
	private static AutomationController automationController;
	private static final Logger logger = new Logger();

	/** Writes to the Android log; levels 0 trace, 1 info, 2 error, 4 security. */
	public static final class Logger
	{
		/**
		 * 0 lets every level through until setLevel raises it.
		 */
		private int minLevel = 0;

		public void setLevel(int level)
		{
			minLevel = level;
		}

		public void log(int level, String tag, String msg)
		{
			// Level 4 always passes; with a minimum of 2, trace and info are dropped.
			if (level < minLevel && level != 4) {
				return;
			}
			// Levels other than 0, 1 and 2, including 4, are written as warnings.
			int priority = level == 0 ? Log.DEBUG : level == 1 ? Log.INFO : level == 2 ? Log.ERROR : Log.WARN;
			// String.valueOf writes a null message as "null" instead of failing.
			Log.println(priority, tag, String.valueOf(msg));
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Stored before init runs, so getAppContext already returns it to anything init calls.
		appContext = this;
		FileSystemLib.externalFilesPath = FileSystemLib.getExternalFilesDir(new Object[0]);
		KonyStartupInitializer.getInstance().init();
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	public static Logger getLogger()
	{
		return logger;
	}

	public static void setAppProperties(Properties properties)
	{
		appProperties = properties;
	}

	public static void setBuildType(String build)
	{
		buildType = build;
	}

	/** Computed once: a test-keys build, or an su binary on the usual paths. */
	public static synchronized boolean isDeviceCompromised()
	{
		// null means the check has not run yet; the synchronized method lets it run only once.
		if (deviceCompromised == null) {
			boolean compromised = Build.TAGS != null && Build.TAGS.contains("test-keys");
			for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
				// |= keeps checking every path even after one is found.
				compromised |= new File(path).exists();
			}
			deviceCompromised = compromised;
		}
		return deviceCompromised;
	}

	/**
	 * Creates the automation controller, which starts once the script VM has (startAutomation), and
	 * registers the automation libraries for every script context.
	 */
	public static void initAutomation()
	{
		getLogger().log(1, KonyStartupInitializer.TAG, "Automation is enabled for build " + buildType);
		// Until this runs, getAutomationVM returns null and startAutomation does nothing.
		automationController = new AutomationController();
		KonyJavaScriptVM.registerLibrary(new AutomationLib(), null, "capture", "captureAsBase64", "defaultWaitTime",
				"endAutomationContext", "getAutomationConfig", "getCurrentForm", "getWidgetsByFilter", "report",
				"scheduleTimer", "scrollToWidget", "takeScreenshotAndCompare");
		KonyJavaScriptVM.registerLibrary(new WaitLib(), null, "wait", "waitFor", "waitForAlert", "waitForAnimationToComplete",
				"waitForMapToLoad", "isLoadingScreenVisible", "waitForLoadingScreenToDismiss");
		KonyJavaScriptVM.registerLibrary(new ScriptsAutomationLib(), null, "importScripts");
		KonyJavaScriptVM.registerLibrary(new WebSocketLibrary(), null, "sendMessage", "waitForMessage");
		KonyJavaScriptVM.registerLibrary(new PageObjectModelLib(), null, "getPageObjects");
		// Paired by index with names below, so both arrays need the same length and order: index
		// 2, FlexContainerAutomationLib, is registered as "flexcontainer".
		JSLibrary[] libraries = {new ButtonLib(), new BoxLib(), new FlexContainerAutomationLib(), new BrowserLib(),
				new RichTextLibrary(), new TextBoxLibrary(), new TextAreaLibrary(), new CheckboxGroupAutomationLib(),
				new RadioGroupLibrary(), new ListBoxLib(), new PickerViewLib(), new SwitchLibrary(), new SliderLibrary(),
				new CalendarLib(), new DataGridAutomationLib(), new TabPaneLibrary(), new SegmentedUiLibrary(), new MapLib(),
				new AlertLib(), new MenuLib(), new DeviceAutomationLib(), new CameraLib(), new GestureAutomationLib(),
				new WidgetLibrary(), new ScrollAutomationLib()};
		String[] names = {"button", "box", "flexcontainer", "browser", "richtext", "textbox", "textarea", "checkboxgroup",
				"radiobuttongroup", "listbox", "pickerview", "switch", "slider", "calendar", "datagrid", "tabpane",
				"segmentedui", "map", "alert", "menu", "device", "camera", "gesture", "widget", "scroll"};
		for (int i = 0; i < libraries.length; i++) {
			KonyJavaScriptVM.registerLibrary(libraries[i], names[i]);
		}
		// The image constructor the screenshot tasks make: new kony.image.Image(widget) is the widget's ImageObject.
		KonyJavaScriptVM.registerLibrary(new JSLibrary()
		{
			@Override
			public String getNameSpace()
			{
				return "kony.image";
			}

			@Override
			public Object[] execute(String methodName, Object[] args)
			{
				// The first argument has to be a LuaWidget for this cast.
				return new Object[] {new ImageObject((com.solvavo.api.ui.LuaWidget) args[0])};
			}
		}, null, "Image");
	}

	/** The automation controller, or null when automation is not enabled. */
	public static AutomationController getAutomationVM()
	{
		return automationController;
	}

	/**
	 * Once the app's script VM has started: on its thread, reads AutomationScripts/metaInfo.json of
	 * the external files directory and connects to the recorder it names (recorderHost, recorderPort)
	 * or else initialises automation with it. Without the file automation stays idle.
	 */
	static void startAutomation()
	{
		// Read once, so the posted task uses the controller that existed at this call.
		final AutomationController controller = automationController;
		if (controller == null) {
			return;
		}
		// The file is read and parsed on the handler's thread, not on the caller's.
		KonyMain.getHandler().post(() -> {
			String path = FileSystemLib.externalFilesPath + "/AutomationScripts/metaInfo.json";
			RawBytes metaInfo = FileSystemLib.getFile(path).read();
			// A null read means the file could not be read, and nothing is started.
			if (metaInfo == null) {
				getLogger().log(1, KonyStartupInitializer.TAG, "Automation stays idle: no " + path);
				return;
			}
			LuaTable config;
			try {
				config = (LuaTable) com.solvavo.hybrid.JsonTables.toTable(new JSONObject(metaInfo.getText()), 1);
			} catch (JSONException e) {
				getLogger().log(2, KonyStartupInitializer.TAG, "Automation stays idle: " + path + ": " + e.getMessage());
				return;
			}
			// Only a JSON true turns debugging on; a missing key or any other value leaves it off.
			controller.setDebugEnabled(Boolean.TRUE.equals(config.getTable("debugEnabled")));
			Object host = config.getTable("recorderHost");
			Object port = config.getTable("recorderPort");
			// Both keys are needed in the right types: a port of 9000 must arrive as a Double and
			// is passed on as the int 9000. Otherwise the controller is initialised with the app
			// id.
			if (host instanceof String && port instanceof Double) {
				controller.connectToServer((String) host, ((Double) port).intValue(), config);
			} else {
				controller.initialize(KonyMain.getAppId(), config);
			}
		});
	}
}
