package com.driver.jugnoopros.fragment.picker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * A time picker dialog. It opens on the time set with setHour and setMinute, else on the current
 * time, in the device's 12 or 24 hour style.
 */
public class TimePickerFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener listener;
    private int hour = -1, minute = -1;

    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), listener,
                hour >= 0 ? hour : calendar.get(Calendar.HOUR_OF_DAY),
                minute >= 0 ? minute : calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }
}
