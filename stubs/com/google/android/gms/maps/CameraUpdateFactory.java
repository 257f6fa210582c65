/*
 * Stand-in for play-services-maps (the Google map renderer, which needs the Play services app and
 * can't run on the JVM; its class from the AAR is replaced when the stand-in compiles over it):
 * only the members MapHolder, KonyMapV2View and MapWidget call. Camera moves to bounds or to a point.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds);
    }

    public static CameraUpdate newLatLng(LatLng point) {
        return new CameraUpdate(new LatLngBounds(point, point));
    }
}
