/*
 * Completes a MapCameraMoveTask once its camera animation ends. On finish it clicks the map at the
 * task's coordinates, and on either finish or cancel it notifies one waiter on
 * AutomationActions.LOCK.
 */
package automation;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class MapCameraCallback
  implements GoogleMap.CancelableCallback
{
  private MapCameraMoveTask task;
  private com.solvavo.api.ui.MapWidgetView mapView;
  
  MapCameraCallback(MapCameraMoveTask task, com.solvavo.api.ui.MapWidgetView mapView)
  {
    this.task = task;
    this.mapView = mapView;
  }
  
  public final void onCancel()
  {
    synchronized (AutomationActions.LOCK)
    {
      // A cancelled animation only wakes the waiter; no map click is made.
      AutomationActions.LOCK.notify();
    }
  }
  
  public final void onFinish()
  {
    synchronized (AutomationActions.LOCK)
    {
      this.mapView.onMapClick(new LatLng(this.task.latitude, this.task.longitude));
      AutomationActions.LOCK.notify();
    }
  }
}
