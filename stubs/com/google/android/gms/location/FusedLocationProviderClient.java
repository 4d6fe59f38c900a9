/* Stand-in for Play services' fused location (needs Play services on a device): the client. */
package com.google.android.gms.location;

import android.content.Context;

/** The fused location client; the app only keeps it, so it has no calls. */
public final class FusedLocationProviderClient {
    FusedLocationProviderClient(Context context) {
    }
}
