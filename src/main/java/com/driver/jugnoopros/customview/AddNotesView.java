/*
 * Builds one editable note row for a task details screen, whose single button switches between a
 * save mode and a remove mode through a Boolean tag on that button. render fills the row from an
 * AddNoteItem and registers this object as the text watcher, so typing flips the mode; a click
 * then either saves through addNote or drops the row and calls deleteNote. addNote and deleteNote
 * both change the current task's history list and persist it through RealmOperations. Each picks
 * between local storage under "offline"-prefixed ids and a server request, based on AppManager's
 * caching check. The constructor must get a TaskDetailsActivity context, and render must run
 * before any click or text change.
 */
package com.driver.jugnoopros.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.TaskDetailsActivity;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.database.RealmOperations;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.model.AddNoteItem;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.model.TaskHistory;
import com.driver.jugnoopros.model.UniversalPojo;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.MultipartParams;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Utils;

import java.util.ArrayList;

public class AddNotesView implements View.OnClickListener, TextWatcher {
    private final String TAG = this.getClass().getSimpleName();
    private TaskDetailsActivity activity;
    private View view;
    private RelativeLayout rlEditSave, rlEdit, rlSaveDelete;
    private TextView tvCustomFieldValue, tvCustomFieldLabel;
    private ImageView imgSaveDelete, imgLock;
    private View vEdit, vSave, vSeparator, vCustomFieldIcon;
    private ProgressBar vProgress;
    private EditText etCustomFieldValue;
    private String dataType;
    private String lastData;
    private Constants.ActionEvent event;
    /**
     * The note shown by this row; set by render and read by every later click, so onClick needs
     * render to have run first.
     */
    private AddNoteItem item;
    private Task task;


    public AddNotesView(Context context) {
        // A context that is not a TaskDetailsActivity throws ClassCastException here; a null
        // context skips the setup below and leaves every view field null.
        activity = (TaskDetailsActivity) context;

        if (activity != null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the caller attaches the view that render returns.
            view = inflater.inflate(R.layout.layout_add_note_field, null);

            tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
            tvCustomFieldLabel.setTypeface(Font.getMedium(activity));

            etCustomFieldValue = (EditText) view.findViewById(R.id.etCustomFieldValue);
            etCustomFieldValue.setTypeface(Font.getRegular(activity));

            rlSaveDelete = (RelativeLayout) view.findViewById(R.id.rlSaveDelete);
            // Tag true means the next click saves, false means it removes; render replaces this
            // starting value.
            rlSaveDelete.setTag(true);
            rlSaveDelete.setOnClickListener(this);

            imgSaveDelete = (ImageView) view.findViewById(R.id.imgSaveDelete);

        }
    }


    public View render(AddNoteItem item) {

        this.item = item;

        etCustomFieldValue.setEnabled(true);


        etCustomFieldValue.setVisibility(View.VISIBLE);
        tvCustomFieldLabel.setText(activity.getString(R.string.notes));
        // The text is set before the watcher is added, so loading an existing note does not fire
        // onTextChanged and the button stays in the remove mode set below.
        etCustomFieldValue.setText(item.getNote());
        etCustomFieldValue.addTextChangedListener(this);

        // An empty note is a fresh row, opened for typing with the keyboard shown; a non-empty
        // note is shown read-only. Both start in remove mode. A null note would throw here.
        if (item.getNote().isEmpty()) {
            Utils.showSoftKeyboard(activity, etCustomFieldValue);
            etCustomFieldValue.requestFocus();
            rlSaveDelete.setTag(false);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
            etCustomFieldValue.setEnabled(true);
        } else {
            rlSaveDelete.setTag(false);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
            etCustomFieldValue.setEnabled(false);
        }


        // For a completed task the button is hidden and the field locked, whatever the note holds.
        if (activity.getCurrentTask().isCompleted()) {
            rlSaveDelete.setVisibility(View.GONE);
            etCustomFieldValue.setEnabled(false);
        }


        return view;
    }


    private void enableControls(boolean enable) {

        etCustomFieldValue.setEnabled(enable);

        vProgress.setVisibility(View.GONE);

    }

