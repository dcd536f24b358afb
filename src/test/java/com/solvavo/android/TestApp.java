/*
 * Shared harness for the Robolectric tests. It starts the app as Android does from a written
 * application.properties, resets the runtime's static state between runs, builds script values
 * (tables, functions, a segment), and runs automation scripts on a HandlerThread of its own.
 * idleUntil drives the main looper while other threads work. seen, result and automationThread are
 * shared across calls. startApplication calls stop itself, and tests call stop again in tearDown,
 * so each start sees the same reset statics.
 */
package com.solvavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.solvavo.api.ApplicationCallbacks;
import automation.SegmentWidget;
import automation.SequenceWidget;

import com.solvavo.api.ui.FormHost;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.ListBoxWidget;
import com.solvavo.api.ui.AlertWidget;
import com.solvavo.api.ui.LoadingScreen;
import com.solvavo.api.ui.ButtonWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does (KonyApplication.onCreate, then KonyMain) with the given
 * application.properties, after stopping the runtime of the last start and clearing its state.
 */
public final class TestApp
{
	/**
	 * Static fields that stop never resets; every other non-final static of the reset classes is
	 * zeroed or nulled.
	 */
	private static final List<String> KEEP = Arrays.asList("TAG", "appModeNative", "appModeWrapper", "appModeMixed",
			"mSDKVersion", "tabDefaultDiagonalInches");

	private TestApp()
	{
	}

	/**
	 * Starts the application, as a wrapper app (app mode 3) whose application.properties in its files
	 * directory are the given ones; the activity is not launched yet.
	 */
	public static void startApplication(String... properties) throws Exception
	{
		stop();
		// Set before onCreate reads the file, so it applies unless a property changes it, as
		// AppMode=mixed does.
		KonyMain.setAppMode(3);
		// Overwritten on every start, one "key=value" argument per line.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "application.properties");
		try (FileWriter out = new FileWriter(file)) {
			for (String property : properties) {
				out.write(property + "\n");
			}
		}
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Starts the application and launches KonyMain. */
	public static ActivityController<KonyMain> start(String... properties) throws Exception
	{
		startApplication(properties);
		// Robolectric's setup drives the activity through create, start, resume and visible before
		// returning the controller.
		return Robolectric.buildActivity(KonyMain.class).setup();
	}

	/** What the test's script functions record: {@code seen.add(...)} in their source. */
	public static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	/** The value of the last {@link #automation} script. */
	public static volatile String result;
	/**
	 * Created on the first automation call and quit and nulled by stop.
	 */
	private static HandlerThread automationThread;

	/** A table of the given keys and values. */
	public static LuaTable table(Object... keysAndValues)
	{
		LuaTable table = new LuaTable();
		// Arguments come as key, value pairs; i steps by 2, so ("id", "x", "height", "50dp") sets
		// two entries.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			table.setTable(keysAndValues[i], keysAndValues[i + 1]);
		}
		return table;
	}

	/**
	 * The segment segRows of three rows, each a copy of tplRow (a flex container) with the button btnIn and the list
	 * box lstRow (keys k0, k1), whose callbacks record "<id> <section>,<row>" from the row context they get.
	 */
	public static SegmentWidget rowSegment()
	{
		// Each callback reports the widget id and the row context, for example "lstRow 0,1" for
		// section 0, row 1.
		String record = "function (w, c) { seen.add(w.getID() + ' ' + c.sectionIndex + ',' + c.rowIndex); }";
		LuaTable keys = new LuaTable();
		for (String key : new String[] {"k0", "k1"}) {
			LuaTable item = new LuaTable();
			item.add(key);
			// Each masterData row is [key, KEY], for example ["k0", "K0"].
			item.add(key.toUpperCase());
			keys.add(item);
		}
		SequenceWidget row = new SequenceWidget(table("id", "tplRow", "layoutType", 1.0, "height", "50dp"), null, null);
		row.add(new ButtonWidget(table("id", "btnIn", "text", "In", "width", "60dp", "onClick", function(record)), null, null));
		row.add(new ListBoxWidget(table("id", "lstRow", "left", "80dp", "masterData", keys, "onSelection", function(record)), null, null));
		LuaTable data = new LuaTable();
		for (int r = 0; r < 3; r++) {
			// Row data only sets btnIn's text, "In 0" to "In 2"; lstRow keeps the template's
			// masterData.
			data.add(table("btnIn", "In " + r));
		}
		return new SegmentWidget(table("id", "segRows", "height", "200dp", "data", data, "rowTemplate", row), null, null);
	}

