/*
 * Exercises the segment automation calls getItem, click, scrollToRow, scrollToBottom, scrollToTop,
 * push and pull against a list-style and a page-style segment. Each test calls show first, which
 * starts the app, builds three sections of twenty rows and records every segment event into
 * TestApp.seen, so assertions compare strings such as "click 1,12". A row path 'seg[section,row]'
 * maps to flat position section * 20 + row, because headers sit in a separate strip, so positions
 * run from 0 to 59. Errors come back as LuaError codes, some of them raised on the UI thread after
 * the script thread is released.
 */
package automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.android.TestApp;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.ListBoxAdapter;
import com.solvavo.api.ui.ListBoxWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SegmentWidget;
import com.solvavo.api.ui.TemplateRowContext;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SegmentJobsTest
{
	/**
	 * The single-type import makes this the imported SegmentWidget rather than
	 * automation.SegmentWidget; both variants built in show are assigned to it.
	 */
	private SegmentWidget segment;
	/**
	 * Set only for the list variant and left null after show(true), so shows must not be called in
	 * the page test.
	 */
	private LinearLayoutManager rows;

	@After
	public void tearDown() throws Exception
	{
		TestApp.stop();
	}

	/** 3 sections of 20 rows {text = "s.r"}, each with a header. */
	private static LuaTable data(int sections)
	{
		LuaTable data = new LuaTable();
		for (int s = 0; s < sections; s++) {
			LuaTable list = new LuaTable();
			for (int r = 0; r < 20; r++) {
				// Row text is "section.row", so section 2 row 15 reads "2.15".
				list.add(TestApp.table("text", s + "." + r));
			}
			// A section is a two-element table, header first and row list second, which lets a
			// test drop a whole section with one remove.
			LuaTable section = new LuaTable();
			section.add(TestApp.table("title", "section " + s));
			section.add(list);
			data.add(section);
		}
		return data;
	}

	private static Object record(String name)
	{
		// The recorder appends " s,r" only when a section is passed, so scroll events record bare
		// names such as "end", while a header long press records "long 0,-1".
		return TestApp.function("function (w, s, r) { seen.add('" + name + "' + (s === undefined ? '' : ' ' + s + ',' + r)); }");
	}

	/** Shows form frmSeg with seg (list or pages) and the button btn; the segment's events record into seen. */
	private void show(boolean pages) throws Exception
	{
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
		assertTrue(TestApp.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Automation stays idle"))));
		// A 300dp height keeps most of the 60 rows off screen; the header template is a 30dp flex
		// container copied for each shown header.
		LuaTable props = TestApp.table("id", "seg", "height", "300dp", "data", data(3), "onRowClick", record("click"), "onLongPress", record("long"),
				"sectionHeaderTemplate", new SequenceWidget(TestApp.table("id", "header", "layoutType", 1.0, "height", "30dp"), null, null),
				"scrollingEvents", TestApp.table("onReachingBeginning", record("top"), "onReachingEnd", record("end"),
						"onPull", record("pull"), "onPush", record("push")));
		// automation.SegmentWidget is named in full because the import shadows it.
		segment = pages ? new CarouselWidget(props, null, null) : new automation.SegmentWidget(props, null, null);
		FormRegistry form = new FormRegistry(TestApp.table("id", "frmSeg"), null, null);
		form.add(segment);
		form.add(new com.solvavo.api.ui.ButtonWidget(TestApp.table("id", "btn", "text", "OK"), null, null));
		form.activate();
		if (!pages) {
			rows = (LinearLayoutManager) ((RecyclerWidgetView) segment.getViewForAutomation()).getLayoutManager();
			// A last visible position below 25 proves rows such as 55 start off screen, so the
			// calls under test must scroll to reach them.
			assertTrue(TestApp.idleUntil(() -> rows.findLastVisibleItemPosition() > 0));
			assertTrue(rows.findLastVisibleItemPosition() < 25);
		}
	}

	/** Runs the script with no pause after actions. */
	private static String run(String script) throws Exception
	{
		// Binds s to the segment API; the script's last value comes back as a string.
		return TestApp.automation("kony.automation.defaultWaitTime(0); var s = kony.automation.segmentedui; " + script);
	}

	private boolean shows(int position)
	{
		return rows.findFirstVisibleItemPosition() <= position && position <= rows.findLastVisibleItemPosition();
	}

	@Test
	public void getItemScrollsAnOffScreenRowIntoViewAndReadsIt() throws Exception
	{
		show(false);
		// A single index reads row 3 of section 0; seg[2,15] is position 2 * 20 + 15 = 55, which
		// the following check proves was scrolled into view.
		assertEquals("0.3", run("s.getItem(['frmSeg', 'seg[3]']).text"));
		assertEquals("2.15", run("s.getItem(['frmSeg', 'seg[2,15]']).text"));
		assertTrue(shows(55));
	}

	@Test
	public void clickScrollsToTheRowAndSendsRowClick() throws Exception
	{
		show(false);
		// Events keep their order: seg[0,2] is recorded first, and seg[1,12], at position 20 + 12
		// = 32, is left in view.
		run("s.click(['frmSeg', 'seg[0,2]']); s.click(['frmSeg', 'seg[1,12]'])");
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.contains("click 1,12")));
		assertEquals("click 0,2", TestApp.seen.get(0));
		assertTrue(shows(32));
	}

	@Test
	public void scrollToRowShowsTheRow() throws Exception
	{
		show(false);
		run("s.scrollToRow(['frmSeg', 'seg[2,19]'])");
		assertTrue(shows(59));
	}

	@Test
	public void scrollToBottomAndTopReachTheEndsAndSendTheirEvents() throws Exception
	{
		show(false);
		// Reaching the bottom fires onReachingEnd and leaves 59 as the last visible position;
		// scrollToTop mirrors it with "top" and position 0.
		run("s.scrollToBottom(['frmSeg', 'seg'])");
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.contains("end")));
		assertEquals(59, rows.findLastVisibleItemPosition());
		run("s.scrollToTop(['frmSeg', 'seg'])");
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.contains("top")));
		assertEquals(0, rows.findFirstVisibleItemPosition());
	}

	@Test
	public void pushAndPullScrollToTheEndsAndSendPushAndPull() throws Exception
	{
		show(false);
		run("s.push(['frmSeg', 'seg'])");
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.contains("push")));
		assertEquals(59, rows.findLastVisibleItemPosition());
		run("s.pull(['frmSeg', 'seg'])");
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.contains("pull")));
		assertEquals(0, rows.findFirstVisibleItemPosition());
	}

	@Test
	public void pagesTurnToTheRowToReadClickAndShowIt() throws Exception
	{
		show(true);
		// Each page holds one row, so the current page equals the flat position: seg[2,15] gives
		// 55, seg[1,2] gives 22 and seg[0,4] gives 4.
		androidx.viewpager.widget.ViewPager pager = ((CarouselView) segment.getViewForAutomation()).viewPager;
		assertEquals("2.15", run("s.getItem(['frmSeg', 'seg[2,15]']).text"));
		assertEquals(55, pager.getCurrentItem());
		run("s.click(['frmSeg', 'seg[1,2]'])");
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.contains("click 1,2")));
		assertEquals(22, pager.getCurrentItem());
		run("s.scrollToRow(['frmSeg', 'seg[0,4]'])");
		assertEquals(4, pager.getCurrentItem());
		// Only sections 0 to 2 exist, so section 3 fails with 204.
		assertEquals(204, uiError("s.click(['frmSeg', 'seg[3,0]'])"));
	}

	/** The code of the error the script's action raised on the UI thread; the script thread goes on. */
	private static int uiError(String script) throws Exception
	{
		try {
			run(script);
		} catch (LuaError e) {
			// Running "1" after the error checks that the script thread still answers; if no error
			// is raised, fail ends the test.
			assertEquals("1", run("1"));
			return e.getErrorCode();
		}
		fail(script);
		return 0;
	}

	@Test
	public void badPathsRowsAndWidgetsRaiseTheirErrors() throws Exception
	{
		show(false);
		// These argument errors are raised inside the script: no path and a null path give 202, a
		// non-number index and three indices give 207.
		assertEquals("error 202,error 202,error 207,error 207", run("[function () { s.getItem(); }, function () { s.pull(null); },"
				+ " function () { s.click(['frmSeg', 'seg[a,1]']); }, function () { s.getItem(['frmSeg', 'seg[1,2,3]']); }].map(function (f) {"
				+ " try { f(); return 'none'; } catch (e) { return 'error ' + e.errorCode; } }).join()"));
		// Row 20 is one past section 0's last row and section 3 is past the last section, both
		// 204; a row path or a push on the button, which is not a segment, gives 208.
		assertEquals(204, uiError("s.getItem(['frmSeg', 'seg[0,20]'])"));
		assertEquals(204, uiError("s.scrollToRow(['frmSeg', 'seg[3,0]'])"));
		assertEquals(208, uiError("s.click(['frmSeg', 'btn[0,1]'])"));
		assertEquals(208, uiError("s.push(['frmSeg', 'btn'])"));
	}

	@Test
	public void dataChangesAndHeaderViewsReachTheirListeners() throws Exception
	{
		show(false);
		// The header of the first section is in the strip above the rows, with the adapter's long press.
		assertTrue(TestApp.idleUntil(() -> segment.adapter.getContainer().getChildCount() == 1));
		segment.adapter.getContainer().getChildAt(0).performLongClick();
		// Row -1 marks the header rather than a row.
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.contains("long 0,-1")));

		// Headers now hold a list box and a segment, and are copied while the segment's row context is bound (TemplateRowContext).
		SequenceWidget header = new SequenceWidget(TestApp.table("id", "header", "layoutType", 1.0, "height", "30dp"), null, null)
		{
			@Override
			public LuaWidget createClone()
			{
				// "copy true" later proves the segment was the bound row context while the header
				// was copied.
				TestApp.seen.add("copy " + (TemplateRowContext.get() == segment));
				return super.createClone();
			}
		};
		LuaTable item = new LuaTable();
		item.add("k");
		item.add("K");
		LuaTable items = new LuaTable();
		items.add(item);
		items.add(item);
		header.add(new ListBoxWidget(TestApp.table("id", "lst", "masterData", items, "onSelection", TestApp.function(
				"function (w) { var i = w.getParent().getTable('inner'); i.setTable('data', i.getTable('none')); }")), null, null));
		header.add(new automation.SegmentWidget(TestApp.table("id", "inner", "data", data(1)), null, null));
		segment.setTable("sectionHeaderTemplate", header);
		// Position 59 brings section 2's header into the strip, so the new template is copied.
		rows.scrollToPosition(59);
		// The header must be tracked as attached exactly once and be the strip's only child.
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.contains("copy true") && segment.adapter.attachedViews.size() == 1
				&& segment.adapter.getContainer().getChildCount() == 1 && segment.adapter.attachedViews.contains(segment.adapter.getContainer().getChildAt(0))));
		assertEquals(null, TemplateRowContext.get());

		// The list box's selection and the inner segment's data change (its flex-data notice, label " ") go into the header's data.
		((ListBoxAdapter) ((ViewGroup) segment.adapter.getContainer().getChildAt(0)).getChildAt(0)).performItemClick(null, 1, 1);
		LuaTable head = (LuaTable) segment.getSegmentData().get(2).getHeader();
		assertTrue(TestApp.idleUntil(() -> head.getTable("inner") instanceof LuaTable));
		// "k", a space and the inner label's " " give "k  ".
		assertEquals("k  ", ((LuaTable) head.getTable("lst")).getTable("selectedKey") + " " + ((LuaTable) head.getTable("inner")).getTable("text"));

		segment.setTable("onDataChanged", record("changed"));
		LuaTable d = data(3);
		// Removing section 1 moves old section 2 to index 1 and leaves index 2 without a section.
		d.list.remove(1);
		segment.setTable("data", d);
		// Section 0 stays as it was: no notice; 1 changed, 2 went.
		assertTrue(TestApp.idleUntil(() -> TestApp.seen.contains("changed 2,true")));
		// The second value is false for the changed section and true for the removed one.
		assertEquals("[changed 1,false, changed 2,true]", TestApp.seen.stream().filter(e -> e.startsWith("changed")).collect(Collectors.toList()).toString());
	}
}
