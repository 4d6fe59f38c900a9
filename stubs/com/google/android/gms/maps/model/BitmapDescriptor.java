/* Stand-in for the Google Maps SDK (a renderer that needs Play services): a marker icon. */
package com.google.android.gms.maps.model;

/** A marker icon: a drawable resource. */
public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** The drawable shown by the marker view (stand-in only). */
    public int getResourceId() {
        return mResourceId;
    }
}
