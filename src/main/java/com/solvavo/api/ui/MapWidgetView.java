/*
 * Hosts a GoogleMap inside a FrameLayout, keeps the pins given to setPins with their markers, and
 * does its own touch handling. onTouchEvent either moves a dragged pin or feeds the pinch and
 * gesture detectors, whose callbacks lead to tap, pinAt, pinTapped, calloutTapped and onMapClick.
 * Results go out through the single listener of each kind that MapWidget sets, and the recordable
 * ones also go through record to the debug listener. Camera moves end in onCameraIdle, which
 * redraws and reports region and bounds, while the first sized layout sets loaded, which gates
 * notifyBoundsChanged. onDraw paints the pins and the marker info window, and tap tests callout
 * hits against the rectangle it leaves behind.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import automation.TableCallback;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * The Map widget's view: hosts the GoogleMap, draws its pins and the open info window, and turns
 * touches into map events. A tap on a pin selects it and opens its callout (a popup built by the
 * info window adapter when the pin has calloutData, else the marker's info window), a tap on the
 * callout reports the callout, a tap elsewhere is a map click; a long press is a long click, or on
 * a pin starts dragging it; a drag pans and a pinch zooms when allowed. The map reports itself
 * ready once attached, loaded once laid out, and its region and bounds after each camera move.
 */
public class MapWidgetView extends FrameLayout implements GoogleMap.OnCameraIdleListener {
    public interface AnnotationListener {
        void onCoordinateChanged(MapWidget.MapCoordinate coordinate);
    }

    public interface BoundsListener {
        void onBoundsChanged();
    }

