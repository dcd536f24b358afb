/*
 * Checks how automation paths resolve to widgets and how the tap calls for button, box, flex
 * container, rich text and browser fire their handlers. show builds frmHome with flxMain holding a
 * label and btnLogin, appends any extra widgets and waits until the button is attached; every
 * onClick records "click " plus the widget id into TestApp.seen. Path resolution is also called
 * directly through AutomationUtil, and failing paths are checked by error code: 201 when no widget
 * is found, 207 for a bad row index and 208 for a widget of another type.
 */
package automation;

import static com.solvavo.android.TestApp.function;
import static com.solvavo.android.TestApp.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.MotionEvent;

import com.solvavo.android.TestApp;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RichText;
import com.solvavo.api.ui.ButtonWidget;
import com.solvavo.api.ui.LabelWidget;
import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Widget paths and taps: button, box, flex container, rich text and browser. */
@RunWith(RobolectricTestRunner.class)
public class TapJobsTest
{
	/**
	 * Kept so a path can start with the form object instead of its id.
	 */
	private FormRegistry form;
	private SequenceWidget flex;
	/**
	 * Kept to compare by identity with what findWidget returns.
	 */
	private ButtonWidget button;

	@After
	public void tearDown() throws Exception
	{
		TestApp.stop();
	}

