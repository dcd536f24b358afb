/*
 * Starts the app as a debug build with automation enabled and waits until the log shows a line
 * starting "Automation stays idle". It then sends one call from each automation library through
 * TestApp.errorCodes and compares the comma-joined results in list order. tearDown stops the app
 * so the next test starts fresh.
 */
package automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LibraryRegistrationTest
{
	@After
	public void tearDown() throws Exception
	{
		TestApp.stop();
	}

	@Test
	public void everyLibraryIsRegisteredAndReportsItsArgumentErrorToTheScript() throws Exception
	{
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
		assertTrue(TestApp.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Automation stays idle"))));
		// The VM must exist before errorCodes runs scripts. The expected string has 27 entries in
		// list order: the first twenty calls give 202, the 21st (device.rotate) gives "error", the
		// camera, gesture and widget calls give 202, scroll gives "none", and the last two give
		// 202.
		assertNotNull(KonyApplication.getAutomationVM());
		// One method of each library, with arguments its check refuses; device checks none (a Java error
		// reaches the script) and scroll's scroll drops what it cannot use.
		assertEquals(String.join(",", Collections.nCopies(20, "202")) + ",error,202,202,202,none,202,202", TestApp.errorCodes(
				"var t = [[]];"
				+ "[[a.button.click], [a.box.click, null], [a.flexcontainer.click], [a.browser.click], [a.richtext.click],"
				+ " [a.textbox.enterText, t], [a.textarea.enterText, t], [a.checkboxgroup.click], [a.radiobuttongroup.click],"
				+ " [a.listbox.selectItem], [a.pickerview.selectItem], [a.switch.toggle], [a.slider.slide], [a.calendar.selectDate],"
				+ " [a.datagrid.click], [a.tabpane.click], [a.segmentedui.click, t, 1], [a.map.click], [a.menu.click, null],"
				+ " [a.alert.click, 'x'], [a.device.rotate], [a.camera.launch, t, 1], [a.gesture.tap, null],"
				+ " [a.widget.getProperty], [a.scroll.scroll, null], [a.getWidgetsByFilter], [a.defaultWaitTime]]"));
	}
}