    public interface ClickListener {
        void onClick(LuaTable data);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Hashtable data);
    }

    public interface LoadedListener {
        void onMapLoaded();
    }

    public interface LongClickListener {
        void onLongClick(LuaTable data);
    }

    public interface ReadyListener {
        void onReady(LuaTable data);
    }

    public interface RegionListener {
        void onRegionChanged(MapWidget.MapCoordinate coordinate);
    }

    /** Hears taps on a pin and on its callout. */
    public interface CalloutHandler {
        void onPinTapped(MapWidget.MapCoordinate pin);

        void onCalloutTapped(MapWidget.MapCoordinate pin);
    }

    /** True once the map is ready. */
    public boolean mapReady;
    private final GoogleMap map;
    private final ArrayList<MapWidget.MapCoordinate> pins = new ArrayList<MapWidget.MapCoordinate>();
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Where onDraw last drew the open marker info window. tap hit-tests against it, so it is only
     * meaningful after a draw with a window shown.
     */
    private final RectF infoWindow = new RectF();
    private AnnotationListener annotationListener;
    private BoundsListener boundsListener;
    private ClickListener clickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LoadedListener loadedListener;
    private LongClickListener longClickListener;
    private ReadyListener readyListener;
    private RegionListener regionListener;
    private CalloutHandler calloutHandler;
    private TableCallback debugListener;
    /**
     * Set only when the callout came from the info window adapter; it keeps pointing at the last
     * popup after that popup is dismissed.
     */
    private PopupWindow calloutPopup;
    /**
     * The pin being dragged after a long press landed on it; while it is set, touch events move
     * the pin instead of reaching the detectors.
     */
    private MapWidget.MapCoordinate dragged;
    /**
     * Becomes true at the first layout with a non-zero size and is never reset.
     */
    private boolean loaded;
    /**
     * Checked inside the pinch and scroll handlers; turning them off leaves taps, long presses and
     * pin drags working.
     */
    private boolean zoomEnabled = true;
    private boolean scrollEnabled = true;

    public MapWidgetView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this, the pins and info window would never
        // be painted.
        setWillNotDraw(false);
        // Converts the dp sizes used for the hit radius and drawing into pixels.
        density = context.getResources().getDisplayMetrics().density;
        map = new GoogleMap(this);
        // Every camera move then ends in onCameraIdle, which redraws the pins and reports region
        // and bounds.
        map.setOnCameraIdleListener(this);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector follow the rest of the gesture;
                // returning false would lose the tap, scroll and long press.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press on a pin starts a drag, which onTouchEvent carries on; elsewhere
                // the press reports the pressed point as lat and lon.
                dragged = pinAt(e.getX(), e.getY());
                if (dragged == null && longClickListener != null) {
                    longClickListener.onLongClick(table(map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY()))));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scrollEnabled) {
                    // dx and dy are the distance scrolled since the last event, so the camera
                    // moves to the point that far from the centre. Dragging the finger 100 px left
                    // gives dx 100, and the map content follows the finger.
                    Point center = new Point(getWidth() / 2 + (int) dx, getHeight() / 2 + (int) dy);
                    map.moveCamera(CameraUpdateFactory.newLatLng(map.getProjection().fromScreenLocation(center)));
                }
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (zoomEnabled) {
                    CameraPosition camera = map.getCameraPosition();
                    // The zoom change is the log2 of the scale factor: spreading the fingers to
                    // twice the distance adds one level, and pinching to half removes one.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(camera.target,
                            camera.zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2))));
                }
                return true;
            }
        });
    }

    public void setAnnotationListener(AnnotationListener listener) {
        annotationListener = listener;
    }

    public void setBoundsListener(BoundsListener listener) {
        boundsListener = listener;
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setLoadedListener(LoadedListener listener) {
        loadedListener = listener;
    }

    public void setLongClickListener(LongClickListener listener) {
        longClickListener = listener;
    }

    public void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    public void setRegionListener(RegionListener listener) {
        regionListener = listener;
    }

    public void setCalloutHandler(CalloutHandler handler) {
        calloutHandler = handler;
    }

    /** Hears the recordable events (click, clickOnPin, clickOnPinCallout) with their recorder data. */
    public void setDebugListener(TableCallback listener) {
        debugListener = listener;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public GoogleMap getGoogleMap() {
        return map;
    }

    /**
     * The live list rather than a copy, so the caller sees later setPins changes.
     */
    public ArrayList<MapWidget.MapCoordinate> getPins() {
        return pins;
    }

    /** The callout popup last opened, or null. */
    public PopupWindow getCalloutPopup() {
        return calloutPopup;
    }

    public CalloutHandler getCalloutHandler() {
        return calloutHandler;
    }

    /** Puts these pins on the map in place of the old ones, each with its marker. */
    public void setPins(List<MapWidget.MapCoordinate> coordinates) {
        // Any open callout belongs to an old pin, so it is closed before the markers are cleared.
        dismissCallout();
        map.clear();
        pins.clear();
        for (MapWidget.MapCoordinate pin : coordinates) {
            // Only String name and desc values become the marker's title and snippet; other values
            // leave them empty.
            Object name = pin.data.getTable("name");
            Object desc = pin.data.getTable("desc");
            pin.marker = map.addMarker(new MarkerOptions().position(new LatLng(pin.latitude, pin.longitude))
                    .title(name instanceof String ? (String) name : null).snippet(desc instanceof String ? (String) desc : null));
            pins.add(pin);
        }
        invalidate();
    }

    /** Selects the pin at index as a tap on it does; another index does nothing. */
    public void selectPin(int index) {
        // With three pins, selectPin(3) or selectPin(-1) is ignored. A valid index also opens the
        // callout, records clickOnPin and calls the callout handler.
        if (index >= 0 && index < pins.size()) {
            pinTapped(pins.get(index));
        }
    }

    /** A tap on the map away from the pins: closes the callout and reports the point. */
    public void onMapClick(LatLng point) {
        dismissCallout();
        LuaTable data = table(point);
        record("click", data);
        if (clickListener != null) {
            clickListener.onClick(data);
        }
    }

    /** The camera target and zoom. */
    LuaTable cameraTable() {
        // Uses the same lat and lon keys as the click tables, plus zoomLevel as a double; it
        // serves as the ready data and as the data of region events.
        CameraPosition camera = map.getCameraPosition();
        LuaTable data = table(camera.target);
        data.setTable("zoomLevel", (double) camera.zoom);
        return data;
    }

    private static LuaTable table(LatLng point) {
        LuaTable data = new LuaTable();
        data.setTable("lat", point.latitude);
        data.setTable("lon", point.longitude);
        return data;
    }

    @Override
    public void onCameraIdle() {
        // Redraws so the dots follow the new projection.
        invalidate();
        if (regionListener != null) {
            CameraPosition camera = map.getCameraPosition();
            // The region is passed as a MapCoordinate built from the camera target, with
            // cameraTable as its data so zoomLevel travels along.
            regionListener.onRegionChanged(new MapWidget.MapCoordinate((float) camera.target.latitude, (float) camera.target.longitude, cameraTable()));
        }
        if (boundsListener != null) {
            boundsListener.onBoundsChanged();
        }
    }

    /** Tells the bounds listener, as after a camera move, once the map has been laid out. */
    void notifyBoundsChanged() {
        // Calls before the first sized layout are dropped; onLayout then notifies once, so
        // requests stored in the meantime are still seen.
        if (loaded && boundsListener != null) {
            boundsListener.onBoundsChanged();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fires on every attach until mapReady is true, which MapWidget.setReady sets.
        if (!mapReady && readyListener != null) {
            readyListener.onReady(cameraTable());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A zero-sized layout cannot place bounds, so it neither counts as loaded nor notifies.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!loaded) {
            loaded = true;
            if (loadedListener != null) {
                loadedListener.onMapLoaded();
            }
            notifyBoundsChanged();
        } else if (changed) {
            notifyBoundsChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Keeps parents such as scrolling containers from taking the gesture midway, and hands
        // control back when the gesture ends.
        getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        // During a drag, MOVE puts the pin and its marker under the finger, and UP or CANCEL ends
        // the drag and reports the pin once.
        if (dragged != null) {
            if (action == MotionEvent.ACTION_MOVE) {
                LatLng point = map.getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY()));
                dragged.latitude = (float) point.latitude;
                dragged.longitude = (float) point.longitude;
                ((Marker) dragged.marker).setPosition(new LatLng(dragged.latitude, dragged.longitude));
                invalidate();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                MapWidget.MapCoordinate pin = dragged;
                dragged = null;
                if (annotationListener != null) {
                    annotationListener.onCoordinateChanged(pin);
                }
            }
            return true;
        }
        // The pinch detector sees every event too, so pinch zoom and one-finger gestures can run
        // in the same stream.
        pinch.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    private void tap(float x, float y) {
        // Callout hits are checked before pins, since the drawn info window sits above its pin and
        // can overlap neighbouring pins.
        for (MapWidget.MapCoordinate pin : pins) {
            if (((Marker) pin.marker).isInfoWindowShown() && infoWindow.contains(x, y)) {
                calloutTapped(pin);
                return;
            }
        }
        MapWidget.MapCoordinate pin = pinAt(x, y);
        if (pin != null) {
            pinTapped(pin);
        } else {
            onMapClick(map.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /** The top-most pin within 24dp of the point, or null. */
    private MapWidget.MapCoordinate pinAt(float x, float y) {
        // Walks from the last pin backwards so a later pin drawn on top wins; 24dp is 48 pixels at
        // density 2.
        for (int i = pins.size() - 1; i >= 0; i--) {
            Point p = map.getProjection().toScreenLocation(((Marker) pins.get(i).marker).getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= 24 * density) {
                return pins.get(i);
            }
        }
        return null;
    }

    private void pinTapped(MapWidget.MapCoordinate pin) {
        // The callout opens before the record and the callback, so calloutShown is already set
        // when the handler runs.
        showCallout(pin);
        // The recorded data holds only lat and lon as doubles, not the rest of the row.
        LuaTable data = new LuaTable();
        data.setTable("lat", (double) pin.latitude);
        data.setTable("lon", (double) pin.longitude);
        record("clickOnPin", data);
        if (calloutHandler != null) {
            calloutHandler.onPinTapped(pin);
        }
    }

    private void calloutTapped(MapWidget.MapCoordinate pin) {
        LuaTable data = new LuaTable();
        data.setTable("lat", (double) pin.latitude);
        data.setTable("lon", (double) pin.longitude);
        record("clickOnPinCallout", data);
        if (calloutHandler != null) {
            calloutHandler.onCalloutTapped(pin);
        }
    }

    /** Opens the pin's callout unless its showCallout is false. */
    private void showCallout(final MapWidget.MapCoordinate pin) {
        dismissCallout();
        // Only an explicit false suppresses the callout; a missing key still shows it.
        if (pin.data.getTable("showCallout") == Boolean.FALSE) {
            return;
        }
        Object callout = pin.data.getTable("calloutData");
        // The adapter's popup needs a calloutData table, an adapter and an attached view, since a
        // PopupWindow is shown in the view's window. Otherwise the marker's own info window is
        // used, and onDraw paints it.
        View content = callout instanceof LuaTable && infoWindowAdapter != null && isAttachedToWindow()
                ? infoWindowAdapter.getInfoWindow(((LuaTable) callout).map) : null;
        if (content == null) {
            ((Marker) pin.marker).showInfoWindow();
            invalidate();
            return;
        }
        // Taps on the popup report the callout directly; tap never sees them because the popup is
        // a separate window.
        content.setOnClickListener(view -> calloutTapped(pin));
        calloutPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        calloutPopup.setOnDismissListener(() -> pin.calloutShown = false);
        // The pin's point in the view is offset by the view's location on screen, which puts the
        // popup's top-left corner on the pin.
        Point p = map.getProjection().toScreenLocation(((Marker) pin.marker).getPosition());
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        pin.calloutShown = true;
        calloutPopup.showAtLocation(this, Gravity.NO_GRAVITY, origin[0] + p.x, origin[1] + p.y);
    }

    private void dismissCallout() {
        if (calloutPopup != null && calloutPopup.isShowing()) {
            calloutPopup.dismiss();
        }
        // Hides the info window of every pin, since any of them may be the one shown, then redraws
        // so the drawn window disappears.
        for (MapWidget.MapCoordinate pin : pins) {
            ((Marker) pin.marker).hideInfoWindow();
        }
        invalidate();
    }

    private void record(String action, LuaTable metadata) {
        // Nothing is built when no debug listener is set; otherwise the event goes out with
        // widgetType map, the action name, and the lat and lon as JSON.
        if (debugListener != null) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("widgetType", "map");
            data.put("ActionType", action);
            data.put("metadata", new JSONObject(metadata.map));
            debugListener.handle(data, null);
        }
    }

    /** The pins as dots, and the open info window above its pin with the title and snippet. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Everything below is drawn over a flat background colour.
        canvas.drawColor(Color.rgb(229, 227, 223));
        paint.setTextSize(14 * density);
        for (MapWidget.MapCoordinate pin : pins) {
            Marker marker = (Marker) pin.marker;
            Point p = map.getProjection().toScreenLocation(marker.getPosition());
            paint.setColor(Color.RED);
            // Each pin is a red dot of radius 8dp at its marker's projected position, so the dots
            // follow both the marker and the camera.
            canvas.drawCircle(p.x, p.y, 8 * density, paint);
            if (marker.isInfoWindowShown()) {
                // Title and snippet are joined with a space; a missing part is left out.
                String text = (marker.getTitle() != null ? marker.getTitle() : "")
                        + (marker.getSnippet() != null ? " " + marker.getSnippet() : "");
                float width = paint.measureText(text) + 16 * density;
                // The box is the text width plus 8dp padding on each side, from 48dp to 16dp above
                // the pin, and tap reads it back from infoWindow. For example, 100 px of text at
                // density 1 gives a 116 px box from y-48 to y-16.
                infoWindow.set(p.x - width / 2, p.y - 48 * density, p.x + width / 2, p.y - 16 * density);
                paint.setColor(Color.WHITE);
                canvas.drawRect(infoWindow, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(text, infoWindow.left + 8 * density, infoWindow.bottom - 10 * density, paint);
            }
        }
    }
}
