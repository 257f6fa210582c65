/*
 * Stand-in for play-services-maps (the Google map renderer, which needs the Play services app and
 * can't run on the JVM; its class from the AAR is replaced when the stand-in compiles over it):
 * only the members MapHolder, KonyMapV2View and MapWidget call. What the map shows: its visible region.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion region;

    Projection(VisibleRegion region) {
        this.region = region;
    }

    public VisibleRegion getVisibleRegion() {
        return region;
    }
}
