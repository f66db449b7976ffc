// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap. It draws nothing: it keeps its
// camera (target and zoom), map type and settings, and reports each camera move to its
// OnCameraChangeListener. animateCamera lands on the next main-looper turn, as an animation ends
// after the call returns; moveCamera lands at once.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraChangeListener onCameraChangeListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    }

    public void animateCamera(final CameraUpdate update) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                moveCamera(update);
            }
        });
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** Showing the device's position needs a location permission, as on a device. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /** Nothing is drawn to tap, so the listener is never called. */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    /** The map holds no markers, so the listener is never called. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
