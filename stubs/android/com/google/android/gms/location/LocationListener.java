// Stand-in for Google Play services' com.google.android.gms.location.LocationListener: receives
// the fixes of FusedLocationProviderApi.requestLocationUpdates(client, request, listener).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
