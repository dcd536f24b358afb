package automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class LibraryRegistrationTest
{
	public static String codes;
	private HandlerThread automationThread;

	@After
	public void tearDown() throws Exception
	{
		automationThread.quit();
		TestApp.stop();
	}

	@Test
	public void everyLibraryIsRegisteredAndReportsItsArgumentErrorToTheScript() throws Exception
	{
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
		assertTrue(TestApp.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Automation stays idle"))));
		assertNotNull(KonyApplication.getAutomationVM());
		File script = new File(KonyMain.getAppContext().getExternalFilesDir(null), "AutomationScripts/libs.js");
		script.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(script)) {
			// One method of each library, with arguments its check refuses; device checks none (a Java error
			// reaches the script) and scroll's scroll drops what it cannot use.
			out.write("var a = kony.automation, codes = [], t = [[]];"
					+ "[[a.button.click], [a.box.click, null], [a.flexcontainer.click], [a.browser.click], [a.richtext.click],"
					+ " [a.textbox.enterText, t], [a.textarea.enterText, t], [a.checkboxgroup.click], [a.radiobuttongroup.click],"
					+ " [a.listbox.selectItem], [a.pickerview.selectItem], [a.switch.toggle], [a.slider.slide], [a.calendar.selectDate],"
					+ " [a.datagrid.click], [a.tabpane.click], [a.segmentedui.click, t, 1], [a.map.click], [a.menu.click, null],"
					+ " [a.alert.click, 'x'], [a.device.rotate], [a.camera.launch, t, 1], [a.gesture.tap, null],"
					+ " [a.widget.touch, t], [a.scroll.scroll, null], [a.getWidgetsByFilter], [a.defaultWaitTime]].forEach(function (c) {"
					+ "  try { c[0].apply(null, c.slice(1)); codes.push('none'); } catch (e) { codes.push(e.errorCode || 'error'); } });"
					+ "Packages.automation.LibraryRegistrationTest.codes = codes.join();");
		}
		KonyJavaScriptVM vm = (KonyJavaScriptVM) KonyMain.getJSRuntime();
		automationThread = new HandlerThread("automation");
		automationThread.start();
		CountDownLatch done = new CountDownLatch(1);
		new Handler(automationThread.getLooper()).post(() -> {
			vm.initAutomationVM(new Object[] {com.solvavo.android.d.y(), null});
			vm.a(null, "libs.js", (msg, status, e) -> done.countDown());
		});
		done.await();
		assertEquals(String.join(",", Collections.nCopies(20, "202")) + ",error,202,202,202,none,202,202", codes);
	}
}
