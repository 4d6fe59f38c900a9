/* Stand-in for the Google Maps SDK (a renderer that needs Play services): where the camera is. */
package com.google.android.gms.maps.model;

/** The camera's target and zoom. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
