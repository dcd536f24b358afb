/*
 * Bridges a script-side map widget to its MapWidgetView. Property changes arrive through setTable
 * and applyViewProperty, which turn locationData into MapCoordinate pins and store center, zoom
 * and bounds requests instead of moving the camera at once. createView hands this widget to each
 * of the view's listeners, and the public methods here (moveTo, popPending, applyBounds,
 * applyFitToBounds, dispatchCoordinateEvent and createInfoWindow) are what act on the view for
 * them. Stored requests reach the bounds listener only after the view has been laid out, because
 * fit divides the points' span by the view's width and height. mapView is null before createView
 * and after cleanup, and most methods here expect it to be set.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

/**
 * The Map widget. Its pins come from locationData (tables with lat, lon, name, desc, showCallout
 * and calloutData); center ({lat, lon}) and zoomLevel, bounds (the points to show) and fitToBounds
 * (the points to fit in) wait as pending requests until the map has been laid out and reports its
 * bounds. Its view is a MapWidgetView, whose events reach the listeners of this package.
 */
public class MapWidget extends LuaWidget {
    /**
     * Keys in the widget's table whose values are the script callbacks; createView's callout
     * handler reads the onPinClick and onCalloutClick values when a pin or its callout is tapped.
     */
    public static final String EVENT_CLICK = "onClick";
    public static final String EVENT_LONG_CLICK = "onLongClick";
    public static final String EVENT_MAP_LOADED = "onMapLoaded";
    public static final String EVENT_REGION_CHANGED = "onRegionChanged";
    public static final String EVENT_ANNOTATION_CHANGED = "onPinDrag";
    public static final String EVENT_PIN_CLICK = "onPinClick";
    public static final String EVENT_CALLOUT_CLICK = "onCalloutClick";
    /** The camera the map was ready with. */
    public static final String ATTR_READY = "readyInfo";

    /** A pin: its position, its row of locationData, its marker and whether its callout is open. */
    public static class MapCoordinate implements Serializable {
        /**
         * Float copies of the position; the view rewrites them while the pin is dragged, so they
         * can differ from the lat and lon in data.
         */
        public float latitude;
        public float longitude;
        /**
         * The locationData row the pin came from. Its name, desc, showCallout and calloutData
         * drive the marker and the callout, and dispatchCoordinateEvent copies its entries into
         * each event.
         */
        final LuaTable data;
        /**
         * The map's Marker for this pin, set by MapWidgetView.setPins and cast back to Marker
         * there; transient, so it is not serialized with the pin.
         */
        transient Object marker;
        /**
         * True only while the popup callout for this pin is open; the popup's dismiss listener
         * sets it back to false.
         */
        boolean calloutShown;

        MapCoordinate(float latitude, float longitude, LuaTable data) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.data = data;
        }

        public Object getMarker() {
            return marker;
        }

