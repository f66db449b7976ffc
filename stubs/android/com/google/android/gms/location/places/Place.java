// Stand-in for Google Play services' com.google.android.gms.location.places.Place: a place the
// autocomplete stand-in found for what the user typed, with its position and address.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final LatLng latLng;
    private final CharSequence address;

    public Place(LatLng latLng, CharSequence address) {
        this.latLng = latLng;
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public CharSequence getAddress() {
        return address;
    }
}
