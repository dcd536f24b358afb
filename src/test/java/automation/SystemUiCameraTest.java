/*
 * Drives the system-level automation calls: alert clicks, the options menu, device rotation and
 * back, and the camera widget's launch, capture and retake. start shows frmHome with a camera, a
 * button that records orientation changes and a three-item menu, then runs SETUP once, so later
 * scripts can use the globals a and p. Handlers record strings into TestApp.seen, and the tests
 * wait on its size because most actions finish through the UI thread's queue.
 */
package automation;

import static com.solvavo.android.TestApp.automation;
import static com.solvavo.android.TestApp.function;
import static com.solvavo.android.TestApp.idleUntil;
import static com.solvavo.android.TestApp.seen;
import static com.solvavo.android.TestApp.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.AlertWidget;
import com.solvavo.api.ui.ButtonWidget;
import com.solvavo.api.ui.CameraWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemUiCameraTest
{
	/** No pause after each action. */
	static final String SETUP = "kony.automation.defaultWaitTime(0);"
			+ " var a = kony.automation, p = ['frmHome', 'cam'];";
	private CameraWidget camera;
	/**
	 * Kept so the rotation test can deliver a configuration change to the same activity.
	 */
	private ActivityController<KonyMain> controller;

	@After
	public void tearDown() throws Exception
	{
		TestApp.stop();
	}

	/** A shown form with a camera, a button and an options menu whose last two items share an id. */
	private void start() throws Exception
	{
		controller = TestApp.start("BUILD=debug", "AutomationEnabled=true");
		assertTrue(idleUntil(() -> KonyMain.startupState == 1));
		LuaTable menu = new LuaTable();
		menu.add(table("id", "save", "text", "Save", "onClick", function("function (f, id) { seen.add(f.getID() + ' ' + id); }")));
		menu.add(table("id", "quit", "text", "Quit", "onClick", function("function (f, id) { seen.add('quit ' + id); }")));
		// Shares the id "quit" with the item above, so one click by that id must reach both.
		menu.add(table("id", "quit", "text", "Quit too", "onClick", function("function (f, id) { seen.add('quit too'); }")));
		FormRegistry form = new FormRegistry(table("id", "frmHome", "menuItems", menu), null, null);
		camera = new CameraWidget(table("id", "cam", "onCapture", function("function (c) { seen.add('capture ' + c.getID()); }")), null, null);
		form.add(camera);
		// Records the orientation the form passes to its children, so the rotation test can check
		// it.
		form.add(new ButtonWidget(table("id", "btn", "text", "OK"), null, null) {
			@Override
			public void handleOrientationChange(int orientation)
			{
				seen.add("turned " + orientation);
			}
		});
		form.activate();
		assertTrue(idleUntil(() -> camera.getWidget().isShown()));
		// A script made only of var declarations yields "undefined".
		assertEquals("undefined", automation(SETUP));
	}

	private static void alert(int type, String name)
	{
		// The type goes in as a double, the form script numbers take; the handler records the
		// alert id and the button flag.
		new AlertWidget(table("id", name, "message", "Sure?", "alertType", (double) type,
				"alertHandler", function("function (a, ok) { seen.add(a.getID() + ' ' + ok); }")), null, null).show();
	}

	@Test
	public void alertClickPressesTheButtonOfThatIndexOnTheFirstOpenAlert() throws Exception
	{
		start();
		alert(2, "confirm");
		alert(1, "info");
		// The dialog answers its button through the UI thread's queue: one click at a time.
		assertEquals("undefined", automation("a.alert.click(1)"));
		// Waiting for one answer and one remaining alert makes the second click reach the other
		// alert.
		assertTrue(idleUntil(() -> seen.size() == 1 && AlertWidget.getShownAlerts().size() == 1));
		assertEquals("undefined", automation("a.alert.click()"));
		assertTrue(idleUntil(() -> seen.size() == 2 && AlertWidget.getShownAlerts().isEmpty()));
		// Index 1 on "confirm" gave false, and the click without an index answered "info" with
		// true.
		assertEquals("[confirm false, info true]", seen.toString());
	}

	@Test
	public void menuOpensAndClickSelectsEveryItemOfThatId() throws Exception
	{
		start();
		assertEquals("undefined", automation("a.menu.open()"));
		assertEquals(3, shadowOf(KonyMain.getActivityContext()).getOptionsMenu().size());
		assertEquals("undefined", automation("a.menu.click('quit'); a.menu.click('save')"));
		assertTrue(idleUntil(() -> seen.size() == 3));
		// Clicking 'quit' ran both quit items in menu order; the save handler receives the form,
		// hence "frmHome save".
		assertEquals("[quit quit, quit too, frmHome save]", seen.toString());
	}

	@Test
	public void deviceBackReachesTheActivityAndRotateKeepsTheForm() throws Exception
	{
		start();
		KonyMain activity = KonyMain.getActivityContext();
		assertEquals("undefined", automation("a.device.rotate(1)"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// The test applies the landscape configuration itself and delivers it through the
		// controller.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// The activity survives the change, so the form stays shown and the button is only told of
		// orientation 2.
		assertSame(activity, controller.get());
		assertEquals("[turned 2]", seen.toString());
		assertTrue(camera.getWidget().isShown());
		assertEquals("undefined", automation("a.device.rotate(0)"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertFalse(activity.isFinishing());
		// Back on the shown form finishes the activity.
		assertEquals("undefined", automation("a.device.deviceBack()"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cameraLaunchesCapturesIntoTheWidgetAndRetakesAnother() throws Exception
	{
		start();
		assertEquals("undefined", automation("a.camera.launch(p)"));
		// launch opens a dialog; capture closes it, fills rawBytes and sends onCapture later
		// through the UI queue.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("undefined", automation("a.camera.capture(p)"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		byte[] first = (byte[]) camera.getTable("rawBytes");
		assertTrue(first.length > 0);
		assertTrue(idleUntil(() -> seen.size() == 1));
		assertEquals("undefined", automation("a.camera.retake(p)"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("undefined", automation("a.camera.capture(p)"));
		// Each capture stores a new array, so the second is not the first.
		assertNotSame(first, camera.getTable("rawBytes"));
		assertTrue(idleUntil(() -> seen.size() == 2));
		assertEquals("[capture cam, capture cam]", seen.toString());
	}

	@Test
	public void wrongArgumentsGive202AndAnotherWidgetType208() throws Exception
	{
		start();
		// Each entry is a function followed by its arguments; a missing path, a string in place of
		// the path array, an extra argument, a number as menu id and a string as alert index give
		// 202, while alert.click without an index is valid.
		assertEquals("202,202,202,202,202,none", TestApp.errorCodes("[[a.camera.launch], [a.camera.capture, 'p'], [a.camera.retake, p, 1],"
				+ " [a.menu.click, 5], [a.alert.click, 'x'], [a.alert.click]]"));
		// The task wakes the script, then raises 208 on the UI thread.
		assertEquals(208, assertThrows(LuaError.class, () -> automation("a.camera.launch(['frmHome', 'btn'])")).getErrorCode());
		// The script side still completes after the UI-thread error.
		assertTrue(idleUntil(() -> "undefined".equals(TestApp.result)));
	}
}
