/*
 * Tests the automation calls for the switch, slider, calendar, data grid and tab pane. Each test
 * keeps the order start(), build the widgets, show(), then run a script prefixed with RUN. show()
 * places the widgets on frmJ, activates it and waits for the idle log. The widgets carry script
 * callbacks that append to TestApp.seen, so assertions check both the Android view and the values
 * the callbacks saw. tearDown stops the app after each test.
 */
package automation;

import static com.solvavo.android.TestApp.automation;
import static com.solvavo.android.TestApp.function;
import static com.solvavo.android.TestApp.idleUntil;
import static com.solvavo.android.TestApp.seen;
import static com.solvavo.android.TestApp.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.TestApp;
import com.solvavo.api.ui.CalendarPicker;
import com.solvavo.api.ui.CalendarWidget;
import com.solvavo.api.ui.DataGridWidget;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SliderWidget;
import com.solvavo.api.ui.SwitchView;
import com.solvavo.api.ui.SwitchWidget;
import com.solvavo.api.ui.LabelWidget;
import com.solvavo.api.ui.TabPaneWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ValueWidgetJobsTest
{
	/** No pause after an action. */
	private static final String RUN = "var a = kony.automation; a.defaultWaitTime(0); ";

	@After
	public void tearDown() throws Exception
	{
		TestApp.stop();
	}

	/** Starts the app with automation and shows the widgets on the form frmJ. */
	private static void show(LuaWidget... widgets) throws Exception
	{
		FormRegistry form = new FormRegistry(table("id", "frmJ"), null, null);
		for (LuaWidget widget : widgets) {
			form.add(widget);
		}
		form.activate();
		// The idle log is awaited after activation, so the form is up before any script runs.
		assertTrue(idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Automation stays idle"))));
	}

	private static LuaTable list(Object... values)
	{
		// Appends the values in order to a new table; the grid's column and row lists are built
		// this way.
		LuaTable list = new LuaTable();
		for (Object value : values) {
			list.add(value);
		}
		return list;
	}

	private static void start() throws Exception
	{
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
	}

	@Test
	public void toggleFlipsTheSwitchAndRunsItsCallback() throws Exception
	{
		start();
		// The callback reads selectedIndex, so "slide 1" below means the switch reports index 1
		// after the toggle.
		SwitchWidget sw = new SwitchWidget(table("id", "sw", "onSlide", function("function (w) { seen.add('slide ' + w.getTable('selectedIndex')); }")), null, null);
		show(sw);
		automation(RUN + "a.switch.toggle(['frmJ', 'sw'])");
		assertTrue(((SwitchView) sw.getViewForAutomation()).isChecked());
		assertTrue(idleUntil(() -> seen.contains("slide 1")));
	}

	@Test
	public void slideSetsTheProgressAndEndsTheSlide() throws Exception
	{
		start();
		SliderWidget slider = new SliderWidget(table("id", "sl", "onSlide", function("function (w) { seen.add('slide ' + w.getTable('selectedValue')); }"),
				"onSelection", function("function (w) { seen.add('end ' + w.getTable('selectedValue')); }"), "min", 10.0, "max", 110.0), null, null);
		show(slider);
		automation(RUN + "a.slider.slide(['frmJ', 'sl'], 40)");
		// The bar's progress reads 40, the same number the script passed, and both onSlide and
		// onSelection see selectedValue 40.
		assertEquals(40, ((SeekBar) slider.getViewForAutomation()).getProgress());
		// fromAutomation is false again once slide has returned.
		assertFalse(slider.fromAutomation);
		assertTrue(idleUntil(() -> seen.contains("slide 40") && seen.contains("end 40")));
	}

	@Test
	public void selectDateSetsTheDayMonthAndYearOnTheInlineAndPopupPicker() throws Exception
	{
		start();
		String onSelection = "function (w) { seen.add(w.getID() + ' ' + w.getTable('dateComponents').list); }";
		CalendarWidget inline = new CalendarWidget(table("id", "calIn", "viewType", "inline", "onSelection", function(onSelection)), null, null);
		CalendarWidget popup = new CalendarWidget(table("id", "calPop", "onSelection", function(onSelection)), null, null);
		show(inline, popup);
		// Dates are passed as [day, month, year] with January as 1. The inline widget sets
		// viewType, while the popup one leaves it unset.
		automation(RUN + "a.calendar.selectDate(['frmJ', 'calIn'], [24, 12, 2023]); a.calendar.selectDate(['frmJ', 'calPop'], [3, 1, 2024])");
		CalendarPicker picker = inline.getCalendarPicker();
		// The picker counts months from zero: 12 becomes 11 here, and below 1 becomes 0.
		assertEquals("24 11 2023", picker.getDay() + " " + picker.getMonth() + " " + picker.getYear());
		picker = popup.getCalendarPicker();
		assertEquals("3 0 2024", picker.getDay() + " " + picker.getMonth() + " " + picker.getYear());
		// The callbacks see dateComponents as the script's numbers, printed as doubles such as
		// 24.0.
		assertTrue(idleUntil(() -> seen.contains("calIn [24.0, 12.0, 2023.0]") && seen.contains("calPop [3.0, 1.0, 2024.0]")));
	}

	@Test
	public void clickTapsTheCellOfAnExistingRow() throws Exception
	{
		start();
		DataGridWidget grid = new DataGridWidget(table("id", "dg",
				"columnHeadersConfig", list(table("columnID", "name", "columnHeaderText", "Name"), table("columnID", "age")),
				"data", list(table("name", "Ann", "age", "30"), table("name", "Bob", "age", "40")),
				"onRowClick", function("function (w) { seen.add('row ' + w.getTable('selectedIndex')); }")), null, null);
		show(grid);
		// The grid has only rows 0 and 1, so the click on row 5 fires nothing. The script goes on
		// to row 1, column 1.
		automation(RUN + "a.datagrid.click(['frmJ', 'dg'], {row: 5, col: 0}); a.datagrid.click(['frmJ', 'dg'], {row: 1, col: 1})");
		assertTrue(idleUntil(() -> seen.contains("row 1")));
		// Exactly one entry proves that the out-of-range click called no callback.
		assertEquals("[row 1]", seen.toString());
	}

	/** Android's own TabHost and tabs, whose tab widget holds the headers (Robolectric's shadow keeps none there). */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup
	{
	}

	/**
	 * Listed beside RealTabHost in the test's Config, so the tabs use Android's own TabSpec as
	 * well.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}

	@Test
	@Config(shadows = {RealTabHost.class, RealTabSpec.class})
	public void clickMakesTheTabCurrentInEachLayout() throws Exception
	{
		start();
		TabPaneWidget[] panes = new TabPaneWidget[3];
		// One pane per layout, each with two labels, so the tab ids t<i>a and t<i>b have indexes 0
		// and 1.
		String[] viewTypes = {"tabpane", "tabhost", "pageview"};
		for (int i = 0; i < 3; i++) {
			panes[i] = new TabPaneWidget(table("id", "tp" + i, "viewType", viewTypes[i],
					"onTabClick", function("function (w, i) { seen.add(w.getID() + ' ' + i); }")), null, null);
			panes[i].add(new LabelWidget(table("id", "t" + i + "a", "text", "A"), null, null));
			panes[i].add(new LabelWidget(table("id", "t" + i + "b", "text", "B"), null, null));
		}
		show(panes);
		automation(RUN + "a.tabpane.click(['frmJ', 'tp0'], 't0b'); a.tabpane.click(['frmJ', 'tp1'], 't1b');"
				+ " a.tabpane.click(['frmJ', 'tp2'], 't2b')");
		// onTabClick gets the widget and the tab index, so "tp0 1" means tp0's second tab was
		// clicked.
		assertTrue(idleUntil(() -> seen.contains("tp0 1") && seen.contains("tp1 1") && seen.contains("tp2 1")));
		// For the tabhost and pageview layouts, the first child view must also show index 1 as its
		// current tab or page.
		assertEquals(1, ((TabHost) ((ViewGroup) panes[1].getWidget()).getChildAt(0)).getCurrentTab());
		assertEquals(1, ((ViewPager) ((ViewGroup) panes[2].getWidget()).getChildAt(0)).getCurrentItem());
	}

	@Test
	public void anotherWidgetTypeIs208AndWrongArgumentsAre202() throws Exception
	{
		start();
		show(new SwitchWidget(table("id", "sw"), null, null), new SliderWidget(table("id", "sl"), null, null));
		// All five calls use the switch's path, yet they give 202 rather than 208: a number where
		// toggle takes none, a string slide value, a number for the date, a click with no cell and
		// a number for the tab id. So these argument checks come before the widget type check.
		assertEquals("202,202,202,202,202", TestApp.errorCodes("var p = ['frmJ', 'sw'];"
				+ "[[a.switch.toggle, p, 1], [a.slider.slide, p, '5'], [a.calendar.selectDate, p, 5], [a.datagrid.click, p],"
				+ " [a.tabpane.click, p, 3]]"));
		// Each call is well formed but names a widget of another type (the slider for toggle, the
		// switch for the rest), so it must fail with 208.
		for (String call : new String[] {"switch.toggle(['frmJ', 'sl'])", "slider.slide(['frmJ', 'sw'], 1)",
				"calendar.selectDate(['frmJ', 'sw'], [1, 2, 2000])", "datagrid.click(['frmJ', 'sw'], {row: 0, col: 0})",
				"tabpane.click(['frmJ', 'sw'], 't')"}) {
			// The task notifies the waiting script and throws on the UI thread.
			try {
				automation(RUN + "a." + call);
				fail(call);
			} catch (LuaError e) {
				assertEquals(call, 208, e.getErrorCode());
			}
		}
	}
}
