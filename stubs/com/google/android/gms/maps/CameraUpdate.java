/*
 * Stand-in for play-services-maps (the Google map renderer, which needs the Play services app and
 * can't run on the JVM; its class from the AAR is replaced when the stand-in compiles over it):
 * only the members MapHolder, KonyMapV2View and MapWidget call. A camera move: the bounds it shows.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLngBounds bounds;

    CameraUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }
}
