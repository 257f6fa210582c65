/*
 * Stand-in for play-services-maps (the Google map renderer, which needs the Play services app and
 * can't run on the JVM; its class from the AAR is replaced when the stand-in compiles over it):
 * only the members MapHolder, KonyMapV2View and MapWidget call. A circle on the map; remove takes it off.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;


public final class Circle {
    private final GoogleMap map;
    private final LatLng center;

    public Circle(GoogleMap map, LatLng center) {
        this.map = map;
        this.center = center;
    }

    public LatLng getCenter() {
        return center;
    }

    public void remove() {
        map.remove(this);
    }
}