    public void addNote(final AddNoteItem item) {


        final Task task = activity.getCurrentTask();

        // Under caching the note is stored at once with an id of "offline" followed by the current
        // milliseconds, marked uploaded, and appended to the task history. No itemAdded callback
        // is made on this path.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            item.setUploaded(true);
            item.setId("offline" + System.currentTimeMillis());
            task.getTask_history().add(item.toTaskHistory());
            RealmOperations.updateRealmDatabase(activity, task);
        } else if (!item.getNote().isEmpty() || !item.getId().contains("offline")) {

            // Reached only when the note is non-empty or its id lacks "offline"; an empty note
            // with an offline id sends nothing and is not stored.
            MultipartParams multipartParams = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("type", "text_added")
                    .add("job_id", task.getJob_id())
                    .add("text", item.getNote())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();

            RestClient.getApiInterface(activity).addTaskDetails(multipartParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    UniversalPojo universalPojo = commonResponse.toResponseModel(UniversalPojo.class);
                    // The server's inserted id replaces the item's id, so a later deleteNote can
                    // match the history entry by id.
                    item.setId(universalPojo.getInsertedID());
                    item.setUploaded(true);
                    task.getTask_history().add(item.toTaskHistory());
                    RealmOperations.updateTaskIfExist(activity, task);
                    activity.itemAdded("text_added");
                }

                @Override
                public void failure(APIError error) {
                    // The status code decides the fallback: under caching the note is stored
                    // offline as above; otherwise it is only marked "Retry" and the history is
                    // left unchanged.
                    if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                        item.setUploaded(true);
                        item.setId("offline" + System.currentTimeMillis());
                        task.getTask_history().add(item.toTaskHistory());
                        RealmOperations.updateRealmDatabase(activity, task);
                    } else {
                        item.setInformation("Retry");
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.rlSaveDelete:

                // Set by render, onTextChanged and the branches below, so it always holds a
                // Boolean when read.
                boolean isSave = (boolean) rlSaveDelete.getTag();

                if (isSave) {
                    // addNote answers asynchronously, so the field is locked and the button
                    // switched to remove before the server replies.
                    item.setNote(Utils.get(etCustomFieldValue));
                    addNote(item);
                    rlSaveDelete.setTag(false);
                    etCustomFieldValue.setEnabled(false);
                    imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
                } else {
                    // The row leaves the screen first; deleteNote runs only for a non-empty note,
                    // because an empty row was never stored.
                    activity.removeNotes(view);
                    rlSaveDelete.setTag(true);
                    if (!item.getNote().isEmpty()) {
                        deleteNote(item);
                    }
                }


                break;
        }
    }


    private void deleteNote(final AddNoteItem item) {
        try {

            ArrayList<TaskHistory> taskHistories = activity.getCurrentTask().getTask_history();

            // Only the first entry of a text type whose id equals the item's id is handled; the
            // break after it keeps later entries untouched.
            for (int i = 0; i < taskHistories.size(); i++) {
                TaskHistory taskHistory = taskHistories.get(i);
                if ((taskHistory.getType().equals("text_added")
                        || taskHistory.getType().equals("text_updated")
                        || taskHistory.getType().equals("text_deleted"))
                        && taskHistory.getId().equals(item.getId())) {

                    // Under caching, an entry already sent to the server is not dropped. It is
                    // turned into a text_deleted entry with an "offline"-prefixed id and saved to
                    // Realm. An entry that is still local, or any entry when online, is removed
                    // from the list and from the task kept offline, if there is one.
                    if (AppManager.getInstance().isCachingRequired(activity) && !taskHistory.getId().contains("offline")) {
                        taskHistory.setType("text_deleted");
                        taskHistory.setId("offline" + taskHistory.getId());
                        // The item takes the prefixed id, e.g. "42" becomes "offline42", so it
                        // stays matched to its history entry.
                        item.setId(taskHistory.getId());
                        RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());

                    } else {
                        // Removing while indexing is safe here because the loop breaks right
                        // after.
                        taskHistories.remove(i);
                        RealmOperations.updateTaskIfExist(activity, activity.getCurrentTask());
                    }
                    break;
                }
            }

        } catch (Exception e) {
            // Any exception, such as a null type or id, is only printed, and the code below still
            // runs.
            e.printStackTrace();
        }


        // Online, the request is sent with the item's id whether or not a matching history entry
        // was found; failures are ignored.
        if (!AppManager.getInstance().isCachingRequired(activity)) {

            CommonParams params = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("type", "text_deleted")
                    .add("job_id", activity.getCurrentTask().getJob_id())
                    .add("id", item.getId())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();

            RestClient.getApiInterface(activity).deleteTaskDetail(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    // Reuses the activity's itemAdded callback, passing "text_deleted" as the
                    // event.
                    activity.itemAdded("text_deleted");
                }

                @Override
                public void failure(APIError error) {

                }
            });
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text switches the button to save with the done icon; clearing the field switches it
        // back to remove. For example, typing "a" and then deleting it returns the row to remove
        // mode.
        if (s.length() > 0) {
            rlSaveDelete.setTag(true);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_done_small);
        } else {
            rlSaveDelete.setTag(false);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
