/*
 * Shows the checklist items of the current task's custom field as check boxes and saves the whole
 * list after every tap. Each click flips the item's flag, turns the full list into JSON with Gson,
 * and then saves it one of two ways. When AppManager says caching is required, it is written into
 * the task's custom field and Realm; otherwise it is posted through RestClient.updateCustomFields.
 * hitCount counts saves that have started but not settled, and getStatus reports whether any are
 * still pending. A server failure that is not a cached network error turns the item's flag and its
 * box back.
 */
package com.driver.jugnoopros.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.driver.jugnoopros.CheckListActivity;
import com.driver.jugnoopros.R;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Codes;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.database.RealmOperations;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.model.CustomFieldCheckListItem;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.MultipartParams;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.utility.DateUtils;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ViewHolder> {

    private final String TAG = CheckListAdapter.class.getSimpleName();
    private ArrayList<CustomFieldCheckListItem> checkListItems;
    private CheckListActivity activity;
    /**
     * Incremented on each click and decremented on success, on a failure that is not cached, and
     * in updateDatabase; a value above zero means a save is outstanding.
     */
    private int hitCount;
    /**
     * Last save state: UPDATING while a request runs, SUCCESSFUL once the data is stored on the
     * server or locally.
     */
    private Constants.ActionEvent event;

    public CheckListAdapter(Activity activity, @NonNull ArrayList<CustomFieldCheckListItem> checkListItems) {
        this.checkListItems = checkListItems;
        this.activity = (CheckListActivity)activity;
    }

    @Override
    public CheckListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.layout_checklist_item, null);
        return new CheckListAdapter.ViewHolder(taskItem);


    }

    /**
     * Bind data to each checklist item as its view is being bound
     *
     * @param viewHolder - viewHolder object
     * @param position - position of the current item in checkListItems
     */

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        final CustomFieldCheckListItem checkListItem = checkListItems.get(position);
        viewHolder.cbCheckListItem.setText(checkListItem.getValue());
        viewHolder.cbCheckListItem.setChecked(checkListItem.getCheck());
        Log.i("getCheck","=="+position+" "+checkListItem.getCheck());
        // Boxes are disabled when the task can't be edited or the field is read-only.
        if(!activity.getCurrentTask().isEditable()||activity.getCurrentTaskCustomField().isReadOnly()){
            viewHolder.cbCheckListItem.setEnabled(false);
        }
        viewHolder.cbCheckListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("onClick","=="+viewHolder.cbCheckListItem.isChecked());
                hitCount++;
                // The flag is stored as the string "true" or "false", taken from the box's state
                // after the click has toggled it.
                checkListItem.setCheck(viewHolder.cbCheckListItem.isChecked()+"");
                performSaveAction(v,viewHolder.pbCheckList,viewHolder.cbCheckListItem,checkListItem);
            }
        });



    }



    @Override
    public int getItemCount() {
        return checkListItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatCheckBox cbCheckListItem;
        private ProgressBar pbCheckList;

        public ViewHolder(View itemView) {
            super(itemView);

            cbCheckListItem = (AppCompatCheckBox) itemView.findViewById(R.id.cbCheckListItem);
            cbCheckListItem.setTypeface(Font.getRegular(activity));
            pbCheckList = (ProgressBar) itemView.findViewById(R.id.pbCheckList);


        }

    }


    private void performSaveAction(final View view, final ProgressBar progressBar,
                                   final AppCompatCheckBox cbCheckListItem, final CustomFieldCheckListItem checkListItem) {
        // The whole list is serialised, not just the tapped item, so each save replaces the
        // field's full contents.
        String data = new Gson().toJson(checkListItems,
                new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                }.getType());

        Log.e(TAG, "performSaveAction: "+data );

        // With caching required no request is made; updateDatabase stores the data and balances
        // hitCount.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            updateDatabase(data);
        } else {
            event = Constants.ActionEvent.UPDATING;
            progressBar.setVisibility(View.VISIBLE);
            // The tapped box stays disabled until the request settles, so it can't start a second
            // save of its own in the meantime.
            view.setEnabled(false);
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", activity.getCurrentTaskCustomField().getLabel())
                    .add("data", data)
                    .add("job_id", activity.getCurrentTask().getJob_id())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();

            RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(final CommonResponse commonResponse) {
                    event = Constants.ActionEvent.SUCCESSFUL;
                    CustomField customField = activity.getCurrentTaskCustomField();
                    // The field's stored value and its updated value both take the JSON the server
                    // accepted, and needsUpdate is cleared.
                    customField.setFleet_data(data);
                    customField.setUpdatedValue(data);
                    customField.setNeedsUpdate(false);
                    hitCount--;
                    progressBar.setVisibility(View.GONE);
                    view.setEnabled(true);
                }

                @Override
                public void failure(APIError error) {
                    progressBar.setVisibility(View.GONE);
                    view.setEnabled(true);

                    // A network error with caching enabled falls back to the local store, which
                    // also decrements hitCount; any other failure reverts the tap.
                    if (AppManager.getInstance().isCachingEnable(activity) &&
                            Codes.StatusCode.get(error.getStatusCode()) == Codes.StatusCode.NETWORK_ERROR) {
                        updateDatabase(data);
                    } else {
                        hitCount--;
                        // Revert: if the box is checked after the tap, the flag becomes "false"
                        // and the box is unchecked. The list was already serialised before this,
                        // so only the in-memory item changes.
                        checkListItem.setCheck(""+!cbCheckListItem.isChecked());
                        cbCheckListItem.setChecked(cbCheckListItem.isChecked() ? false : true);
                    }
                }
            });

        }
    }


    /**
     * True while at least one save is still pending.
     */
    public boolean getStatus(){
        if(hitCount>0)
        return true;
        else
            return false;
    }

    public void updateDatabase(String data) {
        event = Constants.ActionEvent.SUCCESSFUL;
        CustomField customField = activity.getCurrentTaskCustomField();
        customField.setFleet_data(data);
        customField.setUpdatedValue(data);
        customField.setNeedsUpdate(false);
        // needsSync marks the field as changed locally and not yet sent to the server; the
        // timestamp uses the "yyyy-MM-dd HH:mm:ss" pattern.
        customField.setNeedsSync(true);
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        hitCount--;
        ArrayList<CustomField> customFieldArrayList =
                activity.getCurrentTask().getFields().getCustom_field();
        // Replaces the first field in the task whose label matches. If none matches, the list is
        // left as it was, but the task is still written.
        for (int i = 0; i < customFieldArrayList.size(); i++) {
            CustomField field = customFieldArrayList.get(i);
            if (field.getLabel().equals(customField.getLabel())) {
                customFieldArrayList.set(i, customField);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }


        // The whole current task is written to Realm, including the replaced field.
        RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());


    }



}
