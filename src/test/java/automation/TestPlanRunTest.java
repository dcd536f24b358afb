/*
 * Runs test plans the way the app starts them itself: metaInfo.json and the plan's scripts are
 * written under the external files dir, the app starts with automation on, and the results are
 * read back from the HTML report, the failed-suites file, a local WebSocket host and TestApp.seen.
 * Scripts reach TestApp.seen through SEE. tearDown must end the script thread before stopping the
 * app, and must remove the written folders and reset the static window type, or the next test
 * would see them.
 */
package automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.api.io.ScriptFile;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.js.api.ca;
import com.solvavo.vm.LuaError;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Test plans run by the app's own automation start (metaInfo.json in the external files dir), their
 * reports, and the run-control calls of kony.automation.
 */
@RunWith(RobolectricTestRunner.class)
public class TestPlanRunTest
{
	/**
	 * Reaches TestApp.seen from script through the Packages object, so reporters and timers record
	 * into the list the test reads.
	 */
	private static final String SEE = "Packages.com.solvavo.android.TestApp.seen.add";
	/**
	 * Synchronized because the server's threads add messages while the test thread reads them.
	 */
	private final List<String> hostMessages = Collections.synchronizedList(new ArrayList<String>());
	private WebSocketServer host;

	@After
	public void tearDown() throws Exception
	{
		// The script thread is ended while the controller is still reachable through the app.
		endScriptThread();
		if (host != null) {
			host.stop();
		}
		// Both folders are removed with their contents, so one test's files cannot feed the next.
		new ScriptFile(root() + "/AutomationScripts", 0L).remove(true);
		new ScriptFile(root() + "/JasmineTestResults", 0L).remove(true);
		// The window type is static and would otherwise carry into the next test.
		AutomationController.setWindowType(AutomationController.WindowType.NONE);
		TestApp.stop();
	}

	/** Ends the automation thread, as the script's endAutomationContext would, when it still loops. */
	private static void endScriptThread() throws Exception
	{
		AutomationController controller = KonyApplication.getAutomationVM();
		AutomationController.ScriptThread thread = controller == null ? null : controller.getScriptThread();
		// Nothing is done when there is no controller, no thread, no VM or no handler, as after
		// the context has ended.
		if (thread != null && thread.vmInstance != null && thread.vmInstance.getHandler() != null) {
			// Quitting the looper ends the thread's message loop; the wait lets the thread finish
			// before the app stops.
			thread.vmInstance.getHandler().getLooper().quit();
			TestApp.idleUntil(() -> !thread.isAlive());
		}
	}

	private static File root()
	{
		return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
	}

	private static void write(String path, String text) throws Exception
	{
		File file = new File(root(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(String path) throws Exception
	{
		return new String(Files.readAllBytes(new File(root(), path).toPath()), "UTF-8");
	}

	private static boolean logged(String text)
	{
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
	}

	/** Starts the app with automation on, to run the project Demo's test plan of this source (none when null). */
	private static void startPlan(String testPlan, String... properties) throws Exception
	{
		// The project name Demo sets the plan's folder and the name of Demo_FailedTestSuites.json.
		write("AutomationScripts/metaInfo.json", "{\"fetchScriptsFromLocalStorage\": true, \"projectName\": \"Demo\","
				+ " \"captureFailedTestSuites\": true}");
		if (testPlan != null) {
			write("AutomationScripts/Demo/Test Plans/testPlan.js", testPlan);
		}
		List<String> all = new ArrayList<String>(Arrays.asList("BUILD=debug", "AutomationEnabled=true"));
		// Extra properties follow the two defaults.
		all.addAll(Arrays.asList(properties));
		TestApp.start(all.toArray(new String[0]));
	}

	@Test
	public void localTestPlanRunsItsImportedSpecsAndIsReported() throws Exception
	{
		// Port 0 lets the system pick a free port, which reaches the app as wsport.
		host = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			@Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
			@Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
			@Override public void onMessage(WebSocket conn, String message) { hostMessages.add(message); }
			@Override public void onError(WebSocket conn, Exception ex) { }
			// "started" marks the server as listening; the test waits for it before starting the
			// app.
			@Override public void onStart() { hostMessages.add("started"); }
		};
		host.start();
		assertTrue(TestApp.idleUntil(() -> hostMessages.contains("started")));
		write("AutomationScripts/customReporter.js", "var userReporter = { specDone: function (r) { " + SEE
				+ "(r.description + ' ' + r.status); }, jasmineCodeCoverageReport: function (c) { " + SEE + "('coverage ' + c.total); } };");
		write("AutomationScripts/Demo/Test Suites/suite.js", "describe('Suite', function () {"
				+ " it('sees the app', function () { expect(kony.automation.getAutomationConfig().projectName).toBe('Demo'); });"
				+ " it('fails', function () { expect(1).toBe(2); }); });");
		String report = "JasmineTestResults/TestResult_" + KonyMain.getAppId() + ".html";
		// An old report is written first, so the checks below prove the run replaced it.
		write(report, "an earlier run");
		// The plan waits (up to 5 s) until the app is connected to the cross-app host.
		startPlan("for (var i = 0; i < 500 && !Packages.automation.CrossAppSocket.connected; i++) java.lang.Thread.sleep(10);"
				+ "var __coverage__ = {total: 3}; kony.automation.importScripts('./testScripts/Test Suites/suite.js');",
				"JasmineAutomationCodeCoverage=true", "wsport=" + host.getPort());

		// Three entries: two spec results, then "coverage 3" from __coverage__.total, sent because
		// coverage is switched on.
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.size() == 3));
		assertEquals(Arrays.asList("sees the app passed", "fails failed", "coverage 3"), TestApp.seen);
		String html = read(report);
		// One failing spec makes the whole report "failed"; each spec's row names the suite, then
		// the spec.
		assertTrue(html.startsWith("<html><body><h1>failed</h1>") && html.contains("<tr class=\"passed\"><td>Suite sees the app")
				&& html.contains("<tr class=\"failed\"><td>Suite fails"));
		// Only Suite holds a failed spec, so it alone is listed.
		assertEquals("[\"Suite\"]", read("JasmineTestResults/Demo_FailedTestSuites.json"));
		assertTrue(TestApp.idleUntil(() -> hostMessages.stream().anyMatch(m -> m.contains("\"eventName\":\"jasmineStatus\"") && m.contains("\"status\":\"specDone\""))));
	}

