/*
 * Keeps the pins, polylines, polygons and circles a script adds, and puts them on a GoogleMap that
 * arrives later and asynchronously. Each script table is stored in an insertion-ordered map under
 * its key: its id, or for a pin without id its "lat,lon". The marker or shape drawn for it is
 * stored under the same key in a second map. Every draw method returns early while googleMap is
 * null, so setGoogleMap replays all kept items, style and camera state once the map exists. Bounds
 * go in and out as a center plus latitude and longitude deltas, converted to and from
 * southwest/northeast LatLngBounds.
 */
package com.solvavo.api.ui;

import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.layout.LuaValues;

/**
 * The script's map widget (kony.ui.Map). It keeps the pins ({id, lat, lon, name, desc}),
 * polylines ({id, locations, polylineConfig}), polygons ({id, locations, polygonConfig}) and
 * circles ({id, centerLocation, radius, circleConfig}) the script adds, keyed by id (a pin
 * without id by its "lat,lon"), and draws them on the GoogleMap once the map service has made it
 * (MapReadyHandler calls setGoogleMap). The pins of its location data (locationData), when it is
 * made and when the script sets it, are its pins. Bounds are tables {center = {lat, lon},
 * latitudeDelta, longitudeDelta}.
 */
public final class MapWidget extends LuaWidget {
    private static final String TAG = "LuaMap";
    /**
     * The property name for the location data depends on whether the application uses the
     * camel-case API, so every lookup of it goes through this constant.
     */
    public static final String ATTR_LOCATION_DATA = KonyApplication.usesCamelCaseApi() ? "locationData" : "locationdata";

    private MapHolder holder;
    private GoogleMap googleMap;
    /**
     * Script tables by key. Insertion order is kept, so setGoogleMap and getBounds visit items in
     * the order they were first added; re-adding an existing key keeps its original position.
     */
    private final LinkedHashMap<String, LuaTable> pins = new LinkedHashMap<>();
    private final LinkedHashMap<String, LuaTable> polylines = new LinkedHashMap<>();
    private final LinkedHashMap<String, LuaTable> polygons = new LinkedHashMap<>();
    private final LinkedHashMap<String, LuaTable> circles = new LinkedHashMap<>();
    /**
     * Map objects actually drawn, by the same keys as the tables above; an entry exists only once
     * a draw has run with a map present.
     */
    private final HashMap<String, Marker> markers = new HashMap<>();
    private final HashMap<String, Polyline> drawnPolylines = new HashMap<>();
    private final HashMap<String, Polygon> drawnPolygons = new HashMap<>();
    private final HashMap<String, Circle> drawnCircles = new HashMap<>();
    /** Set by setBounds or fitToBounds, or the last location navigated to. */
    private LatLngBounds bounds;
    /** Set by setBounds: the bounds the camera target is kept inside. */
    private LatLngBounds cameraTargetBounds;
    /**
     * JSON kept from loadRawResourceStyle so setGoogleMap can apply it to a map made after the
     * style was chosen; null means the default style.
     */
    private String styleJson;

    public MapWidget(LuaTable props, LuaTable layout, LuaTable platform) {
        super.init(props, layout, platform);
        // Pins are built from the location data given at construction, before any view or map
        // exists, so they are only kept, not drawn.
        setLocationData(super.getTable(ATTR_LOCATION_DATA));
    }

    @Override
    public final View getWidget() {
        // The view is made once, on first request; MapHolder starts the asynchronous map request
        // that ends in setGoogleMap.
        if (widgetView == null) {
            holder = new MapHolder(KonyMain.getActContext(), this);
            widgetView = holder.mapView;
            // Once the view exists the state is KONY_WIDGET_RESTORE, which makes updateProperty
            // leave location data to the superclass.
            widgetState = KONY_WIDGET_RESTORE;
            setWidgetEvents();
            if (KonyMain.widgetIdsEnabled) {
                setWidgetID(widgetView);
            }
        }
        return widgetView;
    }

