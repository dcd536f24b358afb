/*
 * Animates a Map widget's camera to the given coordinates under AutomationActions.LOCK. The notify
 * is left to MapCameraCallback, which runs when the animation finishes or is cancelled and reads
 * latitude and longitude back from this task. A non-Map widget notifies at once and raises
 * LuaError 208.
 */
package automation;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

final class MapCameraMoveTask
  implements Runnable
{
  /**
   * These are package-private so MapCameraCallback can click at the same point after the move.
   */
  final float latitude;
  final float longitude;
  private LuaWidget widget;
  
  MapCameraMoveTask(LuaWidget widget, float latitude, float longitude)
  {
    this.widget = widget;
    this.latitude = latitude;
    this.longitude = longitude;
  }
  
  @Override
  public final void run()
  {
    synchronized (AutomationActions.LOCK)
    {
      if ((this.widget != null) && (this.widget.getType().intern() == "Map"))
      {
        com.solvavo.api.ui.MapWidgetView mapView = (com.solvavo.api.ui.MapWidgetView)this.widget.getViewForAutomation();
        // The callback wakes the waiting thread once the camera animation ends.
        mapView.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(this.latitude, this.longitude)), new MapCameraCallback(this, mapView));
      }
      else
      {
        AutomationActions.LOCK.notify();
        throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
      }
    }
  }
}