	/** A script function from its source, e.g. {@code function (w) { seen.add('click ' + w.getID()); }}. */
	public static Function function(String source)
	{
		Context cx = KonyJavaScriptVM.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			// seen is exposed as a Java object under the global name seen, so seen.add(...) in a
			// script calls List.add.
			ScriptableObject.putProperty(scope, "seen", Context.javaToJS(seen, scope));
			// compileFunction compiles the source as one function, so the source must be a
			// function expression.
			return new Function(cx.compileFunction(scope, source, "test", 1, null), scope);
		} finally {
			Context.exit();
		}
	}

	/**
	 * Runs the script in an automation context on a thread of its own, with the common script library
	 * loaded, as the automation thread runs test scripts, while the main looper runs; returns its value as text, or "error <code>" when it
	 * throws (the text of a Java error that has no code).
	 */
	public static String automation(String script) throws Exception
	{
		KonyJavaScriptVM vm = (KonyJavaScriptVM) KonyMain.getJSRuntime();
		if (automationThread == null) {
			automationThread = new HandlerThread("automation");
			automationThread.start();
			// The init is posted before any script, and the looper runs posts in order, so the
			// automation VM and library are ready before the first script runs; load errors are
			// ignored by the empty callback.
			new Handler(automationThread.getLooper()).post(() -> {
				vm.initAutomationVM(new Object[] {AppScope.get(), null});
				KonyJavaScriptVM.loadBundleFiles("common-jslibs.kfm", new String[] {"konylibrary.js"}, (msg, code, e) -> {});
			});
		}
		File file = new File(KonyMain.getAppContext().getExternalFilesDir(null), "AutomationScripts/test.js");
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			// JSONObject.quote turns the script into a script string literal, so eval gets it
			// unchanged. The wrapper stores String(value), or "error " plus errorCode, or the
			// thrown value itself when it has no errorCode.
			out.write("try { Packages.com.solvavo.android.TestApp.result = String(eval(" + JSONObject.quote(script) + ")); }"
					+ " catch (e) { Packages.com.solvavo.android.TestApp.result = 'error ' + (e.errorCode || e); }");
		}
		// Cleared, so a value left by an earlier script is never returned.
		result = null;
		String[] status = new String[1];
		// The load callback writes "code msg" into the one-element array, which the lambda can
		// assign to.
		new Handler(automationThread.getLooper()).post(() -> vm.loadScriptFile(null, "test.js", (msg, code, e) -> status[0] = code + " " + msg));
		if (!idleUntil(() -> status[0] != null)) {
			throw new AssertionError("the automation script did not return");
		}
		// A null result means the wrapper never set it, so the load status is returned instead.
		return result != null ? result : status[0];
	}

	/**
	 * Runs, as {@link #automation} with no default wait, each call of a list that the script gives ([function,
	 * arguments...], {@code a} being kony.automation); returns the error code each raised ("none", or "error" for
	 * one without a code), joined by commas.
	 */
	public static String errorCodes(String script) throws Exception
	{
		// Each entry [fn, args...] is applied separately; for example [[a.listbox.selectItem,
		// 'chk', 1]] gives "202", and join() separates entries with commas.
		return automation("var a = kony.automation; a.defaultWaitTime(0); eval(" + JSONObject.quote(script) + ").map(function (c) {"
				+ " try { c[0].apply(null, c.slice(1)); return 'none'; } catch (e) { return e.errorCode || 'error'; } }).join()");
	}

	/** Runs the main looper, and the clock, until the condition holds; false after 10 s. */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException
	{
		// The deadline is wall clock. Each pass advances the looper clock by 10 ms and sleeps 5 ms
		// of real time, so other threads also make progress.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		return true;
	}

	public static void stop() throws Exception
	{
		if (automationThread != null) {
			// Quit first, so no automation script runs while the statics are reset.
			automationThread.quit();
			automationThread = null;
		}
		seen.clear();
		// Puts back the handler that LoggingExceptionHandler holds in its defaultHandler field,
		// read by reflection, so the next start finds the handler that was there before.
		Thread.UncaughtExceptionHandler ui = Thread.currentThread().getUncaughtExceptionHandler();
		if (ui instanceof LoggingExceptionHandler) {
			Field previous = LoggingExceptionHandler.class.getDeclaredField("defaultHandler");
			previous.setAccessible(true);
			Thread.currentThread().setUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) previous.get(ui));
		}
		KonyStartupInitializer.ScriptLooperThread vm = KonyStartupInitializer.vmThread;
		if (vm != null) {
			// A thread just started may not have made its handler yet: wait for it, so its looper is quit.
			for (long deadline = System.currentTimeMillis() + 2000; vm.mHandler == null && vm.isAlive()
					&& System.currentTimeMillis() < deadline; ) {
				Thread.sleep(1);
			}
			// Quitting the looper lets the VM thread's run end, so the join below can return.
			Handler handler = vm.mHandler;
			if (handler != null) {
				handler.getLooper().quit();
			}
			// Bounded, so a VM thread that does not end cannot hang the test.
			vm.join(2000);
		}
		// Application's lifecycle callback list is cleared, so callbacks registered by the last
		// start are not called for the next activity.
		Field lifecycle = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
		lifecycle.setAccessible(true);
		((List<?>) lifecycle.get(RuntimeEnvironment.getApplication())).clear();
		for (Class<?> type : new Class<?>[] {KonyStartupInitializer.class, KonyMain.class, KonyApplication.class,
				ActionBarConfig.class, ApplicationCallbacks.class, FormRegistry.class, FormHost.class, LoadingScreen.class}) {
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !KEEP.contains(field.getName())) {
					field.setAccessible(true);
					Class<?> t = field.getType();
					// Only boolean, int and double statics get a zero value; any other type gets
					// null.
					field.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == double.class ? (Object) 0.0 : null);
				}
			}
		}
		set(KonyStartupInitializer.class, "appMode", 1);
		set(KonyStartupInitializer.class, "logLevel", 1);
		// Fields whose starting value is not zero are restored after the loop has zeroed them.
		KonyStartupInitializer.errorCode = -1;
		KonyStartupInitializer.startTime = 0L;
		set(KonyMain.class, "appMode", 1);
		KonyMain.getScriptExecutor().setHandler(null);
		AlertWidget.getShownAlerts().clear();
		// Level 0 lets trace lines be written again after a release start raised the level.
		KonyApplication.getLogger().setLevel(0);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception
	{
		// getDeclaredField plus setAccessible reaches private statics as well.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
