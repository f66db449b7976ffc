/*
 * Shows a dropdown custom field on the task details screen and saves each new choice. The
 * constructor inflates the row and makes a tap anywhere on it open the spinner. render binds the
 * field, builds the spinner entries with a placeholder at index 0, and selects the entry that
 * matches the stored value. onItemSelected filters out repeated and placeholder selections and
 * hands a new value to performSaveAction. That method either stores the value locally for later
 * sync, or posts it to the custom field update API and then updates the field and Realm, falling
 * back to local storage or reverting the shown text on failure. lastPosition is shared by all of
 * these steps and holds the spinner index of the last confirmed value.
 */
package com.driver.jugnoopros.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.TaskDetailsActivity;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.database.RealmOperations;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.model.CustomFieldDropDownItem;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.MultipartParams;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.utility.DateUtils;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Utils;

import java.util.ArrayList;

import retrofit2.Call;

public class CustomFieldDropDownView implements CustomField.Listener,AdapterView.OnItemSelectedListener{

    private final String TAG = CustomFieldDropDownView.class.getSimpleName();
    private TaskDetailsActivity activity;
    private Task task;
    private Constants.ActionEvent event;

    private View view;
    private ProgressBar vProgress;
    private ImageView imgLock;
    private TextView tvCustomFieldLabel;
    private Spinner spnCustomFieldValues;
    private RelativeLayout rlDropDownParent, rlDropDown;
    private TextView tvDropDownValue, tvRequired;
    private View vDownArrow;

    private CustomField customField;

    /**
     * Spinner index of the confirmed value, where 0 is the placeholder; the matching dropdown item
     * is at lastPosition - 1.
     */
    private int lastPosition = 0;

