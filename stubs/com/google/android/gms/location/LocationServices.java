/* Stand-in for Play services' fused location (needs Play services on a device): entry points. */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

/** The location API, its fused provider, and the fused client. */
public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
