/* Stand-in for Play services' fused location (needs Play services on a device): a fix listener. */
package com.google.android.gms.location;

import android.location.Location;

/** Told of each location fix requested through {@link FusedLocationProviderApi}. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
