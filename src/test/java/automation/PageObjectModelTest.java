/*
 * Checks that the page object model JSON reaches PageObjects.pomJson, and that getPageObjects
 * answers each app, id and type query with the matching entry or null. One test writes the model,
 * a meta file and a test plan to the app's AutomationScripts folder before the app starts. Another
 * serves the model from a local HTTP server, and a third expects error 203 for bad or unanswerable
 * queries. tearDown stops the server, deletes the folder and clears pomJson, which is static and
 * would otherwise carry over into the next test.
 */
package automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.TestApp;
import com.solvavo.api.io.ScriptFile;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** The page object model: read at automation start from its file, or over HTTP, and looked up by getPageObjects. */
@RunWith(RobolectricTestRunner.class)
public class PageObjectModelTest
{
	private static final String POM = "{\"App\": {\"Forms\": {\"frmHome\": {\"btnLogin\": [\"frmHome\", \"btnLogin\"]}},"
			+ " \"Popups\": {\"popInfo\": {\"lblText\": [\"popInfo\", \"lblText\"]}}}}";
	private static final String LOOKUP = "JSON.stringify(kony.automation.getPageObjects([{appName: 'App', id: 'frmHome'},"
			+ " {appName: 'App', id: 'popInfo', type: 'Popups'}, {appName: 'App', id: 'frmNone'}, {appName: 'Other', id: 'frmHome'}]))";
	/**
	 * The answers in query order: the frmHome entry from Forms for a query without a type, the
	 * popup entry found under type Popups, then null for an unknown form and for an unknown app.
	 */
	private static final String FOUND = "[{\"btnLogin\":[\"frmHome\",\"btnLogin\"]},{\"lblText\":[\"popInfo\",\"lblText\"]},null,null]";
	private HttpServer server;

	@After
	public void tearDown() throws Exception
	{
		if (server != null) {
			server.stop(0);
		}
		// The folder is removed so that files written by one test do not reach the next.
		new ScriptFile(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/AutomationScripts", 0L).remove(true);
		PageObjects.pomJson = null;
		TestApp.stop();
	}

	private static void write(String path, String text) throws Exception
	{
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "AutomationScripts/" + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void localRunReadsThePomFileAndTheTestPlanLooksUpPageObjects() throws Exception
	{
		write("PageObjectModel.json", POM);
		// The meta file makes the run read scripts from local storage, and projectName names the
		// Demo folder that holds the plan.
		write("metaInfo.json", "{\"fetchScriptsFromLocalStorage\": true, \"projectName\": \"Demo\"}");
		// The plan stores the lookup result in seen and then ends the automation context, so
		// exactly one entry is expected.
		write("Demo/Test Plans/testPlan.js", "Packages.com.solvavo.android.TestApp.seen.add(" + LOOKUP + ");"
				+ " kony.automation.endAutomationContext();");
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.size() == 1));
		assertEquals(FOUND, TestApp.seen.get(0));
	}

	@Test
	public void pomIsReadOverHttpFromTheScriptsUrl() throws Exception
	{
		// Port 0 lets the system pick a free port, which the URL reads back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only the exact model path answers 200, so any other request path gets the 404 body.
			boolean found = exchange.getRequestURI().getPath().equals("/scripts/Mobile/PageObjectModel.json");
			byte[] body = (found ? POM : "not found").getBytes("UTF-8");
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
		// As the recorder's start (AutomationController.connectToServer) reads it.
		PageObjects.pomJson = PageObjects.getPOMFromHttp("http://127.0.0.1:" + server.getAddress().getPort() + "/scripts/");
		assertEquals(FOUND, TestApp.automation(LOOKUP));
	}

	@Test
	public void missingPomMissingKeysAndWrongArgumentsAre203() throws Exception
	{
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
		String calls = "var g = a.getPageObjects; [[g, [{appName: 'App', id: 'frmHome'}]], [g, [{id: 'frmHome'}]], [g, [{appName: 'App'}]], [g], [g, 'frmHome']]";
		// With no model loaded, every call gives 203, even the well-formed first one. Once pomJson
		// is set, the first returns "none", while a missing appName, a missing id, no argument or
		// a string argument still give 203.
		assertEquals("203,203,203,203,203", TestApp.errorCodes(calls));
		PageObjects.pomJson = new JSONObject(POM);
		assertEquals("none,203,203,203,203", TestApp.errorCodes(calls));
	}
}
