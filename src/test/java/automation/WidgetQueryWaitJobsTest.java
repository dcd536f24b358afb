/*
 * Tests the automation queries and waits: widget properties, search by property value, and waits
 * that poll for a state changed later on the main looper. form() builds frmW through
 * GestureScrollJobsTest's start and show. later() posts a change to the main looper after a delay,
 * and the script then blocks until it sees the change or its time runs out. The order of entries
 * in TestApp.seen shows that a wait returned only after the delayed task ran.
 */
package automation;

import static com.solvavo.android.TestApp.automation;
import static com.solvavo.android.TestApp.seen;
import static com.solvavo.android.TestApp.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.api.ui.AlertWidget;
import com.solvavo.api.ui.LoadingScreen;
import com.solvavo.api.ui.LabelWidget;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetQueryWaitJobsTest
{
	@After
	public void tearDown() throws Exception
	{
		TestApp.stop();
	}

	/** frmW: flxW (a flow container) with lblA "Hi" (padding 1 2 3 4), lblB "Hi" and lblC "Bye"; lblD "Hi" below it. */
	private static LabelWidget form() throws Exception
	{
		GestureScrollJobsTest.start();
		FormRegistry form = new FormRegistry(table("id", "frmW"), null, null);
		SequenceWidget flx = new SequenceWidget(table("id", "flxW", "layoutType", 2.0), null, null);
		LuaTable padding = new LuaTable();
		// Padding is the list 1, 2, 3, 4 as doubles, which the script joins as "1 2 3 4".
		for (double edge = 1; edge <= 4; edge++) {
			padding.add(edge);
		}
		LabelWidget label = new LabelWidget(table("id", "lblA", "text", "Hi", "padding", padding), null, null);
		flx.add(label);
		flx.add(new LabelWidget(table("id", "lblB", "text", "Hi"), null, null));
		flx.add(new LabelWidget(table("id", "lblC", "text", "Bye"), null, null));
		form.add(flx);
		form.add(new LabelWidget(table("id", "lblD", "text", "Hi"), null, null));
		GestureScrollJobsTest.show(form, label);
		return label;
	}

	private static void later(long millis, Runnable task)
	{
		// The task runs on the main looper after the delay, so the change lands on the UI thread
		// while a script waits.
		new Handler(Looper.getMainLooper()).postDelayed(task, millis);
	}

	@Test
	public void propertiesFiltersAndWaitsAnswerFromTheShownWidgets() throws Exception
	{
		LabelWidget label = form();
		int height = label.getViewForAutomation().getMeasuredHeight();
		int width = label.getViewForAutomation().getMeasuredWidth();
		// The measured sizes are read first and built into the expected string. actualHeight,
		// actualWidth, and entry 3 minus entry 1 of viewCoordinates must all match them, and an
		// unknown property gives null.
		assertEquals("true,true,false,1,1 2 3 4," + height + "," + width + "," + height + ",null,Hi", automation(
				"var w = kony.automation.widget, p = ['frmW', 'flxW', 'lblA'], at = w.getProperty(p, 'viewCoordinates');"
				+ "[w.getProperty(p, 'isVisible'), w.getProperty(p, 'isEnabled'), w.getProperty(p, 'isOffScreen'), w.getProperty(p, 'opacity'),"
				+ " w.getProperty(p, 'padding').join(' '), w.getProperty(p, 'actualHeight'), w.getProperty(p, 'actualWidth'), at[3] - at[1],"
				+ " String(w.getProperty(p, 'other')), w.getWidgetProperty(p, 'text')].join()"));
		// A path to a missing widget comes back as the text "error 201" instead of a value.
		assertEquals("error 201", automation("kony.automation.widget.getWidgetProperty(['frmW', 'lblX'], 'text')"));
		// Filtering on the text Hi finds lblA, lblB and lblD but not lblC. A parent path limits
		// the search to flxW's children, and a filter with no value gives 202.
		assertEquals("frmW lblA|frmW lblB|frmW lblD;frmW lblA|frmW lblB;202", automation("var a = kony.automation;"
				+ "function paths(list) { return list.map(function (p) { return p.join(' '); }).join('|'); }"
				+ "var e; try { a.getWidgetsByFilter('text'); } catch (x) { e = x.errorCode; }"
				+ "[paths(a.getWidgetsByFilter('text', 'Hi')), paths(a.getWidgetsByFilter('text', 'Hi', ['frmW', 'flxW'])), e].join(';')"));

		// wait(200) lasts at least 200 ms, waitFor gives true for a shown widget and a shown form,
		// and no loading screen is up yet.
		assertEquals("true,true,true,false", automation("var a = kony.automation, t = Date.now(); a.wait(200);"
				+ "[Date.now() - t >= 200, a.waitFor(['frmW', 'flxW', 'lblA']), a.waitFor(['frmW']), a.isLoadingScreenVisible()].join()"));

		label.animationIsDone = false;
		// The delayed task sets the flag a second later. "animation done" coming before "waited"
		// shows that the wait lasted until then.
		later(1000, () -> { seen.add("animation done"); label.animationIsDone = true; });
		automation("kony.automation.waitForAnimationToComplete(['frmW', 'flxW', 'lblA']); Packages.com.solvavo.android.TestApp.seen.add('waited')");
		assertEquals("[animation done, waited]", seen.toString());

		LoadingScreen.show(KonyMain.getActivityContext(), "Loading");
		later(1000, LoadingScreen::dismiss);
		// The loading screen is up, the wait returns true once it is dismissed, and the screen is
		// then gone.
		assertEquals("true,true,false", automation("var a = kony.automation;"
				+ "[a.isLoadingScreenVisible(), a.waitForLoadingScreenToDismiss(), a.isLoadingScreenVisible()].join()"));

		later(1000, () -> new AlertWidget(table("id", "alert", "message", "Saved"), null, null).show());
		// The alert appears a second later. waitForAlert with no time limit joins as an empty
		// value, and one alert is then shown.
		assertEquals(",1", automation("[kony.automation.waitForAlert(), Packages.com.solvavo.api.ui.AlertWidget.getShownAlerts().size()].join()"));
		// With the alert still shown, a 100 ms wait returns true.
		assertEquals("true", automation("kony.automation.waitForAlert(100)"));
	}

	@Test
	public void waitsSeeAFormShownLaterAndAMapOnceLoaded() throws Exception
	{
		GestureScrollJobsTest.start();
		MapWidget[] map = new MapWidget[1];
		later(1500, () -> {
			FormRegistry form = new FormRegistry(table("id", "frmM"), null, null);
			form.add(map[0] = new MapWidget(table(), table("id", "map", "width", "320px", "height", "240px"), null));
			form.activate();
		});
		// The form appears 1.5 s after the script starts waiting, within the 6000 ms limit.
		assertEquals("true", automation("kony.automation.waitFor(['frmM'], 6000)"));
		map[0].setReady(false);
		later(1000, () -> { seen.add("loaded"); map[0].setReady(true); });
		// seen already holds "loaded" when the wait returns, so the wait lasted until
		// setReady(true).
		assertEquals("true [loaded]", automation("kony.automation.waitForMapToLoad(['frmM', 'map']) + ' ' + Packages.com.solvavo.android.TestApp.seen"));
	}

	@Test
	public void waitsGiveFalseOnceTheirTimeIsUp() throws Exception
	{
		LabelWidget label = form();
		// Each wait has a reason to time out: the label is hidden, frmOther does not exist, no
		// alert is shown and the loading screen stays up. Each must give false after 700 ms.
		label.setVisibility(false);
		LoadingScreen.show(KonyMain.getActivityContext(), "Loading");
		assertEquals("false,false,false,false", automation("var a = kony.automation;"
				+ "[a.waitFor(['frmW', 'flxW', 'lblA'], 700), a.waitFor(['frmOther'], 700), a.waitForAlert(700),"
				+ " a.waitForLoadingScreenToDismiss(700)].join()"));
	}
}
