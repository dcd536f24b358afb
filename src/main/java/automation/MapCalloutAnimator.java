/*
 * Finds the map pin whose latitude and longitude exactly equal the given floats, animates the
 * Google Maps camera to it, and passes the rest to MapCalloutCameraCallback. That callback handles
 * the callout and notifies AutomationActions.LOCK when the animation ends. When a pin matches, run
 * returns without notifying, so the notify comes from the callback. No matching pin, or the wrong
 * widget type, notifies and throws a LuaError.
 */
package automation;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.api.ui.MapWidgetView;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;

final class MapCalloutAnimator implements Runnable {
	private LuaWidget widget;
	private float latitude;
	private float longitude;

	MapCalloutAnimator(LuaWidget widget, float latitude, float longitude) {
		this.widget = widget;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public final void run() {
		synchronized (AutomationActions.LOCK) {
			if (widget != null && widget.getType().intern() == "Map") {
				MapWidgetView map = (MapWidgetView) widget.getViewForAutomation();
				ArrayList<MapWidget.MapCoordinate> coordinates = map.getPins();
				// i is declared outside the loop, so after the loop it equals the pin count
				// exactly when no pin matched, because a match breaks out early.
				int i;
				for (i = 0; i < coordinates.size(); i++) {
					MapWidget.MapCoordinate pin = coordinates.get(i);
					if (pin.latitude == latitude && pin.longitude == longitude) {
						// The camera callback releases the lock
						map.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pin.latitude, pin.longitude)), new MapCalloutCameraCallback(this, pin, map));
						break;
					}
				}
				if (coordinates.size() == i) {
					AutomationActions.LOCK.notify();
					throw new LuaError(208, "jasmineException", "No pin is present for the specified co-ordinates");
				}
			} else {
				AutomationActions.LOCK.notify();
				throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
			}
		}
	}
}
