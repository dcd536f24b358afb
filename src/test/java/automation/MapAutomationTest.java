/*
 * Drives a map widget both through the script-side map library and through real touch events, then
 * checks the callbacks it fires, its camera position and its callout popup. Each test first calls
 * start, which boots the app, builds a form holding the map with two pins and a button, waits for
 * the Google map to be ready at zoom 8, and runs SETUP so scripts can use m, p, a and b. Callbacks
 * write strings into TestApp.seen, and the assertions read it after idleUntil has let the looper
 * and the scripts run. tearDown stops the app after every test.
 */
package automation;

import static com.solvavo.android.TestApp.automation;
import static com.solvavo.android.TestApp.function;
import static com.solvavo.android.TestApp.idleUntil;
import static com.solvavo.android.TestApp.seen;
import static com.solvavo.android.TestApp.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.api.ui.ChoiceWidgetJobsTest;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.api.ui.MapWidgetView;
import com.solvavo.api.ui.ButtonWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MapAutomationTest
{
	/** No pause after each action. */
	static final String SETUP = "kony.automation.defaultWaitTime(0);"
			+ " var m = kony.automation.map, p = ['frmMap', 'map'], a = {lat: 10.5, lon: 20.25}, b = {lat: 11.5, lon: 21.5};";
	/**
	 * Set by start. map is the widget whose properties the tests change; view is the Android view
	 * that automation acts on, and its GoogleMap gives the camera and the projection.
	 */
	private MapWidget map;
	private MapWidgetView view;

	@After
	public void tearDown() throws Exception
	{
		TestApp.stop();
	}

	/** A shown form with a map of two pins, A and B (B with callout data, its lat a numeric string), centred, and the given properties. */
	private void start(Object... properties) throws Exception
	{
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
		// Widgets are built only once startupState has reached 1.
		assertTrue(idleUntil(() -> KonyMain.startupState == 1));
		LuaTable pins = new LuaTable();
		pins.add(table("lat", 10.5, "lon", 20.25, "name", "A"));
		// B's latitude is given as a string, yet b in SETUP still finds B with the number 11.5.
		pins.add(table("lat", "11.5", "lon", 21.5, "name", "B", "calloutData", table("title", "Pin B")));
		// The caller's properties come first, then the map's fixed attributes: 320x240 pixels,
		// centred at 11.0,21.0, zoom level 8.
		map = new MapWidget(table(properties), table("id", "map", "width", "320px", "height", "240px",
				"center", table("lat", 11.0, "lon", 21.0), "zoomLevel", 8.0, "locationData", pins), null);
		FormRegistry form = new FormRegistry(table("id", "frmMap", "layoutType", 1.0), null, null);
		form.add(map);
		form.add(new ButtonWidget(table("id", "btn", "text", "OK"), null, null));
		form.activate();
		view = (MapWidgetView) map.getViewForAutomation();
		// Automation acts only after the map reports ready and the camera has reached zoom 8; the
		// longitude check confirms that the centre was applied.
		assertTrue(idleUntil(() -> view.mapReady && view.getGoogleMap().getCameraPosition().zoom == 8));
		assertEquals(21.0, view.getGoogleMap().getCameraPosition().target.longitude, 0);
		// A result of "undefined" means the setup script ran without raising an error.
		assertEquals("undefined", automation(SETUP));
	}

	/** While recording, the recorder gets the point as JSON. */
	@Test
	@Config(shadows = ChoiceWidgetJobsTest.RecorderDoor.class, instrumentedPackages = "automation.AutomationController")
	public void clickMovesTheCameraThereAndSendsOnClickWithThePoint() throws Exception
	{
		start("onClick", function("function (m, p) { seen.add('click ' + m.getID() + ' ' + p.lat + ',' + p.lon); }"));
		// Recording is switched on before the click, so the recorder gets the point.
		AutomationController.setRecorderMode(AutomationController.RecorderState.RECORDING);
		assertEquals("undefined", automation("m.click(p, {lat: 30.5, lon: '-40.25'})"));
		assertTrue(idleUntil(() -> seen.contains("click map 30.5,-40.25")));
		// The recorder's message also lands in seen, and its JSON holds lon as the number -40.25
		// although the script passed the string "-40.25".
		assertTrue(seen.contains("map/click {\"lon\":-40.25,\"lat\":30.5} map"));
		assertEquals(-40.25, view.getGoogleMap().getCameraPosition().target.longitude, 0);
	}

	@Test
	public void clickOnPinOpensItsCalloutWhichIsTappedAndDismissed() throws Exception
	{
		start("onPinClick", function("function (m, p) { seen.add('pin ' + p.name); }"),
				"onCalloutClick", function("function (m, p) { seen.add('callout ' + p.name + ' ' + p.lat); }"));
		assertEquals("undefined", automation("m.clickOnPin(p, b)"));
		// The callout is already showing when the script call returns.
		assertTrue(view.getCalloutPopup().isShowing());
		assertEquals("undefined", automation("m.clickOnPinCallout(p, b); m.dismissCallout(p, b)"));
		assertFalse(view.getCalloutPopup().isShowing());
		// Callbacks arrive later, so the test waits for both before checking their order: the pin
		// click, then the callout click.
		assertTrue(idleUntil(() -> seen.size() == 2));
		assertEquals("[pin B, callout B 11.5]", seen.toString());
	}

	/** The number selects the pin of that index (MapItemSelector is the pin selector). */
	@Test
	public void zoomSelectsThePinOfThatIndex() throws Exception
	{
		start("onPinClick", function("function (m, p) { seen.add('pin ' + p.name); }"));
		// Index 0 is pin A, the first one added in start: selecting it shows A's info window and
		// fires onPinClick.
		assertEquals("undefined", automation("m.zoom(p, 0)"));
		Marker marker = (Marker) view.getPins().get(0).getMarker();
		assertTrue(marker.isInfoWindowShown());
		assertTrue(idleUntil(() -> seen.contains("pin A")));
		assertEquals("undefined", automation("m.dismissCallout(p, a)"));
		assertFalse(marker.isInfoWindowShown());
	}

	@Test
	public void missingCoordinatesGive206WrongShapes202AndNoPinOrCallout208() throws Exception
	{
		start();
		// Each call runs in its own try. The first four lack lat or lon and give 206. A string
		// path, a point where zoom expects an index, and a missing pin give 202.
		assertEquals("206,206,206,206,202,202,202", automation("[[m.click, p, {lat: 1}], [m.clickOnPin, p, {lon: 1}],"
				+ " [m.clickOnPinCallout, p, {}], [m.dismissCallout, p, {lat: 1}], [m.click, 'p', a], [m.zoom, p, a], [m.clickOnPin, p]]"
				+ ".map(function (c) { try { c[0](c[1], c[2]); return 'none'; } catch (e) { return e.errorCode; } }).join()"));
		// The tasks wake the script, then raise 208 on the UI thread.
		for (String call : new String[] {"m.clickOnPin(p, {lat: 1, lon: 2})", "m.clickOnPinCallout(p, a)", "m.dismissCallout(p, b)",
				"m.click(['frmMap', 'btn'], a)"}) {
			// Each of these calls is well formed but matches no pin or callout: there is no pin at
			// 1,2, A has no calloutData, and the last path names the button. Each comes back as
			// 208.
			assertEquals(208, assertThrows(LuaError.class, () -> automation(call)).getErrorCode());
			// Waiting for TestApp.result to read "undefined" lets each case settle before the next
			// one starts.
			assertTrue(idleUntil(() -> "undefined".equals(TestApp.result)));
		}
	}

	/** The map's own events through its listeners: loaded, ready, region, bounds, long click, pin drag, callout view. */
	@Test
	public void mapEventsReachTheirCallbacks() throws Exception
	{
		start("onMapLoaded", function("function (m) { seen.add('loaded ' + m.getID()); }"),
				"onRegionChanged", function("function (m, r) { seen.add('region ' + r.zoomLevel); }"),
				"onLongClick", function("function (m, p) { seen.add('long ' + Math.round(p.lat * 1000) + ',' + Math.round(p.lon * 1000)); }"),
				"onPinDrag", function("function (m, p) { seen.add('drag ' + p.name + ' ' + Math.round(p.lon * 1000)); }"));
		// ATTR_READY holds a table once the map is ready, and the loaded event and the first
		// region event at zoom 8 follow.
		assertTrue(map.getTable(MapWidget.ATTR_READY) instanceof LuaTable);
		assertTrue(idleUntil(() -> seen.contains("loaded map") && seen.contains("region 8")));

		// The pin is dragged through the form, whose scroll body keeps out of the map's gestures.
		MapWidget.MapCoordinate pin = view.getPins().get(0);
		// The pin's screen point comes from the projection. The target point, 50 pixels to its
		// right, is converted back to a LatLng so that the expected drag longitude matches what
		// the map reports.
		Point p = view.getGoogleMap().getProjection().toScreenLocation(((Marker) pin.getMarker()).getPosition());
		LatLng to = view.getGoogleMap().getProjection().fromScreenLocation(new Point(p.x + 50, p.y));
		touch(MotionEvent.ACTION_DOWN, p.x, p.y, 0);
		// The clock runs 1000 ms between down and move, so the press on the marker is held before
		// it moves.
		touch(MotionEvent.ACTION_MOVE, p.x + 50, p.y, 1000);
		touch(MotionEvent.ACTION_UP, p.x + 50, p.y, 0);
		// Longitudes are compared in thousandths, rounded the same way the callback rounds them.
		assertTrue(idleUntil(() -> seen.contains("drag A " + Math.round(to.longitude * 1000))));

		// Pending bounds are applied once: a later pan (zoom and scroll stay enabled) is not undone.
		LuaTable bounds = new LuaTable();
		bounds.add(table("lat", 0.0, "lon", 0.0));
		bounds.add(table("lat", 2.0, "lon", 4.0));
		// Bounds from 0,0 to 2,4 centre the camera at their middle, which is longitude (0+4)/2 =
		// 2.0.
		map.setTable("bounds", bounds);
		assertTrue(idleUntil(() -> view.getGoogleMap().getCameraPosition().target.longitude == 2.0));
		// A quick 100-pixel drag to the right pans the map, which moves the centre west, below
		// longitude 2.0.
		touch(MotionEvent.ACTION_DOWN, 100, 100, 0);
		touch(MotionEvent.ACTION_MOVE, 150, 100, 0);
		touch(MotionEvent.ACTION_MOVE, 200, 100, 0);
		touch(MotionEvent.ACTION_UP, 200, 100, 0);
		// Idling the main looper lets any pending camera update run before the check, so a
		// re-applied bound would show here.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.getGoogleMap().getCameraPosition().target.longitude < 2.0);

		// The point 160,20 is converted before the touch, so the expected long-click coordinates
		// match what the map reports.
		LatLng at = view.getGoogleMap().getProjection().fromScreenLocation(new Point(160, 20));
		touch(MotionEvent.ACTION_DOWN, 160, 20, 0);
		// Holding for 1000 ms between down and up makes the touch a long click.
		touch(MotionEvent.ACTION_UP, 160, 20, 1000);
		assertTrue(idleUntil(() -> seen.contains("long " + Math.round(at.latitude * 1000) + "," + Math.round(at.longitude * 1000))));

		// Selecting pin 1 (B) opens the callout popup, whose first child shows B's calloutData
		// title.
		view.selectPin(1);
		assertEquals("Pin B", ((TextView) ((ViewGroup) view.getCalloutPopup().getContentView()).getChildAt(0)).getText().toString());
	}

	/** Sends a touch at that point of the map to its window (through the form) after letting the clock run for the given time. */
	private void touch(int action, int x, int y, long after)
	{
		// Advancing the clock first delivers anything already due and sets the gap between
		// touches.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(after));
		long now = SystemClock.uptimeMillis();
		int[] at = new int[2];
		// The event goes to the root view so it travels through the form like a real touch. Map
		// coordinates are therefore shifted by the view's position in its window.
		view.getLocationInWindow(at);
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x + at[0], y + at[1], 0));
	}
}
