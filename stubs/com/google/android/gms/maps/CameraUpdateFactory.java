/* Stand-in for the Google Maps SDK (a renderer that needs Play services): camera moves. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Makes the {@link CameraUpdate}s the app uses. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Centres on the given point and sets the zoom. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    /** Centres on the given point, keeping the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    /** Sets the zoom, keeping the target. */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
