/*
 * Stand-in for the Google Maps SDK's OnMapReadyCallback: receives the map once its view is
 * created.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
