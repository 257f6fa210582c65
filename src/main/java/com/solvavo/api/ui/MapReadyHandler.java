/*
 * When the GoogleMap is ready, it is stored on the MapHolder. The holder's konyMap is then handed
 * to the map view, and the GoogleMap to konyMap, in that order.
 */
package com.solvavo.api.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

final class MapReadyHandler implements OnMapReadyCallback {
  private MapHolder owner;

  MapReadyHandler(MapHolder map) {
    owner = map;
  }

  @Override
  public final void onMapReady(GoogleMap googleMap) {
    owner.googleMap = googleMap;
    ((KonyMapV2View)owner.mapView).setKonyMap(owner.konyMap);
    owner.konyMap.setGoogleMap(owner.googleMap);
  }
}
