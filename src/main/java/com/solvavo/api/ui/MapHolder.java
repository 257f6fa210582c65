package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/**
 * The map view of a MapWidget and, once the map service has made it (MapReadyHandler), its
 * GoogleMap.
 */
final class MapHolder {
    GoogleMap googleMap;
    View mapView;
    MapWidget konyMap;

    MapHolder(Context context, MapWidget konyMap) {
        this.konyMap = konyMap;
        KonyMapV2View view = new KonyMapV2View(context);
        view.onCreate(null);
        view.getMapAsync(new MapReadyHandler(this));
        this.mapView = view;
    }
}
