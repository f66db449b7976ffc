/*
 * Wraps a DatePickerDialog in a DialogFragment whose setters only store values. onCreateDialog
 * reads them when the dialog is created, so the setters must be called before the fragment is
 * shown. The listener receives the chosen date.
 */
package com.driver.jugnoopros.fragment.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog. It opens on the date set with setYear, setMonth (zero-based) and setDay,
 * else on today, and limits the choice to the bounds set (epoch milliseconds; 0 means none).
 */
public class DatePickerFragment extends DialogFragment {
    private DatePickerDialog.OnDateSetListener listener;
    private long minDate, maxDate;
    private int year, month, day;
    /**
     * Calling any one of setYear, setMonth or setDay sets this flag, after which all three are
     * used; any that were not called stay 0.
     */
    private boolean dateSet;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setYear(int year) {
        this.year = year;
        dateSet = true;
    }

    public void setMonth(int month) {
        this.month = month;
        dateSet = true;
    }

    public void setDay(int day) {
        this.day = day;
        dateSet = true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        if (dateSet) {
            // Calendar is lenient by default, so values out of range roll over. With only setYear
            // called, month 0 and day 0 roll back to the last day of the previous year.
            calendar.set(year, month, day);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Bounds of zero or below leave that side of the picker unbounded.
        if (minDate > 0) {
            dialog.getDatePicker().setMinDate(minDate);
        }
        if (maxDate > 0) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        return dialog;
    }
}
