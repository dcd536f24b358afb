/*
 * Robolectric tests for the shapes canvas, pull and push refresh on scrolling containers, and
 * chained view transitions, each in an app started by GestureScrollJobsTest.start. after runs a
 * change on the script handler and waits for it. It then idles the main looper and draws the
 * canvas widget into a Canvas subclass that writes each drawLine as text, so a test compares drawn
 * lines as one string. touch and shown synthesize events and read header text and scroll offset.
 * sample records, on each idle step, which stretch of a running animation set is playing and in
 * which direction.
 */
package automation;

import static com.solvavo.android.TestApp.function;
import static com.solvavo.android.TestApp.idleUntil;
import static com.solvavo.android.TestApp.seen;
import static com.solvavo.android.TestApp.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LabelWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CanvasRefreshAnimationJobsTest
{
	@After
	public void tearDown() throws Exception
	{
		TestApp.stop();
	}

	/**
	 * Builds a sequential LuaTable with the items in argument order.
	 */
	private static LuaTable list(Object... items)
	{
		LuaTable list = new LuaTable();
		for (Object item : items) {
			list.add(item);
		}
		return list;
	}

	/** A line shape from (x1, y1) to (x2, y2) in px, with more keys and values. */
	private static LuaTable line(String id, int x1, int y1, int x2, int y2, Object... more)
	{
		// For example line("a", 0, 0, 10, 10) gives shapeid a, shapeType 0.0 and points [["0px",
		// "0px"], ["10px", "10px"]].
		LuaTable shape = table("shapeid", id, "shapeType", 0.0, "points", list(list(x1 + "px", y1 + "px"), list(x2 + "px", y2 + "px")));
		// The extra arguments are taken as key and value pairs; an odd count would index past the
		// end of more.
		for (int i = 0; i < more.length; i += 2) {
			shape.setTable(more[i], more[i + 1]);
		}
		return shape;
	}

	/** Runs the change on the script thread, as a script does, and returns what the canvas's view then draws. */
	private static String after(ShapesCanvas canvas, Runnable change) throws Exception
	{
		// A one-element array, because the posted lambda cannot assign a local.
		boolean[] done = {false};
		KonyMain.getHandler().post(() -> { change.run(); done[0] = true; });
		assertTrue(idleUntil(() -> done[0]));
		// UI work the change posted to the main thread is applied before the view is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder lines = new StringBuilder();
		canvas.getWidget().draw(new Canvas()
		{
			@Override
			public void drawLine(float x1, float y1, float x2, float y2, Paint paint)
			{
				// Each line is written as "x1,y1-x2,y2 colour width", plus " dashed" when the
				// paint has a path effect. The colour is ARGB hex, so a strokeColor of ff0000
				// appears as ffff0000.
				lines.append(String.format("%.0f,%.0f-%.0f,%.0f %x %.0fpx%s;", x1, y1, x2, y2, paint.getColor(), paint.getStrokeWidth(),
						paint.getPathEffect() != null ? " dashed" : ""));
			}
		});
		return lines.toString();
	}

	@Test
	public void shapesCanvasDrawsItsShapesAfterEachChange() throws Exception
	{
		GestureScrollJobsTest.start();
		FormRegistry form = new FormRegistry(table("id", "frmS"), null, null);
		ShapesCanvas canvas = new ShapesCanvas(table("id", "cnv"), table("height", 100.0), null);
		form.add(canvas);
		GestureScrollJobsTest.show(form, canvas);
		assertEquals("LuaCanvas", canvas.getType());

		// No thickness set gives 1px; line c below, with no strokeColor, draws black ff000000.
		assertEquals("0,0-10,10 ffff0000 1px;", after(canvas, () -> canvas.setTable("shapesData", list(line("a", 0, 0, 10, 10, "strokeColor", "ff0000")))));
		// A dash config of fewer than two lengths takes the default one.
		assertEquals("0,0-10,10 ffff0000 1px;0,20-30,20 ff000000 2px dashed;", after(canvas,
				() -> canvas.appendShapes(list(line("b", 0, 20, 30, 20, "lineStyle", 1.0, "lineStyleConfig", list("4px"), "thickness", "2px")))));
		// Updating merges the given keys into the existing shape a; the unknown id x changes
		// nothing and raises no error.
		assertEquals("0,0-10,10 ff00ff00 3px;0,20-30,20 ff000000 2px dashed;", after(canvas,
				() -> canvas.updateShapes(list(table("shapeid", "a", "strokeColor", "00ff00", "thickness", "3px"), table("shapeid", "x", "thickness", "9px")))));
		// Removing the unknown id x alongside a is not an error either.
		assertEquals("0,20-30,20 ff000000 2px dashed;", after(canvas, () -> canvas.removeShapes(list("a", "x"))));
		assertEquals("", after(canvas, canvas::clear));
		// Shapes appended after a clear are kept in shapesData again, so they can be removed.
		assertEquals("0,0-10,10 ff000000 1px;", after(canvas, () -> canvas.appendShapes(list(line("c", 0, 0, 10, 10)))));
		assertEquals("", after(canvas, () -> canvas.removeShapes(list("c"))));
	}

	private static int code(Runnable call)
	{
		// Only a LuaError becomes its code; any other exception propagates, and a call that raises
		// nothing yields 0.
		try {
			call.run();
		} catch (LuaError e) {
			return e.getErrorCode();
		}
		return 0;
	}

	@Test
	public void invalidOrDuplicateShapesAreRefusedWhole() throws Exception
	{
		GestureScrollJobsTest.start();
		ShapesCanvas canvas = new ShapesCanvas(table("id", "cnv", "shapesData", list(line("a", 0, 0, 10, 10))), null, null);
		// Building the widget takes in the initial shapesData, as the fourth case below shows by
		// raising from getWidget.
		canvas.getWidget();
		LuaTable noPoints = table("shapeid", "c", "shapeType", 0.0, "points", list(list("1px", "2px")));
		// The first four calls fail with 6001: a shape with no shapeid, shapeType 1.0 with no
		// points, a line with only one point, and initial shapesData lacking a shape type. The
		// last two fail with 6002: the id a already exists, and d appears twice in one batch.
		assertEquals("6001 6001 6001 6001 6002 6002", code(() -> canvas.appendShapes(list(line("b", 0, 0, 1, 1), table("shapeType", 0.0))))
				+ " " + code(() -> canvas.appendShapes(list(table("shapeid", "c", "shapeType", 1.0))))
				+ " " + code(() -> canvas.appendShapes(list(noPoints)))
				+ " " + code(() -> new ShapesCanvas(table("id", "bad", "shapesData", list(table("shapeid", "x"))), null, null).getWidget())
				+ " " + code(() -> canvas.appendShapes(list(line("c", 0, 0, 1, 1), line("a", 0, 0, 1, 1))))
				+ " " + code(() -> canvas.appendShapes(list(line("d", 0, 0, 1, 1), line("d", 0, 0, 1, 1)))));
		// The refused batches added none of their valid shapes either (b, c, d), so only a remains
		// in shapes and in shapesData.
		assertEquals("[a] 1", canvas.shapes.keySet() + " " + ((LuaTable) canvas.getTable("shapesData")).size());
	}

	private static void touch(ViewGroup view, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event is recycled only after dispatch has finished with it.
		event.recycle();
	}

	/** The text of the pull (0) or push (2) header's label, and how far the headers are scrolled in. */
	private static String shown(PullRefreshLayout view, int header)
	{
		// Child 0 is the pull header and child 2 the push header; the content sits at child 1.
		// Each header's first child holds the label as its own first child.
		return ((TextView) ((ViewGroup) ((ViewGroup) view.getChildAt(header)).getChildAt(0)).getChildAt(0)).getText() + " " + view.getScrollY();
	}

	@Test
	public void scrollingContainerPulledOrPushedPastItsHeaderRefreshes() throws Exception
	{
		GestureScrollJobsTest.start();
		// flxV has both callbacks, flxH scrolls sideways 250 px down, and flxL 360 px down holds
		// 1000 px of content, far taller than itself.
		FormRegistry form = new FormRegistry(table("id", "frmR", "layoutType", 1.0), null, null);
		SequenceWidget vertical = new SequenceWidget(table("id", "flxV", "layoutType", 2.0, "enableScrolling", true, "height", 200.0, "width", 300.0,
				"onPull", function("function (w) { seen.add('pull ' + w.getID()); }"),
				"onPush", function("function (w) { seen.add('load more ' + w.getID()); }")), null, null);
		vertical.add(new LabelWidget(table("id", "lblV", "text", "Hi"), null, null));
		SequenceWidget horizontal = new SequenceWidget(table("id", "flxH", "layoutType", 3.0, "enableScrolling", true, "height", 100.0, "width", 300.0,
				"top", 250.0, "onPull", function("function (w) { seen.add('pull ' + w.getID()); }")), null, null);
		horizontal.add(new LabelWidget(table("id", "lblH", "text", "Hi"), null, null));
		SequenceWidget tall = new SequenceWidget(table("id", "flxL", "layoutType", 2.0, "enableScrolling", true, "height", 100.0, "width", 300.0,
				"top", 360.0, "onPull", function("function (w) {}")), null, null);
		tall.add(new SequenceWidget(table("id", "flxBig", "layoutType", 1.0, "height", 1000.0), null, null));
		form.add(vertical);
		form.add(horizontal);
		form.add(tall);
		GestureScrollJobsTest.show(form, horizontal);
		PullRefreshLayout pull = (PullRefreshLayout) vertical.getWidget();
		assertEquals(LinearLayout.VERTICAL, pull.getOrientation());

		// The first move takes the drag from the scroll view; the header then follows the finger (damped
		// by 1.5) and shows its release text once it is scrolled in further than its own height.
		touch(pull, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 110);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 103);
		// The drag is measured from the down point and damped by 1.5: from y 100 to 103 the finger
		// moves 3 px, which scrolls the pull header in by 2, shown as -2.
		assertEquals("Pull to refresh -2", shown(pull, 0));
		touch(pull, MotionEvent.ACTION_MOVE, 100, 400);
		// From y 100 to 400 is 300 px, and 300 / 1.5 gives a scroll of -200.
		assertEquals("Release to refresh -200", shown(pull, 0));
		touch(pull, MotionEvent.ACTION_UP, 100, 400);
		assertTrue(idleUntil(() -> seen.size() == 1));
		// On release onPull runs and the header scrolls back to 0.
		assertEquals("[pull flxV] 0", seen + " " + pull.getScrollY());

		touch(pull, MotionEvent.ACTION_DOWN, 100, 150);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 140);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 147);
		// From y 150 up to 147 is 3 px, giving 2 on the push header; up to -150 is 300 px, giving
		// 200.
		assertEquals("Push to refresh 2", shown(pull, 2));
		touch(pull, MotionEvent.ACTION_MOVE, 100, -150);
		assertEquals("Release to refresh 200", shown(pull, 2));
		touch(pull, MotionEvent.ACTION_UP, 100, -150);
		assertTrue(idleUntil(() -> seen.size() == 2));
		assertEquals("load more flxV", seen.get(1));

		PullRefreshLayout side = (PullRefreshLayout) horizontal.getWidget();
		assertEquals(LinearLayout.HORIZONTAL, side.getOrientation());
		touch(side, MotionEvent.ACTION_DOWN, 20, 50);
		touch(side, MotionEvent.ACTION_MOVE, 30, 50);
		touch(side, MotionEvent.ACTION_MOVE, 320, 50);
		// Sideways the same damping applies to x: from 20 to 320 is 300 px, giving scrollX -200.
		assertEquals(-200, side.getScrollX());
		touch(side, MotionEvent.ACTION_UP, 320, 50);
		assertTrue(idleUntil(() -> seen.size() == 3));
		assertEquals("pull flxH 0", seen.get(2) + " " + side.getScrollX());

		// Long content follows the whole drag sent through the form: its TwoWayScrollView keeps the form's scroll body out.
		View content = ((ViewGroup) tall.getWidget()).getChildAt(1);
		int[] at = new int[2];
		content.getLocationInWindow(at);
		ViewGroup root = (ViewGroup) content.getRootView();
		for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, -20}, {MotionEvent.ACTION_MOVE, -60},
				{MotionEvent.ACTION_MOVE, -100}, {MotionEvent.ACTION_UP, -100}}) {
			touch(root, step[0], at[0] + 100, at[1] + step[1]);
		}
		// The finger travels from +20 to -100, 120 px, and the content scrolls the whole 120 even
		// though the first move goes to the form first.
		assertEquals(120, content.getScrollY());
	}

	/** Notes each stretch the widget's view plays, as F or R (its interpolator's direction) and the stretch's number. */
	private static void sample(LuaWidget widget, List<String> played, Map<Animation, Integer> stretches)
	{
		// Only an AnimationSet that has started and not yet ended is sampled, so gaps between
		// stretches record nothing.
		Animation set = widget.getWidget().getAnimation();
		if (set instanceof AnimationSet && set.hasStarted() && !set.hasEnded()) {
			Animation step = ((AnimationSet) set).getAnimations().get(0);
			// The stretch is F when its first animation uses its forward interpolator and R
			// otherwise. Each set object gets a number in order of first sight, from the map's
			// size at that time, so a set reused in a later pass keeps its number.
			String now = (step.getInterpolator() == ((InterpolatorProvider) step).getForwardInterpolator() ? "F" : "R")
					+ stretches.computeIfAbsent(set, s -> stretches.size());
			// Consecutive samples of the same stretch collapse into one entry, so each entry is
			// one played stretch.
			if (played.isEmpty() || !played.get(played.size() - 1).equals(now)) {
				played.add(now);
			}
		}
	}

	@Test
	public void viewTransitionChainsItsStepsThroughItsPassesAndCallsTheEnd() throws Exception
	{
		GestureScrollJobsTest.start();
		FormRegistry form = new FormRegistry(table("id", "frmA"), null, null);
		LabelWidget chained = new LabelWidget(table("id", "lblA", "text", "Hi"), null, null);
		LabelWidget alternating = new LabelWidget(table("id", "lblB", "text", "Ho"), null, null);
		form.add(chained);
		form.add(alternating);
		GestureScrollJobsTest.show(form, alternating);
		// Frames come as the clock moves, so each stretch is seen while it plays.
		ShadowChoreographer.setPaused(true);
		LuaTable callbacks = table("animationEnd", function("function (w) { seen.add('end ' + w.getID()); }"));
		// Three frames, two passes: both stretches in turn, twice.
		new ViewTransition(chained, table("0", table("opacity", 0.0), "50", table("opacity", 0.5), "100", table("opacity", 1.0)),
				table("duration", 0.4, "iterationCount", 2.0), callbacks).start();
		// Two frames, two alternating passes (direction 2; the last one runs forward), holding the last frame (fillMode 1).
		new ViewTransition(alternating, table("0", table("translateX", 0.0), "100", table("translateX", 50.0)),
				table("duration", 0.2, "iterationCount", 2.0, "direction", 2.0, "fillMode", 1.0), callbacks).start();
		// Expected: chained plays its two stretches, 0 and 1, forward in each of two passes,
		// giving F0 F1 F0 F1. alternating has one stretch that plays reversed and then forward,
		// giving R0 F0, because the same set is reused.
		List<String> first = new ArrayList<String>();
		List<String> second = new ArrayList<String>();
		Map<Animation, Integer> stretches = new HashMap<Animation, Integer>();
		Map<Animation, Integer> others = new HashMap<Animation, Integer>();
		// Both views are sampled on every idle step until both animationEnd callbacks have run.
		assertTrue(idleUntil(() -> {
			sample(chained, first, stretches);
			sample(alternating, second, others);
			return seen.size() == 2;
		}));
		assertEquals("F0 F1 F0 F1", String.join(" ", first));
		assertEquals("R0 F0", String.join(" ", second));
		assertTrue(seen.contains("end lblA") && seen.contains("end lblB") && chained.animationIsDone && alternating.animationIsDone);
		// Once finished, the chained transition leaves no animation on its view, while fillMode 1
		// keeps alternating's set on the view so it holds its last frame.
		assertNull(chained.getWidget().getAnimation());
		assertNotNull(alternating.getWidget().getAnimation());
	}
}
