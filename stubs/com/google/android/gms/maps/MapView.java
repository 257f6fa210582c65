/*
 * Stand-in for play-services-maps (the Google map renderer, which needs the Play services app and
 * can't run on the JVM; its class from the AAR is replaced when the stand-in compiles over it):
 * only the members MapHolder, KonyMapV2View and MapWidget call. The map view: an empty layout whose map
 * (a GoogleMap stand-in) is handed to getMapAsync's callback on the main looper.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
