// Part of the stand-in for Google Play services' place autocomplete (see PlaceAutocomplete): the
// search screen. The user types a place and searches; android.location.Geocoder finds it, and the
// first match goes back to the caller as the place. Its views are built in code, as a library
// screen has no app resources.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class PlaceAutocompleteActivity extends Activity {

    private EditText etQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getIntExtra(PlaceAutocomplete.EXTRA_MODE, 0) == PlaceAutocomplete.MODE_OVERLAY) {
            setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
        }
        super.onCreate(savedInstanceState);
        setTitle("Search");

        etQuery = new EditText(this);
        etQuery.setHint("Search for a place");
        etQuery.setSingleLine(true);
        etQuery.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Searching starts only from the keyboard's search action or the button and keeps just the
        // first geocoder match, whereas Play services' autocomplete offers predictions while the
        // user types and lets the user pick one.
        etQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        Button btnSearch = new Button(this);
        btnSearch.setText("Search");
        btnSearch.setOnClickListener(v -> search());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(etQuery);
        layout.addView(btnSearch);
        setContentView(layout);
    }

    private void search() {
        final String query = etQuery.getText().toString().trim();
        if (query.isEmpty()) {
            return;
        }
        Geocoder geocoder = new Geocoder(this);
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    runOnUiThread(() -> answer(query, addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    runOnUiThread(() -> fail(errorMessage));
                }
            });
        } else {
            try {
                answer(query, geocoder.getFromLocationName(query, 1));
            } catch (IOException e) {
                fail(e.getMessage());
            }
        }
    }

    /** The first match is the place; its address lines, or else what was typed, its address. */
    private void answer(String query, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            etQuery.setError("No place found for \"" + query + "\"");
            return;
        }
        Address found = addresses.get(0);
        StringBuilder address = new StringBuilder();
        for (int i = 0; i <= found.getMaxAddressLineIndex(); i++) {
            address.append(i > 0 ? ", " : "").append(found.getAddressLine(i));
        }
        // The answer carries only a position and an address; a Play services place also has an id,
        // a name and other details, which Place here lacks.
        Intent data = new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_LATLNG, new LatLng(found.getLatitude(), found.getLongitude()))
                .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, address.length() > 0 ? address.toString() : query);
        setResult(RESULT_OK, data);
        finish();
    }

    private void fail(String message) {
        setResult(PlaceAutocomplete.RESULT_ERROR, new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS, message));
        finish();
    }
}
