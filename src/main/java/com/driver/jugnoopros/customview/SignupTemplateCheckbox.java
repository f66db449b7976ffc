/*
 * Builds the view of one checkbox custom field and keeps the field in step with the box. render
 * must run before the box is used. It stores the field, registers this object as the field's
 * listener, sets the label, tick and enabled state, and only then attaches the change listener.
 * Each tick or untick writes the new value into the field and flags it for update with a
 * timestamp.
 */
package com.driver.jugnoopros.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.utility.DateUtils;
import com.driver.jugnoopros.utility.Utils;

/**
 * Renders a checkbox custom field. Ticking it writes "true" to the field; unticking clears the
 * value, so a mandatory box counts as filled only while it is ticked.
 */
public class SignupTemplateCheckbox implements CompoundButton.OnCheckedChangeListener, CustomField.Listener {

    private View view;
    private CheckBox cbCustomField;
    private CustomField customField;

    public SignupTemplateCheckbox(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.signup_template_checkbox_item, null);
        cbCustomField = (CheckBox) view.findViewById(R.id.cbCustomField);
    }

    public View render(CustomField customField) {
        this.customField = customField;
        customField.setListener(this);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(Utils.assign(customField.getDisplayName(), "Custom Field"));
        // The asterisk gets its own red span covering only that character, e.g. "Age" becomes
        // "Age*" with the span over index 3 to 4.
        if (customField.isMandatory()) {
            int start = builder.length();
            builder.append("*");
            builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        cbCustomField.setText(builder);

        String value = Utils.assign(Utils.assign(customField.getFleet_data(), customField.getData()), "", customField.getUpdatedValue());
        // Boolean.parseBoolean ticks the box only for "true" in any letter case; null, "" and any
        // other text leave it unticked.
        cbCustomField.setChecked(Boolean.parseBoolean(value));
        cbCustomField.setEnabled(!customField.isReadOnly());
        // Attached after setChecked, so showing the stored state on a fresh instance does not flag
        // the field as changed.
        cbCustomField.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String data = isChecked ? "true" : "";
        customField.setNeedsUpdate(true);
        customField.setFleet_data(data);
        customField.setUpdatedValue(data);
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return null;
    }

    @Override
    public void reflect(CustomField customField) {
        // Only swaps the field reference; the box keeps its tick and label until render runs
        // again.
        this.customField = customField;
    }
}
