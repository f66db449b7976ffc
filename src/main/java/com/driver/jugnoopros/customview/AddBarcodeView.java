/*
 * Builds and drives one barcode row in TaskDetailsActivity. The row's action button holds a string
 * tag of "camera", "done" or "delete", which render, afterTextChanged and a failed upload set, and
 * onClick dispatches on that tag. Camera hands this row to the activity's scanner, done records
 * the typed barcode through addBarcode, and delete removes its history entry through deleteBarcode
 * and asks the activity to drop the row. Barcodes are kept as task history entries. With caching
 * required they are stored locally under ids prefixed "offline". Otherwise they are sent to the
 * server and the id it returns is kept. render must run before any click, because it sets item.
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
import com.driver.jugnoopros.model.AddBarcodeItem;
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

public class AddBarcodeView implements View.OnClickListener, TextWatcher {

    private final String TAG = getClass().getSimpleName();

    private TaskDetailsActivity activity;

    private View view;

    private RelativeLayout rlSaveDelete;
    private RelativeLayout rlEdit, rlEditSave;
    private View vSeparator;
    private ImageView imgSaveDelete, imgLock;
    private Constants.ActionEvent event;
    private View vCustomFieldIcon;
    private TextView tvCustomFieldLabel;
    private EditText etCustomFieldValue;
    private TextView tvCustomFieldValue;
    private View vEdit;
    private View vSave;
    private String lastData;

    private String dataType;

    private Task task;

    private AddBarcodeItem item;
    private ProgressBar vProgress;

    public AddBarcodeView(Context context){
        // The cast fails for any context other than TaskDetailsActivity, and the null check only
        // guards a null context, which leaves every view field unset.
        this.activity = (TaskDetailsActivity) context;
        if(this.activity!=null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the caller attaches the returned view.
            view =  mInflater.inflate(R.layout.layout_add_barcode_field, null);

            tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
            tvCustomFieldLabel.setTypeface(Font.getMedium(activity));

            etCustomFieldValue = (EditText) view.findViewById(R.id.etCustomFieldValue);
            etCustomFieldValue.setTypeface(Font.getRegular(activity));

            rlSaveDelete = (RelativeLayout) view.findViewById(R.id.rlSaveDelete);
            // Only this layout gets the click listener, so onClick only has to handle its id.
            rlSaveDelete.setOnClickListener(this);

            imgSaveDelete = (ImageView) view.findViewById(R.id.imgSaveDelete);

        }
    }

    /**
     * An empty barcode leaves the field editable with the camera button. A saved barcode locks the
     * field and shows delete. A completed task hides the button either way.
     */
    public View render(AddBarcodeItem barcodeItem) {
        // The stored item is the one that the later done and delete clicks act on.
        this.item = barcodeItem;

        etCustomFieldValue.setEnabled(true);
        etCustomFieldValue.setVisibility(View.VISIBLE);
        tvCustomFieldLabel.setText(activity.getString(R.string.barcode));
        etCustomFieldValue.setText(barcodeItem.getNote());
        // getNote must not return null, since an empty string is what selects the camera state.
        if(barcodeItem.getNote().isEmpty()) {
            etCustomFieldValue.requestFocus();
            Utils.showSoftKeyboard(activity, etCustomFieldValue);
            rlSaveDelete.setTag("camera");
            etCustomFieldValue.setEnabled(true);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_barcode_camera);
        }
        else {
            rlSaveDelete.setTag("delete");
            etCustomFieldValue.setEnabled(false);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
        }

        // Checked after the branch above, so a completed task stays read-only even with an empty
        // note.
        if(activity.getCurrentTask().isCompleted()) {
            rlSaveDelete.setVisibility(View.GONE);
            etCustomFieldValue.setEnabled(false);
        }

        // Registered after setText, so loading the saved note does not reset the tag chosen above.
        etCustomFieldValue.addTextChangedListener(this);

        return view;
    }

    private void enableControls(boolean enabled) {
        etCustomFieldValue.setEnabled(enabled);
        vProgress.setVisibility(View.GONE);
    }


    public void addBarcode(final AddBarcodeItem barcodeItem){
        final Task task = activity.getCurrentTask();
        // With caching required, the barcode goes straight to the local task as an entry id
        // "offline" followed by the current milliseconds, with no network call and no itemAdded
        // notice.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            barcodeItem.setUploaded(true);
            barcodeItem.setId("offline"+System.currentTimeMillis());
            task.getTask_history().add(barcodeItem.toTaskHistory());
            RealmOperations.updateRealmDatabase(activity, task);
        } else {
            // add barcode call
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("type", "barcode_added")
                    .add("job_id", task.getJob_id())
                    .add("text", barcodeItem.getNote())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();

            // The request runs asynchronously, and onClick has already locked the row before
            // either callback runs.
            RestClient.getApiInterface(activity).addTaskDetails(params.getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                        @Override
                        public void success(CommonResponse commonResponse) {

                            UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                            // The server id replaces the local one so that deleteBarcode can match
                            // this history entry.
                            barcodeItem.setId(pojo.getInsertedID());
                            barcodeItem.setUploaded(true);
                            task.getTask_history().add(barcodeItem.toTaskHistory());
                            // The server-id entry is saved and the activity is told with the same
                            // type string that was sent.
                            RealmOperations.updateTaskIfExist(activity, task);
                            activity.itemAdded("barcode_added");
                        }

                        @Override
                        public void failure(APIError error) {
                            // Only status codes that qualify for caching save the barcode locally.
                            // Otherwise the item is marked "Retry", is not added to the history,
                            // and the row opens again to be saved.
                            if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                                barcodeItem.setUploaded(true);
                                barcodeItem.setId("offline"+System.currentTimeMillis());
                                task.getTask_history().add(barcodeItem.toTaskHistory());
                                RealmOperations.updateRealmDatabase(activity, task);
                            } else {
                                // The failed barcode is left out of the history, and the button
                                // goes back to done so the same text can be sent again.
                                barcodeItem.setInformation("Retry");
                                etCustomFieldValue.setEnabled(true);
                                rlSaveDelete.setTag("done");
                                imgSaveDelete.setBackgroundResource(R.drawable.ic_done_small);
                            }
                        }
                    });
        }
    }

    private void deleteBarcode(final AddBarcodeItem barcodeItem) {

        try {
            // Scans for the first barcode entry of any of the three types whose id equals the
            // item's id, then stops.
            ArrayList<TaskHistory> taskHistoryArrayList = activity.getCurrentTask().getTask_history();
            for (int i = 0; i < taskHistoryArrayList.size(); i++) {
                TaskHistory taskHistory = taskHistoryArrayList.get(i);
                if (  (taskHistory.getType().equals("barcode_added") || taskHistory.getType().equals("barcode_updated")
                        || taskHistory.getType().equals("barcode_deleted") )
                        && taskHistory.getId().equals(barcodeItem.getId())) {
                    // In caching mode a server-known entry is kept but retyped to barcode_deleted.
                    // Entries already prefixed "offline" are removed outright, also from the task
                    // kept offline.
                    if (AppManager.getInstance().isCachingRequired(activity)
                            && !taskHistory.getId().contains("offline")) {
                        taskHistory.setType("barcode_deleted");
                        // For example, a server id "42" becomes "offline42", and the item takes
                        // the new id so that it still matches the renamed entry.
                        taskHistory.setId("offline" + taskHistory.getId());
                        barcodeItem.setId(taskHistory.getId());
                        RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
                    } else {
                        taskHistoryArrayList.remove(i);
                        RealmOperations.updateTaskIfExist(activity, activity.getCurrentTask());
                    }
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The delete request is sent only outside caching mode, using the item's id, which for an
        // uploaded barcode is the id the server returned.
        if(!AppManager.getInstance().isCachingRequired(activity)) {

            // delete barcode call
            CommonParams params = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("type", "barcode_deleted")
                    .add("job_id", activity.getCurrentTask().getJob_id())
                    .add("id", barcodeItem.getId())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();

            RestClient.getApiInterface(activity).deleteTaskDetail(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    activity.itemAdded("barcode_deleted");
                }

                @Override
                public void failure(APIError error) {

                }
            });
        }
    }





    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlSaveDelete:
                // The tag is always one of the three values set in this class, so a null tag or
                // another value is not expected here.
                String tag = rlSaveDelete.getTag().toString();
                switch (tag) {
                    case "camera":
                        // The request code and this row's view go to the activity before the
                        // scanner opens, so the activity knows which row started the scan.
                        activity.setBarcodeRequestCode(523);
                        activity.setBarcodeView(view);
                        activity.openScanner();
                        break;
                    case "done":
                        // The row locks and switches to delete straight away, before the upload
                        // finishes; a failure callback sets it back to done.
                        item.setNote(Utils.get(etCustomFieldValue));
                        addBarcode(item);
                        etCustomFieldValue.setEnabled(false);
                        rlSaveDelete.setTag("delete");
                        imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
                        break;
                    case "delete":
                        // The history entry is handled first, then the activity drops the row's
                        // view.
                        deleteBarcode(item);
                        activity.removeBarcode(view);
                        break;
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Any typed text offers save, and clearing the field brings back the camera button.
        if(s.toString().length() > 0) {
            rlSaveDelete.setTag("done");
            imgSaveDelete.setBackgroundResource(R.drawable.ic_done_small);
        }
        else {
            rlSaveDelete.setTag("camera");
            imgSaveDelete.setBackgroundResource(R.drawable.ic_barcode_camera);
        }

    }



}
