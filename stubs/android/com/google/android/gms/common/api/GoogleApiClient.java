// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient. There is
// no Play services host to bind to: the APIs it is built with run in the app (LocationServices
// hands on to android.location.LocationManager), so connect() always succeeds and reports
// onConnected on the main looper, as the real client reports it after binding.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** Every API runs in the app, so there is nothing to bind per API. */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;

    private final Runnable connected = new Runnable() {
        @Override
        public void run() {
            state = CONNECTED;
            for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                callback.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
    }

    /** The application context the client was built with; the APIs reach the system through it. */
    public Context getContext() {
        return context;
    }

    public void connect() {
        if (state == DISCONNECTED) {
            state = CONNECTING;
            handler.post(connected);
        }
    }

    public void disconnect() {
        handler.removeCallbacks(connected);
        state = DISCONNECTED;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }
}
