/*
 * Builds one text-style custom field row for the signup form and copies what the user enters into
 * the CustomField. render chooses the input type and icon from the field's data type. Date types
 * become non-editable and open a DatePickerFragment, datetime types go on to a TimePickerFragment,
 * and barcode types hand taps to the activity's scanner popup. Every text change, typed or set by
 * a picker or addBarcode, passes through onTextChanged and afterTextChanged, which write the
 * value, the needs-update flag and a timestamp into the field. The picker fields persist between
 * picks so reopened dialogs show the last choice.
 */
package com.driver.jugnoopros.customview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.VerificationActivity;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.fragment.picker.DatePickerFragment;
import com.driver.jugnoopros.fragment.picker.TimePickerFragment;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.utility.DateUtils;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Utils;

import java.util.Calendar;

/**
 * This one object serves as text watcher, date and time callback, click and focus listener, and
 * field listener, so all of them share the same customField and picker state.
 */
public class SignupTemplateTextView implements TextWatcher, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, View.OnClickListener, View.OnFocusChangeListener, CustomField.Listener{

    private final String TAG = this.getClass().getSimpleName();

    private View view;
    private EditText etCustomFieldValue;
    private ImageView vCustomFieldIcon;
    private String dataType;
    private CustomField customField;
    private VerificationActivity activity;

    private String currentDate;

    /**
     * Holds the last picker selection, where 0 (-1 for hour and minute) means unset. month is
     * zero-based, as DatePicker delivers it.
     */
    private int year = 0, month = 0, day= 0, hour = -1, minute = -1;

    /**
     * The activity is cast to VerificationActivity, so any other activity type throws
     * ClassCastException here.
     */
    public SignupTemplateTextView(Activity activity){

        this.activity = (VerificationActivity)activity;

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.signup_template_text_item, null);

