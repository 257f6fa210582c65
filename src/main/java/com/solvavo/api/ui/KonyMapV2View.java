package com.solvavo.api.ui;

import android.content.Context;

import com.google.android.gms.maps.MapView;

/** The view of a map widget; it knows its widget once the map is ready. */
final class KonyMapV2View extends MapView {
    private MapWidget konyMap;

    KonyMapV2View(Context context) {
        super(context);
    }

    final void setKonyMap(MapWidget konyMap) {
        this.konyMap = konyMap;
    }
}
