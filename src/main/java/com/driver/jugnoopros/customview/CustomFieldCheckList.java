/*
 * Shows a checklist-type custom field as a tappable row on the task details screen. The
 * constructor takes the host activity's current task and inflates the row, and render then binds a
 * CustomField, registers this object as its listener and fills in the label and the required
 * marker. Tapping the row passes the task and the field to a separate screen for the result. The
 * status reported to the field's listener is set only in render, so it is SUCCESSFUL for a
 * completed task or a read-only field and null in every other case.
 */
package com.driver.jugnoopros.customview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.CheckListActivity;
import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.SubTaskActivity;
import com.driver.jugnoopros.activities.TaskDetailsActivity;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;

public class CustomFieldCheckList implements View.OnClickListener,CustomField.Listener{

    private final String TAG = getClass().getSimpleName();
    private TaskDetailsActivity activity;
    private Task task;
    private Constants.ActionEvent event;

    private View view;
    private TextView tvCustomFieldLabel;
    private TextView tvRequired;
    private RelativeLayout rlCheckList;

    private CustomField customField;

    /**
     * The context must be a TaskDetailsActivity for the cast to succeed; a null context leaves
     * every view field null, so render must not be called in that case.
     */
    public CustomFieldCheckList(Context context) {
        this.activity = (TaskDetailsActivity)context;
        if (activity != null) {
            task = activity.getCurrentTask();
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.view = layoutInflater.inflate(R.layout.layout_custom_field_checklist, null);
            this.tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
            this.tvRequired = view.findViewById(R.id.tvRequired);
            this.rlCheckList = view.findViewById(R.id.rlCheckList);
            Font.bind(activity, Font.REGULAR, this.tvCustomFieldLabel, this.tvRequired);
        }
    }

    public View render(CustomField customField){
        this.customField = customField;
        this.customField.setListener(this);
        String labelText = Utils.assign(this.customField.getDisplayName(), "Custom Field");
        this.tvRequired.setVisibility(this.customField.isMandatory()? View.VISIBLE: View.GONE);
        this.tvCustomFieldLabel.setText(labelText);

        // Nothing else in this class assigns event, so a checklist on an editable task keeps a
        // null status.
        if(task.isCompleted()
                || this.customField.isReadOnly()){
            this.event = Constants.ActionEvent.SUCCESSFUL;
        }
        this.rlCheckList.setOnClickListener(this);
        return this.view;
    }

    private void enableControls(boolean enable){
        this.rlCheckList.setEnabled(enable);
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return this.event;
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        // The Bundle keys are the fully qualified class names of Task and CustomField.
        bundle.putParcelable(Task.class.getName(), this.task);
        bundle.putParcelable(CustomField.class.getName(), this.customField);
        // The data type is compared exactly and case-sensitively, so "Table" opens the sub-task
        // screen with request code 521 and any other type opens the checklist screen with 517.
        if(customField.getData_type().equals("Table")){
            Transition.transitForResult(activity, SubTaskActivity.class, 521, bundle);
        } else {
            Transition.transitForResult(activity, CheckListActivity.class, 517, bundle);
        }
    }

    public CustomField getCurrentCustomField() {
        return customField;
    }
}
