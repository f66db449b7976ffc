// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: the type a marker click
// listener receives. The callers add no markers, so the stand-in map never makes one.
package com.google.android.gms.maps.model;

public final class Marker {

    private Marker() {
    }
}
