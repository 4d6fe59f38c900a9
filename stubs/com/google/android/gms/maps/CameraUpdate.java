/* Stand-in for the Google Maps SDK (a renderer that needs Play services): a camera move. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera change made by {@link CameraUpdateFactory}: a new target, a new zoom, or both. */
public final class CameraUpdate {
    /** The new target, or null to keep the current one. */
    final LatLng mTarget;
    /** The new zoom, or NaN to keep the current one. */
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
