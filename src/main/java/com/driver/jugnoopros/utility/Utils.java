/*
 * Gathers stateless helpers the screens share: checks and error marks on text fields, view setup
 * that tolerates nulls, keyboard control, coloured snackbars and intents that open other apps. The
 * field helpers build on each other: areEmpty uses isEmpty, which uses get and setErrorOn, so a
 * field holding only whitespace counts as empty.
 */
package com.driver.jugnoopros.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

/**
 * Small helpers shared by the screens: text fields, the keyboard, snackbars and intents.
 */
public class Utils {

    /**
     * type 0 is an error, 1 a success, 2 a notice. Safe from any thread.
     */
    public static void snackBar(Activity activity, String message, int type) {
        // android.R.id.content is the root view of the activity's own layout.
        snackBar(activity, message, activity.findViewById(android.R.id.content), type);
    }

    public static void snackBar(final Activity activity, final String message, final View anchor, final int type) {
        // A null or empty message shows no snackbar rather than a blank one.
        if (activity == null || anchor == null || message == null || message.isEmpty()) return;
        // A Snackbar must be built on the main thread; runOnUiThread runs this at once when
        // already there and posts it from any other thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_LONG);
                // Any type other than 0 or 1 gets the notice colour.
                int color = type == 0 ? R.color.snackbar_error : type == 1 ? R.color.snackbar_success : R.color.snackbar_notice;
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, color));
                snackbar.show();
            }
        });
    }

    /**
     * The first value that is neither null nor empty, else "".
     */
    public static String assign(String... values) {
        for (String value : values) {
            // Null and empty values are skipped but whitespace is not: assign(null, "", " ")
            // returns " ".
            if (value != null && !value.isEmpty()) return value;
        }
        return "";
    }

    public static String get(TextView textView) {
        // The text is trimmed, so a field holding only spaces reads as empty.
        return textView.getText().toString().trim();
    }

    public static int toInt(String value) {
        // The default is -1 when the text is not an integer.
        return toInt(value, -1);
    }

    public static int toInt(String value, int defaultValue) {
        // Any exception yields the default, whether it is a NullPointerException for null or a
        // NumberFormatException for "12.5" or a number beyond int range.
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String capitaliseWords(String text) {
        if (text == null) return "";
        StringBuilder builder = new StringBuilder();
        // Splitting at single spaces leaves empty pieces for runs of spaces, which are dropped, so
        // "  new   delhi" becomes "New Delhi". Only each first letter changes; the rest keep their
        // case.
        for (String word : text.split(" ")) {
            if (word.isEmpty()) continue;
            if (builder.length() > 0) builder.append(' ');
            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return builder.toString();
    }

    /**
     * Splits at the first occurrence of the character: one part when it is absent, else two.
     */
    public static String[] splitViaFirstCharacter(String text, char character) {
        // With "a:b:c" and ':' the result is "a" and "b:c"; a trailing separator gives an empty
        // second part.
        int index = text.indexOf(character);
        if (index < 0) return new String[]{text};
        return new String[]{text.substring(0, index), text.substring(index + 1)};
    }

    public static boolean isEmailValid(String email) {
        // Null is rejected before the pattern, since the matcher would throw on it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A number of 7 to 15 digits, as a phone number may have with its country code.
     */
    public static boolean isValidPhoneNumber(String number) {
        if (number == null || !Patterns.PHONE.matcher(number).matches()) return false;
        // Only the digits are counted, so "+91 98765-43210" has 12 and passes.
        int digits = number.replaceAll("[^\\d]", "").length();
        return digits >= 7 && digits <= 15;
    }

    /**
     * True, with an error on the field, when it is empty.
     */
    public static boolean isEmpty(EditText editText, String errorMessage) {
        if (get(editText).isEmpty()) {
            // setErrorOn also moves focus to the field.
            setErrorOn(editText, errorMessage);
            return true;
        }
        return false;
    }

    /**
     * True when any field is empty; the first empty one is marked as required.
     */
    public static boolean areEmpty(EditText... editTexts) {
        for (EditText editText : editTexts) {
            // The loop stops at the first empty field, so only that field gets the error and the
            // focus, and later fields are not checked.
            if (isEmpty(editText, editText.getContext().getString(R.string.required))) return true;
        }
        return false;
    }

    public static void setErrorOn(EditText editText, String error) {
        editText.setError(error);
        // Taking focus makes the field show its error popup.
        editText.requestFocus();
    }

    public static void adjustCursor(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /**
     * A field that gains focus puts its cursor after its text.
     */
    public static void bindFocusChangeListener(EditText... editTexts) {
        for (final EditText editText : editTexts) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Only gaining focus moves the cursor; losing focus leaves the selection as it
                    // is.
                    if (hasFocus) adjustCursor(editText);
                }
            });
        }
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            // Null views are skipped instead of throwing.
            if (view != null) view.setOnClickListener(listener);
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) view.setVisibility(visibility);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When no view has focus, the window's decor view supplies the window token the keyboard
        // is bound to.
        hideSoftKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        // The view needs focus for showSoftInput to open the keyboard for it.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static int convertDpToPixels(Context context, int dp) {
        // The value is scaled by the screen density and cut down to an int: 16 dp is 32 px at
        // density 2.0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The battery charge in percent, or -1 when the device does not tell it.
     */
    public static int getBatteryLevel(Context context) {
        // A null receiver reads the last sticky battery broadcast without registering anything.
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return -1;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The level is divided by the scale as a percent, in integer division: level 45 of scale
        // 50 gives 90.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    public static void redirectUserToUrl(Activity activity, String url) {
        // This throws ActivityNotFoundException when no installed app handles the URL.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void redirectToDeveloperSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
    }

    public static void openEmailApp(Activity activity, String subject, String[] to, String body) {
        // The mailto: uri limits the handlers to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    public static void openCallDialer(Activity activity, String phone) {
        // ACTION_DIAL only fills in the number in the dialer, so it needs no call permission.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Opens the place search; the chosen place comes back to onActivityResult with requestCode.
     */
    public static void searchPlace(Activity activity, int requestCode, int mode) {
        // mode is the PlaceAutocomplete display mode, full screen or overlay.
        activity.startActivityForResult(new PlaceAutocomplete.IntentBuilder(mode).build(activity), requestCode);
    }
}
