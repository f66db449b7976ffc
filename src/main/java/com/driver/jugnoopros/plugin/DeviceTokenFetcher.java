/*
 * Registers with Google Cloud Messaging off the main thread and passes the resulting token to a
 * Listener on the main thread. The token is null if registration fails. Callers pass the sender ID
 * as the single argument to execute.
 */
package com.driver.jugnoopros.plugin;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class DeviceTokenFetcher extends AsyncTask<String, Void, String> {

    private Activity activity;
    private Listener listener;

    public DeviceTokenFetcher(Activity activity) {
        // The activity itself must implement Listener, or this cast throws ClassCastException.
        this(activity, (Listener) activity);
    }

    public DeviceTokenFetcher(Fragment fragment) {
        // The fragment must be attached so getActivity is non-null, and it must implement
        // Listener.
        this(fragment.getActivity(), (Listener) fragment);
    }

    public DeviceTokenFetcher(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String token = null;
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
            // params[0] is the sender ID. An IOException leaves token null, and the listener still
            // receives that null.
            token = gcm.register(params[0]);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return token;
    }

    @Override
    protected void onPostExecute(String deviceToken) {
        listener.onDeviceTokenReceived(deviceToken);
    }

    public interface Listener {
        void onDeviceTokenReceived(String deviceToken);
    }

}