    @Override
    public final String getType() {
        return "kony.ui.Map";
    }

    /** Location data set without a view (no map yet) gives the pins at once; with one, on the UI thread. */
    @Override
    protected void updateProperty(Object key, Object value) {
        // Before the view is made, new location data replaces the pins at once; the superclass
        // call still runs in both cases.
        if (ATTR_LOCATION_DATA.equals(key) && widgetState != KONY_WIDGET_RESTORE) {
            setLocationData(value);
        }
        super.updateProperty(key, value);
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        // Location data is handled here in full and never passed on to the superclass.
        if (ATTR_LOCATION_DATA.equals(key)) {
            setLocationData(value);
            return;
        }
        super.applyProperty(key, value);
    }

    /** The map service made the map: everything kept so far is drawn on it. */
    final void setGoogleMap(GoogleMap map) {
        googleMap = map;
        // The style is set before anything is drawn.
        if (styleJson != null) {
            map.setMapStyle(new MapStyleOptions(styleJson));
        }
        // Pins, then polylines, polygons and circles, each group in insertion order. Shapes added
        // with draw false are drawn here as well, since every kept table is replayed.
        for (Map.Entry<String, LuaTable> e : pins.entrySet()) {
            drawPin(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, LuaTable> e : polylines.entrySet()) {
            drawPolyline(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, LuaTable> e : polygons.entrySet()) {
            drawPolygon(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, LuaTable> e : circles.entrySet()) {
            drawCircle(e.getKey(), e.getValue());
        }
        // Camera target limits from setBounds go on before the camera move below, so that move is
        // made with them in place.
        if (cameraTargetBounds != null) {
            map.setLatLngBoundsForCameraTarget(cameraTargetBounds);
        }
        if (bounds != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }
    }

    // ----------------------------------------------------------------- camera

    /** Moves to the index-th location of the widget's location data. */
    public final void navigateTo(int index, boolean animation) {
        Object data = super.getTable(ATTR_LOCATION_DATA);
        // The index is zero-based into the list part of the location data; an index past the end,
        // a negative one or a non-table entry does nothing. With two locations, index 2 is
        // ignored.
        if (data instanceof LuaTable && index >= 0 && index < ((LuaTable) data).list.size()
                && ((LuaTable) data).list.get(index) instanceof LuaTable) {
            navigateToLocation((LuaTable) ((LuaTable) data).list.get(index), animation, false);
        }
    }

    /** Centres the map on the location; with focus its pin's callout is shown. */
    public final void navigateToLocation(LuaTable location, boolean animation, boolean focus) {
        LatLng point = toLatLng(location);
        if (point == null) {
            return;
        }
        // A single-point box, so getBounds before the map exists returns this point as center with
        // deltas 0.
        bounds = new LatLngBounds(point, point);
        if (googleMap != null) {
            moveCamera(CameraUpdateFactory.newLatLng(point), animation);
            // The marker is found by the same key rule as pins: a location with the pin's id, or
            // without id at the same lat and lon, shows that pin's callout.
            Marker marker = markers.get(pinKey(location));
            if (focus && marker != null) {
                marker.showInfoWindow();
            }
        }
    }

    /** Bounds the camera may show: the map keeps its target inside them. */
    public final void setBounds(LuaTable boundsTable) {
        LatLngBounds b = toBounds(boundsTable);
        if (b == null) {
            return;
        }
        bounds = b;
        // Unlike fitToBounds, this also limits the camera target, and that limit is replayed when
        // the map arrives.
        cameraTargetBounds = b;
        if (googleMap != null) {
            googleMap.setLatLngBoundsForCameraTarget(b);
        }
    }

    /** Moves the camera to show the bounds. */
    public final void fitToBounds(LuaTable boundsTable) {
        LatLngBounds b = toBounds(boundsTable);
        if (b == null) {
            return;
        }
        bounds = b;
        if (googleMap != null) {
            // fitToBounds always animates; before the map exists only the bounds are kept and
            // setGoogleMap moves there without animation.
            moveCamera(CameraUpdateFactory.newLatLngBounds(b, 0), true);
        }
    }

    /**
     * The map's visible region; before the map is shown the bounds set or navigated to, else those
     * of everything added. nil when there is nothing.
     */
    public final Object getBounds() {
        LatLngBounds b = null;
        if (googleMap != null) {
            // With a map, the answer is always the live visible region, not the stored bounds.
            b = googleMap.getProjection().getVisibleRegion().latLngBounds;
        } else if (bounds != null) {
            b = bounds;
        } else {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            // n counts usable points; the builder is only built when n > 0, since
            // LatLngBounds.Builder.build fails with no point included.
            int n = 0;
            for (LuaTable pin : pins.values()) {
                n += include(builder, pin);
            }
            for (LuaTable line : polylines.values()) {
                n += includeAll(builder, line.getTable("locations"));
            }
            for (LuaTable polygon : polygons.values()) {
                n += includeAll(builder, polygon.getTable("locations"));
            }
            for (LuaTable circle : circles.values()) {
                n += include(builder, circle.getTable("centerLocation"));
            }
            if (n > 0) {
                b = builder.build();
            }
        }
        if (b == null) {
            return LuaNil.nil;
        }
        LuaTable center = new LuaTable();
        LatLng c = b.getCenter();
        center.setTable("lat", c.latitude);
        center.setTable("lon", c.longitude);
        LuaTable result = new LuaTable();
        result.setTable("center", center);
        // Deltas are northeast minus southwest. Bounds from (10, 20) to (12, 26) give center (11,
        // 23), latitudeDelta 2 and longitudeDelta 6.
        result.setTable("latitudeDelta", b.northeast.latitude - b.southwest.latitude);
        result.setTable("longitudeDelta", b.northeast.longitude - b.southwest.longitude);
        return result;
    }

    /**
     * Callers check googleMap for null before calling this.
     */
    private void moveCamera(CameraUpdate update, boolean animation) {
        if (animation) {
            googleMap.animateCamera(update);
        } else {
            googleMap.moveCamera(update);
        }
    }

    // ----------------------------------------------------------------- pins and callouts

    public final void addPin(LuaTable pin) {
        // A pin with no id and no usable lat/lon has no key, so it is logged and dropped.
        String key = pinKey(pin);
        if (key == null) {
            KonyApplication.getLogger().log(2, TAG, "addPin: the pin has no id and no lat/lon");
            return;
        }
        // The old marker of the same key goes first, so re-adding a pin replaces it on the map
        // instead of leaving two markers.
        removeMarker(key);
        pins.put(key, pin);
        drawPin(key, pin);
    }

    /** The pins of the location data (a list of pins) replace the widget's pins. */
    private void setLocationData(Object data) {
        // Markers are removed while their keys are still in pins; clearing pins first would leave
        // them on the map.
        for (String key : pins.keySet()) {
            removeMarker(key);
        }
        pins.clear();
        if (data instanceof LuaTable) {
            addPins((LuaTable) data);
        }
    }

    public final void addPins(LuaTable pinList) {
        // Only the list part is read; entries that are not tables are skipped.
        for (Object pin : pinList.list) {
            if (pin instanceof LuaTable) {
                addPin((LuaTable) pin);
            }
        }
    }

    public final void removePin(LuaTable pin) {
        String key = pinKey(pin);
        // The marker is removed only when the pin was kept; an unknown pin does nothing.
        if (key != null && pins.remove(key) != null) {
            removeMarker(key);
        }
    }

    /** Replaces the pin of the same id; a pin not on the map is not added. */
    public final void updatePin(LuaTable pin) {
        String key = pinKey(pin);
        // An existing key goes through addPin, which removes the old marker and draws the new one
        // in its place.
        if (key != null && pins.containsKey(key)) {
            addPin(pin);
        }
    }

    public final void updatePins(LuaTable pinList) {
        for (Object pin : pinList.list) {
            if (pin instanceof LuaTable) {
                updatePin((LuaTable) pin);
            }
        }
    }

    /** Hides the callout of the pin, or every callout when pin is null. */
    public final void dismissCallout(LuaTable pin) {
        // A null pin means every marker; a pin with no key finds no marker and nothing happens.
        if (pin == null) {
            for (Marker marker : markers.values()) {
                marker.hideInfoWindow();
            }
            return;
        }
        setCalloutVisibility(false, pin);
    }

    public final void setCalloutVisibility(boolean visible, LuaTable pin) {
        // Callouts work only for pins that have been drawn; before the map exists this does
        // nothing.
        Marker marker = markers.get(pinKey(pin));
        if (marker == null) {
            return;
        }
        if (visible) {
            marker.showInfoWindow();
        } else {
            marker.hideInfoWindow();
        }
    }

    private void drawPin(String key, LuaTable pin) {
        LatLng point = toLatLng(pin);
        // Without a map the pin stays in pins and setGoogleMap draws it later. A pin kept by its
        // id but without usable lat/lon is never drawn.
        if (googleMap == null || point == null) {
            return;
        }
        MarkerOptions options = new MarkerOptions().position(point);
        Object name = pin.getTable("name");
        // Title and snippet are set only for present fields, turned to text with toString.
        if (name != LuaNil.nil) {
            options.title(name.toString());
        }
        Object desc = pin.getTable("desc");
        if (desc != LuaNil.nil) {
            options.snippet(desc.toString());
        }
        markers.put(key, googleMap.addMarker(options));
    }

    private void removeMarker(String key) {
        Marker marker = markers.remove(key);
        if (marker != null) {
            marker.remove();
        }
    }

    // ----------------------------------------------------------------- shapes

    public final void addPolyline(LuaTable line, boolean draw) {
        // A shape without id is logged by shapeId and not kept.
        String id = shapeId(line);
        if (id == null) {
            return;
        }
        // Removing first drops any earlier shape of the same id from the map. With draw false the
        // table is kept and drawn when setGoogleMap runs.
        removePolyline(id);
        polylines.put(id, line);
        if (draw) {
            drawPolyline(id, line);
        }
    }

    /**
     * An unknown id changes nothing.
     */
    public final void removePolyline(String id) {
        polylines.remove(id);
        Polyline drawn = drawnPolylines.remove(id);
        if (drawn != null) {
            drawn.remove();
        }
    }

    public final void addPolygon(LuaTable polygon, boolean draw) {
        String id = shapeId(polygon);
        if (id == null) {
            return;
        }
        removePolygon(id);
        polygons.put(id, polygon);
        if (draw) {
            drawPolygon(id, polygon);
        }
    }

    public final void removePolygon(String id) {
        polygons.remove(id);
        Polygon drawn = drawnPolygons.remove(id);
        if (drawn != null) {
            drawn.remove();
        }
    }

    public final void addCircle(LuaTable circle, boolean draw) {
        String id = shapeId(circle);
        if (id == null) {
            return;
        }
        removeCircle(id);
        circles.put(id, circle);
        if (draw) {
            drawCircle(id, circle);
        }
    }

    public final void removeCircle(String id) {
        circles.remove(id);
        Circle drawn = drawnCircles.remove(id);
        if (drawn != null) {
            drawn.remove();
        }
    }

    /** Removes every pin and shape. */
    public final void clear() {
        pins.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        // The drawn maps are emptied without removing each object, since googleMap.clear removes
        // everything drawn on the map. Bounds, camera target bounds and style are kept.
        markers.clear();
        drawnPolylines.clear();
        drawnPolygons.clear();
        drawnCircles.clear();
        if (googleMap != null) {
            googleMap.clear();
        }
    }

    private void drawPolyline(String id, LuaTable line) {
        if (googleMap == null) {
            return;
        }
        PolylineOptions options = new PolylineOptions().addAll(toLatLngs(line.getTable("locations")));
        Object config = line.getTable("polylineConfig");
        if (config instanceof LuaTable) {
            // When parseColor gives null the option keeps the map's default.
            Integer color = ColorParser.parseColor(((LuaTable) config).getTable("lineColor"));
            if (color != null) {
                options.color(color);
            }
            // The cast below shows a non-null result here is a Double; null leaves the default
            // width.
            Object width = LuaValues.convert(((LuaTable) config).getTable("lineWidth"), 1);
            if (width != null) {
                options.width(((Double) width).floatValue());
            }
        }
        drawnPolylines.put(id, googleMap.addPolyline(options));
    }

    private void drawPolygon(String id, LuaTable polygon) {
        List<LatLng> points = toLatLngs(polygon.getTable("locations"));
        // A polygon with no usable location is not drawn and gets no entry in drawnPolygons.
        if (googleMap == null || points.isEmpty()) {
            return;
        }
        PolygonOptions options = new PolygonOptions().addAll(points);
        Object config = polygon.getTable("polygonConfig");
        if (config instanceof LuaTable) {
            Integer color = ColorParser.parseColor(((LuaTable) config).getTable("lineColor"));
            if (color != null) {
                options.strokeColor(color);
            }
            Integer fill = ColorParser.parseColor(((LuaTable) config).getTable("fillColor"));
            if (fill != null) {
                options.fillColor(fill);
            }
            Object width = LuaValues.convert(((LuaTable) config).getTable("lineWidth"), 1);
            if (width != null) {
                options.strokeWidth(((Double) width).floatValue());
            }
        }
        drawnPolygons.put(id, googleMap.addPolygon(options));
    }

    private void drawCircle(String id, LuaTable circle) {
        LatLng center = circle.getTable("centerLocation") instanceof LuaTable
                ? toLatLng((LuaTable) circle.getTable("centerLocation")) : null;
        // The radius is in metres, as CircleOptions takes it; a missing or unconvertible radius
        // means the circle is kept but not drawn.
        Object radius = LuaValues.convert(circle.getTable("radius"), 1);
        if (googleMap == null || center == null || radius == null) {
            return;
        }
        CircleOptions options = new CircleOptions().center(center).radius((Double) radius);
        Object config = circle.getTable("circleConfig");
        if (config instanceof LuaTable) {
            Integer color = ColorParser.parseColor(((LuaTable) config).getTable("lineColor"));
            if (color != null) {
                options.strokeColor(color);
            }
            Integer fill = ColorParser.parseColor(((LuaTable) config).getTable("fillColor"));
            if (fill != null) {
                options.fillColor(fill);
            }
        }
        drawnCircles.put(id, googleMap.addCircle(options));
    }

    // ----------------------------------------------------------------- style

    /**
     * Styles the map with the JSON of the raw resource named style (nil: the default style), and
     * calls callback with whether the style was taken.
     */
    public final void loadRawResourceStyle(Object style, Object callback) {
        // loaded stays true for a non-string style, which resets to the default; a string whose
        // resource cannot be read gives false and leaves the current style.
        boolean loaded = true;
        if (style instanceof String) {
            String json = readRawResource((String) style);
            loaded = json != null;
            if (loaded) {
                styleJson = json;
            }
        } else {
            styleJson = null;
        }
        if (googleMap != null && loaded) {
            // With a map, the result is whether the map accepted the style. Without one it only
            // says whether the resource was read, and setGoogleMap applies the style later.
            loaded = googleMap.setMapStyle(styleJson != null ? new MapStyleOptions(styleJson) : null);
        }
        if (callback instanceof Function) {
            // An exception thrown by the callback is logged, not passed to the caller.
            try {
                ((Function) callback).execute(new Object[] { loaded });
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
            }
        }
    }

    private static String readRawResource(String name) {
        android.content.Context context = KonyMain.getAppContext();
        // getIdentifier returns 0 when no raw resource has that name.
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (id == 0) {
            KonyApplication.getLogger().log(2, TAG, "loadRawResourceStyle: no raw resource " + name);
            return null;
        }
        try (InputStream in = context.getResources().openRawResource(id)) {
            // The whole resource is read as UTF-8 text; read errors are logged and give null.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    // ----------------------------------------------------------------- locations

    private static String pinKey(LuaTable pin) {
        if (pin == null) {
            return null;
        }
        Object id = pin.getTable("id");
        // An id wins over the position: {id = "home"} gives "home", {lat = 52.5, lon = 13.4} gives
        // "52.5,13.4".
        if (id != LuaNil.nil && id != null) {
            return id.toString();
        }
        LatLng point = toLatLng(pin);
        return point != null ? point.latitude + "," + point.longitude : null;
    }

    private static String shapeId(LuaTable shape) {
        Object id = shape.getTable("id");
        if (id == LuaNil.nil || id == null) {
            KonyApplication.getLogger().log(2, TAG, "a shape without id is not added");
            return null;
        }
        return id.toString();
    }

    private static LatLng toLatLng(LuaTable location) {
        if (location == null) {
            return null;
        }
        Object lat = LuaValues.convert(location.getTable("lat"), 1);
        Object lon = LuaValues.convert(location.getTable("lon"), 1);
        // A missing or unconvertible lat or lon gives null, and callers treat the location as
        // unusable.
        if (lat == null || lon == null) {
            return null;
        }
        return new LatLng((Double) lat, (Double) lon);
    }

    private static List<LatLng> toLatLngs(Object locations) {
        List<LatLng> points = new ArrayList<>();
        if (locations instanceof LuaTable) {
            for (Object location : ((LuaTable) locations).list) {
                // Entries that are not tables or have no usable lat/lon are dropped, so the list
                // can be shorter than the input or empty.
                LatLng point = location instanceof LuaTable ? toLatLng((LuaTable) location) : null;
                if (point != null) {
                    points.add(point);
                }
            }
        }
        return points;
    }

    private static LatLngBounds toBounds(LuaTable boundsTable) {
        Object center = boundsTable.getTable("center");
        LatLng c = center instanceof LuaTable ? toLatLng((LuaTable) center) : null;
        Object latDelta = LuaValues.convert(boundsTable.getTable("latitudeDelta"), 1);
        Object lonDelta = LuaValues.convert(boundsTable.getTable("longitudeDelta"), 1);
        if (c == null || latDelta == null || lonDelta == null) {
            return null;
        }
        // Center (50, 10) with latitudeDelta 4 and longitudeDelta 6 gives southwest (48, 7) and
        // northeast (52, 13). Deltas must not be negative, since LatLngBounds rejects a southwest
        // latitude above the northeast one.
        double halfLat = (Double) latDelta / 2;
        double halfLon = (Double) lonDelta / 2;
        return new LatLngBounds(new LatLng(c.latitude - halfLat, c.longitude - halfLon),
                new LatLng(c.latitude + halfLat, c.longitude + halfLon));
    }

    /**
     * Returns 1 or 0 so getBounds can count the points it included.
     */
    private static int include(LatLngBounds.Builder builder, Object location) {
        LatLng point = location instanceof LuaTable ? toLatLng((LuaTable) location) : null;
        if (point == null) {
            return 0;
        }
        builder.include(point);
        return 1;
    }

    /**
     * Returns the number of usable points, 0 when locations is not a table.
     */
    private static int includeAll(LatLngBounds.Builder builder, Object locations) {
        List<LatLng> points = toLatLngs(locations);
        for (LatLng point : points) {
            builder.include(point);
        }
        return points.size();
    }
}
