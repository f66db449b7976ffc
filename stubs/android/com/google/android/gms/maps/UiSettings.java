// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: the map's gesture and control
// switches. The stand-in map draws nothing, so they are only kept.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomGesturesEnabled = true;
    private boolean zoomControlsEnabled;
    private boolean tiltGesturesEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
