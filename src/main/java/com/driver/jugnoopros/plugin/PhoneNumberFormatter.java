/*
 * Rewrites an EditText's content as a formatted phone number on every edit, using libphonenumber's
 * as-you-type formatter for a region code. Each constructor registers this object as the field's
 * watcher. onTextChanged reduces the text to an optional leading plus and digits, feeds it through
 * a fresh formatter, writes the result back and moves the cursor to the end.
 */
package com.driver.jugnoopros.plugin;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Utils;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class PhoneNumberFormatter implements TextWatcher {

    private final String TAG = getClass().getSimpleName();

    private EditText editText;

    /**
     * Re-entry guard: setText inside onTextChanged fires onTextChanged again, and this flag makes
     * that nested call do nothing.
     */
    private boolean isInAfterTextChanged;

    private String formattedPhoneNumber;
    private String regionCode;

    public PhoneNumberFormatter(EditText editText) {
        this.editText = editText;
        // The region comes from the default locale's country, e.g. US for an en_US locale.
        regionCode = Locale.getDefault().getCountry();
        this.editText.addTextChangedListener(this);
    }

    public PhoneNumberFormatter(EditText editText, String regionCode) {
        this.editText = editText;
        this.regionCode = regionCode;
        this.editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence stringWithOutFormat, int start, int before, int count) {
        if (!isInAfterTextChanged) {
            isInAfterTextChanged = true;
            if (stringWithOutFormat.length() > 0) {

                Log.v(TAG, "regionCode: " + regionCode);

                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                AsYouTypeFormatter formatter = phoneUtil.getAsYouTypeFormatter(regionCode);

                String phoneNumberWithOutFormat = stringWithOutFormat.toString();

                // A plus is kept only when it is the first character. The regex keeps digits and
                // dots, so "+1 (650) 253" becomes "+1650253".
                phoneNumberWithOutFormat = (phoneNumberWithOutFormat.indexOf('+') == 0) ? "+" : "";
                phoneNumberWithOutFormat += stringWithOutFormat.toString().replaceAll("[^\\d.]", "");

                Log.v(TAG, "Formatting Number: " + phoneNumberWithOutFormat);

                for (int i = 0; i < phoneNumberWithOutFormat.length(); i++) {
                    // Characters are fed in order, and only the last returned string is kept,
                    // because it formats the whole input.
                    formattedPhoneNumber = formatter.inputDigit(phoneNumberWithOutFormat.charAt(i));
                    Log.v(TAG, "Formatting Number: " + formattedPhoneNumber);
                }

                editText.setText(Utils.assign(formattedPhoneNumber).trim());
                // The cursor always goes to the end of the trimmed text, even when the edit was
                // made in the middle.
                editText.setSelection(editText.getText().toString().trim().length());

                formatter.clear();
            }
            // Reset on every pass, including empty text, so no earlier result carries over to the
            // next edit.
            formattedPhoneNumber = null;
            isInAfterTextChanged = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
