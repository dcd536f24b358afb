/*
 * Finds the map pin whose coordinates exactly equal the given floats, animates the Google Maps
 * camera to centre it, and passes its marker to MapPinCameraCallback. That callback taps the
 * marker's screen position once the animation ends. When a pin matches, run returns without
 * notifying AutomationActions.LOCK and leaves that to the callback. No match, or the wrong widget
 * type, notifies and throws a LuaError.
 */
package automation;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.api.ui.MapWidgetView;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;

final class MapPinAnimator implements Runnable {
	private LuaWidget widget;
	private float latitude;
	private float longitude;

	MapPinAnimator(LuaWidget widget, float latitude, float longitude) {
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
				int i;
				for (i = 0; i < coordinates.size(); i++) {
					MapWidget.MapCoordinate pin = coordinates.get(i);
					// Coordinates are compared with == on floats, so a pin matches only if both
					// values are exactly equal. The first matching pin in list order is used.
					if (pin.latitude == latitude && pin.longitude == longitude) {
						final Marker marker = (Marker) pin.getMarker();
						// The camera callback releases the lock
						map.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pin.latitude, pin.longitude)), new MapPinCameraCallback(this, map, marker));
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
