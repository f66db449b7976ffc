/*
 * Builder carries the edited day as a string and a listener; the constructor parses that day,
 * builds one check box for each following day and a once/every-week choice into a view, and wraps
 * it in an alert dialog. Done reads the boxes and the radio choice from that view at tap time, so
 * what the user ticked before is still there at the next show(). Every interaction also logs an
 * analytics event through AppManager.
 */
package com.driver.jugnoopros.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Keys;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Picks the dates a day's slots are copied to: the six days after the edited one, once or every
 * week. Done hands the listener the picked dates (in the edited day's own format), the
 * every-week status (1 every week, 0 once) and a label telling the choice. The dialog keeps its
 * picks between shows.
 */
public class RepeatAvailabilityDialog {
    /**
     * The same pattern both parses the edited day and formats the offered days, so the dates
     * handed back have the form the caller gave.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Six following days plus the edited day make one full week.
     */
    private static final int DAYS_TO_REPEAT_ON = 6;

    private final android.app.AlertDialog dialog;

    private RepeatAvailabilityDialog(final Builder builder) {
        final Activity activity = builder.activity;
        // The date carries its fields as UTC ('Z'), so they are read, moved and written in UTC.
        TimeZone utc = TimeZone.getTimeZone("UTC");
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        dateFormat.setTimeZone(utc);
        SimpleDateFormat labelFormat = new SimpleDateFormat("EEEE, MMM dd", Locale.ENGLISH);
        labelFormat.setTimeZone(utc);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);
        dayFormat.setTimeZone(utc);
        Calendar calendar = Calendar.getInstance(utc);
        try {
            // If parsing fails the stack trace is printed and the calendar keeps the current time,
            // so the offered days start from tomorrow instead.
            calendar.setTime(dateFormat.parse(builder.calendar));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final ArrayList<String> dates = new ArrayList<>();
        final ArrayList<String> dayNames = new ArrayList<>();
        final ArrayList<CheckBox> checkBoxes = new ArrayList<>();
        for (int i = 0; i < DAYS_TO_REPEAT_ON; i++) {
            // The day is moved forward before it is formatted, so the first box is the day after
            // the edited one; Calendar.add carries over month and year ends and keeps the time of
            // day. An edited Monday offers Tuesday to Sunday.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            // dates, dayNames and checkBoxes are parallel lists: index i is the same day in all
            // three, which the Done handler relies on.
            dates.add(dateFormat.format(calendar.getTime()));
            dayNames.add(dayFormat.format(calendar.getTime()));
            CheckBox checkBox = new CheckBox(activity);
            checkBox.setText(labelFormat.format(calendar.getTime()));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap only logs an event; the checked state is read later, when Done is
                    // tapped.
                    AppManager.getInstance().logFirebaseEvent(Keys.FirebaseEvents.REPEAT_DAY);
                }
            });
            checkBoxes.add(checkBox);
            layout.addView(checkBox);
        }

        RadioGroup rgRepeat = new RadioGroup(activity);
        RadioButton rbOnce = new RadioButton(activity);
        rbOnce.setText(R.string.repeat_once_text);
        final RadioButton rbEveryWeek = new RadioButton(activity);
        rbEveryWeek.setText(R.string.repeat_every_week_text);
        rgRepeat.addView(rbOnce);
        rgRepeat.addView(rbEveryWeek);
        // Runs after addView, since the group gives its buttons an id when they are added, and
        // before the change listener is set, so this first selection logs no event.
        rgRepeat.check(rbOnce.getId());
        rgRepeat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                AppManager.getInstance().logFirebaseEvent(checkedId == rbEveryWeek.getId()
                        ? Keys.FirebaseEvents.REPEAT_FOREVER : Keys.FirebaseEvents.REPEAT_ONCE);
            }
        });
        layout.addView(rgRepeat);

        dialog = new android.app.AlertDialog.Builder(activity)
                .setTitle(R.string.repeat_this_day_on)
                .setView(layout)
                .setPositiveButton(R.string.done_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ArrayList<String> repeatDates = new ArrayList<>();
                        StringBuilder days = new StringBuilder();
                        for (int i = 0; i < checkBoxes.size(); i++) {
                            if (checkBoxes.get(i).isChecked()) {
                                repeatDates.add(dates.get(i));
                                // The day names join with commas: with Tuesday and Thursday ticked
                                // the text is "Tue, Thu". With nothing ticked the list and the
                                // text are both empty and are still sent.
                                days.append(days.length() == 0 ? "" : ", ").append(dayNames.get(i));
                            }
                        }
                        boolean everyWeek = rbEveryWeek.isChecked();
                        Bundle backpack = new Bundle();
                        backpack.putInt(Keys.Extras.EVERY_WEEK_STATUS, everyWeek ? 1 : 0);
                        backpack.putStringArrayList(Keys.Extras.REPEAT_JSON, repeatDates);
                        // The joined day names fill the format argument of whichever string fits
                        // the radio choice.
                        backpack.putString(Keys.Extras.REPEAT_AVAILABILITY_TEXT, activity.getString(everyWeek
                                ? R.string.repeat_every_week_on_days_text : R.string.repeat_on_days_text, days));
                        AppManager.getInstance().logFirebaseEvent(Keys.FirebaseEvents.DONE_REPEAT_DIALOG);
                        // The purpose is always 0 here; the result travels only in the Bundle.
                        if (builder.listener != null) builder.listener.performPositiveAction(0, backpack);
                    }
                })
                .setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Cancel only logs; the boxes keep their state for the next show().
                        AppManager.getInstance().logFirebaseEvent(Keys.FirebaseEvents.DISSMISS_REPEAT_DIALOG);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpack);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * A date string in DATE_FORMAT, not a Calendar, despite the name.
         */
        private String calendar;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The edited day, as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
         */
        public Builder setCalendar(String calendar) {
            this.calendar = calendar;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public RepeatAvailabilityDialog build() {
            return new RepeatAvailabilityDialog(this);
        }
    }
}
