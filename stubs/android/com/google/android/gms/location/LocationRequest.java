// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: the priority
// and intervals of a fused location request. FusedLocationProviderApi turns the priority into
// android.location providers and the shortest allowed interval into LocationManager's minimum time.
package com.google.android.gms.location;

public final class LocationRequest {

    /** GPS, and the network provider alongside it. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** The network provider. */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    /** The network provider. */
    public static final int PRIORITY_LOW_POWER = 104;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long interval = 60 * 60 * 1000L;
    /** Below zero until set: the interval then also bounds how often fixes come. */
    long fastestInterval = -1;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    /** The minimum time between two fixes, in milliseconds. */
    long minTime() {
        return fastestInterval >= 0 ? fastestInterval : interval;
    }
}
