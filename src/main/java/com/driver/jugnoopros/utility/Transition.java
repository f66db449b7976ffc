/*
 * Starts or leaves screens and replaces the default window animation: forward moves slide in from
 * the right, and exit slides back the other way. overridePendingTransition works on the
 * startActivity or finish call just made, so each method calls it right after that call.
 */
package com.driver.jugnoopros.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.driver.jugnoopros.R;

/**
 * Moves between screens with the app's slide animations. transit replaces the current screen;
 * startActivity and transitForResult keep it below the new one.
 */
public class Transition {

    public static void startActivity(Activity activity, Class<?> clazz) {
        activity.startActivity(new Intent(activity, clazz));
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public static void transit(Activity activity, Class<?> clazz, Bundle extras) {
        Intent intent = new Intent(activity, clazz);
        // With null extras the screen starts from a bare intent.
        if (extras != null) intent.putExtras(extras);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // Finishing after the start takes the old screen off the back stack, so Back does not
        // return to it.
        activity.finish();
    }

    public static void transitForResult(Activity activity, Class<?> clazz, int requestCode, Bundle extras) {
        Intent intent = new Intent(activity, clazz);
        if (extras != null) intent.putExtras(extras);
        // The result comes back to this activity's onActivityResult with requestCode.
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public static void exit(Activity activity) {
        activity.finish();
        // The reversed animations slide the leaving screen out to the right.
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
