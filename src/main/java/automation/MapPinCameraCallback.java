/*
 * Finishes MapPinAnimator's tap once the camera animation ends. onFinish converts the marker's
 * position to map-view coordinates with the map's projection and injects a tap there, while
 * onCancel taps nothing. Both hold AutomationActions.LOCK and notify it, so the waiting thread
 * wakes either way.
 */
package automation;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.api.ui.MapWidgetView;

final class MapPinCameraCallback implements GoogleMap.CancelableCallback {
   private MapPinAnimator owner;
   private MapWidgetView map;
   private Marker marker;

   MapPinCameraCallback(MapPinAnimator owner, MapWidgetView map, Marker marker) {
      this.owner = owner;
      this.map = map;
      this.marker = marker;
   }

   public final void onFinish() {
       synchronized (AutomationActions.LOCK) {
           Point finalPoint = map.getGoogleMap().getProjection().toScreenLocation(marker.getPosition());
           TouchInjector.tapView(map, finalPoint.x, finalPoint.y);
           AutomationActions.LOCK.notify();
       }
   }

   public final void onCancel() {
       synchronized (AutomationActions.LOCK) {
           AutomationActions.LOCK.notify();
       }
   }
}
