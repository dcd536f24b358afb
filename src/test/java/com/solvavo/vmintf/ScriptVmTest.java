/*
 * Each test starts the app, waits for startupState 1, then drives its KonyJavaScriptVM by loading
 * scripts, posting handler messages and using timers. setUp posts initAutomationVM to the
 * automation thread before any test posts a load there, and the looper runs posts in order, so the
 * automation VM exists when the loads run. Load results reach statuses through callback. Scripts
 * report by calling seen.add through Packages, so seen is static and shared across threads.
 * tearDown quits the thread and stops the app.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.js.api.ca;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The script VM through the started app: script files, bundles, callback messages, timers and Jasmine.
 * The automation thread is a Looper thread of the test's own that calls initAutomationVM, as
 * AutomationController.ScriptThread does. Scripts report to {@link #seen}.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptVmTest
{
	/**
	 * Public and static because scripts reach it by the Packages path in SEE; synchronized because
	 * both the automation and main threads add to it.
	 */
	public static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * A JS call prefix: SEE + "(x)" inside a script adds x to seen.
	 */
	private static final String SEE = "Packages.com.solvavo.vmintf.ScriptVmTest.seen.add";

	private final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Records each load as its status number, with "!" appended when the error is a
	 * KonyJSException; the syntax-error load in the first test gives "1!".
	 */
	private final KonyJavaScriptVM.ScriptLoadCallback callback = (msg, status, e) -> statuses.add(status + (e instanceof KonyJSException ? "!" : ""));
	private KonyJavaScriptVM vm;
	private HandlerThread automationThread;
	private Handler automation;

	@Before
	public void setUp() throws Exception
	{
		seen.clear();
		TestApp.start("BUILD=debug");
		assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1));
		vm = (KonyJavaScriptVM) KonyMain.getJSRuntime();
		automationThread = new HandlerThread("automation");
		automationThread.start();
		automation = new Handler(automationThread.getLooper());
		// The arguments are AppScope.get() and null. Posting this first means the automation
		// looper runs it ahead of every load a test posts there.
		automation.post(() -> vm.initAutomationVM(new Object[] {com.solvavo.android.AppScope.get(), null}));
	}

	@After
	public void tearDown() throws Exception
	{
		automationThread.quit();
		TestApp.stop();
	}

	/** Writes the script under the scripts root and loads it on the thread of the handler. */
	private void load(Handler thread, String path, String source) throws Exception
	{
		// Paths are relative to AutomationScripts under the app's external files directory, which
		// is where loads with the "app" root find them.
		File file = new File(KonyMain.getAppContext().getExternalFilesDir(null), "AutomationScripts/" + path);
		// Creates the folders for nested paths such as Project/ok.js.
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			out.write(source);
		}
		// The file is written on the test thread before the post, so it exists by the time the
		// handler's thread loads it.
		thread.post(() -> vm.loadScriptFile("app", path, callback));
	}

	/** Runs the main looper and the clock for a while (half a second of real time). */
	private static void idle() throws InterruptedException
	{
		// Uses wall-clock time, not the looper clock. idleUntil's result is ignored because the
		// condition only marks the end.
		long end = System.currentTimeMillis() + 500;
		TestApp.idleUntil(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void scriptFileLoadsIntoTheAutomationContext() throws Exception
	{
		load(automation, "Project/ok.js", SEE + "(java.lang.Thread.currentThread().getName()); function twice(x) { return [x, x]; }");
		File root = Files.createTempDirectory("app").toFile();
		Files.write(new File(root, "bad.js").toPath(), "function (".getBytes());
		// A plain directory path is given as the root instead of "app"; its bad.js ("function (")
		// fails to compile.
		automation.post(() -> vm.loadScriptFile(root.getPath(), "bad.js", callback));
		automation.post(() -> vm.loadScriptFile("app", "missing.js", callback));
		// All three loads went to one looper, so statuses arrive in post order: 0 for the load
		// that ran, "1!" for the syntax error, 2 for the missing file.
		assertTrue(TestApp.idleUntil(() -> statuses.size() == 3));
		assertEquals(Arrays.asList("0", "1!", "2"), statuses);
		// Only ok.js ran, and it ran on the thread named automation, the one that loaded it.
		assertEquals(Arrays.asList("automation"), seen);
		Function twice = vm.getFunction("twice");
		// The JS array comes back as a LuaTable, and the int 7 as 7.0.
		assertEquals("LuaTable[7.0, 7.0]{}", twice.execute(new Object[] {7})[0].toString());
	}

	@Test
	public void bundleRunsItsFilesInOrder() throws Exception
	{
		// Runs the three names from the kfm bundle in the order listed. statuses follow that
		// order, with the 2 in the middle for none.js, which the bundle does not yield.
		automation.post(() -> KonyJavaScriptVM.loadBundleFiles("automation-jslibs.kfm", new String[] {"jasmine.js", "none.js", "boot.js"}, callback));
		assertTrue(TestApp.idleUntil(() -> statuses.size() == 3));
		assertEquals(Arrays.asList("0", "2", "0"), statuses);
		// describe exists once the bundle has run; getFunction gives null for a name that does not
		// resolve.
		assertNotNull(vm.getFunction("describe"));
		assertNull(vm.getFunction("jasmine.nothing"));
	}

	@Test
	public void callbackMessageRunsWithItsArgumentsAndWhat6CancelsIt() throws Exception
	{
		// Loaded through the main handler this time; calls.record reads the k property of its
		// second argument.
		load(KonyMain.getHandler(), "cb.js", "var calls = { record: function (a, b) { " + SEE + "(a + ':' + b.k); } };");
		assertTrue(TestApp.idleUntil(() -> statuses.size() == 1));
		Function record = vm.getFunction("calls.record");
		Handler handler = KonyMain.getHandler();
		// A message with what 1 and the Function as obj calls it with the Bundle's values as
		// arguments: key0 gives "now", and key1 gives the table whose k is 2, so seen gets
		// "now:2".
		Message call = handler.obtainMessage(1, record);
		call.setData(bundle("now"));
		handler.sendMessage(call);
		Message cancelled = handler.obtainMessage(1, record);
		cancelled.setData(bundle("late"));
		// Delayed by 100 ms so that the what-6 message sent right after it can remove it before it
		// runs.
		handler.sendMessageDelayed(cancelled, 100);
		handler.sendMessage(handler.obtainMessage(6, record));
		assertTrue(TestApp.idleUntil(() -> seen.size() == 1));
		// Another half second covers the 100 ms delay, so the cancelled call would have had time
		// to add "late:2" had it stayed queued.
		idle();
		assertEquals(Arrays.asList("now:2"), seen);
	}

	private static Bundle bundle(String first)
	{
		com.solvavo.vm.LuaTable table = new com.solvavo.vm.LuaTable();
		table.setTable("k", 2);
		Bundle data = new Bundle();
		// key0 and key1 become the first and second arguments of the call, in that order.
		data.putString("key0", first);
		data.putSerializable("key1", table);
		return data;
	}

	@Test
	public void timersRunLaterOnTheScriptThreadUntilCleared() throws Exception
	{
		// The script runs on the automation thread and captures that thread's name for the timeout
		// callback.
		load(automation, "timers.js", "var name = java.lang.Thread.currentThread().getName();"
				+ "setTimeout(function () { " + SEE + "('timeout ' + name); }, 100);"
				+ "clearTimeout(setTimeout(function () { " + SEE + "('cleared'); }, 50));"
				+ "Packages.com.solvavo.js.api.TimerLib.scheduleTimer(['tick', function () { " + SEE + "('tick'); }, 0.3, true]);"
				+ SEE + "('loaded');");
		// Timer callbacks run only after the script has finished, so "loaded" comes first. The 100
		// ms timeout comes before the tick scheduled with 0.3, and the cleared 50 ms timeout never
		// adds anything.
		assertTrue(TestApp.idleUntil(() -> seen.contains("tick")));
		assertEquals(Arrays.asList("loaded", "timeout automation", "tick"), seen);
		// After the first tick, the test removes the "tick" key from ca.aLW and expects seen to
		// stay at three entries through another half second.
		assertTrue(ca.aLW.containsKey("tick"));
		ca.aLW.remove("tick");
		idle();
		assertEquals(3, seen.size());
	}
}