        public boolean isCalloutShown() {
            return calloutShown;
        }
    }

    /** The view, null until built. */
    public transient MapWidgetView mapView;
    /**
     * The center and zoomLevel values last set; they stay nil until a change to either arrives,
     * and moveTo resets them to nil.
     */
    Object pendingCenter = LuaNil.nil;
    Object pendingZoom = LuaNil.nil;
    /**
     * Bounds requests waiting for the map, under setBounds or fitToBounds. A nil value is never
     * stored, so a missing key means no request.
     */
    private final Hashtable<String, Object> pending = new Hashtable<String, Object>();

    public MapWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "Map";
    }

    @Override
    protected View createView(Context context) {
        MapWidgetView view = new MapWidgetView(context);
        // Each listener gets this widget, so the view's events reach this object's state and
        // callbacks.
        view.setAnnotationListener(new MapAnnotationListener(this));
        view.setBoundsListener(new MapBoundsListener(this));
        view.setClickListener(new MapClickListener(this));
        view.setInfoWindowAdapter(new MapInfoWindowAdapter(this));
        view.setLoadedListener(new MapLoadedListener(this));
        view.setLongClickListener(new MapLongClickListener(this));
        view.setReadyListener(new MapReadyListener(this));
        view.setRegionListener(new MapRegionListener(this));
        view.setDebugListener(new MapDebugListener(this));
        // Pin and callout taps go straight to dispatchCoordinateEvent with whatever the table
        // holds under onPinClick or onCalloutClick, read at tap time, so a later change of the
        // callback takes effect.
        view.setCalloutHandler(new MapWidgetView.CalloutHandler() {
            @Override
            public void onPinTapped(MapCoordinate pin) {
                dispatchCoordinateEvent(getTable(EVENT_PIN_CLICK), pin);
            }

            @Override
            public void onCalloutTapped(MapCoordinate pin) {
                dispatchCoordinateEvent(getTable(EVENT_CALLOUT_CLICK), pin);
            }
        });
        // Kept so the other methods can reach the view; it stays null until this runs.
        mapView = view;
        return view;
    }

    /** Taps are the map view's own: no plain click listener. */
    @Override
    protected void setWidgetEvents() {
    }

    /** A change reaches the built view as with every widget. */
    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        updateViewProperty(key, value);
    }

    @Override
    protected void applyViewProperty(Object key, Object value) {
        // Interning lets the branches below compare with == against the string literals, which are
        // interned too.
        String name = ((String) key).intern();
        if (name == "locationData") {
            // Pins are rebuilt from scratch on each change. Rows that are not tables, or whose lat
            // or lon do not parse, are skipped, so {{lat=1, lon=2}, {name="x"}} yields one pin.
            List<MapCoordinate> pins = new ArrayList<MapCoordinate>();
            if (value instanceof LuaTable) {
                for (Object location : ((LuaTable) value).list) {
                    LatLng point = location instanceof LuaTable ? point((LuaTable) location) : null;
                    if (point != null) {
                        pins.add(new MapCoordinate((float) point.latitude, (float) point.longitude, (LuaTable) location));
                    }
                }
            }
            // A locationData value that is not a table clears all pins, since the list stays
            // empty.
            mapView.setPins(pins);
        } else if (name == "center" || name == "zoomLevel") {
            // Both values are read back from the table whichever one changed, so setting only
            // zoomLevel still keeps the last center.
            pendingCenter = getTable("center");
            pendingZoom = getTable("zoomLevel");
            // This reaches the bounds listener only once the view has been laid out; until then
            // the pending values wait.
            mapView.notifyBoundsChanged();
        } else if (name == "bounds" || name == "fitToBounds") {
            // The bounds key is stored as setBounds. A nil value withdraws an earlier request.
            setPending(name == "bounds" ? "setBounds" : "fitToBounds", value);
            mapView.notifyBoundsChanged();
        } else {
            super.applyViewProperty(key, value);
        }
    }

    /** The point of a {lat, lon} table (numbers or numeric strings), or null. */
    private static LatLng point(LuaTable table) {
        try {
            // toString lets both numbers and numeric strings through: 12.5 and "12.5" parse alike,
            // while a value that does not parse gives null.
            return new LatLng(Double.parseDouble(table.getTable("lat").toString()), Double.parseDouble(table.getTable("lon").toString()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Stores into the view's mapReady, which stops onAttachedToWindow from reporting ready again;
     * ignored before the view exists.
     */
    public void setReady(Boolean ready) {
        if (mapView != null) {
            mapView.mapReady = ready;
        }
    }

    public void setZoomEnabled(boolean enabled) {
        mapView.setZoomEnabled(enabled);
    }

    public void setScrollEnabled(boolean enabled) {
        mapView.setScrollEnabled(enabled);
    }

    /** Centres the camera on center ({lat, lon}, or the current target when nil) at zoom (kept when nil). */
    public void moveTo(Object center, Object zoom) {
        // Clearing the pending values marks them as handled by this move.
        pendingCenter = LuaNil.nil;
        pendingZoom = LuaNil.nil;
        CameraPosition camera = mapView.getGoogleMap().getCameraPosition();
        LatLng target = center instanceof LuaTable ? point((LuaTable) center) : null;
        // For example, moveTo({lat=1, lon=2}, nil) moves to (1, 2) at the current zoom, and
        // moveTo(nil, 12) keeps the target and zooms to 12.
        mapView.getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(target != null ? target : camera.target,
                zoom instanceof Number ? ((Number) zoom).floatValue() : camera.zoom));
    }

    /** Takes out the pending request under the key: its value, or nil. */
    public Object popPending(String key) {
        // Removing the entry makes each request one-shot: a second call for the same key returns
        // nil until setPending stores a new value.
        Object value = pending.remove(key);
        return value == null ? LuaNil.nil : value;
    }

    /** A nil value drops the request. */
    public void setPending(String key, Object value) {
        if (value == null || value == LuaNil.nil) {
            pending.remove(key);
        } else {
            pending.put(key, value);
        }
    }

    /** Shows exactly the points of the list. */
    public void applyBounds(LuaTable bounds) {
        fit(bounds, 0);
    }

    /** Shows the points of the list with a margin of a tenth of the view around them. */
    public void applyFitToBounds(LuaTable bounds) {
        fit(bounds, 0.1);
    }

    /** The camera at the middle of the points, at the largest zoom that shows them all. */
    private void fit(LuaTable points, double margin) {
        // The box starts inverted (south 90, north -90) so the first valid point sets all four
        // edges. If no point parses, south stays above north and the camera is left alone.
        double south = 90;
        double north = -90;
        double west = 180;
        double east = -180;
        for (Object value : points.list) {
            LatLng p = value instanceof LuaTable ? point((LuaTable) value) : null;
            if (p != null) {
                south = Math.min(south, p.latitude);
                north = Math.max(north, p.latitude);
                west = Math.min(west, p.longitude);
                east = Math.max(east, p.longitude);
            }
        }
        if (south > north) {
            return;
        }
        // The margin comes off both sides: with 0.1, only 80% of the width and height is used, so
        // the points are framed in the middle.
        double width = mapView.getWidth() * (1 - 2 * margin);
        double height = mapView.getHeight() * (1 - 2 * margin);
        // Degrees per pixel needed on the tighter axis. At zoom z a 256-pixel tile spans 360/2^z
        // degrees, so zoom = log2(360 / 256 / span); for example, 10 degrees of longitude across
        // 1000 pixels gives span 0.01 and zoom about 7.1.
        double span = Math.max((east - west) / width, (north - south) / height);
        // A single point, or several on one spot, gives span 0, and the current zoom is kept
        // instead of taking the log of infinity.
        float zoom = span > 0 ? (float) (Math.log(360.0 / 256.0 / span) / Math.log(2)) : mapView.getGoogleMap().getCameraPosition().zoom;
        mapView.getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((south + north) / 2, (west + east) / 2), zoom));
    }

    /**
     * Sends the callback, when it is a Function, with this map as key0 and the coordinate as key1:
     * its lat and lon and the rest of its locationData row.
     */
    public void dispatchCoordinateEvent(Object callback, MapCoordinate coordinate) {
        // A fresh table is built. The row's entries are copied in first, then lat and lon are
        // overwritten with the pin's current position, which differs from the row after a drag.
        LuaTable data = new LuaTable();
        data.map.putAll(coordinate.data.map);
        data.setTable("lat", (double) coordinate.latitude);
        data.setTable("lon", (double) coordinate.longitude);
        sendCallback(callback, data);
    }

    /** A callout: one line for each value of the callout data, in the order of its keys. */
    public View createInfoWindow(Hashtable data) {
        // TreeMap orders the values by key, so {b="y", a="x"} shows x above y; each value becomes
        // one TextView line in a white vertical layout.
        LinearLayout callout = new LinearLayout(mapView.getContext());
        callout.setOrientation(LinearLayout.VERTICAL);
        callout.setBackgroundColor(0xFFFFFFFF);
        for (Object value : new TreeMap<Object, Object>(data).values()) {
            TextView line = new TextView(mapView.getContext());
            line.setText(value.toString());
            callout.addView(line);
        }
        return callout;
    }

    @Override
    public void cleanup() {
        // Dropping the reference lets the view and its map be collected; methods that use mapView
        // are not to be called after this.
        mapView = null;
        super.cleanup();
    }
}
