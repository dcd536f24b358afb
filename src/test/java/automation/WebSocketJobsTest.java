/*
 * Tests cross-app messaging and the recorder link over WebSockets on local ports. start() opens a
 * CrossAppHost server, writes metaInfo.json with its port and any extra keys, and starts the app,
 * which connects to the host. connectPeer() adds a second client that registers as afwsclient and
 * keeps what it receives. Peer replies are keyed on CrossAppSocket.waitingEventName, so they are
 * sent only once a script waits. tearDown stops both servers and resets the static state in
 * CrossAppSocket and AutomationController, which would otherwise carry into the next test.
 */
package automation;

import static com.solvavo.android.TestApp.function;
import static com.solvavo.android.TestApp.idleUntil;
import static com.solvavo.android.TestApp.seen;
import static com.solvavo.android.TestApp.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.ListBoxAdapter;
import com.solvavo.api.ui.RadioGroupModel;
import com.solvavo.api.ui.RadioGroupWidget;
import com.solvavo.api.ui.ButtonWidget;
import com.solvavo.api.ui.TextBoxWidget;
import com.solvavo.vm.LuaTable;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

/** Cross-app messaging through the host, and the recorder link, against the desktop stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketJobsTest
{
	/**
	 * Opened by start() on a free port. The app and the peer both connect to it, and its clients
	 * map shows who has registered.
	 */
	private CrossAppHost host;
	/**
	 * Set only by the recorder test. While it is null, tearDown skips the wait for the app's exit.
	 */
	private RecorderServer recorder;
	private WebSocketClient peer;
	/**
	 * Filled by the client's own thread in onMessage while the test thread reads it, hence a
	 * copy-on-write list.
	 */
	private final List<String> inbox = new CopyOnWriteArrayList<>();
	/**
	 * Static and volatile because the security manager sets it on whichever thread calls exit,
	 * while the test thread polls it. Null means the app has not exited.
	 */
	private static volatile Integer exitStatus;

	@After
	public void tearDown() throws Exception
	{
		for (WebSocketServer server : new WebSocketServer[] {host, recorder}) {
			if (server != null) {
				// The servers are stopped first, so the app's connection drops, which the wait on
				// CrossAppSocket.connected below expects.
				server.stop(1000);
			}
		}
		if (recorder != null) {
			idleUntil(() -> exitStatus != null); // the app ends itself once the recorder has gone
			// Removed only after the exit has happened, so the app's exit call is still caught.
			System.setSecurityManager(null);
			exitStatus = null;
		}
		idleUntil(() -> !CrossAppSocket.connected);
		// These are static and are cleared here, so the next test starts with no socket, no
		// awaited event, local script fetching off and the recorder idle.
		CrossAppSocket.socketClient = null;
		CrossAppSocket.waitingEventName = null;
		AutomationController.fetchScriptsFromLocalStorage = false;
		AutomationController.setRecorderMode(AutomationController.RecorderState.IDLE);
		TestApp.stop();
	}

	/** Starts the cross-app host and the app, whose metaInfo.json names the host's port (wsport) and the given keys. */
	private void start(Object... keysAndValues) throws Exception
	{
		// Port 0 lets the system pick a free port, and getPort is read after open.
		host = new CrossAppHost(0).open();
		JSONObject metaInfo = new JSONObject().put("wsport", String.valueOf(host.getPort()));
		// Arguments come as key and value pairs. For example, start("projectName", "demo") adds
		// projectName next to wsport.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			metaInfo.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "AutomationScripts/metaInfo.json");
		file.getParentFile().mkdirs();
		// Written before TestApp.start, so the file is in place when the app starts.
		Files.write(file.toPath(), metaInfo.toString().getBytes());
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
	}

	/** Connects the desktop's automation client ("afwsclient") to the host, keeping what it receives in the inbox. */
	private void connectPeer() throws Exception
	{
		peer = new WebSocketClient(new URI("ws://127.0.0.1:" + host.getPort())) {
			@Override
			public void onOpen(ServerHandshake handshake)
			{
				// Registers with the host as afwsclient as soon as the socket opens.
				send("{\"eventName\":\"registerClientID\",\"clientID\":\"afwsclient\",\"to\":\"Server\"}");
			}

			@Override
			public void onMessage(String message)
			{
				inbox.add(message);
			}

			@Override
			public void onClose(int code, String reason, boolean remote)
			{
			}

			@Override
			public void onError(Exception ex)
			{
			}
		};
		peer.connectBlocking();
		// connectBlocking only waits for the handshake. This check also waits until the app
		// reports its socket connected and the host lists both the peer and the app, the app by
		// its app id.
		assertTrue(idleUntil(() -> CrossAppSocket.connected && host.clients.containsKey("afwsclient")
				&& host.clients.containsKey(KonyMain.getAppId())));
	}

	/** Has the peer send the messages to the app once the app waits for the event. */
	private void answerWhenWaiting(String eventName, String... messages)
	{
		new Thread(() -> {
			// Polls every millisecond until a script waits for this event, so the replies arrive
			// during that wait.
			while (!eventName.equals(CrossAppSocket.waitingEventName)) {
				LockSupport.parkNanos(1000000);
			}
			for (String message : messages) {
				// "APP" in a message is replaced by the app's id, which is how the replies are
				// addressed to the app.
				peer.send(message.replace("APP", KonyMain.getAppId()));
			}
		}).start();
	}

	@Test
	public void scriptsMessageAnotherClientThroughTheHost() throws Exception
	{
		start("fetchScriptsFromLocalStorage", true, "projectName", "demo");
		connectPeer();
		// The "other" message is sent first, and the wait for pong must pass over it.
		answerWhenWaiting("pong", "{\"eventName\":\"other\",\"to\":\"APP\"}",
				"{\"eventName\":\"pong\",\"to\":\"APP\",\"eventSuccess\":true,\"data\":{\"ok\":true}}");
		// The first wait gets pong with its success flag and its data. The second wait, limited to
		// 200 ms, finds no further pong, so its eventReceived is false.
		assertEquals("true true {\"ok\":true} false", TestApp.automation("var a = kony.automation;"
				+ " a.sendMessage({eventName: 'hello', data: {user: 'ann'}});"
				+ " var r = a.waitForMessage({eventName: 'pong', maxWait: 5000}), s = a.waitForMessage({eventName: 'pong', maxWait: 200});"
				+ " [r.eventReceived, r.eventSuccess, r.data, s.eventReceived].join(' ')"));
		assertTrue(idleUntil(() -> inbox.stream().anyMatch(message -> message.contains("\"hello\""))));
		JSONObject hello = new JSONObject(inbox.stream().filter(message -> message.contains("\"hello\"")).findFirst().get());
		// The script set neither sender nor recipient, yet the peer sees from set to the app id
		// and to set to afwsclient.
		assertEquals(KonyMain.getAppId() + " afwsclient ann",
				hello.getString("from") + " " + hello.getString("to") + " " + hello.getJSONObject("data").getString("user"));
	}

	/** Runs each call in the automation context; the error codes (or "none"), joined. */
	private static String codes(String... calls) throws Exception
	{
		// Each call gets its own try block, so one failure does not skip the rest. For example, a
		// passing call then a failing one give "none,203".
		StringBuilder script = new StringBuilder("var a = kony.automation, codes = [];");
		for (String call : calls) {
			script.append(" try { ").append(call).append("; codes.push('none'); } catch (e) { codes.push(e.errorCode); }");
		}
		return TestApp.automation(script + " codes.join()");
	}

	@Test
	public void badArgumentsAPeerErrorAndNoConnectionAre203() throws Exception
	{
		start("fetchScriptsFromLocalStorage", true, "projectName", "demo");
		connectPeer();
		answerWhenWaiting("ack", "{\"to\":\"APP\",\"data\":1}");
		// Four 203 codes: a string instead of an object, an object without eventName, a wait with
		// no arguments, and a wait for ack answered by a reply that carries no eventName.
		assertEquals("203,203,203,203", codes("a.sendMessage('hello')", "a.sendMessage({data: 1})", "a.waitForMessage()",
				"a.waitForMessage({eventName: 'ack', maxWait: 5000})"));
		// A wait without a time limit ends, with nothing received, when the connection closes.
		new Thread(() -> {
			while (!"bye".equals(CrossAppSocket.waitingEventName)) {
				LockSupport.parkNanos(1000000);
			}
			try {
				host.stop(1000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}).start();
		// With no maxWait, the call returns only after the host stops, and then with eventReceived
		// false.
		assertEquals("false", TestApp.automation("kony.automation.waitForMessage({eventName: 'bye'}).eventReceived"));
		assertTrue(idleUntil(() -> !CrossAppSocket.connected));
		// Once the connection is closed, both sending and waiting give 203.
		assertEquals("203,203", codes("a.sendMessage({eventName: 'hello'})", "a.waitForMessage({eventName: 'hello'})"));
	}

	/** The next message the recorder got from the device. */
	private JSONObject next() throws Exception
	{
		assertTrue(idleUntil(() -> !recorder.received.isEmpty()));
		// Polls until something has arrived, then takes the head of the received queue.
		return recorder.received.poll();
	}

	/** The next recorded step's widgetPath, widgetType, actionType and metadata. */
	private String step() throws Exception
	{
		JSONObject step = next().getJSONObject("messageData");
		// metadata is read with get, so it prints as JSON, for example {"text":"ann"}.
		return step.getString("widgetPath") + " " + step.getString("widgetType") + " " + step.getString("actionType") + " " + step.get("metadata");
	}

	private static void assertMode(int mode) throws Exception
	{
		// The mode changes after the recorder's event is handled, so it is polled rather than read
		// once.
		assertTrue(idleUntil(() -> AutomationController.getRecorderMode() == mode));
	}

	@Test
	public void recorderRecordsAWidgetEventPlaysAScriptAndStops() throws Exception
	{
		// checkPermission allows everything, so only exit is intercepted. checkExit stores the
		// status and throws, which keeps System.exit from ending the test's JVM.
		System.setSecurityManager(new SecurityManager() { // the app ends itself when the recorder goes: keep the test's JVM
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
		recorder = new RecorderServer(0).open();
		// Points the app at the recorder for both its link and its scriptsURL, with local script
		// fetching turned off.
		start("recorderHost", "127.0.0.1", "recorderPort", recorder.getPort(), "fetchScriptsFromLocalStorage", false,
				"scriptsURL", "http://127.0.0.1:" + recorder.getPort() + "/");
		LuaTable items = new LuaTable();
		// Each radio item is a key and a text, here r0 with R0 and r1 with R1. Recording reports
		// the key.
		for (String key : new String[] {"r0", "r1"}) {
			LuaTable item = new LuaTable();
			item.add(key);
			item.add(key.toUpperCase());
			items.add(item);
		}
		FormRegistry form = new FormRegistry(table("id", "frmHome"), null, null);
		RadioGroupWidget radio = new RadioGroupWidget(table("id", "radio", "masterData", items), null, null);
		form.add(radio);
		ButtonWidget login = new ButtonWidget(table("id", "btnLogin", "text", "Log in", "onClick", function("function (w) { seen.add('click ' + w.getID()); }")), null, null);
		TextBoxWidget user = new TextBoxWidget(table("id", "txtUser"), null, null);
		form.add(login);
		form.add(user);
		SegmentWidget segment = TestApp.rowSegment();
		form.add(segment);
		form.activate();
		// The first message the recorder gets once the form is shown must be DeviceInit.
		JSONObject init = next();
		assertEquals("DeviceInit {\"DeviceID\":\"android\"}", init.getString("messageType") + " " + init.get("messageData"));

		recorder.event("Record");
		assertMode(AutomationController.RecorderState.RECORDING);
		((RadioGroupModel) radio.getViewForAutomation()).getRadioItems().get(1).getRadioButton().performClick();
		// Clicking the second radio item yields a Record message. Its UUID matches the widget's
		// for the path frmHome.radio, and its metadata holds the key r1, not the text R1.
		JSONObject step = next();
		assertEquals("Record " + radio.getUUID("frmHome.radio", true), step.getString("messageType") + " " + step.getString("UUID"));
		step = step.getJSONObject("messageData");
		assertEquals("frmHome.radio radiobuttongroup click {\"selection\":\"r1\"} " + form.getAppName(), step.getString("widgetPath") + " "
				+ step.getString("widgetType") + " " + step.getString("actionType") + " " + step.get("metadata") + " " + step.getString("appName"));
		TextView userView = (TextView) user.getViewForAutomation();
		// The steps follow the order of the actions: first the tap, then the Done action, which
		// records the text as typed.
		login.getViewForAutomation().performClick();
		userView.setText("ann");
		userView.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("frmHome.btnLogin button click {}", step());
		assertEquals("frmHome.txtUser textbox enterText {\"text\":\"ann\"}", step());
		// A tap and a pick in segment rows: each path goes through its row.
		assertTrue(idleUntil(() -> segment.getRowWidget(0, 1) != null));
		segment.getRowWidget(0, 1).getChildWidget("btnIn").getViewForAutomation().performClick();
		((ListBoxAdapter) segment.getRowWidget(0, 0).getChildWidget("lstRow").getViewForAutomation()).performItemClick(null, 1, 1);
		// The path holds the section and row, [0,1], then the template and the child id.
		assertEquals("frmHome.segRows[0,1].tplRow.btnIn button click {}", step());
		assertEquals("frmHome.segRows[0,0].tplRow.lstRow listbox selectItem {\"selection\":\"k1\"}", step());
		// Cleared so the click checked next can only come from playback.
		seen.clear();

		// Play carries the test script and a required file that defines tapLogin. The test calls
		// tapLogin, which clicks btnLogin.
		recorder.event("Play", "AutomationScriptDetails", new JSONObject().put("testFileName", "tcLogin").put("testFilePath", "Test Cases/Login")
				.put("testScript", "describe('Login', function () { it('logs in', function () { tapLogin(); }); });")
				.put("requireFiles", new JSONArray().put(new JSONObject().put("fileName", "steps").put("filePath", "Common")
						.put("script", "function tapLogin() { kony.automation.button.click(['frmHome', 'btnLogin']); }"))));
		assertTrue(idleUntil(() -> seen.contains("click btnLogin")));
		assertEquals(AutomationController.RecorderState.PLAYBACK, AutomationController.getRecorderMode());
		// During playback, the automation VM's window type is TestCase, and the test script is
		// saved under its given path and file name with .js.
		assertEquals("TestCase", KonyApplication.getAutomationVM().getConfigWithWindowType().getTable("windowType"));
		assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "AutomationScripts/Test Cases/Login/tcLogin.js").isFile());

		recorder.event("fetchWidgetPath");
		assertMode(AutomationController.RecorderState.FETCH_WIDGET_PATH);
		recorder.event("Stop");
		assertMode(AutomationController.RecorderState.STOP);
		// These actions come after Stop and must not be recorded.
		login.getViewForAutomation().performClick();
		userView.onEditorAction(EditorInfo.IME_ACTION_DONE);

		// Recording is switched back on directly, so the next step shows that nothing was sent for
		// the actions made while stopped.
		AutomationController.setRecorderMode(AutomationController.RecorderState.RECORDING);
		((RadioGroupModel) radio.getViewForAutomation()).getRadioItems().get(0).getRadioButton().performClick();
		assertEquals("frmHome.radio radiobuttongroup click {\"selection\":\"r0\"}", step()); // not the tap or text after Stop
		// Closing the recorder's server sets the mode to STOP and makes the app finish its
		// activity and exit with status 0, which the security manager catches.
		recorder.stop(1000);
		assertMode(AutomationController.RecorderState.STOP);
		assertTrue(idleUntil(() -> exitStatus != null && KonyMain.getActivityContext().isFinishing()));
		assertEquals(0, (int) exitStatus);
	}
}
