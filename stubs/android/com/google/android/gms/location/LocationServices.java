// Stand-in for Google Play services' com.google.android.gms.location.LocationServices: the API a
// GoogleApiClient is built with, and the fused location API, which here hands on to
// android.location.LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
