// Stand-in for the country picker library's com.mukesh.countrypicker.fragments.CountryPicker: a
// dialog fragment listing the countries by name with their dial codes; tapping one tells the
// listener. Countries and dial codes come from libphonenumber's supported regions, names from
// java.util.Locale in the device's language.
package com.mukesh.countrypicker.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialog_title";

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    /**
     * The country of the SIM card, or else of the device's locale; the first country of the list
     * when neither is one libphonenumber knows.
     */
    public Country getUserCountryInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
        String region = (simCountry != null && !simCountry.isEmpty() ? simCountry : Locale.getDefault().getCountry())
                .toUpperCase(Locale.US);
        List<Country> countries = countries();
        for (Country country : countries) {
            if (country.getCode().equals(region)) {
                return country;
            }
        }
        return countries.get(0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Country> countries = countries();
        String[] rows = new String[countries.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = countries.get(i).getName() + " (" + countries.get(i).getDialCode() + ")";
        }
        // The picker is a plain list of "name (dial code)" rows with no search box and no flag
        // icons, whereas the library's picker has a search field and shows each country's flag.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Country country = countries.get(which);
                        listener.onSelectCountry(country.getName(), country.getCode(), country.getDialCode(), 0);
                    }
                })
                .create();
    }

    /** Every region libphonenumber dials, sorted by name. */
    private static List<Country> countries() {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<>();
        for (String region : phoneNumberUtil.getSupportedRegions()) {
            countries.add(new Country(region, new Locale("", region).getDisplayCountry(),
                    "+" + phoneNumberUtil.getCountryCodeForRegion(region)));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.getName(), b.getName());
            }
        });
        return countries;
    }
}
