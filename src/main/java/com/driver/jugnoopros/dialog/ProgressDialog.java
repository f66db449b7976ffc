package com.driver.jugnoopros.dialog;

import android.app.Activity;

import com.driver.jugnoopros.R;

/**
 * The one progress dialog shown while a request runs. dismiss is safe when none shows.
 */
public class ProgressDialog {
    private static android.app.ProgressDialog progressDialog;

    public static void show(Activity activity) {
        dismiss();
        if (activity == null || activity.isFinishing()) return;
        progressDialog = new android.app.ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.please_wait_text));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismiss() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with its screen
            }
            progressDialog = null;
        }
    }
}
