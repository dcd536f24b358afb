/*
 * Completes MapCalloutAnimator's action once the camera animation ends. onFinish reports a callout
 * tap for the pin if its info window, the map's callout popup or the pin's own flag shows a
 * callout; otherwise it throws a LuaError. onCancel only notifies. Both take
 * AutomationActions.LOCK and notify it, so the waiting thread wakes whether the animation finishes
 * or is cancelled.
 */
package automation;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.api.ui.MapWidgetView;
import com.solvavo.vm.LuaError;

final class MapCalloutCameraCallback implements GoogleMap.CancelableCallback {
	private MapCalloutAnimator owner;
	private MapWidget.MapCoordinate pin;
	private MapWidgetView map;

	MapCalloutCameraCallback(MapCalloutAnimator owner, MapWidget.MapCoordinate pin, MapWidgetView map) {
		this.owner = owner;
		this.pin = pin;
		this.map = map;
	}

	public final void onFinish() {
		synchronized (AutomationActions.LOCK) {
			Marker marker = (Marker) pin.getMarker();
			if (marker.isInfoWindowShown() || (map.getCalloutPopup() != null && map.getCalloutPopup().isShowing()) || pin.isCalloutShown()) {
				map.getCalloutHandler().onCalloutTapped(pin);
				AutomationActions.LOCK.notify();
			} else {
				AutomationActions.LOCK.notify();
				throw new LuaError(208, "jasmineException", "No callout is shown for the specified co-ordinates");
			}
		}
	}

	public final void onCancel() {
		synchronized (AutomationActions.LOCK) {
			AutomationActions.LOCK.notify();
		}
	}
}