    public CustomFieldDropDownView(Context context) {
        this.activity = (TaskDetailsActivity)context;
        if (activity != null) {
            task = activity.getCurrentTask();
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.view = layoutInflater.inflate(R.layout.layout_custom_field_drop_down, null);
            this.vProgress = view.findViewById(R.id.vProgress);
            this.imgLock = view.findViewById(R.id.imgLock);
            this.tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
            this.spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);
            this.rlDropDownParent = view.findViewById(R.id.rlDropDownParent);
            // Forwards taps on the visible row to the spinner so its popup opens; the text beside
            // it lives in tvDropDownValue.
            this.rlDropDownParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spnCustomFieldValues.performClick();
                }
            });
            this.rlDropDown = view.findViewById(R.id.rlDropDown);
            this.tvDropDownValue = view.findViewById(R.id.tvDropDownValue);
            this.tvRequired = view.findViewById(R.id.tvRequired);
            this.vDownArrow = view.findViewById(R.id.vDownArrow);
            Font.bind(activity, Font.REGULAR, this.tvCustomFieldLabel, this.tvRequired);
            Font.bind(activity, Font.LIGHT, this.tvDropDownValue);
        }
    }

    public View render(CustomField customField){
        this.customField = customField;
        this.customField.setListener(this);
        // A read-only field or a non-editable task disables the row, shows the lock icon and hides
        // the dropdown area.
        boolean disableListener = this.customField.isReadOnly() || !task.isEditable();
        this.rlDropDownParent.setEnabled(!disableListener);
        this.imgLock.setVisibility(disableListener? View.VISIBLE: View.GONE);
        this.rlDropDown.setVisibility(disableListener? View.GONE: View.VISIBLE);
        String labelText = Utils.assign(this.customField.getDisplayName(), this.activity.getString(R.string.custom_field_text));
        String value = Utils.assign(this.customField.getFleet_data()) ;
        // The required marker shows only while the task is in progress, the field is mandatory and
        // no value is stored yet.
        this.tvRequired.setVisibility(task.isInProgress() && this.customField.isMandatory() && value.isEmpty()?
                View.VISIBLE: View.GONE);
        this.tvCustomFieldLabel.setText(labelText);
        Log.e(TAG, "render: data="+value);
        ArrayList<CustomFieldDropDownItem> dropdownItems = this.customField.getDropdown();
        if(dropdownItems!=null) {
            int size = dropdownItems.size();
            // One slot more than the dropdown for the placeholder; e.g. dropdown [A, B] gives
            // [Select, A, B], and a stored value of "b " matches B after trim and case folding, so
            // lastPosition becomes 2.
            String[] items = new String[size + 1];
            items[0] = this.activity.getString(R.string.select_text);
            for (int i = 0; i < size; i++) {
                String dropdownValue = dropdownItems.get(i).getValue();
                items[i + 1] = dropdownValue;
                // If several items match, the last one wins; if none match, lastPosition keeps
                // whatever it held before.
                if (value.trim().equalsIgnoreCase(dropdownValue.trim())) {
                    lastPosition = i + 1;
                }
            }
            // A mandatory field with no value is flagged as needing an update, with an empty
            // pending value.
            if(this.customField.isMandatory() && value.equalsIgnoreCase("")){
                this.customField.setNeedsUpdate(true);
                this.customField.setUpdatedValue("");
            }
            this.tvDropDownValue.setText(value.equalsIgnoreCase("")?
                    this.activity.getString(R.string.select_text): value);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,R.layout.layout_custom_field_drop_down_list_item , items);
            spnCustomFieldValues.setAdapter(adapter);
            spnCustomFieldValues.setOnItemSelectedListener(this);
            // This selection reaches onItemSelected with position equal to lastPosition, so
            // restoring the stored value only sets the text and never triggers a save.
            spnCustomFieldValues.setSelection(lastPosition);
        }
        return this.view;
    }

    /**
     * lastPosition is set only when the value is saved or kept locally, so a failed save can
     * restore the previously confirmed text.
     */
    private void performSaveAction(final String data, final int position){
        Log.e(TAG, "performSaveAction: "+data );
        // When caching is required, no request is sent; the choice is accepted at once and written
        // locally.
        if(AppManager.getInstance().isCachingRequired(activity)){
            lastPosition = position;
            updateCfAndDb(data);
            return;
        }
        // While the request is in flight, the arrow is swapped for a progress bar, the row is
        // disabled so no second choice can start, and the status reads UPDATING.
        this.vDownArrow.setVisibility(View.GONE);
        this.vProgress.setVisibility(View.VISIBLE);
        this.rlDropDownParent.setEnabled(false);
        this.event = Constants.ActionEvent.UPDATING;
        MultipartParams.Builder builder = new MultipartParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(activity));
        builder.add("custom_field_label", this.customField.getLabel());
        builder.add("data", data);
        builder.add("job_id", task.getJob_id());
        builder.add("lat", LocationUtils.getLATITUDE(activity));
        builder.add("lng", LocationUtils.getLONGITUDE(activity));
        Call<CommonResponse> commonResponseCall = RestClient.getApiInterface(activity).updateCustomFields(builder.build().getMap());
        commonResponseCall.enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                event = Constants.ActionEvent.SUCCESSFUL;
                customField.setFleet_data(data);
                customField.setUpdatedValue(data);
                // The field still needs an update only if the saved value is empty.
                customField.setNeedsUpdate(data.isEmpty());
                vProgress.setVisibility(View.INVISIBLE);
                vDownArrow.setVisibility(View.VISIBLE);
                rlDropDownParent.setEnabled(true);
                // The new position becomes the confirmed one only after the server accepts it.
                lastPosition = position;
                RealmOperations.updateTaskIfExist(activity, task);
                tvRequired.setVisibility(View.GONE);
            }

            @Override
            public void failure(APIError error) {
                event = Constants.ActionEvent.FAILED;
                // Some error status codes route the value to local storage instead, turning the
                // failure into SUCCESSFUL.
                if(AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())){
                    //caching
                    lastPosition = position;
                    updateCfAndDb(data);
                    event = Constants.ActionEvent.SUCCESSFUL;
                }else if (lastPosition != 0) {
                    tvDropDownValue.setText(customField.getDropdown().get(lastPosition - 1).getValue());
                } else {
                    tvDropDownValue.setText(activity.getString(R.string.select_text));
                }
                vProgress.setVisibility(View.GONE);
                vDownArrow.setVisibility(View.VISIBLE);
                rlDropDownParent.setEnabled(true);
            }
        });
    }

    /**
     * Stores the value on the field, marks it for sync with the current time in "yyyy-MM-dd
     * HH:mm:ss" form, and writes the whole task to Realm.
     */
    private void  updateCfAndDb(String data){
        this.customField.setFleet_data(data);
        this.customField.setUpdatedValue(data);
        this.customField.setNeedsUpdate(data.isEmpty());
        this.customField.setNeedsSync(true);
        this.customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        RealmOperations.updateRealmDatabase(activity, task);
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        Log.e(TAG, "onItemSelected: position="+position+", last_position="+lastPosition );
        // Selections on a completed task are ignored entirely.
        if(!task.isCompleted()){
            // Picking the placeholder only resets lastPosition to 0; nothing is saved and the
            // stored value is left as it was.
            if(position == 0){
                lastPosition = position;
            }else if(position == lastPosition){
                if(position != 0) {
                    tvDropDownValue.setText(customField.getDropdown().get(position - 1).getValue());
                }else {
                    customField.setNeedsUpdate(true);
                    customField.setFleet_data("");
                    customField.setUpdatedValue("");
                }
                Log.e(TAG, "onItemSelected: returned" );
            }else {
                tvDropDownValue.setText(customField.getDropdown().get(position - 1).getValue());
                Log.e(TAG, "onItemSelected: not returned" );
                performSaveAction(customField.getDropdown().get(position - 1).getValue(), position);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
