/* Stand-in for the Google Maps SDK (a renderer that needs Play services): the map's UI switches. */
package com.google.android.gms.maps;

/** The map's UI switches; only the my-location button is kept. */
public final class UiSettings {
    private boolean mMyLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }
}
