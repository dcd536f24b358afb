/*
 * Starts the app under Robolectric and checks the license script's metering: the stored offline
 * session, its session id and count in the SharedPreferences store, the form id added to tracking
 * keys, disabled reporting, and a failed startup that ends in an exit. Each test starts the app
 * itself, and tearDown stops it. Script values are read through eval, which blocks the test thread
 * until the VM handler has run the script.
 */
package com.solvavo.js.appsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MeteringScriptTest
{
	private static final String[] PROPERTIES = {"BUILD=debug", "appId=app", "isturlbase=http://127.0.0.1:9/services"};

	@After
	public void tearDown() throws Exception
	{
		// Every test starts its own app, so the app is stopped after each one.
		TestApp.stop();
	}

	private static SharedPreferences datastore()
	{
		// Mode 0 is Context.MODE_PRIVATE. The third test writes to this store before start to seed
		// a value the script reads.
		return RuntimeEnvironment.getApplication().getSharedPreferences("kony.ds", 0);
	}

	/** Evaluates the script in the app scope on the VM thread. */
	private static String eval(String script) throws InterruptedException
	{
		// The one-element array and the latch carry the result from the handler's thread back to
		// the test thread.
		String[] result = new String[1];
		CountDownLatch done = new CountDownLatch(1);
		KonyMain.getHandler().post(() -> {
			Context cx = KonyJavaScriptVM.enter();
			try {
				// Context.toString turns a JS undefined into "undefined", which the first test
				// compares against.
				result[0] = Context.toString(cx.evaluateString(((KonyJavaScriptVM) KonyMain.getJSRuntime()).getAppScope(), script, "test", 1, null));
			} finally {
				// exit pairs with enter. countDown sits in finally so that await returns even when
				// the script throws, and result[0] then stays null.
				Context.exit();
				done.countDown();
			}
		});
		// Blocks without running any looper, so the handler's thread must process the post on its
		// own.
		done.await();
		return result[0];
	}

	@Test
	public void startupRunsTheScriptAndRecordsAnInteractiveSessionThatStaysWhenThePostFails() throws Exception
	{
		TestApp.start(PROPERTIES);
		// startupState 1 marks a finished startup; the third test sees 0 after a failed one.
		assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1));
		assertEquals("9.3.0.3", eval("kony.license.version"));
		assertTrue(TestApp.idleUntil(() -> datastore().contains("konyOfflineSessionsCount")));
		// Each stored session is an array: index 0 holds the session id and index 2 the type, "I"
		// for the interactive session checked here.
		JSONArray sessions = new JSONArray(datastore().getString("konyOfflineAccessData", null));
		assertEquals(1, sessions.length());
		assertEquals("I", sessions.getJSONArray(0).getString(2));
		assertEquals(sessions.getJSONArray(0).getString(0), eval("kony.license.getSessionId()"));
		// The post to the PROPERTIES service base fails, so the session is kept and the count
		// stays [1].
		assertEquals("[1]", datastore().getString("konyOfflineSessionsCount", null));
		String fid = "String(kony.license.appendLicenseTrackingKeys('x').fid)";
		// With no form active, fid is undefined; once a FormRegistry with id frmM is activated,
		// the same call reports frmM.
		assertEquals("undefined", eval(fid));
		new FormRegistry(TestApp.table("id", "frmM"), null, null).activate();
		assertEquals("frmM", eval(fid));
	}

	@Test
	public void disabledMetricReportingPostsNoSessions() throws Exception
	{
		TestApp.start(PROPERTIES);
		assertTrue(TestApp.idleUntil(() -> datastore().contains("konyOfflineSessionsCount")));
		// disableMetricReporting runs before sendNewIST in the same evaluation; isCloud gives
		// false with these properties.
		assertEquals("false", eval("kony.license.disableMetricReporting(); kony.license.sendNewIST(); kony.license.isCloud()"));
		// Gives any posting work real time to start, then drains the main looper; the count must
		// still read [1].
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1]", datastore().getString("konyOfflineSessionsCount", null));
	}

	@Test
	public void failingEmbeddedSourceEndsStartupWithError611AndTheExit() throws Exception
	{
		// Unparsable JSON under LicenseDisableFlag, seeded before start, makes startup end with
		// the 611 alert and leaves startupState at 0.
		datastore().edit().putString("LicenseDisableFlag", "{broken").commit();
		TestApp.start(PROPERTIES);
		assertTrue(TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("Error code 611", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(0, KonyMain.startupState);
		SecurityManager previous = System.getSecurityManager();
		// System.exit now throws instead of ending the test JVM. checkPermission is emptied so
		// every other check passes, including restoring the previous manager in finally.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm)
			{
			}
		});
		try {
			// Runs whatever the main looper has queued within three seconds of its clock; the exit
			// must happen inside that window.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			throw new AssertionError("the app did not exit");
		} catch (SecurityException e) {
			// The exit status must be 0, and the activity must already be finishing by then.
			assertEquals("exit 0", e.getMessage());
			assertTrue(KonyMain.getActivityContext().isFinishing());
		} finally {
			System.setSecurityManager(previous);
		}
	}
}
