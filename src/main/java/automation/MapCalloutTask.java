/*
 * Hides the callout shown for a map pin matched by exact latitude and longitude, under
 * AutomationActions.LOCK. It scans the Map widget's pins in order and closes the marker's info
 * window, or else the view's callout popup, then notifies one waiter. A missing pin, a pin with
 * nothing shown, or a non-Map widget each notify and then raise LuaError 208.
 */
package automation;

import com.google.android.gms.maps.model.Marker;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;

final class MapCalloutTask
  implements Runnable
{
  private float latitude;
  private float longitude;
  private LuaWidget widget;
  
  MapCalloutTask(LuaWidget widget, float latitude, float longitude)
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
        ArrayList<com.solvavo.api.ui.MapWidget.MapCoordinate> pins = mapView.getPins();
        int i = 0;
        while (i < pins.size())
        {
          com.solvavo.api.ui.MapWidget.MapCoordinate pin = pins.get(i);
          // The values are compared with ==, so the requested coordinates must equal the stored
          // pin values exactly.
          if ((pin.latitude == this.latitude) && (pin.longitude == this.longitude))
          {
            Marker marker = (Marker)pin.getMarker();
            // The marker's own info window is checked first; the callout popup is dismissed only
            // when no info window is open.
            if (marker.isInfoWindowShown()) {
              marker.hideInfoWindow();
            } else if ((mapView.getCalloutPopup() != null) && (mapView.getCalloutPopup().isShowing())) {
              mapView.getCalloutPopup().dismiss();
            } else {
              AutomationActions.LOCK.notify();
              throw new LuaError(208, "jasmineException", "No callout is shown for the specified co-ordinates");
            }
            // break leaves i below pins.size(), so the no-pin error below is skipped.
            break;
          }
          i++;
        }
        // i reaches pins.size() only when the loop ends without a match, which includes an empty
        // pin list.
        if (i == pins.size()) {
          AutomationActions.LOCK.notify();
          throw new LuaError(208, "jasmineException", "No pin is present for the specified co-ordinates");
        }
      }
      else
      {
        AutomationActions.LOCK.notify();
        throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
      }
      AutomationActions.LOCK.notify();
    }
  }
}