	@Test
	public void runControlCallsOfTheAutomationContext() throws Exception
	{
		// The only spec ends the context from a timer two seconds later, after the plan has run
		// and reported.
		startPlan("describe('s', function () { it('ends the context', function () { setTimeout(function () { kony.automation.endAutomationContext(); }, 2000); }); });");
		AutomationController controller = KonyApplication.getAutomationVM();
		assertTrue(TestApp.idleUntil(() -> logged("AutomationThread Successfully Terminated") && !controller.getScriptThread().isAlive()));
		// Ending the context leaves the VM without a handler.
		assertNull(controller.getScriptThread().vmInstance.getHandler());
		assertTrue(read("JasmineTestResults/TestResult_" + KonyMain.getAppId() + ".html").contains("<h1>passed</h1>"));

		// A missing and a non-number wait time are rejected with 202, and the wait time stays 0.
		assertEquals("202,202", TestApp.errorCodes("[[a.defaultWaitTime], [a.defaultWaitTime, 'x']]"));
		assertEquals(0, AutomationUtil.getDefaultWaitTime());
		// With no window type set and no form shown, the config reports "None" and the current
		// form is undefined.
		assertEquals("Demo None undefined", TestApp.automation("var c = kony.automation.getAutomationConfig();"
				+ "c.projectName + ' ' + c.windowType + ' ' + kony.automation.getCurrentForm()"));
		AutomationController.setWindowType(AutomationController.WindowType.TEST_SUITE);
		new FormRegistry(TestApp.table("id", "frmHome"), null, null).activate();
		assertEquals("TestSuite frmHome", TestApp.automation("kony.automation.getAutomationConfig().windowType + ' '"
				+ " + kony.automation.getCurrentForm()"));

		// Registers the timer "tick", whose name the next assertion finds in both registries.
		TestApp.automation("kony.automation.scheduleTimer('tick', function () { " + SEE + "('tick'); }, 60, false)");
		assertTrue(ca.aLW.containsKey("tick") && controller.registeredScripts.contains("tick"));
		write("AutomationScripts/Demo/end.js", "kony.automation.endAutomationContext();");
		// runScripts takes paths relative to AutomationScripts; ending the context from end.js
		// removes the timer from both registries and stops the thread.
		controller.runScripts(KonyMain.getAppId(), new ArrayList<String>(Arrays.asList("Demo/end.js")));
		assertFalse(ca.aLW.containsKey("tick") || controller.registeredScripts.contains("tick"));
		assertTrue(TestApp.idleUntil(() -> !controller.getScriptThread().isAlive()));
	}

	@Test
	public void testPlanThatDoesNotCompileFailsTheAutomationThreadAndAMissingOneIsLogged() throws Exception
	{
		// Without a plan file the load is logged with statusCode 2, and the missing
		// customReporter.js is logged the same way.
		startPlan(null);
		assertTrue(TestApp.idleUntil(() -> logged("/AutomationScripts/Demo/Test Plans/testPlan.js not found] statusCode=[2]")));
		assertTrue(logged("AutomationThread script not found"));
		assertTrue(logged("customReporter.js not found] statusCode=[2]"));

		// The first start's thread still loops, so it is ended before the second start.
		endScriptThread();
		List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Only exceptions from the script thread are kept; the previous default handler is
		// restored in finally so other tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			if (thread instanceof AutomationController.ScriptThread) {
				uncaught.add(e);
			}
		});
		try {
			// The plan stops inside an open block and cannot compile, so the script thread dies
			// with a LuaError.
			startPlan("describe('s', function () {");
			assertTrue(TestApp.idleUntil(() -> uncaught.size() == 1));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		LuaError error = (LuaError) uncaught.get(0);
		// Code 100 and "failed to load the file" come with a log line about compiling.
		assertEquals(100, error.getErrorCode());
		assertEquals("failed to load the file", error.getErrorMessage());
		assertTrue(logged("AutomationThread: failed while compiling file"));
	}
}
