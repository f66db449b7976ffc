/*
 * Callback delivering each new Location together with a count supplied by the caller.
 */
package com.driver.jugnoopros.mapfiles;

import android.location.Location;

public interface LocationUpdate {
    void onLocationChanged(Location location, int count);

}
