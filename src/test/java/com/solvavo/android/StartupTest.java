/*
 * Robolectric tests that start the app through TestApp with given application.properties lines,
 * then check the static flags, log output, dialogs and script callbacks that startup leaves
 * behind. Some tests start only the application and others also launch the activity. They wait for
 * asynchronous startup by pumping the main looper with TestApp.idleUntil, and tearDown stops the
 * runtime so the next test begins from reset statics. The function helper builds a script function
 * in a fresh scope whose global got collects its arguments; got() reads that global back, and
 * logged searches the log captured by ShadowLog.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.solvavo.api.ApplicationCallbacks;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class StartupTest
{
	/**
	 * Scope of the last function() call; got() reads from it, so it only sees the most recently
	 * built function's global.
	 */
	private Scriptable scope;

	@After
	public void tearDown() throws Exception
	{
		// Stops the runtime and resets the statics, so flags such as KonyMain.DEBUG set by one
		// test are not seen by the next.
		TestApp.stop();
	}

	/** A script function of its own scope, whose globals the test reads back. */
	private Function function(String source)
	{
		Context cx = KonyJavaScriptVM.enter();
		try {
			scope = cx.initStandardObjects();
			// The preamble defines got and a default f that appends its arguments joined by commas
			// plus ';'; for example f('a1', 2) makes got "a1,2;".
			cx.evaluateString(scope, "var got = ''; function f() { got += Array.prototype.slice.call(arguments).join(',') + ';'; }", "test", 1, null);
			// The source runs after the preamble, so an empty source keeps the default f, and a
			// source that assigns f replaces it, as the headless test does.
			cx.evaluateString(scope, source, "test", 1, null);
			return new Function((org.mozilla.javascript.Function) scope.get("f", scope), scope);
		} finally {
			// Runs even when evaluation throws, so every enter is matched by an exit.
			Context.exit();
		}
	}

	private String got()
	{
		return scope.get("got", scope).toString();
	}

	private static boolean logged(String text)
	{
		// True when any captured message contains the text anywhere, not only when it matches it
		// exactly.
		return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void startupReadsPropertiesAndStartsTheVm() throws Exception
	{
		// EnableVulkan is given as TRUE and still asserted true, and AppMode=mixed is expected to
		// replace the 3 that startApplication sets, giving getAppMode() 2.
		TestApp.start("BUILD=debug", "AppMode=mixed", "EnableIdForAutomation=true", "EnableVulkan=TRUE",
				"PushNotificationType=2", "EnableJSBindings=true", "EnableActionBar=true", "isLibrary=true");
		assertTrue(KonyMain.DEBUG);
		assertEquals(2, KonyMain.getAppMode());
		assertTrue(KonyMain.idForAutomationEnabled);
		assertTrue(KonyMain.vulkanEnabled);
		assertTrue(KonyMain.jsBindingsEnabled);
		assertTrue(KonyStartupInitializer.isLibrary);
		assertEquals(2, KonyApplication.pushNotificationType);
		assertEquals("mixed", KonyMain.p("AppMode"));
		assertTrue(KonyMain.getActivityContext().getActionBar() != null);
		assertTrue(Thread.currentThread().getUncaughtExceptionHandler() instanceof LoggingExceptionHandler);
		// startupState is only checked after waiting, because the test expects it to reach 1
		// asynchronously rather than during start.
		assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1));
	}

	@Test
	public void releaseBuildKeepsDebugFlagsOffAndDropsTraceLogs() throws Exception
	{
		// AutomationEnabled and SkipDebugDialog are given, yet the asserts below expect both to
		// stay off in a release build, along with the action bar.
		TestApp.start("BUILD=release", "AutomationEnabled=true", "SkipDebugDialog=true");
		assertFalse(KonyMain.DEBUG);
		assertFalse(KonyMain.skipDebugDialog);
		assertFalse(KonyApplication.automationEnabled);
		assertNull(KonyMain.getActivityContext().getActionBar());
		assertEquals(2, KonyStartupInitializer.getLogLevel());
		// Clearing first means logged below can only see the call that follows.
		ShadowLog.clear();
		// With the level at 2, a level-0 message is expected to be dropped rather than written.
		KonyApplication.getLogger().log(0, "T", "trace line");
		assertFalse(logged("trace line"));
		assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1));
	}

	@Test(expected = NumberFormatException.class)
	public void badPushNotificationTypeThrows() throws Exception
	{
		// "fcm" is not a number, so the test expects Application.onCreate to throw while reading
		// this property.
		TestApp.startApplication("BUILD=debug", "PushNotificationType=fcm");
	}

	@Test
	public void universalAppOnASmallDeviceKeepsItsProperties() throws Exception
	{
		// Only the application starts; with a break point of 30 inches the test device is expected
		// not to count as a tablet, while the property keeps its text.
		TestApp.startApplication("BUILD=debug", "isUniversalApp=true", "tabletBreakPointInInches=30");
		assertTrue(KonyApplication.isUniversalApp);
		assertFalse(KonyApplication.isTabletDevice);
		assertEquals("30", KonyMain.p("tabletBreakPointInInches"));
	}

	@Test
	public void securityProviderPatchFailsWithoutPlayServicesAndStartupGoesOn() throws Exception
	{
		TestApp.start("BUILD=debug", "patchSecurityProvider=sync");
		assertTrue(logged("Synchronously Patching Security Provider failed with GooglePlayServicesNotAvailableException"));
		// After the synchronous attempt fails, the provider stays unpatched and startup continues.
		assertFalse(KonyStartupInitializer.isSecurityProviderPatched());
		TestApp.start("BUILD=debug", "patchSecurityProvider=async");
		// The asynchronous attempt reports later, so the log is awaited rather than read at once.
		assertTrue(TestApp.idleUntil(() -> logged("Async Patching Security Provider failed with gmsCode::9")));
		assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1));
	}

	@Test
	public void debugBuildWithoutActivityDelaysTheVmAndCallbacksRunWithTheirArguments() throws Exception
	{
		TestApp.startApplication("BUILD=debug");
		// 500 ms of looper time plus 100 ms of real time still leave startupState at 0, so the VM
		// start is expected to come later when there is no activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, KonyMain.startupState);
		assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1));

		Function callback = function("");
		// Messages with what 1 and 7 each carry the function as obj and a bundle whose key0 and
		// key1 values become its arguments. The double 2.0 joins as "2" in script, so the calls
		// add "a1,2;" and then "a7,2;", in the order they were sent.
		for (int what : new int[] {1, 7}) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = callback;
			Bundle data = new Bundle();
			data.putString("key0", "a" + what);
			data.putDouble("key1", 2.0);
			msg.setData(data);
			KonyMain.getHandler().sendMessage(msg);
		}
		assertTrue(TestApp.idleUntil(() -> got().equals("a1,2;a7,2;")));
	}

	@Test
	public void protectedBuildLoadsItsLibrariesChecksTheDeviceThenReplaysTheLifecycle() throws Exception
	{
		TestApp.start("BUILD=protected");
		// Both conditions are awaited together, because the lifecycle replay is expected only once
		// startup has finished.
		assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1 && KonyMain.mainThreadState.resumed));
		assertFalse(KonyMain.getActivityContext().pendingLifecycle);
		assertFalse(KonyApplication.isRootDetectionPending);
	}

	@Test
	public void compromisedDeviceNeverStartsTheVm() throws Exception
	{
		// A build tag of test-keys makes the protected build treat the device as compromised.
		ShadowBuild.setTags("release-keys,test-keys");
		KonyMain activity = TestApp.start("BUILD=protected").get();
		assertTrue(TestApp.idleUntil(() -> activity.isFinishing()));
		// The activity finishes with its lifecycle still pending, and no VM thread is ever made.
		assertTrue(activity.pendingLifecycle);
		assertNull(KonyStartupInitializer.vmThread);
		// Build tags stay set for the rest of the test, so the library start also refuses and logs
		// the message below.
		TestApp.startApplication("BUILD=debug", "isLibrary=true");
		assertNull(KonyStartupInitializer.vmThread);
		assertTrue(logged("This device does not meet the minimum security requirements for this library"));
	}

	@Test
	public void uncaughtVmErrorShowsTheErrorDialogAndReleaseHidesItsMessage() throws Exception
	{
		for (String build : new String[] {"debug", "release"}) {
			TestApp.start("BUILD=" + build);
			assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1));
			// The LuaError is thrown on the handler's thread, so it reaches the uncaught exception
			// handler that startup installed.
			KonyMain.getHandler().post(() -> {
				throw new LuaError(1234, "Error", "boom");
			});
			assertTrue(TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Error code 1234", shadowOf(dialog).getTitle().toString());
			// A debug build shows the error's own message, while a release build shows the generic
			// text.
			assertEquals(build.equals("debug") ? "boom" : "Unexpected error", shadowOf(dialog).getMessage().toString());
			// Without the reset, the second pass could find the first pass's dialog.
			ShadowAlertDialog.reset();
		}
	}

	@Test
	public void headlessCallbackRunsOnTheUiThreadWithItsParams() throws Exception
	{
		TestApp.start("BUILD=debug");
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("launchmode", "headless");
		KonyStartupInitializer.invokeHeadlessCallback(params);
		// The first call happens with no callback registered, so it only logs.
		assertTrue(logged("setLibraryHeadlessModeCallback API is not called"));
		// The source replaces the default f with a one-argument function that records
		// p.launchmode.
		ApplicationCallbacks.libraryHeadlessModeCallback = function("f = function(p) { got += p.launchmode; };");
		KonyStartupInitializer.invokeHeadlessCallback(params);
		// The callback is posted to the main looper, so got is only filled once the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("headless", got());
	}
}
