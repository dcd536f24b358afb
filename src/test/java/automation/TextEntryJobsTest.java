/*
 * Tests the text-entry automation calls against a live form. show() starts the app with automation
 * on and waits for its idle log. It then builds frmHome with a textbox, a textarea and a button,
 * whose callbacks append "<event> <id>" to TestApp.seen. Each test sends its script through run(),
 * which turns off the pause after actions, then checks both the view and the widget's table
 * through text(). tearDown stops the app after every test, so each test must call show() first and
 * work with the widgets it builds.
 */
package automation;

import static com.solvavo.android.TestApp.function;
import static com.solvavo.android.TestApp.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.android.TestApp;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.TextInputView;
import com.solvavo.api.ui.ButtonWidget;
import com.solvavo.api.ui.TextAreaWidget;
import com.solvavo.api.ui.TextBoxWidget;
import com.solvavo.vm.LuaError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Text entry: textbox and textarea enterText, pressNext and cancelText. */
@RunWith(RobolectricTestRunner.class)
public class TextEntryJobsTest
{
	private TextBoxWidget textBox;
	private TextAreaWidget textArea;

	@After
	public void tearDown() throws Exception
	{
		TestApp.stop();
	}

	/** Starts the app and shows frmHome with txtName, txaNote and btnGo. */
	private void show() throws Exception
	{
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
		// The form is built only after the automation runtime has logged that it is idle, so the
		// later scripts find it running.
		assertTrue(TestApp.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Automation stays idle"))));
		FormRegistry form = new FormRegistry(table("id", "frmHome"), null, null);
		textBox = new TextBoxWidget(table("id", "txtName", "onTextChange", record("change"), "onDone", record("done")), null, null);
		textArea = new TextAreaWidget(table("id", "txaNote", "text", "old", "onTextChange", record("change"), "onEndEditing", record("end")), null, null);
		form.add(textBox);
		form.add(textArea);
		form.add(new ButtonWidget(table("id", "btnGo", "text", "Go"), null, null));
		form.activate();
		// The textarea is the last widget added; waiting for its view to be attached means the
		// scripts act on views that are on screen.
		assertTrue(TestApp.idleUntil(() -> textArea.getWidget().isAttachedToWindow()));
	}

	private static com.solvavo.vm.Function record(String event)
	{
		// Builds a script callback that logs the event name and the widget id. For example,
		// record("change") on txtName adds "change txtName".
		return function("function (w) { seen.add('" + event + " ' + w.getID()); }");
	}

	/** Runs the script in the automation context, with no pause. */
	private static String run(String script) throws Exception
	{
		return TestApp.automation("kony.automation.defaultWaitTime(0); " + script);
	}

	private static String text(TextBoxWidget widget)
	{
		// Joins the view's text and the widget's text property, so "Ann|Ann" means both agree and
		// "|" means both are empty. It also accepts the textarea, which compiles only because
		// TextAreaWidget is a TextBoxWidget.
		return ((TextInputView) widget.getViewForAutomation()).getText() + "|" + widget.getTable("text");
	}

	@Test
	public void enterTextTypesIntoTheTextBoxAndTheTextArea() throws Exception
	{
		show();
		run("kony.automation.textbox.enterText(['frmHome', 'txtName'], 'Ann')");
		assertEquals("Ann|Ann", text(textBox));
		// The three letters of Ann give three change entries. The test polls for them rather than
		// reading seen at once.
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.size() == 3));
		assertEquals("[change txtName, change txtName, change txtName]", TestApp.seen.toString());
		run("kony.automation.textarea.enterText(['frmHome', 'txaNote'], 'new')");
		assertEquals("new|new", text(textArea));
		// An empty string clears both the view and the property.
		run("kony.automation.textarea.enterText(['frmHome', 'txaNote'], '')");
		assertEquals("|", text(textArea));
	}

	@Test
	public void pressNextSendsDoneToATextBoxAndEndEditingToATextArea() throws Exception
	{
		show();
		run("kony.automation.textbox.pressNext(['frmHome', 'txtName'])");
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.contains("done txtName")));
		// The textbox namespace also accepts the textarea path, and there the press ends editing
		// instead of sending done.
		run("kony.automation.textbox.pressNext(['frmHome', 'txaNote'])");
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.contains("end txaNote")));
		// Exactly two entries show that each press fired one callback and no change callback.
		assertEquals(2, TestApp.seen.size());
	}

	@Test
	public void cancelTextClearsTheText() throws Exception
	{
		show();
		// The textarea starts with the text "old", so this check shows that cancelText clears
		// existing text.
		run("kony.automation.textarea.cancelText(['frmHome', 'txaNote'])");
		assertEquals("|", text(textArea));
		run("kony.automation.textbox.enterText(['frmHome', 'txtName'], 'Ann')");
		run("kony.automation.textbox.cancelText(['frmHome', 'txtName'])");
		assertEquals("|", text(textBox));
	}

	@Test
	public void anotherWidgetTypeIs208AndWrongArgumentsAre202() throws Exception
	{
		show();
		// Each call names btnGo, a button, under the textbox or textarea namespace, so every one
		// must fail with 208.
		for (String call : new String[] {"textbox.enterText(p, 'x')", "textarea.cancelText(p)", "textbox.pressNext(p)"}) {
			try {
				run("var p = ['frmHome', 'btnGo']; kony.automation." + call);
				fail(call);
			} catch (LuaError e) {
				// The type check raises 208 on the UI thread after releasing the script thread.
				assertEquals(208, e.getErrorCode());
			}
		}
		// Seven malformed calls, each given as a function and its arguments: no path, a null path,
		// a form name instead of a path, a number as pressNext's extra argument, cancelText with
		// no path, a number as the textarea text, and a null path. Every one must give 202.
		assertEquals("202,202,202,202,202,202,202", TestApp.errorCodes("var t = a.textbox, x = a.textarea;"
				+ "[[t.enterText], [t.enterText, null, 'x'], [t.enterText, 'frmHome', 'x'], [t.pressNext, ['frmHome', 'txtName'], 1],"
				+ " [t.cancelText], [x.enterText, ['frmHome', 'txaNote'], 1], [x.cancelText, null]]"));
	}
}
