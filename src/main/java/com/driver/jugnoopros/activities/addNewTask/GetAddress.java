/*
 * Lets the user pick a location on a map and returns it to the screen that started this one for a
 * result. onCreate wires the views, titles the screen from the "address_type" extra, seeds the
 * shared static currentLatLng from LocationUtils and requests the map asynchronously. onMapReady
 * then configures the map, centres it on that point and attaches a MapStateListener whose settle
 * callback keeps currentLatLng and the address text in step with the camera. Tapping the address
 * text opens place search, whose result pans the camera. The pick button returns currentLatLng and
 * the shown address with RESULT_OK, while back returns RESULT_CANCELED.
 */
package com.driver.jugnoopros.activities.addNewTask;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.mapfiles.LocationDialogs;
import com.driver.jugnoopros.mapfiles.LocationUpdate;
import com.driver.jugnoopros.mapfiles.MapStateListener;
import com.driver.jugnoopros.mapfiles.OnSearchResultSelected;
import com.driver.jugnoopros.mapfiles.TouchableMapFragment;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class GetAddress extends AppCompatActivity implements LocationUpdate, OnSearchResultSelected, View.OnClickListener, OnMapReadyCallback {
    /**
     * Static, so the value is shared across instances and outlives this activity. onCreate sets it
     * from LocationUtils' coordinates, each map settle overwrites it, and the pick button hands it
     * back.
     */
    public static LatLng currentLatLng;
    OnSearchResultSelected onSearchResultSelected;
    TextView tvAddress;
    GoogleMap map;
    /**
     * Matched in onActivityResult to recognise the place-search result.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        onSearchResultSelected = this;
        Button btnPickThisLocation = (Button) findViewById(R.id.btnPickThisLocation);
        btnPickThisLocation.setOnClickListener(this);

        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearchAddressActivity();
            }
        });

        RelativeLayout relativeBack = (RelativeLayout) findViewById(R.id.rlBack);
        relativeBack.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.title);
        // The launching intent must carry an "address_type" string, because a missing extras
        // bundle or a null string here throws NullPointerException. "pickup" and "address" get
        // their own titles, and any other value falls back to the delivery title.
        switch (getIntent().getExtras().getString("address_type")) {
            case "pickup":
                tvTitle.setText(getString(R.string.pickup_address));
                break;
            case "address":
                tvTitle.setText(getString(R.string.address));
                break;

            default:
                tvTitle.setText(getString(R.string.delivery_address));
                break;
        }

        // Must be set before the map is ready, because onMapReady centres the camera on this
        // point.
        currentLatLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);

        Font.bind(this, Font.REGULAR, btnPickThisLocation, tvAddress, tvTitle);
        // Always shows one of two dialogs: a Play services error alert when the status is not
        // SUCCESS, otherwise the location settings alert.
        checkLocationRequirements();
        initializeMap();
    }

    public void initializeMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady below runs once the map is ready. Until then map is null, so the move methods
        // that dereference it assume this has already happened.
        mapFragment.getMapAsync(this);
    }


    public void checkLocationRequirements() {
        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            Log.e("Google Play Service", "=" + playServicesStatus);
            LocationDialogs locationDialogs = new LocationDialogs();
            locationDialogs.showGooglePlayErrorAlert(this);
        } else {
            new LocationDialogs().showLocationSettingsAlert(this);
        }
    }

    @Override
    public void onLocationChanged(Location loc, int priority) {
    }

    /**
     * Launches place search under PLACE_AUTOCOMPLETE_REQUEST_CODE so that onActivityResult can
     * pick up the chosen place.
     */
    public void startSearchAddressActivity() {
        Utils.searchPlace(GetAddress.this, PLACE_AUTOCOMPLETE_REQUEST_CODE, 2);
    }

    @Override
    public void moveMapWithSearchResult(final LatLng searchLatLng) {
        // Posted to the UI thread because camera moves and text updates must happen there,
        // whichever thread delivers the search result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (searchLatLng != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(searchLatLng.latitude, searchLatLng.longitude)));
                    tvAddress.setText(LocationUtils.getAddressFromLatLng(GetAddress.this, searchLatLng));
                }
            }
        });
    }

    /**
     * Only pans the camera, and address is not used. The text and currentLatLng catch up when the
     * camera stops and the MapStateListener settle callback runs.
     */
    public void moveMap(final LatLng searchLatLng, final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (searchLatLng != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(searchLatLng.latitude, searchLatLng.longitude)));
                }
            }
        });
    }

    private boolean checkLocationPermissions() {
        String[] permissionsRequired = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 1 identifies this permission request. The returned boolean decides whether
        // the my-location layer is switched on.
        return AppManager.getInstance().askUserToGrantPermission(GetAddress.this, permissionsRequired, getString(R.string.please_grant_permission_location_text), 1);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {
        Intent data = new Intent();
        Bundle extras = new Bundle();
        // An empty bundle still goes back, so the caller receives an Intent along with
        // RESULT_CANCELED.
        data.putExtras(extras);
        setResult(RESULT_CANCELED, data);
        Transition.exit(GetAddress.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBack:
                performBackAction();
                break;

            case R.id.btnPickThisLocation:
                Intent data = new Intent();
                Bundle extras = new Bundle();
                // Returns the camera target as of the last settle callback, together with whatever
                // address text is currently shown.
                extras.putParcelable("selected_latlng", currentLatLng);
                extras.putString("selected_address", tvAddress.getText().toString());
                data.putExtras(extras);
                setResult(RESULT_OK, data);
                Transition.exit(GetAddress.this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Get the user's selected place from the Intent.
                Place place = PlaceAutocomplete.getPlace(GetAddress.this, data);
                // The place's coordinates go through moveMap, so the shown address comes from
                // reverse geocoding once the camera settles rather than from the place's own
                // address.
                moveMap(place.getLatLng(), place.getAddress().toString());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(GetAddress.this, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The fragment with id map must be a TouchableMapFragment, or this cast throws
        // ClassCastException. It is passed to the MapStateListener below.
        TouchableMapFragment mapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (map != null) {
            // With zoom gestures and controls off, the user cannot change the level 17 set below.
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            if (checkLocationPermissions()) {
                // setMyLocationEnabled throws SecurityException when location permission is not
                // held. The catch only prints the stack trace, and setup carries on.
                try {
                    map.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            map.getUiSettings().setTiltGesturesEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Centres on currentLatLng at zoom 17 without animation, then fills the address text
            // by reverse geocoding that camera target.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17f));
            tvAddress.setText(LocationUtils.getAddressFromLatLng(GetAddress.this, map.getCameraPosition().target));

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    Log.e("arg0", "=" + latLng);
                }
            });

            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true consumes marker taps, so the map's default reaction of
                    // showing the info window and centring on the marker does not run.
                    return true;
                }
            });

            new MapStateListener(map, mapFragment, GetAddress.this) {
                @Override
                public void onMapTouched() {
                }

                @Override
                public void onMapReleased() {
                    Log.e("Map released", "===");
                }

                @Override
                public void onMapUnsettled() {
                    Log.e("Map unsettled", "===");
                }

                @Override
                public void onMapSettled() {
                    // Each time the camera comes to rest, its target becomes the point the pick
                    // button will return, and the address text is refreshed from it.
                    currentLatLng = map.getCameraPosition().target;
                    tvAddress.setText(LocationUtils.getAddressFromLatLng(GetAddress.this, map.getCameraPosition().target));
                    // The Handler binds to the calling thread's looper. One second later it
                    // reverse geocodes the camera target again and overwrites the text, so this
                    // second lookup replaces the first.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("In ahndler", "===");
                            tvAddress.setText(LocationUtils.getAddressFromLatLng(GetAddress.this, map.getCameraPosition().target));
                        }
                    }, 1000);
                }
            };
        }
    }
}
