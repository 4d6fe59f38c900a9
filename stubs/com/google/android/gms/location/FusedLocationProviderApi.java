/*
 * Stand-in for Play services' fused location (needs Play services on a device): updates are taken
 * from android.location.LocationManager's GPS provider, so a fix the device reports (in tests
 * ShadowLocationManager.simulateLocation) reaches the app's listener.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/** Location updates through a {@link GoogleApiClient}; reached as LocationServices.FusedLocationApi. */
public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> mForwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** Sends GPS fixes to the listener on the main thread, at the request's interval. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = listener::onLocationChanged;
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.getInterval(), 0f, forwarder, Looper.getMainLooper());
        mForwarders.put(listener, forwarder);
    }

    /** Stops the updates sent to the listener. */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = mForwarders.remove(listener);
        if (forwarder != null) {
            locationManager(client).removeUpdates(forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
