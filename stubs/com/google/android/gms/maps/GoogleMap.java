/*
 * Stand-in for play-services-maps (the Google map renderer, which needs the Play services app and
 * can't run on the JVM; its class from the AAR is replaced when the stand-in compiles over it):
 * only the members MapHolder, KonyMapV2View and MapWidget call. The map: it keeps the markers and shapes
 * added, and the camera's bounds once moved; its visible region is those bounds, else the bounds
 * of everything on it, else the camera's start, (0, 0).
 */
package com.google.android.gms.maps;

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
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Polygon> polygons = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    private LatLngBounds cameraBounds;
    private LatLngBounds targetBounds;

    GoogleMap() {
    }

    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    public final void moveCamera(CameraUpdate update) {
        cameraBounds = update.bounds;
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        targetBounds = bounds;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options.getPosition());
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(this, options.getPoints());
        polylines.add(line);
        return line;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options.getPoints());
        polygons.add(polygon);
        return polygon;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options.getCenter());
        circles.add(circle);
        return circle;
    }

    /** Takes a marker or shape off the map (their remove). */
    public void remove(Object shape) {
        markers.remove(shape);
        polylines.remove(shape);
        polygons.remove(shape);
        circles.remove(shape);
    }

    public final void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
    }

    public final Projection getProjection() {
        LatLngBounds bounds = cameraBounds;
        if (bounds == null) {
            List<LatLng> points = new ArrayList<>();
            for (Marker marker : markers) {
                points.add(marker.getPosition());
            }
            for (Polyline line : polylines) {
                points.addAll(line.getPoints());
            }
            for (Polygon polygon : polygons) {
                points.addAll(polygon.getPoints());
            }
            for (Circle circle : circles) {
                points.add(circle.getCenter());
            }
            if (points.isEmpty()) {
                bounds = new LatLngBounds(new LatLng(0, 0), new LatLng(0, 0));
            } else {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (LatLng point : points) {
                    builder.include(point);
                }
                bounds = builder.build();
            }
        }
        if (targetBounds != null && !targetBounds.contains(bounds.getCenter())) {
            bounds = targetBounds;
        }
        return new Projection(new VisibleRegion(new LatLng(bounds.southwest.latitude, bounds.southwest.longitude),
                new LatLng(bounds.southwest.latitude, bounds.northeast.longitude),
                new LatLng(bounds.northeast.latitude, bounds.southwest.longitude),
                new LatLng(bounds.northeast.latitude, bounds.northeast.longitude), bounds));
    }
}
