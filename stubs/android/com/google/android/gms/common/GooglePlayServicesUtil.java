// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil. The
// Play services host app cannot run here; the stand-ins under com.google.android.gms do its work in
// the app itself, so the check always answers that Play services are present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A plain dialog naming the error code. There is nothing to install or update, so it only
     * informs the user; requestCode is not used.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
