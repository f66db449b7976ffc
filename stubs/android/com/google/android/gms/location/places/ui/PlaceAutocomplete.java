// Stand-in for Google Play services' com.google.android.gms.location.places.ui.PlaceAutocomplete.
// The Places service cannot be reached here: IntentBuilder opens PlaceAutocompleteActivity (this
// stand-in's own screen), which looks up what the user typed with android.location.Geocoder and
// answers RESULT_OK with the place found, or RESULT_ERROR with the geocoder's message.
// Manifest: <activity android:name="com.google.android.gms.location.places.ui.PlaceAutocompleteActivity" />
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {

    /** The search shows as a dialog over the caller; any other mode fills the screen. */
    public static final int MODE_OVERLAY = 2;

    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    static final String EXTRA_MODE = "place_autocomplete_mode";
    static final String EXTRA_LATLNG = "place_latlng";
    static final String EXTRA_ADDRESS = "place_address";
    static final String EXTRA_STATUS = "place_status";

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent intent) {
        return new Place((LatLng) intent.getParcelableExtra(EXTRA_LATLNG), intent.getCharSequenceExtra(EXTRA_ADDRESS));
    }

    /** The message of a RESULT_ERROR answer. */
    public static String getStatus(Context context, Intent intent) {
        return intent.getStringExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity) {
            return new Intent(activity, PlaceAutocompleteActivity.class).putExtra(EXTRA_MODE, mode);
        }
    }
}
