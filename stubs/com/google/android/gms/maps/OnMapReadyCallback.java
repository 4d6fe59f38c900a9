/* Stand-in for the Google Maps SDK (a renderer that needs Play services): map-ready callback. */
package com.google.android.gms.maps;

/** Told once the map of a {@link SupportMapFragment} can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
