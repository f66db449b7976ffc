/*
 * Renders each row of a table-type task field as a stack of cell views, plus Complete/Cancel
 * buttons or a status badge. Which of these appears depends on the row's "status" column, whether
 * the task is editable, and whether the field is read-only. Tapping Complete, Cancel or Undo
 * writes "1", "2" or "0" into the row's status cell at once and then saves it. The save goes
 * straight to Realm when caching is required. Otherwise it goes to the server, and a failure
 * either falls back to Realm or restores the old value. hitCount tracks saves still pending, which
 * getStatus exposes, while event records the latest outcome.
 */
package com.driver.jugnoopros.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.SubTaskActivity;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.customview.TableField;
import com.driver.jugnoopros.database.RealmOperations;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.model.subtask.Body;
import com.driver.jugnoopros.model.subtask.Head;
import com.driver.jugnoopros.model.subtask.TableData;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Log;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SubTaskAdapter extends RecyclerView.Adapter<SubTaskAdapter.ViewHolder> {

    /**
     * Table rows. Each inner list is indexed in step with head, so cell i is described by
     * head.get(i).
     */
    private List<List<Body>> bodyList;
    private final List<Head> head;
    private Context context;
    private final String TAG = SubTaskAdapter.class.getSimpleName();
    private SubTaskActivity activity;

    /**
     * Raised once when each save starts and lowered once when that save finishes. It can reach
     * zero only after every started save has completed.
     */
    private int hitCount;
    /**
     * Last save outcome: UPDATING while a save is pending, then SUCCESSFUL or FAILED.
     */
    private Constants.ActionEvent event;

    public SubTaskAdapter(Activity activity,
                          @NonNull List<List<Body>> bodyList, @NonNull List<Head> head
    ) {
        this.bodyList = bodyList;
        this.head = head;
        // The cast means any Activity other than SubTaskActivity throws ClassCastException here.
        this.activity = (SubTaskActivity) activity;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Create a new view
        this.context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.layout_subtask_item, null);
        return new ViewHolder(taskItem);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        List<Body> body = bodyList.get(position);
        // Cells are rebuilt from scratch on each bind. A recycled holder would otherwise keep the
        // previous row's cells and append new ones after them.
        viewHolder.llTableFields.removeAllViews();
        for (int i = 0; i < body.size(); i++) {
            // The loop runs over the row's cells but indexes head, so a row must not have more
            // cells than head has columns. The status column is not drawn as a cell; it only
            // drives the action views.
            if (!head.get(i).getType().equalsIgnoreCase("status")) {
                TableField tableField = new TableField(activity);
                View customFieldView = tableField.render(body.get(i), head.get(i));
                viewHolder.llTableFields.addView(customFieldView);

            } else if (activity.getCurrentTask().isEditable() &&
                    !activity.getCurrentTaskCustomField().isReadOnly()) {
                // Editable task and writable field: "1" shows a Completed badge and "2" a
                // Cancelled badge. Any other value, such as "0", shows the Complete/Cancel
                // buttons.
                String statusValue = body.get(i).getVal("");
                switch (statusValue) {

                    case "1":

                        viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);
                        viewHolder.llCompleteCancel.setVisibility(View.GONE);
                        viewHolder.btnAction
                                .setBackgroundResource(R.drawable.table_action_completed_button_background);
                        viewHolder.btnAction.setText(R.string.completed);

                        break;

                    case "2":

                        viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);
                        viewHolder.llCompleteCancel.setVisibility(View.GONE);
                        viewHolder.btnAction
                                .setBackgroundResource(R.drawable.table_action_button_background);
                        viewHolder.btnAction.setText(R.string.canceled_text);
                        break;

                    default:

                        viewHolder.llCompleteCancel.setVisibility(View.VISIBLE);
                        viewHolder.linearTaskCompleted.setVisibility(View.GONE);
                        break;
                }
            } else {

                // When the task cannot be edited or the field is read-only, the buttons are
                // hidden. A badge appears only for a completed task whose status is "1" or "2",
                // and Undo is hidden in that case.
                viewHolder.llCompleteCancel.setVisibility(View.GONE);
                viewHolder.linearTaskCompleted.setVisibility(View.GONE);


                if (activity.getCurrentTask().isCompleted()) {
                    viewHolder.rlUndo.setVisibility(View.GONE);
                    viewHolder.linearTaskCompleted.setVisibility(View.VISIBLE);

                    String statusValue = body.get(i).getVal("");
                    switch (statusValue) {
                        case "1":

                            viewHolder.btnAction
                                    .setBackgroundResource(R.drawable.table_action_completed_button_background);
                            viewHolder.btnAction.setText(R.string.completed);
                            break;

                        case "2":

                            viewHolder.btnAction
                                    .setBackgroundResource(R.drawable.table_action_button_background);
                            viewHolder.btnAction.setText(R.string.canceled_text);
                            break;

                        default:

                            viewHolder.linearTaskCompleted.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            // An editable cell hides both the buttons and the badge, overriding what the status
            // branch chose. Because this check runs for every cell, one editable cell anywhere in
            // the row is enough.
            if (body.get(i).isEditable()) {
                viewHolder.llCompleteCancel.setVisibility(View.GONE);
                viewHolder.linearTaskCompleted.setVisibility(View.GONE);
            }


        }
    }


    @Override
    public int getItemCount() {
        return bodyList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout llTableFields;
        private LinearLayout linearTaskCompleted;
        private LinearLayout llCompleteCancel;
        private final Button btnComplete, btnCancel, btnAction;
        private final RelativeLayout rlUndo;

        public ViewHolder(View itemView) {
            super(itemView);
            llTableFields = itemView.findViewById(R.id.llTablesItems);
            linearTaskCompleted = itemView.findViewById(R.id.linearTaskCompleted);
            llCompleteCancel = itemView.findViewById(R.id.llCompleteCancel);
            btnComplete = itemView.findViewById(R.id.btnComplete);
            btnCancel = itemView.findViewById(R.id.btnCancel);
            btnAction = itemView.findViewById(R.id.btnAction);
            rlUndo = itemView.findViewById(R.id.rlRevert);
            btnComplete.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            rlUndo.setOnClickListener(this);
            Font.bind(activity, Font.MEDIUM, btnCancel, btnComplete, btnAction);

        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "onClick " + getAdapterPosition() + " ");
            int position = getAdapterPosition();
            // A tap before the list is laid out again after a change has no row yet.
            if (position == RecyclerView.NO_POSITION) return;

            // The old status is read before any change so a failed server save can restore it.
            // Example: status "0", tap Complete → the cell becomes "1" and "1" is sent. If the
            // request fails and caching is not required, the cell goes back to "0".
            String currentState = bodyList.get(position).get(getStatusPosition(bodyList.get(position))).getVal("");
            Bundle firbaseParams = new Bundle();
            switch (view.getId()) {
                case R.id.btnCancel:
                    try {
                        firbaseParams.putString("action", "CANCELLED");
                        // The cell is changed before saving, so the new state appears on the
                        // refresh below without waiting for the server.
                        bodyList.get(position).get(getStatusPosition(bodyList.get(position))).setVal("2");
                        performSaveAction(getStatusPosition(bodyList.get(position)), position, "2", currentState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.rlRevert:

                    try {
                        firbaseParams.putString("action", "INITIAL");
                        bodyList.get(position).get(getStatusPosition(bodyList.get(position))).setVal("0");
                        performSaveAction(getStatusPosition(bodyList.get(position)), position, "0", currentState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


                case R.id.btnComplete:

                    try {
                        firbaseParams.putString("action", "COMPLETED");
                        bodyList.get(position).get(getStatusPosition(bodyList.get(position))).setVal("1");
                        performSaveAction(getStatusPosition(bodyList.get(position)), position, "1", currentState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Logged after every handled tap. The full refresh rebinds all rows so each row's
            // buttons and badge match the new status values.
            AppManager.getInstance().logFirebaseEvent("custom_field_table_status",firbaseParams);
            notifyDataSetChanged();
        }
    }

    /**
     * headPosition is the column and itemPosition the row; the server receives them as "col" and
     * "row".
     */
    private void performSaveAction(final int headPosition, final int itemPosition, final String value, final String currentState) {
        // Each path below lowers hitCount exactly once: updateDatabase does it on the cached path,
        // success does it directly, and failure does it through updateDatabase or directly.
        hitCount++;
        event = Constants.ActionEvent.UPDATING;

        // When caching is required, no request is made and the change is stored locally only.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            updateDatabase(value, itemPosition, headPosition);
            // Row and column are passed as strings, e.g. row 2, column 3 become "2" and "3".
            RealmOperations.updateSubTask(activity, activity.getCurrentTaskCustomField().getLabel(),
                    activity.getCurrentTask().getJob_id(), value, "" + itemPosition, "" + headPosition);
        } else {
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", activity.getCurrentTaskCustomField().getLabel())
                    .add("data", value)
                    .add("job_id", activity.getCurrentTask().getJob_id())
                    .add("row", itemPosition)
                    .add("col", headPosition)
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();
            RestClient.getApiInterface(activity).updateTableFields(commonParams.getMap()).enqueue(
                    new ResponseResolver<CommonResponse>(activity, false, true) {
                        @Override
                        public void success(CommonResponse subTaskItemResponse) {
                            event = Constants.ActionEvent.SUCCESSFUL;
                            try {
                                // The activity's table data is updated and serialized back into
                                // the field's fleet_data as JSON, so the field holds the saved
                                // value. An exception here is logged and the count is still
                                // lowered.
                                TableData subTasks = activity.getSubTasks();
                                subTasks.getBody().get(itemPosition).get(headPosition).setVal(value);
                                activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(subTasks));
                                Log.e(TAG, "performSaveAction: " + subTasks);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            hitCount--;
                        }

                        @Override
                        public void failure(APIError error) {
                            // The error's status code decides whether a failed request is kept
                            // locally as if it had succeeded.
                            if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                                // updateDatabase already decrements hitCount
                                updateDatabase(value, itemPosition, headPosition);
                                RealmOperations.updateSubTask(activity, activity.getCurrentTaskCustomField().getLabel(),
                                        activity.getCurrentTask().getJob_id(), value, "" + itemPosition, "" + headPosition);
                            } else {
                                event = Constants.ActionEvent.FAILED;
                                // Restores the status captured at tap time and redraws, so the row
                                // shows its old buttons or badge again.
                                bodyList.get(itemPosition).get(headPosition).setVal(currentState);
                                notifyDataSetChanged();
                                hitCount--;
                            }
                        }
                    });
        }
    }

    /**
     * itemPosition is the row and headPosition is the column. The serialized table is written into
     * the current custom field, which then replaces the first task field with the same label. After
     * that, the whole task is saved to Realm.
     */
    public void updateDatabase(String updatedValue, int itemPosition, int headPosition) {
        // A local save is recorded as SUCCESSFUL, and hitCount is lowered even if the table update
        // below throws.
        event = Constants.ActionEvent.SUCCESSFUL;
        CustomField currentTaskCustomField = activity.getCurrentTaskCustomField();
        try {
            TableData subTasks = activity.getSubTasks();
            subTasks.getBody().get(itemPosition).get(headPosition).setVal(updatedValue);
            currentTaskCustomField.setFleet_data(new Gson().toJson(subTasks));
            Log.e(TAG, "performSaveAction: " + subTasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hitCount--;
        // The edited custom field object replaces its entry in the task's field list, so the saved
        // task carries the new table data.
        ArrayList<CustomField> activityCustomFields = activity
                .getCurrentTask().getFields().getCustom_field();

        for (int index = 0; index < activityCustomFields.size(); index++) {
            CustomField customField = activityCustomFields.get(index);
            if (customField.getLabel().equals(currentTaskCustomField.getLabel())) {
                activityCustomFields.set(index, currentTaskCustomField);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }

        // Saves the whole current task, not just this cell, so any other unsaved changes on the
        // task are stored too.
        RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
    }

    public boolean getStatus() {
        // True while any save started by performSaveAction has not yet finished.
        return hitCount > 0;
    }

    /**
     * Returns the index of the first column whose head type is "status", ignoring case. With no
     * such column it returns 0, so status actions then read and write column 0.
     */
    public int getStatusPosition(List<Body> body) {
        int statusPosition = 0;
        for (int i = 0; i < body.size(); i++) {
            if (head.get(i).getType().equalsIgnoreCase("status")) {
                statusPosition = i;
                break;
            }
        }

        return statusPosition;
    }
}
