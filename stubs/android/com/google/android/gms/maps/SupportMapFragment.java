// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a support Fragment
// whose view is an empty FrameLayout standing for the map (subclasses may wrap it) and whose
// GoogleMap (see there: it keeps camera state and draws nothing) is handed to getMapAsync's callback
// on the main looper, as the real map is handed over once ready.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (map == null) {
            map = new GoogleMap(context.getApplicationContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