        etCustomFieldValue = (EditText)view.findViewById(R.id.etCustomFieldValue);
        vCustomFieldIcon = (ImageView)view.findViewById(R.id.vCustomFieldsIcon);
    }

    public View render(CustomField customField) {
        String name;

        this.customField = customField;
        customField.setListener(this);

        name = Utils.assign(customField.getDisplayName(), "Custom Field");
        dataType = Utils.assign(customField.getData_type(), "", "text");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(name);
        if (customField.isMandatory()) {
            String colored = "*";
            int start = builder.length();
            builder.append(colored);
            int end = builder.length();

            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        etCustomFieldValue.setHint(builder);
        Utils.adjustCursor(etCustomFieldValue);
        Utils.bindFocusChangeListener(etCustomFieldValue);

        // Matching is exact and case-sensitive; a type not listed keeps the layout's input type
        // and icon. "URL" only changes the icon.
        switch (dataType) {
            case "Number":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_display_number);
                break;
            case "Email":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_email_icon);
                break;
            case "Telephone":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_PHONE);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_call_icon);
                break;
            case "URL":
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_url_icon);
                break;
            // The field cannot take focus, so no keyboard opens and a tap goes straight to the
            // date picker listener.
            case "Date-Today":
            case "Date-Future":
            case "Date-Past":
            case "Date-Time":
            case "Datetime-Future":
            case "Datetime-Past":
            case "Date":
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_date_time);
                etCustomFieldValue.setFocusable(false);
                etCustomFieldValue.setFocusableInTouchMode(false);
                etCustomFieldValue.setClickable(true);
                etCustomFieldValue.setOnClickListener(getListener());
                break;
            // Touch focus is off, so a tap runs onClick and opens the scanner; addBarcodeManually
            // turns touch focus on, and onFocusChange turns it off again when focus leaves.
            case "Barcode":
                vCustomFieldIcon.setBackgroundResource(R.drawable.scanner);
                etCustomFieldValue.setFocusableInTouchMode(false);
                etCustomFieldValue.setOnFocusChangeListener(this);
                etCustomFieldValue.setOnClickListener(this);
                break;
            default:
                break;
        }
        // The watcher is attached before the read-only prefill below, so that setText also writes
        // into the field and marks it as needing an update.
        etCustomFieldValue.addTextChangedListener(this);

        // A read-only field loses its click listener, so no picker or scanner opens, and shows a
        // lock icon. Only read-only fields are prefilled from their stored data here.
        if(customField.isReadOnly()) {
            etCustomFieldValue.setFocusableInTouchMode(false);
            etCustomFieldValue.setOnFocusChangeListener(this);
            etCustomFieldValue.setOnClickListener(null);
            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_lock_field);
        etCustomFieldValue.setText(Utils.assign(Utils.assign(customField.getFleet_data(), customField.getData()), "", customField.getUpdatedValue()));
        }

        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Stores the whole current text, not the change, as both fleet data and updated value on every
     * edit.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String data = s.toString();
        customField.setNeedsUpdate(true);
        customField.setFleet_data(data);
        customField.setUpdatedValue(data);
        Log.e(TAG, "Custom Field: " + customField.getLabel() + ": " + data);
    }

    @Override
    public void afterTextChanged(Editable s) {
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));

    }

    /**
     * Going through setText lets the watcher store the scanned value in the field.
     */
    public void addBarcode(String scanData) {
        etCustomFieldValue.setText(scanData);
    }

    /**
     * Lets the user type a barcode by hand: touch focus is turned on and the keyboard opened,
     * until onFocusChange turns touch focus off again.
     */
    public void addBarcodeManually() {
        etCustomFieldValue.setFocusableInTouchMode(true);
        etCustomFieldValue.requestFocus();
        etCustomFieldValue.setSelected(true);
        Utils.showSoftKeyboard(activity, etCustomFieldValue);
    }



    /**
     * DatePickerDialog
     * @return listener
     */

    private View.OnClickListener getListener() {
        // Each tap removes this listener and a fresh one is put back after 1000 ms, so a double
        // tap opens only one dialog. Bounds come from the data type: Date-Today sets min and max
        // to now, so only today can be picked; Date-Past caps at now; Date-Future starts at now;
        // Datetime-Past caps one minute (60000 ms) ahead; Date and Date-Time get no bounds.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.hideSoftKeyboard(activity, etCustomFieldValue);
                etCustomFieldValue.setOnClickListener(null);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etCustomFieldValue.setOnClickListener(getListener());
                    }
                }, 1000);

                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setListener(SignupTemplateTextView.this);

                long taskTime = System.currentTimeMillis();

                switch (customField.getData_type()) {

                    case "Date-Today":
                        datePickerFragment.setMinDate(taskTime);
                        datePickerFragment.setMaxDate(taskTime);
                        break;
                    case "Date-Past":
                        datePickerFragment.setMaxDate(taskTime);
                        break;
                    case "Date-Future":
                        datePickerFragment.setMinDate(taskTime);
                        break;
                    case "Datetime-Past":
                        datePickerFragment.setMaxDate(System.currentTimeMillis() + 60000L);

                        break;
                    case "Datetime-Future":
                        datePickerFragment.setMinDate(System.currentTimeMillis());
                        break;
                }

                // An earlier pick is restored once there is one; month is zero-based, so 0 is
                // January.
                if(year > 0 && month >= 0 && day > 0){
                    datePickerFragment.setDay(day);
                    datePickerFragment.setMonth(month);
                    datePickerFragment.setYear(year);
                }
                datePickerFragment.show(activity.getSupportFragmentManager(), TAG);
            }
        };
    }


    /**
     * Keeps the picked date for onTimeSet and for reopening the picker. Datetime types continue to
     * the time picker, and only while the date picker's view is shown. Other types write
     * month/day/year at once, month made one-based: monthOfYear 2 and dayOfMonth 9 give "3/9/"
     * followed by the year.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        etCustomFieldValue.setEnabled(true);

        String dataType = customField.getData_type();
        String dateSelected;
        if(dataType.equals("Date-Time")||
                dataType.equals("Datetime-Past")||
                dataType.equals("Datetime-Future")) {
            if(view.isShown()) {
                showTimePicker();
            }
        } else{
            dateSelected = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
            Log.e(TAG, dateSelected);
            etCustomFieldValue.setText(dateSelected);
        }
    }



    /**
     * Hour and minute are stored before validation, so a rejected time is still offered when the
     * picker reopens. A rejection writes back currentDate, which is null before any accepted pick
     * and so clears the text.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        this.hour = hourOfDay;
        this.minute = minute;

        // check past and future date time with current time
        Log.i("Hour", "==" + hourOfDay);
        Log.i("Hour", "==" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        Log.i("Data type", "==" + customField.getData_type());

        switch (customField.getData_type()){

            case "Datetime-Past":

                boolean notInPast = false;

                // Each part is compared to now on its own, not as one instant. With now at 14:30
                // and today picked, hour 14 with minute 45 counts as not in the past and is
                // rejected, while 14:20 is accepted.
                if((year >= Calendar.getInstance().get(Calendar.YEAR)) && (month >= Calendar.getInstance().get(Calendar.MONTH)) && (day >= Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) && (hourOfDay >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY)))
                    notInPast = true;
                else
                    notInPast = false;

                if(hourOfDay == Calendar.getInstance().get(Calendar.HOUR_OF_DAY) ){
                    if(notInPast && minute > Calendar.getInstance().get(Calendar.MINUTE))
                        notInPast = true;
                    else
                        notInPast = false;
                }

                if(notInPast) {
                    etCustomFieldValue.setText(currentDate);
                    Utils.snackBar(activity, "Please select past date time", etCustomFieldValue, Snackbar.LENGTH_LONG);
                    return;
                } else
                    break;

            case "Datetime-Future":
                boolean notInFuture = false;

                // The mirror of the past check: with now at 14:30 and today picked, hour 14 with
                // minute 10 counts as not in the future and is rejected, while 14:50 is accepted.
                if((year <= Calendar.getInstance().get(Calendar.YEAR)) && (month <= Calendar.getInstance().get(Calendar.MONTH)) && (day <= Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) && (hourOfDay <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY)))
                    notInFuture = true;
                else
                    notInFuture = false;

                if(hourOfDay == Calendar.getInstance().get(Calendar.HOUR_OF_DAY) ){
                    if(notInFuture && minute < Calendar.getInstance().get(Calendar.MINUTE))
                        notInFuture = true;
                    else
                        notInFuture = false;
                }

                if(notInFuture) {
                    etCustomFieldValue.setText(currentDate);
                    Utils.snackBar(activity, "Please select future date time", etCustomFieldValue, Snackbar.LENGTH_LONG);
                    return;
                } else
                    break;
        }

        // The final text is month/day/year, month made one-based, then a space and the 12-hour
        // time from DateUtils.
        String timeSelected = DateUtils.getInstance().getTimeIn12Hours(hourOfDay, minute);
        String dateSelected = (month + 1) + "/" + day + "/" + year;
        etCustomFieldValue.setText(dateSelected + " " + timeSelected);
        Log.e(TAG, timeSelected);
        // A changed value becomes currentDate, the value that later invalid picks revert to.
        if(!(dateSelected + " " + timeSelected).equals(currentDate)){
            currentDate = dateSelected + " " + timeSelected;
        }
    }

    public void showTimePicker() {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setListener(this);
        // A previous time is restored once there is one, midnight and on the hour too.
        if(hour >= 0 && minute >= 0){
            timePickerFragment.setHour(hour);
            timePickerFragment.setMinute(minute);
        }
        timePickerFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Only barcode fields register this handler; it starts the activity's scan popup for this
     * field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etCustomFieldValue:
                activity.setBarcodeRequestCode(525);
                activity.setCustomFieldPosition(customField);
                activity.scanBarcodePopup(activity.getString(R.string.add_barcode));
                break;
        }
    }

    /**
     * Once focus leaves, touch focus is turned off again, so the next tap on a barcode field goes
     * to the scanner instead of the keyboard.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(!hasFocus){
            etCustomFieldValue.setFocusableInTouchMode(false);
        }
    }


    @Override
    public Object getView() {
        return this;
    }

    /**
     * Text fields report no upload status; this always returns null.
     */
    @Override
    public Constants.ActionEvent getStatus() {
        return null;
    }

    /**
     * Only the field reference changes; the views keep their text. Later edits and picker results
     * write into the new field.
     */
    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }
}
