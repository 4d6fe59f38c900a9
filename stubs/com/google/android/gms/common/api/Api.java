/* Stand-in for Play services' Api (GoogleApiClient needs Play services): names an API. */
package com.google.android.gms.common.api;

/** An API a {@link GoogleApiClient} is built with, such as LocationServices.API. */
public final class Api {
    public Api(String name) {
    }
}
