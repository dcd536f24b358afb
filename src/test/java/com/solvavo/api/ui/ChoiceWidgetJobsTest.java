/*
 * Tests that drive the checkbox group, radio group, list box and picker through automation scripts
 * and check what their callbacks record in TestApp.seen. showForm starts the app with automation,
 * waits until it logs that it is idle, builds the widgets with recording callbacks and activates
 * frmChoice; run prefixes a zero default wait. settled flushes the script thread before a test
 * reads seen. RecorderDoor shadows AutomationController to capture recorded events, and tearDown
 * puts the recorder back to idle before TestApp.stop, since stop does not reset
 * AutomationController.
 */
package com.solvavo.api.ui;

import static com.solvavo.android.TestApp.automation;
import static com.solvavo.android.TestApp.function;
import static com.solvavo.android.TestApp.seen;
import static com.solvavo.android.TestApp.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import automation.AutomationController;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/** Checkbox group, radio group, list box and picker view: automation calls, their events and the recorder. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceWidgetJobsTest
{
	/**
	 * Set by showForm and read by the tests that follow it.
	 */
	private CheckBoxGroupWidget checks;
	private RadioGroupWidget radio;
	private ListBoxWidget list;
	private PickerWidget picker;
	private SegmentWidget segment;

	@After
	public void tearDown() throws Exception
	{
		AutomationController.setRecorderMode(AutomationController.RecorderState.IDLE);
		TestApp.stop();
	}

	/** masterData: a [key, text] row for each key. */
	private static LuaTable rows(String... keys)
	{
		LuaTable rows = new LuaTable();
		for (String key : keys) {
			LuaTable row = new LuaTable();
			row.add(key);
			// For example "a" gives the row ["a", "A"].
			row.add(key.toUpperCase());
			rows.add(row);
		}
		return rows;
	}

	/** Starts the app with automation and shows a form of the widgets (a list box also in segment rows), each recording its callback. */
	private void showForm() throws Exception
	{
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
		// The widgets are built only after automation reports itself idle.
		assertTrue(TestApp.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Automation stays idle"))));
		checks = new CheckBoxGroupWidget(table("id", "chk", "masterData", rows("a", "b", "c"),
				"onSelection", function("function (w) { seen.add('checks ' + w.getTable('selectedKeys').list); }")), null, null);
		radio = new RadioGroupWidget(table("id", "radio", "masterData", rows("r0", "r1"),
				"onSelection", function("function (w) { seen.add('radio ' + w.getTable('selectedKey')); }")), null, null);
		list = new ListBoxWidget(table("id", "lst", "masterData", rows("l0", "l1", "l2"),
				"onSelection", function("function (w) { seen.add('list ' + w.getTable('selectedKey')); }")), null, null);
		// A list box with no items, used to show that selecting index 0 fires nothing.
		ListBoxWidget empty = new ListBoxWidget(table("id", "lstEmpty", "masterData", new LuaTable(),
				"onSelection", function("function (w) { seen.add('empty list'); }")), null, null);
		// One masterData per wheel: wheel 0 holds p and q, wheel 1 holds x and y.
		LuaTable wheels = new LuaTable();
		wheels.add(rows("p", "q"));
		wheels.add(rows("x", "y"));
		picker = new PickerWidget(table("id", "picker", "masterData", wheels,
				"onSelection", function("function (w, component, key) { seen.add('picker ' + component + ' ' + key); }")), null, null);
		segment = TestApp.rowSegment();
		FormRegistry form = new FormRegistry(table("id", "frmChoice"), null, null);
		for (LuaWidget widget : new LuaWidget[] {checks, radio, list, empty, picker, segment}) {
			form.add(widget);
		}
		form.activate();
	}

	/** Runs the calls with no pause after each. */
	private static String run(String calls) throws Exception
	{
		return automation("kony.automation.defaultWaitTime(0);" + calls);
	}

	@Test
	public void checkboxGroupClickTogglesByIndexAndByKey() throws Exception
	{
		showForm();
		// Index 2 checks c, giving [c]; key 'a' adds a, giving [a, c]; 2.7 is taken as index 2 and
		// unchecks c, giving [a].
		run("var p = ['frmChoice', 'chk']; kony.automation.checkboxgroup.click(p, 2); kony.automation.checkboxgroup.click(p, 'a'); kony.automation.checkboxgroup.click(p, 2.7)");
		assertEquals(Arrays.asList("checks [c]", "checks [a, c]", "checks [a]"), settled());
		// Item 0, a, is the one left checked.
		assertTrue(checks.getCheckBoxGroupView().getCheckBoxItems().get(0).getCheckBox().isChecked());
	}

	@Test
	public void radioGroupClickChecksAnItemAndSendsItsSelection() throws Exception
	{
		showForm();
		run("var p = ['frmChoice', 'radio']; kony.automation.radiobuttongroup.click(p, 1); kony.automation.radiobuttongroup.click(p, 'r0')");
		assertEquals(Arrays.asList("radio r1", "radio r0"), settled());
		// The selection table is the chosen item's [key, text] row, so get(0) is the key.
		assertEquals("r0", ((LuaTable) radio.getTable(RadioGroupWidget.ATTR_SELECTION_TABLE)).list.get(0));
		// The app's own selection is stored without the callback; a key of no item clears it (-1).
		radio.setTable(RadioGroupWidget.ATTR_SELECTED_KEY, "r1");
		// get(1) is the item's text, so the app-set key selected the r1 row.
		assertEquals("R1", ((LuaTable) radio.getTable(RadioGroupWidget.ATTR_SELECTION_TABLE)).list.get(1));
		radio.setTable(RadioGroupWidget.ATTR_SELECTED_KEY, "none");
		assertEquals(LuaNil.nil, radio.getTable(RadioGroupWidget.ATTR_SELECTED_KEY));
		assertEquals(LuaNil.nil, radio.getTable(RadioGroupWidget.ATTR_SELECTION_TABLE));
		// Still two entries, so neither setTable call fired the callback.
		assertEquals(2, settled().size());
		// A drag on the group keeps its parent from taking the touch until it ends.
		dragAndCheck(radio.getViewForAutomation());
	}

	@Test
	public void listBoxSelectItemClicksTheRowAndSendsTheSelection() throws Exception
	{
		showForm();
		run("kony.automation.listbox.selectItem(['frmChoice', 'lst'], 2); kony.automation.listbox.selectItem(['frmChoice', 'lst'], 'l1');"
				+ "kony.automation.listbox.selectItem(['frmChoice', 'lstEmpty'], 0)");
		// Only two entries, so lstEmpty, which has no item 0, fired nothing.
		assertEquals(Arrays.asList("list l2", "list l1"), settled());
		// Position 1 matches the last selection, l1.
		assertEquals(1, ((ListBoxAdapter) list.getViewForAutomation()).getSelectedItemPosition());
		assertEquals("l1", list.getTable(ListBoxWidget.ATTR_SELECTION_KEY));
		// In a segment row, by its path through the row: the callback also gets the row's context, the row's data the key.
		run("kony.automation.listbox.selectItem(['frmChoice', 'segRows[0,1]', 'tplRow', 'lstRow'], 'k1')");
		assertEquals(Arrays.asList("list l2", "list l1", "lstRow 0,1"), settled());
		// The chosen key is written into row 1's data under the list box id.
		assertEquals("k1", ((LuaTable) segment.getSegmentData().get(0).getRows().get(1).getTable("lstRow")).getTable("selectedKey"));
	}

	@Test
	public void pickerViewSelectItemSelectsARowOnEachWheel() throws Exception
	{
		showForm();
		run("kony.automation.pickerview.selectItem(['frmChoice', 'picker'], ['q', 'y'])");
		// Each wheel fires its own callback with its component index and key.
		assertEquals(Arrays.asList("picker 0 q", "picker 1 y"), settled());
		assertEquals("[q, y]", ((LuaTable) picker.getTable(PickerWidget.ATTR_SELECTED_KEYS)).list.toString());
		// Wheel 1 stands at y's position, 1.
		assertEquals(1, ((PickerWheel) ((ViewGroup) picker.getViewForAutomation()).getChildAt(1)).getCheckedItemPosition());
		// Fewer keys than wheels: the wheels past the last key keep their rows.
		run("kony.automation.pickerview.selectItem(['frmChoice', 'picker'], ['p'])");
		assertEquals(Arrays.asList("picker 0 q", "picker 1 y", "picker 0 p"), settled());
		dragAndCheck(picker.getViewForAutomation());
	}

	/** What the callbacks recorded, once those sent so far have run on the script thread. */
	private static List<String> settled() throws Exception
	{
		// A marker is posted behind the callbacks already sent to the handler; messages run in
		// order, so when remove finds the marker and deletes it, every earlier callback has run.
		KonyMain.getHandler().post(() -> seen.add("settled"));
		assertTrue(TestApp.idleUntil(() -> seen.remove("settled")));
		return seen;
	}

	private static void dragAndCheck(View view)
	{
		ViewGroup parent = (ViewGroup) view.getParent();
		int disallowIntercept = 0x80000;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// After the down event, the bit the test calls disallowIntercept is expected to be set in
		// the parent's mGroupFlags.
		assertTrue((ReflectionHelpers.<Integer>getField(parent, "mGroupFlags") & disallowIntercept) != 0);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// After the up event the same bit is expected to be clear again.
		assertEquals(0, ReflectionHelpers.<Integer>getField(parent, "mGroupFlags") & disallowIntercept);
	}

	@Test
	public void wrongWidgetTypeIs208AndWrongArgumentsAre202() throws Exception
	{
		showForm();
		// Each call names a widget of another type than the call handles.
		for (String call : new String[] {"checkboxgroup.click(['frmChoice', 'radio'], 0)", "radiobuttongroup.click(['frmChoice', 'lst'], 0)",
				"listbox.selectItem(['frmChoice', 'picker'], 0)", "pickerview.selectItem(['frmChoice', 'chk'], ['a'])"}) {
			try {
				run("kony.automation." + call);
				// Thrown only when run returns normally; being no LuaError, it escapes the catch
				// and fails the test.
				throw new AssertionError(call);
			} catch (LuaError e) {
				assertEquals(call, 208, e.getErrorCode());
			}
		}
		// Five bad argument sets: a null index, a missing index, a path given as a string, keys
		// not given as an array, and an extra argument; each is expected to give 202.
		assertEquals("202,202,202,202,202", TestApp.errorCodes("var p = ['frmChoice', 'chk'];"
				+ "[[a.checkboxgroup.click, p, null], [a.radiobuttongroup.click, p], [a.listbox.selectItem, 'chk', 1],"
				+ " [a.pickerview.selectItem, p, 'a'], [a.pickerview.selectItem, p, ['a'], 1]]"));
		// None of the failed calls fired a callback.
		assertEquals(0, settled().size());
	}

	/** Stands at the recorder's door: what the widgets' listeners hand to AutomationController.sendWidgetEvent. */
	@Implements(AutomationController.class)
	public static class RecorderDoor
	{
		@Implementation
		protected void sendWidgetEvent(HashMap params, LuaWidget widget, LuaTable rowData)
		{
			// Records "type/action metadata id"; rowData is ignored.
			seen.add(params.get("widgetType") + "/" + params.get("ActionType") + " " + params.get("metadata") + " " + widget.getID());
		}
	}

	@Test
	@Config(shadows = RecorderDoor.class, instrumentedPackages = "automation.AutomationController")
	public void whileRecordingEachSelectionIsHandedToTheRecorder() throws Exception
	{
		showForm();
		AutomationController.setRecorderMode(AutomationController.RecorderState.RECORDING);
		((RadioGroupModel) radio.getViewForAutomation()).getRadioItems().get(1).getRadioButton().performClick();
		((ListBoxAdapter) list.getViewForAutomation()).performItemClick(null, 2, 2);
		PickerWheel wheel = (PickerWheel) ((ViewGroup) picker.getViewForAutomation()).getChildAt(1);
		wheel.performItemClick(null, 1, 1);
		// The filter keeps only recorder entries, which contain "/", and drops callback entries
		// such as "radio r1". The picker's metadata lists the keys of both wheels: p kept on wheel
		// 0 and y picked on wheel 1.
		assertEquals(Arrays.asList("radiobuttongroup/click {\"selection\":\"r1\"} radio", "listbox/selectItem {\"selection\":\"l2\"} lst",
				"pickerview/selectItem {\"selection\":\"[\\\"p\\\",\\\"y\\\"]\"} picker"),
				settled().stream().filter(event -> event.contains("/")).collect(Collectors.toList()));
	}
}
