/* Stand-in for the Google Maps SDK (a renderer that needs Play services): a map style. */
package com.google.android.gms.maps.model;

/** A map style; the stand-in draws nothing, so it is not read. */
public final class MapStyleOptions {
    public MapStyleOptions(String json) {
    }
}
