/*
 * Builds and sets up the activity, polls the main looper until startupState reaches 1, then writes
 * a metaInfo.json and a two-spec plan and starts automation. The report file is polled until it is
 * complete. Its passed and failed rows are then counted for the printed summary.
 */
package com.solvavo.android;

import static org.junit.Assert.assertTrue;

import com.solvavo.api.ui.FormRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's start under Robolectric as the host: Android creates KonyApplication (which starts the
 * runtime with src/main/assets/application.properties) and launches KonyMain; the main looper runs
 * until start-up is done. To show automation, the app is started again as a wrapper app whose own
 * application.properties turn it on, with a two-spec test plan written beforehand; the class prints
 * where its report is and its counts. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
		System.out.println("KonyMain launched: " + activity + ", BUILD=" + KonyMain.p("BUILD") + ", app mode " + KonyMain.getAppMode());
		assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1));
		System.out.println("Script VM started on thread " + KonyStartupInitializer.vmThread.getName() + ", startupState=" + KonyMain.startupState);

		File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// Both files are written before TestApp.start, so the run finds the project AppStart and
		// its plan under that project's Test Plans folder.
		write(new File(root, "AutomationScripts/metaInfo.json"), "{\"fetchScriptsFromLocalStorage\": true, \"projectName\": \"AppStart\"}");
		write(new File(root, "AutomationScripts/AppStart/Test Plans/testPlan.js"), "describe('The app', function () {"
				+ " it('shows its home form', function () { expect(kony.automation.getCurrentForm()).toBe('frmHome'); });"
				+ " it('runs the project of metaInfo.json', function () {"
				+ "  expect(kony.automation.getAutomationConfig().projectName).toBe('AppStart'); }); });");
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
		new FormRegistry(TestApp.table("id", "frmHome"), null, null).activate();
		File report = new File(root, "JasmineTestResults/TestResult_" + KonyMain.getAppId() + ".html");
		// read gives an empty string until the file exists, so polling goes on until the report
		// ends with its closing tag.
		assertTrue(TestApp.idleUntil(() -> read(report).endsWith("</html>")));
		String html = read(report);
		System.out.println("Test plan report: " + report + " (" + count(html, "<tr class=\"passed\">") + " passed, "
				+ count(html, "<tr class=\"failed\">") + " failed)");
		TestApp.stop();
	}

	private static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File file)
	{
		try {
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (Exception e) {
			// Any read failure, such as a missing file, counts as empty text, so the caller's
			// polling can continue.
			return "";
		}
	}

	private static int count(String text, String part)
	{
		// split with limit -1 keeps trailing empty strings, so a match at the very end still
		// counts. For example, "a<x>b<x>" split on "<x>" gives three parts, which means two
		// matches.
		return text.split(part, -1).length - 1;
	}
}
