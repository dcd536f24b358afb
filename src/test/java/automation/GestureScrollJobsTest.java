/*
 * Robolectric tests for the automation gesture, touch and scroll calls. start launches the app
 * with automation on and a zero default wait, and show activates a form and waits for layout;
 * CanvasRefreshAnimationJobsTest reuses both. A listener registered when the class loads adds each
 * widget event to events as "id action"; tearDown stops the app and clears events. The tests run
 * automation scripts against frmG or frmS and check what widget callbacks add to seen, the
 * reported events, the raised error codes and the scroll offsets.
 */
package automation;

import static com.solvavo.android.TestApp.automation;
import static com.solvavo.android.TestApp.function;
import static com.solvavo.android.TestApp.idleUntil;
import static com.solvavo.android.TestApp.seen;
import static com.solvavo.android.TestApp.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.FormRootView;
import com.solvavo.api.ui.ButtonWidget;
import com.solvavo.vm.Function;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureScrollJobsTest
{
	/** The UI events the widgets report. */
	static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	static {
		// Added once per class load and never removed; attribute, data and error notifications are
		// ignored.
		AutomationObserver.addListener(new AutomationObserver() {
			public void onAttribute(String id, String action) {}
			public void onDataEvent(String type, String action, JSONObject data) {}
			public void onError(Throwable error) {}
			public void onWidgetEvent(String id, String type, String action, JSONObject data) { events.add(id + " " + action); }
		});
	}

	@After
	public void tearDown() throws Exception
	{
		TestApp.stop();
		events.clear();
	}

	/** Starts the app with automation and no pause after actions. */
	static void start() throws Exception
	{
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
		assertTrue(idleUntil(() -> KonyMain.startupState == 1));
		// Sets the default wait to 0, so automation actions do not pause after running.
		automation("kony.automation.defaultWaitTime(0);");
	}

	/** Shows the form and waits until the widget is laid out. */
	static void show(FormRegistry form, LuaWidget widget) throws Exception
	{
		form.activate();
		// A laid-out widget is taken to be one whose view has a nonzero height.
		assertTrue(idleUntil(() -> widget.getWidget().getHeight() > 0));
	}

	/** frmG with the container flxG, on which every kind of gesture is registered (one finger; the pinch two). */
	private static void gestureForm() throws Exception
	{
		// Fields a gesture lacks are undefined and join as empty strings, so a tap at 10,20 is
		// recorded as "flxG 1 10,20,,,,".
		Function handler = function("function (w, e) { seen.add(w.getID() + ' ' + e.gestureType + ' '"
				+ " + [e.gestureX, e.gestureY, e.swipeDirection, e.gestureState, e.scale, e.translationX].join()); }");
		FormRegistry form = new FormRegistry(table("id", "frmG"), null, null);
		SequenceWidget flx = new SequenceWidget(table("id", "flxG", "layoutType", 1.0, "height", 200.0), null, null);
		form.add(flx);
		// Recognizers are registered with types 1.0 to 5.0, each with its own setup table.
		flx.addGestureRecognizer(1.0, table("fingers", 1.0, "taps", 1.0), handler);
		flx.addGestureRecognizer(1.0, table("taps", 2.0), handler);
		flx.addGestureRecognizer(2.0, table("fingers", 1.0), handler);
		flx.addGestureRecognizer(3.0, table(), handler);
		flx.addGestureRecognizer(4.0, table(), handler);
		flx.addGestureRecognizer(5.0, table("fingers", 2.0, "continuousEvents", true), handler);
		show(form, flx);
	}

	@Test
	public void registeredGesturesRunTheirCallbacksWithTheEventAndReportIt() throws Exception
	{
		start();
		gestureForm();
		assertEquals("undefined", automation("var g = kony.automation.gesture, p = ['frmG', 'flxG'];"
				+ "g.tap(p, {fingers: 1, point: [10, 20], taps: 1}); g.tap(p, {fingers: 1, point: [11, 21], taps: 2});"
				+ "g.swipe(p, {fingers: 1, point: [12, 22], swipeDirection: 3}); g.longPress(p, {fingers: 1, point: [13, 23]});"
				+ "g.pan(p, {fingers: 1, start: {point: [1, 2]}, move: [{point: [3, 4], translation: [2, 2]}],"
				+ " end: {point: [5, 6], velocity: [1, 1], translation: [4, 4]}});"
				+ "g.pinch(p, {fingers: 2, start: {point: [1, 1], scale: 1}, move: [{scale: 1.5}, {scale: 2}], end: {scale: 2.5}})"));
		// Eleven callbacks: two taps, a swipe and a long press, then the pan's start, one move and
		// end, and the pinch's start, two moves and end.
		assertTrue(idleUntil(() -> seen.size() == 11));
		assertEquals(Arrays.asList("flxG 1 10,20,,,,", "flxG 11 11,21,,,,", "flxG 2 12,22,3,,,", "flxG 3 13,23,,,,",
				"flxG 4 1,2,,1,,0", "flxG 4 3,4,,2,,2", "flxG 4 5,6,,3,,4",
				"flxG 5 1,1,,1,1,", "flxG 5 0,0,,2,1.5,", "flxG 5 0,0,,2,2,", "flxG 5 0,0,,3,2.5,"), seen);
		assertEquals(Arrays.asList("flxG TAP_1", "flxG DOUBLETAP_1", "flxG SWIPE_1_TOP", "flxG LONGPRESS_1",
				"flxG SCROLL_1", "flxG SCROLL_1", "flxG SCROLL_1", "flxG SCALEBEGIN_2", "flxG SCALE_2", "flxG SCALE_2", "flxG SCALEEND_2"), events);
	}

	@Test
	public void aGestureWithNoMatchingSetUpRaises200() throws Exception
	{
		start();
		gestureForm();
		assertEquals("200,200,200,200,200", automation("var g = kony.automation.gesture, p = ['frmG', 'flxG'], codes = [];"
				+ "[function () { g.tap(p, {fingers: 3, point: [1, 1], taps: 1}); }, function () { g.swipe(p, {fingers: 3, point: [1, 1], swipeDirection: 1}); },"
				+ " function () { g.longPress(p, {fingers: 3, point: [1, 1]}); }, function () { g.pan(p, {fingers: 3}); },"
				+ " function () { g.pinch(p, {fingers: 1}); }].forEach(function (f) { try { f(); codes.push('none'); } catch (e) { codes.push(e.errorCode); } });"
				+ "codes.join()"));
	}

	@Test
	public void aMissingOptionRaises202() throws Exception
	{
		start();
		gestureForm();
		assertEquals("202,202,202,202,202", automation("var g = kony.automation.gesture, p = ['frmG', 'flxG'], codes = [];"
				+ "[function () { g.tap(p, {fingers: 1, taps: 1}); }, function () { g.tap(p, {fingers: 1, point: [1, 1]}); },"
				+ " function () { g.swipe(p, {fingers: 1, point: [1, 1]}); }, function () { g.longPress(p, {point: [1, 1]}); },"
				+ " function () { g.pan(p); }].forEach(function (f) { try { f(); codes.push('none'); } catch (e) { codes.push(e.errorCode); } });"
				+ "codes.join()"));
	}

	@Test
	public void aTapCountOtherThanOneOrTwoRaises203() throws Exception
	{
		start();
		gestureForm();
		assertEquals("error 203", automation("kony.automation.gesture.tap(['frmG', 'flxG'], {fingers: 1, point: [1, 1], taps: 3})"));
		// The call raises 203, which the helper returns as "error 203", and no callback runs.
		assertTrue(seen.isEmpty());
	}

	/**
	 * frmS: the scrolling container flxScroll (100 px high, 1000 px of content, then btnIn), the free-form one
	 * flxFree (as high, as much content) and, below them, btnFar.
	 */
	private static SequenceWidget scrollForm() throws Exception
	{
		FormRegistry form = new FormRegistry(table("id", "frmS"), null, null);
		Function scrolling = function("function (w) { seen.add('scrolling ' + w.getID()); }");
		// flxScroll holds 1000 px of content plus the 40 px button, 1040 px in all, in 100 px, so
		// it scrolls at most 1040 - 100 = 940.
		SequenceWidget flx = new SequenceWidget(table("id", "flxScroll", "layoutType", 2.0, "enableScrolling", true,
				"height", 100.0, "onScrolling", scrolling), null, null);
		flx.add(new SequenceWidget(table("id", "flxBig", "layoutType", 1.0, "height", 1000.0), null, null));
		flx.add(new ButtonWidget(table("id", "btnIn", "text", "In", "height", 40.0), null, null));
		form.add(flx);
		SequenceWidget free = new SequenceWidget(table("id", "flxFree", "layoutType", 1.0, "enableScrolling", true,
				"height", 100.0, "onScrolling", scrolling), null, null);
		free.add(new SequenceWidget(table("id", "flxTall", "layoutType", 1.0, "height", 1000.0), null, null));
		form.add(free);
		// The 2000 px spacer puts btnFar below the visible part of the form.
		form.add(new SequenceWidget(table("id", "flxSpace", "layoutType", 1.0, "height", 2000.0), null, null));
		form.add(new ButtonWidget(table("id", "btnFar", "text", "Far", "onClick", function("function (w) { seen.add('click ' + w.getID()); }")), null, null));
		show(form, flx);
		return flx;
	}

	private static int scrollY(LuaWidget widget)
	{
		View view = widget.getWidget();
		// A container wrapped in ContainerViewWrapper scrolls its inner view, so the offset is
		// read there.
		return (view instanceof ContainerViewWrapper ? ((ContainerViewWrapper) view).getInnerView() : view).getScrollY();
	}

	@Test
	public void touchSendsDownMovesAndUpToTheWidgetsView() throws Exception
	{
		start();
		SequenceWidget flx = scrollForm();
		// From y 90 up to 10 is 80 px, which scrolls flxScroll by 80.
		automation("kony.automation.widget.touch(['frmS', 'flxScroll'], [10, 90], [[10, 60]], [10, 10])");
		assertEquals(80, scrollY(flx));
		assertTrue(idleUntil(() -> seen.contains("scrolling flxScroll")));
		automation("kony.automation.widget.touch(['frmS', 'flxFree'], [10, 90], [[10, 60]], [10, 10])");
		assertTrue(idleUntil(() -> seen.contains("scrolling flxFree")));
		// With no moves, a down and an up at the same point act as a click.
		automation("kony.automation.widget.touch(['frmS', 'btnFar'], [5, 5], null, [5, 5])");
		assertTrue(idleUntil(() -> seen.contains("click btnFar")));
	}

	@Test
	public void scrollDragsAndStepsTheContainerAndCanScrollSaysWhetherItCan() throws Exception
	{
		start();
		SequenceWidget flx = scrollForm();
		// At the top only direction 2 can scroll; at the end, only direction 1.
		assertEquals("false,true", automation("var w = kony.automation.widget, p = ['frmS', 'flxScroll'];"
				+ "[w.canScroll(p, 1), w.canScroll(p, 2)].join()"));
		// One step in direction 2 moves the container by 100 px here.
		automation("kony.automation.widget.scroll(['frmS', 'flxScroll'], 2)");
		assertEquals(100, scrollY(flx));
		automation("kony.automation.widget.scroll(['frmS', 'flxScroll'], [0, 0], [[0, 50]], [0, 200])");
		assertEquals(350, scrollY(flx));
		automation("kony.automation.scroll.scroll(['frmS', 'flxScroll'], [0, 0], [[0, 10]], [0, 20])");
		assertEquals(380, scrollY(flx));
		automation("kony.automation.scroll.scrollToEnd(['frmS', 'flxScroll'])");
		// The end is 940, the content's 1040 px less the container's 100.
		assertEquals(940, scrollY(flx));
		assertEquals("true,false", automation("var w = kony.automation.widget, p = ['frmS', 'flxScroll'];"
				+ "[w.canScroll(p, 1), w.canScroll(p, 2)].join()"));
		automation("kony.automation.scroll.scrollToTop(['frmS', 'flxScroll'])");
		assertEquals(0, scrollY(flx));
		assertTrue(idleUntil(() -> seen.contains("scrolling flxScroll")));

		// A finger's drag through the window: the scrolling container under it scrolls, not the form's body, which
		// takes a drag that starts outside them or that the container cannot follow.
		FormRegistry form = FormRegistry.findForm("frmS");
		LuaWidget free = form.getChildWidget("flxFree");
		View body = ((FormRootView) form.getWidget()).getBodyScrollView();
		drag(flx, 200);
		drag(free, 200);
		// Each container follows its own 200 px drag, and the form body stays at 0.
		assertEquals("200 200 0", scrollY(flx) + " " + scrollY(free) + " " + body.getScrollY());
		drag(form.getChildWidget("flxSpace"), 100);
		assertEquals(100, body.getScrollY());
		drag(free, -300);
		// flxFree can give back only its 200 px, so it stops at 0 while the body stays at 100;
		// only the next drag, started at the container's top, moves the body back to 0.
		assertEquals("0 100", scrollY(free) + " " + body.getScrollY());
		drag(free, -100);
		assertEquals("0 0", scrollY(free) + " " + body.getScrollY());
	}

	/** A finger's drag by dy (up when positive) in steps of 20 px, from 10 px in and 50 px down the widget's view, through the window. */
	private static void drag(LuaWidget widget, int dy)
	{
		// The window position lets the events enter through the decor view, so the usual touch
		// dispatch decides which view takes the drag.
		int[] at = new int[2];
		widget.getWidget().getLocationInWindow(at);
		View window = KonyMain.getActivityContext().getWindow().getDecorView();
		float x = at[0] + 10;
		float y = at[1] + 50;
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves land every 20 px up to |dy| and the up lands at the full dy, so a dy of -300 gives
		// 15 moves downward.
		for (int moved = 20; moved <= Math.abs(dy); moved += 20) {
			window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y - Integer.signum(dy) * moved, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y - dy, 0));
	}

	@Test
	public void scrollToWidgetBringsTheWidgetIntoViewThroughItsAncestors() throws Exception
	{
		start();
		SequenceWidget flx = scrollForm();
		FormRegistry form = FormRegistry.findForm("frmS");
		automation("kony.automation.scroll.scrollToWidget(['frmS', 'flxScroll', 'btnIn'])");
		// Showing btnIn at the bottom takes flxScroll to its end offset of 940.
		assertEquals(940, scrollY(flx));
		automation("kony.automation.scrollToWidget(['frmS', 'btnFar'])");
		View far = form.getChildWidget("btnFar").getWidget();
		int[] at = new int[2];
		far.getLocationInWindow(at);
		// btnFar lies beyond the spacer, so the form's body must have scrolled, leaving the button
		// wholly inside the form's height.
		assertTrue(((FormRootView) form.getWidget()).getBodyScrollView().getScrollY() > 0);
		assertTrue(at[1] >= 0 && at[1] + far.getHeight() <= form.getWidget().getHeight());
	}
}