	/** Starts the app and shows frmHome with the given widgets and flxMain (a label and btnLogin). */
	private void show(LuaWidget... widgets) throws Exception
	{
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
		assertTrue(TestApp.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Automation stays idle"))));
		form = new FormRegistry(table("id", "frmHome"), null, null);
		// flxMain has its own onClick, so tests can check that a tap on btnLogin is not also
		// counted for the container.
		flex = new SequenceWidget(table("id", "flxMain", "layoutType", 1.0, "onClick", click()), null, null);
		button = new ButtonWidget(table("id", "btnLogin", "text", "Log in", "top", "60dp", "onClick", click()), null, null);
		flex.add(new LabelWidget(table("id", "lblTitle", "text", "Title"), null, null));
		flex.add(button);
		form.add(flex);
		for (LuaWidget widget : widgets) {
			form.add(widget);
		}
		form.activate();
		assertTrue(TestApp.idleUntil(() -> button.getWidget().isShown() && button.getWidget().isAttachedToWindow()));
	}

	private static com.solvavo.vm.Function click()
	{
		return function("function (w) { seen.add('click ' + w.getID()); }");
	}

	/** Runs the script in the automation context, with no pause. */
	private static String run(String script) throws Exception
	{
		return TestApp.automation("kony.automation.defaultWaitTime(0); " + script);
	}

	private static void assertClicked(String id) throws Exception
	{
		// Handlers run after the script returns, so the check waits instead of reading seen at
		// once.
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.contains("click " + id)));
	}

	@Test
	public void pathsResolveByIdFromAFormObjectAndIntoSegmentRows() throws Exception
	{
		com.solvavo.api.ui.SegmentWidget segment = TestApp.rowSegment();
		show(segment);
		run("1");
		assertSame(button, AutomationUtil.findWidget(new String[] {"frmHome", "flxMain", "btnLogin"}));
		// The first path element may be the form object itself.
		assertSame(button, AutomationUtil.findWidget(new Object[] {form, "flxMain", "btnLogin"}));
		// A row as shown, its root's id next; without the root, a row not shown or a bad row index: 201, 201, 207.
		assertSame(segment.getRowWidget(0, 1).getChildWidget("btnIn"), AutomationUtil.findWidget(new String[] {"frmHome", "segRows[0,1]", "tplRow", "btnIn"}));
		assertEquals("201,201,207", TestApp.errorCodes("[[a.button.click, ['frmHome', 'segRows[0,1]', 'btnIn']],"
				+ " [a.button.click, ['frmHome', 'segRows[0,3]', 'tplRow', 'btnIn']], [a.button.click, ['frmHome', 'segRows[0,x]', 'tplRow', 'btnIn']]]"));
		assertEquals("frmHome", AutomationUtil.getFormId("frmHome"));
		// With index 1 the path splits around the segment element: the elements before it plus the
		// bare segment id, then section and row as doubles, then the rest; here {"frmHome",
		// "segList"}, {1.0, 2.0} and {"lblName"}.
		Object[] parts = AutomationUtil.parseSegmentPath(new String[] {"frmHome", "segList[1,2]", "lblName"}, 1);
		assertArrayEquals(new Object[] {"frmHome", "segList"}, ((LuaTable) parts[0]).list.toArray());
		assertArrayEquals(new Object[] {1.0, 2.0}, ((LuaTable) parts[1]).list.toArray());
		assertArrayEquals(new Object[] {"lblName"}, ((LuaTable) parts[2]).list.toArray());
		// A negative index, a non-number and three indices all raise 207.
		for (String row : new String[] {"seg[-1,0]", "seg[a,1]", "seg[1,2,3]"}) {
			try {
				AutomationUtil.parseSegmentPath(new String[] {"frmHome", row}, 1);
				fail(row);
			} catch (LuaError e) {
				assertEquals(207, e.getErrorCode());
			}
		}
	}

	@Test
	public void buttonClickTapsTheButton() throws Exception
	{
		show(TestApp.rowSegment());
		assertEquals("undefined", run("kony.automation.button.click(['frmHome', 'flxMain', 'btnLogin'])"));
		assertClicked("btnLogin");
		// A single entry: the tap on btnLogin did not fire flxMain's onClick too.
		assertEquals(1, TestApp.seen.size());
		// A button in a segment row, by its path; its onClick gets the row's context.
		run("kony.automation.button.click(['frmHome', 'segRows[0,2]', 'tplRow', 'btnIn'])");
		// The row button's handler records its id with section and row, "btnIn 0,2".
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.contains("btnIn 0,2")));
	}

	@Test
	public void boxClickTapsTheBox() throws Exception
	{
		SequenceWidget box = new SequenceWidget(table("id", "boxMain", "onClick", click()), null, null);
		box.add(new LabelWidget(table("id", "lblBox", "text", "Box"), null, null));
		show(box);
		assertEquals("undefined", run("kony.automation.box.click(['frmHome', 'boxMain'])"));
		assertClicked("boxMain");
	}

	@Test
	public void flexContainerClickTapsTheContainer() throws Exception
	{
		show();
		assertEquals("undefined", run("kony.automation.flexcontainer.click(['frmHome', 'flxMain'])"));
		assertClicked("flxMain");
		// Only the container's handler fires, not btnLogin's.
		assertEquals(1, TestApp.seen.size());
	}

	@Test
	public void richTextClickTapsItsLink() throws Exception
	{
		show(new RichText(table("id", "rtxHelp", "text", "<a href=\"https://example.com/help\">Help</a> me", "onClick", click()), null, null));
		assertEquals("undefined", run("kony.automation.richtext.click(['frmHome', 'rtxHelp'])"));
		assertClicked("rtxHelp");
	}

	@Test
	public void browserClickTapsThePointAndOnlyABrowser() throws Exception
	{
		BrowserWidget browser = new BrowserWidget(table("id", "brwHelp"), null, null);
		show(browser);
		List<String> touches = new ArrayList<String>();
		// Records each event's action and coordinates, so the down and up of the tap can be
		// checked at the given point.
		browser.getViewForAutomation().setOnTouchListener((view, event) -> touches.add(event.getActionMasked() + " " + event.getX() + "," + event.getY()));
		assertEquals("undefined", run("kony.automation.browser.click(['frmHome', 'brwHelp'], [10, 20])"));
		// The point [10, 20] arrives as x 10.0 and y 20.0 in both events, down before up.
		assertEquals(MotionEvent.ACTION_DOWN + " 10.0,20.0", touches.get(0));
		assertEquals(MotionEvent.ACTION_UP + " 10.0,20.0", touches.get(1));
		try {
			// btnLogin is a button, not a browser.
			run("kony.automation.browser.click(['frmHome', 'flxMain', 'btnLogin'], [10, 20])");
			fail();
		} catch (LuaError e) {
			// The type check raises 208 on the UI thread after releasing the script thread.
			assertEquals(208, e.getErrorCode());
		}
	}

	@Test
	public void anUnknownIdIs201() throws Exception
	{
		show();
		// No widget with the id btnNone exists on frmHome.
		assertEquals("201", TestApp.errorCodes("[[a.button.click, ['frmHome', 'btnNone']]]"));
	}
}
