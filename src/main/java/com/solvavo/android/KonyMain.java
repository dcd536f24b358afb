/*
 * Hosts the one launcher activity and keeps the runtime's shared state in statics: the application
 * context, the live activity, the loaded properties, the main, UI and script-thread handlers, and
 * the script VM. onCreate makes a splash view and then continues straight away through
 * continueCreate, or waits while root detection is pending. onStart and onResume likewise call
 * continueStart and continueResume, which record progress in mainThreadState once one is assigned.
 * Menu, rotation and form-id requests go to FormRegistry's current form. setAppContext must run
 * before initRuntime or getAppId, both of which use appContext without a null check.
 */
package com.solvavo.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.OptionsMenuHandler;
import com.solvavo.api.ui.OptionsMenuItem;
import com.solvavo.vm.ScriptExecutor;
import com.solvavo.vmintf.ScriptVM;

import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The launcher activity, and the runtime's static facade: its flags, handlers, VM and properties.
 * While the protected build's root check runs, onCreate/onStart/onResume hold their own work back
 * (pendingLifecycle) until RootCheckTask replays it.
 */
public class KonyMain extends Activity
{
	/**
	 * Process-wide switches, all starting false; no code in this class reads them.
	 */
	public static boolean DEBUG = false;
	public static boolean debugInfoEnabled = false;
	public static boolean debugTraceEnabled = false;
	public static boolean debugLogsEnabled = false;
	public static boolean logUncaughtErrors = false;
	public static boolean skipDebugDialog = false;
	public static boolean jsBindingsEnabled = false;
	public static boolean idForAutomationEnabled = false;
	public static boolean vulkanEnabled = false;
	public static boolean box2FlexConversionEnabled = false;
	public static int startupState = 0;
	/**
	 * Null until assigned from outside this class; the continue methods write to it only when it
	 * is non-null, so progress before assignment is not recorded.
	 */
	public static MainThreadState mainThreadState;
	/**
	 * Read once, when the class loads.
	 */
	public static int mSDKVersion = android.os.Build.VERSION.SDK_INT;
	/**
	 * Filled by initRuntime from the installed application's info.
	 */
	public static int targetSdk;
	/** The status bar's height in pixels: a view's Y on the screen less this is its Y in the app. */
	public static int statusBarHeight;
	/**
	 * Replaced by a new ImageView on every onCreate; getFormView treats it as meaning no form is
	 * showing yet.
	 */
	public static ImageView splashView;

	private static Context appContext;
	/**
	 * The live activity; it is set in onCreate, which means openUrl and getActivityContext already
	 * work while creation is deferred.
	 */
	private static KonyMain activityContext;
	/**
	 * Null until setAppProperties runs; until then p returns null for every key.
	 */
	private static Properties appProperties;
	/**
	 * Starts at 1 until setAppMode changes it.
	 */
	private static int appMode = 1;
	private static Handler mainHandler;
	private static Handler uiHandler;
	private static ScriptVM scriptVM;
	private static Thread vmThread;
	/**
	 * Built once with the class; getHandler reaches the script thread's handler through it.
	 */
	private static final ScriptExecutor scriptExecutor = new ScriptExecutor(null);

	/**
	 * Set only by onCreate when it defers; continueCreate clears it, after which onStart and
	 * onResume do their own work again.
	 */
	public boolean pendingLifecycle = false;

