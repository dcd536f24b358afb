/*
 * Drives app startup. init loads the application properties, may patch the security provider and
 * logs device details. It then either calls startMain at once or, for protected builds, hands off
 * to a background ProtectedLibraryLoader whose RootCheckTask calls startMain on the main thread.
 * startMain installs the main-thread StartupMessageHandler and, unless the device is reported
 * compromised, creates the script VM and its looper thread. State lives in static fields shared
 * with the helper classes, so appProperties must be loaded before ProtectedLibraryLoader reads it.
 * VM errors come back through onError.
 */
package com.solvavo.android;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.kony.library.KonyLibrary;
import com.solvavo.api.ApplicationCallbacks;
import com.solvavo.api.net.NetworkTrustConfig;
import com.solvavo.api.net.NetworkTrustSetup;
import com.solvavo.api.ui.AlertPopup;
import com.solvavo.api.ui.UiTask;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.DeviceUtil;
import com.solvavo.api.util.ReleaseModeConfig;
import com.solvavo.libintf.ErrorListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.solvavo.vmintf.ScriptVM;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public final class KonyStartupInitializer implements ErrorListener
{
	/**
	 * Created once by initMainHandler. StartupMessageHandler also uses it to post the delayed
	 * ExitRunnable.
	 */
	static Handler mainHandler;
	/**
	 * Created once by initVm. ErrorDialogCallback reads it and its saved defaultExceptionHandler
	 * to pass errors on.
	 */
	static ScriptLooperThread vmThread;
	static String TAG = "KonyStartupInitializer";
	/**
	 * Mapped from the AppMode property: native gives 1, mixed 2 and wrapper 3. A missing or
	 * unknown value keeps the current value, which starts at 1.
	 */
	private static int appMode = 1;
	/**
	 * Set in init after the properties load: 1 when KonyMain.DEBUG is on, 2 otherwise.
	 */
	private static int logLevel = 1;

	private static KonyStartupInitializer instance;
	public static boolean initialized = false;
	public static Long startTime = 0L;
	static boolean rootCheckPassed = false;
	static boolean securityProviderPatched = false;
	/**
	 * Passed to KonyLibrary.reportInitError when startMain finds a compromised device in library
	 * mode.
	 */
	public static int errorCode = -1;
	static Properties appProperties;
	public static DeviceUtil deviceUtil;
	public static int appModeNative = 0;
	public static int appModeWrapper = 1;
	public static int appModeMixed = 2;
	static ScriptVM javaScriptVm;

	/**
	 * Can be set before init or turned on by the isLibrary property, but nothing here turns it
	 * off. When true, init skips setBuildType and loadProperties does not read isLibrary.
	 */
	public static boolean isLibrary = false;

	// Singleton factory
	public static KonyStartupInitializer getInstance()
	{

		if (instance == null) {
			instance = new KonyStartupInitializer();
		}
		return instance;
	}

	private void startIdleThread()
	{

		Thread t = new Thread(new IdleRunnable(this));
		t.start();
	}

	/**
	 * Starts the initialization process
	 */
	public final void init()
	{

		// These are set before any other step, so they hold even if a later step throws.
		startTime = System.currentTimeMillis();
		initialized = true;
		Context context = KonyApplication.getAppContext();
		// A device counts as a wearable when the package manager reports the watch hardware
		// feature.
		KonyApplication.isWearDevice = context.getPackageManager()
		                                      .hasSystemFeature(
		                                      "android.hardware.type.watch");
		KonyMain.setAppContext(context);
		// The runtime is initialised before loadProperties, which fills appProperties and the
		// KonyMain flags that every later step in init reads.
		KonyMain.initRuntime();
		loadProperties();

		//set App properties
		KonyApplication.setAppProperties(appProperties);

		// BUILD must be present, because build.equals below dereferences it when choosing between
		// protected and normal startup.
		final String build = appProperties.getProperty("BUILD");
		if (!isLibrary) {
			KonyApplication.setBuildType(build);
		}
		String patchSecurityProvider = appProperties
		                                       .getProperty("patchSecurityProvider");
		// Patching runs only when patchSecurityProvider is set. The value sync, in any case,
		// installs on this thread and blocks; any other value uses the async installer, whose
		// ProviderInstallCallback sets securityProviderPatched.
		if (patchSecurityProvider != null) {
			if (patchSecurityProvider.equalsIgnoreCase("sync")) {
				try {
					// The flag is set only if installIfNeeded returns without throwing; every
					// failure below is just logged at level 4.
					ProviderInstaller.installIfNeeded(context);
					securityProviderPatched = true;
					KonyApplication
							.getLogger()
							.log(4, TAG,
									"Synchronously Patching Security Provider Success ");
				} catch (GooglePlayServicesNotAvailableException e) {
					KonyApplication
							.getLogger()
							.log(4, TAG,
									"Synchronously Patching Security Provider failed with GooglePlayServicesNotAvailableException "
											+ e.getMessage());
				} catch (GooglePlayServicesRepairableException e) {
					KonyApplication
							.getLogger()
							.log(4,
									TAG,
									" Synchronously Patching Security Provider failed with GooglePlayServicesRepairableException  and status code:: "
											+ e.getConnectionStatusCode());
				} catch (NoClassDefFoundError e) {
					// NoClassDefFoundError is an Error, not an Exception, so it needs its own
					// catch. It arises when the Play services security classes are absent at
					// runtime.
					KonyApplication
							.getLogger()
							.log(4,
									TAG,
									" Synchronously Patching Security Provider failed due to NoClassDefinition found "
											+ e.getMessage());
				} catch (Exception e) {
					KonyApplication
							.getLogger()
							.log(4,
									TAG,
									" Synchronously Patching Security Provider failed  "
											+ e.getMessage());

				}
			} else {

				try {
					ProviderInstaller.installIfNeededAsync(context,
							new ProviderInstallCallback(this));
				} catch (NoClassDefFoundError e) {
					KonyApplication
							.getLogger()
							.log(4,
									TAG,
									" Async Patching Security Provider failed due to NoClassDefinition found "
											+ e.getMessage());
				} catch (Exception e) {
					KonyApplication
							.getLogger()
							.log(4,
									TAG,
									" Async Patching Security Provider failed "
											+ e.getMessage());
				}
			}
		}
		KonyApplication.getLogger().log(0, TAG,
				"KonyStartupInitializer:init() is called ");
		KonyApplication.getLogger().log(
				0,
				TAG,
				"device SDK version :"
						+ android.os.Build.VERSION.SDK_INT
						);
		KonyApplication.getLogger().log(
				0,
				TAG,
				"device targetSdkVersion :"
						+ KonyApplication.getAppContext().getApplicationInfo().targetSdkVersion
						);
		KonyApplication.getLogger().log(0, TAG,
				"CPU_ABI :" + android.os.Build.CPU_ABI);
		// Build.SUPPORTED_ABIS exists only from API 21, so the loop is guarded by the SDK check.
		if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS != null) {
			for (String s : android.os.Build.SUPPORTED_ABIS) {
				KonyApplication.getLogger().log(0, TAG,
						"SUPPORTED_ABIS :" + s);
			}
		}
		logLevel = (KonyMain.DEBUG) ? 1 : 2;

		// KonyMain.DEBUG was set by loadProperties when BUILD is debug, so every other build
		// applies ReleaseModeConfig.
		if (!KonyMain.DEBUG) {

			ReleaseModeConfig.apply();
		}

		deviceUtil = new DeviceUtil(KonyApplication.getAppContext());

		// With BUILD=protected, startMain is deferred to a background thread and
		// isRootDetectionPending stays true until RootCheckTask clears it. With BUILD=debug, for
		// example, startMain runs at once on this thread.
		if (build.equals("protected")) {
			KonyApplication.isRootDetectionPending = true;
			Thread t = new Thread(new ProtectedLibraryLoader(this));
			t.start();
		} else {
			KonyApplication.isRootDetectionPending = false;
			startMain();
		}

	}

	/**
	 * Reached either from init or from RootCheckTask on the main looper. The main handler is
	 * installed even when the device is compromised and the VM is not started.
	 */
	protected final void startMain()
	{
		initMainHandler();
		if (!KonyApplication.isDeviceCompromised()) {
			initVm();
		} else {
			// On a compromised device the VM is never created. Only library mode reports an init
			// error; otherwise this branch does nothing.
			if (isLibrary) {
				Exception exp = new Exception("This device does not meet the minimum security requirements for this library."+
						"Please contact the library publisher for more details");
				KonyLibrary.reportInitError(errorCode, exp);
			}
		}
	}

	private void initMainHandler()
	{
		// The null guard makes repeated startMain calls install the thread state, logging wrapper
		// and handler only once.
		if (mainHandler == null) 
		{
			KonyMain.mainThreadState = new KonyMain.MainThreadState();
			if (KonyMain.logUncaughtErrors)
			{
				Thread t = Thread.currentThread();
				// The new handler wraps the thread's existing one, so errors are logged and then
				// still handled exactly as before.
				t.setUncaughtExceptionHandler(new LoggingExceptionHandler(this, t.getUncaughtExceptionHandler()));
			}
			// The handler is bound to the looper of whichever thread calls startMain.
			mainHandler = new StartupMessageHandler(this, Looper.myLooper());
			KonyMain.setMainHandler(mainHandler);
		}
	}

	private void initVm()
	{
		// The error listener is attached before the thread starts, so errors from the VM's first
		// messages already reach onError.
		if(vmThread == null)
		{
			javaScriptVm = new KonyJavaScriptVM();
			KonyMain.setScriptVM(javaScriptVm);
			javaScriptVm.setErrorListener(this);
			vmThread = new ScriptLooperThread();
			// The ScriptLooperThread constructor has already saved the previous handler in
			// defaultExceptionHandler, so replacing it here does not lose it.
			vmThread.setUncaughtExceptionHandler(new FatalExceptionHandler(this));
			KonyMain.setVmThread(vmThread);
			vmThread.start();
		}
	}

	/**
	 * Load properties which contains application specific metadata
	 */
	final void loadProperties()
	{
		startIdleThread();

		InputStream istream = null;
		try {
			// In mode 3 the wrapper resources are tried first. A null stream from them falls back
			// to the bundled application.properties asset.
			if (KonyMain.getAppMode() == 3) {
				istream = WrapperAppResources.openApplicationProperties();
			}
			if (istream == null) {
				istream = KonyApplication.getAppContext().getAssets()
				                         .open("application.properties");
			}

			appProperties = new Properties();
			appProperties.load(istream);
			String isUniversalApp = appProperties.getProperty("isUniversalApp");
			// On a universal app, a device whose diagonal is at least the breakpoint counts as a
			// tablet, and its properties are replaced wholesale by tab/application.properties. The
			// breakpoint is tabletBreakPointInInches, or tabDefaultDiagonalInches if that is
			// missing or unparsed. For example, a breakpoint of 7.0 on an 8.0-inch device switches
			// files.
			if(isUniversalApp != null && isUniversalApp.trim().equals("true")){
				String tabletBreakPointInches = appProperties.getProperty("tabletBreakPointInInches");
				Object inches =  CommonUtil.parseNumber(tabletBreakPointInches, 1);
				KonyApplication.isUniversalApp = true;
				double currentDeviceDiagonalInches = CommonUtil.getDeviceDiagonalInches();
				double diagonalInches = inches != null?(Double)inches : KonyApplication.tabDefaultDiagonalInches;
				if(currentDeviceDiagonalInches >= diagonalInches){
					KonyApplication.isTabletDevice = true;
					// The phone stream is closed before istream is reassigned; the tablet stream
					// is then closed by the close and finally below.
					CommonUtil.closeQuietly(istream);
					istream = KonyApplication.getAppContext().getAssets().open("tab/application.properties");
					appProperties = new Properties();
					appProperties.load(istream);
				}
			}
			KonyMain.setAppProperties(appProperties);
			String build = appProperties.getProperty("BUILD");
			String defaultLogLevel;
			// Only BUILD=debug turns the debug flags on; any other value leaves them as they were.
			if (null != build && build.equals("debug")) {
				KonyMain.DEBUG = true;
				KonyMain.debugInfoEnabled = true;
				KonyMain.debugTraceEnabled = true;
				KonyMain.logUncaughtErrors = true;
				KonyMain.debugLogsEnabled = true;
				// defaultLogLevel is reused here and below as scratch space for several unrelated
				// properties.
				defaultLogLevel = appProperties.getProperty("SkipDebugDialog");
				if (null != defaultLogLevel
				    && defaultLogLevel.trim().equals("true")) {
					KonyMain.skipDebugDialog = true;
				}
			}

			// Load App Mode
			String appModeStr = appProperties.getProperty("AppMode");
			if (null != appModeStr && appModeStr.trim().equals("native")) {
				appMode = 1;
			} else if (null != appModeStr
			           && appModeStr.trim().equals("wrapper")) {
				appMode = 3;
			} else if (null != appModeStr && appModeStr.trim().equals("mixed")) {
				appMode = 2;
			}
			KonyMain.setAppMode(appMode);

			// Load the ActionBar Feature
			String useActionBar = appProperties.getProperty("EnableActionBar");
			if (null != useActionBar && useActionBar.equalsIgnoreCase("true")) {
				// The action bar is enabled only when both the device SDK and the target SDK are
				// at least 11. If the property is absent, setEnabled is not called at all.
				ActionBarConfig.setEnabled(KonyMain.mSDKVersion >= 11 && KonyMain.targetSdk >= 11);
			}

			// Apply the network trust configuration
			defaultLogLevel = appProperties.getProperty("NetworkTrustConfig");
			// Only the property's presence matters; its value is never read.
			if (defaultLogLevel != null) {
				NetworkTrustSetup.loadTrustConfig();
				NetworkTrustConfig.loadTrustConfig();
			}

			defaultLogLevel = appProperties.getProperty("EnableJSBindings");
			if (null != defaultLogLevel
			    && defaultLogLevel.trim().equals("true")) {
				KonyMain.jsBindingsEnabled = true;
			}

			String idForAutomation = appProperties.getProperty("EnableIdForAutomation");
			if(null != idForAutomation && idForAutomation.trim().equals("true")){
				KonyMain.idForAutomationEnabled = true;
			}

			String vulkan = appProperties.getProperty("EnableVulkan");
			// Putting the literal first handles a null property. Unlike the other flags, this
			// value is not trimmed.
			if("true".equalsIgnoreCase(vulkan)){
				KonyMain.vulkanEnabled = true;
			}

			String pushNotificationType = appProperties.getProperty("PushNotificationType");
			// The value must be an integer text: parseInt throws NumberFormatException otherwise,
			// and the IOException catch below does not handle that.
			if(pushNotificationType != null && !pushNotificationType.equals("")){
				KonyApplication.pushNotificationType = Integer.parseInt(pushNotificationType);
			}

			// Automation, Jasmine coverage and box-to-flex conversion are honoured only in debug
			// builds. Enabling automation also suppresses the debug dialog.
			if (KonyMain.DEBUG) {
				String enableAutomation = appProperties.getProperty("AutomationEnabled");
				if (enableAutomation != null && enableAutomation.trim().equals("true")) {
					KonyApplication.automationEnabled = true;
					KonyMain.skipDebugDialog = true;
					KonyApplication.initAutomation();
				}
				String jasminecoverage = appProperties.getProperty("JasmineAutomationCodeCoverage");
				if (jasminecoverage != null && jasminecoverage.trim().equals("true")) {
					KonyApplication.jasmineCodeCoverage = true;
				}
				String box2Flex = appProperties.getProperty("EnableBox2FlexConversion");
				if(box2Flex != null && box2Flex.trim().equals("true")){
					KonyMain.box2FlexConversionEnabled = true;
				}

			}
			String isKonyLibrary = null;
			// Once isLibrary is true, the property is not consulted again, so it can only turn
			// library mode on.
			if (!isLibrary) {
				isKonyLibrary = appProperties.getProperty("isLibrary");
			}
			if (isKonyLibrary != null) {
				if (isKonyLibrary.trim().equals("true")) {
					isLibrary = true;
				}
			}

			// The explicit close covers success; closeQuietly in finally covers the exception path
			// and tolerates a stream that is already closed.
			istream.close();
		} catch (IOException e) {
				// I/O failures are only logged. appProperties is left unchanged if opening failed,
				// or partly filled if load failed.
				KonyApplication.getLogger().log(0, TAG, e.getMessage() + e);
		} finally {
			CommonUtil.closeQuietly(istream);
		}
	}

	/**
	 * Errors from the VM and from ErrorReportRunnable arrive here as non-rethrowable, so release
	 * builds show only a generic message.
	 */
	@Override
	public final void onError(final int errorCode, final String errorMessage, final Throwable throwable)
	{
		showError(errorCode, errorMessage, throwable, false);
	}

	/**
	 * With no activity, the error is only logged: with its real message in debug builds, or as
	 * Unexpected error otherwise. With an activity, an alert titled with the code is shown, and
	 * confirming it passes the throwable to the script thread's saved handler.
	 */
	public final void showError(final int errorCode, final String errorMessage, final Throwable throwable,final boolean isRethrowable)
	{
		KonyMain mActContext = KonyMain.getActivityContext();
		if (mActContext == null) 
		{
			if (KonyMain.DEBUG) 
			{
				KonyApplication.getLogger().log(0, TAG,"Error code=" + errorCode	+ "Error message = "	+ errorMessage);
			} 
			else {
					KonyApplication.getLogger().log(0, TAG,"Error code=" + errorCode	+ "Error message = " + "Unexpected error");
			}
		} else {
			AlertPopup vx = new AlertPopup(mActContext);
			vx.setTitle("Error code " + errorCode);
			// The real message appears in debug builds or when isRethrowable is true. For example,
			// error 611 via onError in a release build reads Unexpected error.
			vx.setMessage((!isRethrowable && !KonyMain.DEBUG)? "Unexpected error" : errorMessage);
			vx.setButtonType(1);
			vx.setListener(new ErrorDialogCallback(this, throwable));

			vx.show();
		}
	}

	/**
	 * Looper thread that hosts the script VM. run publishes the thread's handler to the script
	 * executor and queues message 0 to start processing.
	 */
	static final class ScriptLooperThread extends Thread
	{
		/**
		 * Marked volatile because run assigns it on this thread while other threads may read it.
		 */
		public volatile Handler mHandler;
		private UiTask uiTask = null;
		Thread.UncaughtExceptionHandler defaultExceptionHandler = null;

		public ScriptLooperThread()
		{
			// Captured before initVm installs FatalExceptionHandler. With no handler set yet, Java
			// returns the thread group here, so the value is not null.
			defaultExceptionHandler = this.getUncaughtExceptionHandler();
		}

		@Override
		public final void run()
		{
			// Looper.prepare must come before the handler is created on this thread. Looper.loop
			// then blocks, handling messages until the looper quits.
			Looper.prepare();
			mHandler = new ScriptThreadHandler(this, Looper.myLooper());
			KonyMain.getScriptExecutor().setHandler(mHandler);
			// In debug builds without skipDebugDialog, and with no activity yet, message 0 is
			// delayed by 1000 ms; in every other case it is sent at once.
			if (KonyMain.DEBUG && (!KonyMain.skipDebugDialog)
			        && (KonyMain.getActivityContext() == null)) {
				mHandler.sendEmptyMessageDelayed(0, 1000L);
			} else {
				mHandler.sendEmptyMessage(0);
			}
			Looper.loop();
		}
	}

	public static boolean isSecurityProviderPatched()
	{
		return securityProviderPatched;
	}

	/**
	 * @return the log level
	 */
	public static int getLogLevel()
	{
		return logLevel;
	}


	/**
	 * Invoke callback of setLibraryHeadlessModeCallback
	 * @param headlessModeParams
	 */
	public static void invokeHeadlessCallback(Hashtable<String, Object> headlessModeParams) {
		KonyApplication.getLogger().log(0, TAG ,"invokeLibraryHeadlessModeCallback() is called ");
		if (ApplicationCallbacks.libraryHeadlessModeCallback == null) {
			KonyApplication.getLogger().log(2, TAG ,"kony.application.setLibraryHeadlessModeCallback API is not called or callback is set to null ");
			return;
		}
		LuaTable params = CommonUtil.toLuaTable(headlessModeParams);
		Function callback = ApplicationCallbacks.libraryHeadlessModeCallback;
		// The table and the callback reference are taken now, so a later change to
		// libraryHeadlessModeCallback does not affect this post.
		KonyMain.getUiHandler().post(new HeadlessCallbackRunnable(callback, params));
	}
}