	/** Where the activity's own lifecycle work stands. */
	public static final class MainThreadState
	{
		public boolean created;
		public boolean started;
		public boolean resumed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature must come before any content is set, so the title bar is dropped
		// ahead of super.onCreate and setContentView.
		if (!ActionBarConfig.enabled) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
		activityContext = this;
		splashView = new ImageView(this);
		// While root detection is pending, creation stops after the splash is built; the content
		// view stays unset until continueCreate runs.
		if (KonyApplication.isRootDetectionPending) {
			pendingLifecycle = true;
			return;
		}
		continueCreate();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (!pendingLifecycle) {
			continueStart();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (!pendingLifecycle) {
			continueResume();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cleared only if it still points at this instance, so a newer activity created before
		// this one is destroyed stays registered.
		if (activityContext == this) {
			activityContext = null;
		}
		super.onDestroy();
	}

	public void continueCreate()
	{
		// Cleared first, so onStart and onResume calls made after this point run their own work.
		pendingLifecycle = false;
		// The splash is the content until a form's view replaces it.
		setContentView(splashView);
		if (mainThreadState != null) {
			mainThreadState.created = true;
		}
	}

	public void continueStart()
	{
		if (mainThreadState != null) {
			mainThreadState.started = true;
		}
	}

	public void continueResume()
	{
		if (mainThreadState != null) {
			mainThreadState.resumed = true;
		}
	}

	/** The options menu of the current form, or null. */
	public OptionsMenuHandler getOptionsMenuHandler()
	{
		FormRegistry form = FormRegistry.getCurrent();
		return form != null ? form.getOptionsMenuHandler() : null;
	}

	public Vector<OptionsMenuItem> getOptionsMenuItems()
	{
		OptionsMenuHandler handler = getOptionsMenuHandler();
		// Never null: without a handler the caller gets an empty vector it can iterate without a
		// check.
		return handler != null ? handler.getItems() : new Vector<OptionsMenuItem>();
	}

	/** Keeps the form across a rotation: the current form lays itself out again. */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		FormRegistry form = FormRegistry.getCurrent();
		if (form != null) {
			form.handleOrientationChange(newConfig.orientation);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		OptionsMenuHandler handler = getOptionsMenuHandler();
		if (handler == null) {
			// Returning false keeps the menu from opening when the current form has no handler.
			return false;
		}
		handler.fill(menu);
		// A handler that adds no items also keeps the menu closed.
		return menu.size() > 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		OptionsMenuHandler handler = getOptionsMenuHandler();
		OptionsMenuItem item = handler != null ? handler.itemOf(menuItem) : null;
		// Items that the form's handler does not own fall back to the platform's default handling.
		if (item == null) {
			return super.onOptionsItemSelected(menuItem);
		}
		handler.selectItem(item);
		return true;
	}

	/** Opens a link in the app that shows it. */
	public static void openUrl(String url)
	{
		// Without a live activity there is nothing to start the viewer from, so the request is
		// dropped.
		if (url == null || activityContext == null) {
			return;
		}
		try {
			activityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			KonyApplication.getLogger().log(2, KonyStartupInitializer.TAG, "No app opens " + url);
		}
	}

	/** The runtime never started on this device: say so and close. */
	public void handleCompromisedDevice(KonyMain activity)
	{
		KonyApplication.getLogger().log(2, KonyStartupInitializer.TAG,
				"This device does not meet the minimum security requirements for this application");
		// Closes the activity passed in, which need not be this instance.
		activity.finish();
	}

	public static void initRuntime()
	{
		// Bound to the main looper, so postToUi runs tasks on the UI thread whatever thread calls
		// it.
		uiHandler = new Handler(Looper.getMainLooper());
		targetSdk = appContext.getApplicationInfo().targetSdkVersion;
		// getIdentifier returns 0 when the platform defines no such dimension; the height then
		// stays 0. Otherwise, with a 24 px bar, a view at screen Y 100 is at app Y 76.
		int statusBar = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = statusBar == 0 ? 0 : appContext.getResources().getDimensionPixelSize(statusBar);
	}

	/** The view the activity shows once the splash has given way to it (a form's), else null. */
	public Object getFormView()
	{
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// android.R.id.content's first child is what setContentView placed. An empty container
		// gives null, and so does the splash on the next line.
		View view = content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
		return view == splashView ? null : view;
	}

	/** The id of the form shown now, or null. */
	public static Object getCurrentFormId()
	{
		FormRegistry form = FormRegistry.getCurrent();
		return form == null ? null : form.getID();
	}

	/** The screen's width in pixels. */
	public int getScreenWidth()
	{
		return getResources().getDisplayMetrics().widthPixels;
	}

	/** The screen's height in pixels. */
	public int getScreenHeight()
	{
		return getResources().getDisplayMetrics().heightPixels;
	}

	/** The application's id (its package name). */
	public static String getAppId()
	{
		return appContext.getPackageName();
	}

	public static void setAppContext(Context context)
	{
		appContext = context;
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	public static KonyMain getActivityContext()
	{
		return activityContext;
	}

	public static void setAppProperties(Properties properties)
	{
		appProperties = properties;
	}

	/** A property of application.properties, or null. */
	public static String p(String key)
	{
		return appProperties == null ? null : appProperties.getProperty(key);
	}

	public static void setAppMode(int mode)
	{
		appMode = mode;
	}

	public static int getAppMode()
	{
		return appMode;
	}

	public static void setMainHandler(Handler handler)
	{
		mainHandler = handler;
	}

	public static Handler getMainHandler()
	{
		return mainHandler;
	}

	public static Handler getUiHandler()
	{
		return uiHandler;
	}

	public static void postToUi(Runnable task)
	{
		// uiHandler is null until initRuntime has run, so initRuntime must come first.
		uiHandler.post(task);
	}

	public static void setScriptVM(ScriptVM vm)
	{
		scriptVM = vm;
	}

	public static ScriptVM getJSRuntime()
	{
		return scriptVM;
	}

	public static void setVmThread(Thread thread)
	{
		vmThread = thread;
	}

	public static ScriptExecutor getScriptExecutor()
	{
		return scriptExecutor;
	}

	/** The script (VM) thread's handler. */
	public static Handler getHandler()
	{
		// May be null before the script thread exists; resumeMainThread checks for that.
		return scriptExecutor.getHandler();
	}

	/**
	 * After an automation action: lets the app's script thread run what the action queued for it
	 * (the widgets' event callbacks) and returns once it has.
	 */
	public static void resumeMainThread()
	{
		Handler handler = getHandler();
		// Returns at once if there is no script thread. It also returns when called on the script
		// thread itself, because waiting there for its own queue would never end.
		if (handler == null || handler.getLooper() == Looper.myLooper()) {
			return;
		}
		// The posted countDown runs after the messages already queued ahead of it, so await
		// returns once they have run.
		CountDownLatch done = new CountDownLatch(1);
		// post is false when the looper is quitting; nothing would ever count down, so no wait
		// happens.
		if (handler.post(done::countDown)) {
			try {
				done.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag for callers; the method then returns without waiting
				// for the queue.
				Thread.currentThread().interrupt();
			}
		}
	}
}
