/*
 * Shows one task and drives the work on it: status changes, notes, barcodes, task images, custom
 * fields, reference images and the invoice. render takes the task and its parent chain, prefers
 * the copy in the offline store, draws everything through renderTask, and pushes pending offline
 * changes when caching is not required. A status change first goes through
 * PathUploadReceiver.retrievePaths, whose callback changeTaskStatus chooses between the server
 * call and the offline store. Picker and permission results are routed by request code, either to
 * the task image flow or to the custom image field chosen by customFieldPosition. Every exit sets
 * RESULT_OK with the task and the reload flags.
 */
package com.driver.jugnoopros.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.adapter.AddedImagesAdapter;
import com.driver.jugnoopros.adapter.RefrenceImagesAdapter;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Codes;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.appdata.Keys;
import com.driver.jugnoopros.customview.AddBarcodeView;
import com.driver.jugnoopros.customview.AddNotesView;
import com.driver.jugnoopros.customview.CustomFieldCheckList;
import com.driver.jugnoopros.customview.CustomFieldDropDownView;
import com.driver.jugnoopros.customview.CustomFieldImageView;
import com.driver.jugnoopros.database.RealmOperations;
import com.driver.jugnoopros.dialog.TaskMandatoryFieldsDialog;
import com.driver.jugnoopros.dialog.TextInputDialog;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.metering.PathUploadReceiver;
import com.driver.jugnoopros.model.AddBarcodeItem;
import com.driver.jugnoopros.model.AddImageItem;
import com.driver.jugnoopros.model.AddNoteItem;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.model.Extras;
import com.driver.jugnoopros.model.Fields;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.model.TaskHistory;
import com.driver.jugnoopros.model.UniversalPojo;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.MultipartParams;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.ImageUtils;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Prefs;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One task: its details, its status changes, notes, barcodes, images, custom fields, reference
 * images and invoice. Changes made while caching is required go to the offline store
 * (RealmOperations); the next time this screen opens online they are sent first. The task, as it
 * stands, goes back to the list with RESULT_OK (request 507).
 */
public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Separate request codes keep the custom field pickers, the task image pickers, the
     * checklist/table screens and the barcode field apart in onActivityResult.
     */
    private static final int REQUEST_CUSTOM_FIELD_CAMERA = 512, REQUEST_CUSTOM_FIELD_GALLERY = 513;
    private static final int REQUEST_TASK_IMAGE_CAMERA = 514, REQUEST_TASK_IMAGE_GALLERY = 515;
    private static final int REQUEST_CHECKLIST = 517, REQUEST_TABLE = 521, BARCODE_FIELD = 523;
    /**
     * These permission codes are handed to imageUtils in init, so its prompts return tagged for
     * the task image flow, apart from CustomFieldImageView's own codes.
     */
    private static final int PERM_TASK_IMAGE_CAMERA = 205, PERM_TASK_IMAGE_READ_FILE = 206,
            PERM_TASK_IMAGE_GALLERY = 207, PERM_TASK_IMAGE_SAVE_BITMAP = 208;

    private Task task;
    /**
     * The chain of tasks this task belongs to, as passed from the related list. It is null when
     * the screen is started without it, and every use checks for that.
     */
    private ArrayList<Task> parentTasks;

    private TextView tvTaskStatus, tvTaskTypeAndTime, tvTaskAddress, tvCustomerName;
    private LinearLayout llCustomFields, llNotes, llBarcodes, llRefImages, llTaskImages;
    private RecyclerView rvRefImages, rvTaskImages;
    private TextView tvAddNote, tvAddBarcode, tvAddImage, tvViewInvoice, tvRelatedTasks;
    private Button btnPositive, btnNegative;

    /**
     * Rebuilt by renderHistory. Uploads add and replace items in this same list, so the adapter
     * built over it picks up the changes on notifyDataSetChanged.
     */
    private ArrayList<AddImageItem> imagesList = new ArrayList<>();
    private AddedImagesAdapter addedImagesAdapter;
    private ImageUtils imageUtils;

    /**
     * Stays -1 until an image field reports its index. getCustomFieldImageView indexes with it, so
     * it must be set before any custom field camera, gallery or permission result comes back.
     */
    private int customFieldPosition = -1;
    /**
     * Set by a barcode row before a scan; only BARCODE_FIELD makes the scanned text go into
     * barcodeView.
     */
    private int barcodeRequestCode;
    private View barcodeView;

    @Override
    protected void init(int layoutResourceId) {
        super.init(R.layout.activity_task_details);
        tvTaskStatus = (TextView) findViewById(R.id.tvTaskStatus);
        tvTaskTypeAndTime = (TextView) findViewById(R.id.tvTaskTypeAndTime);
        tvTaskAddress = (TextView) findViewById(R.id.tvTaskAddress);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        llCustomFields = (LinearLayout) findViewById(R.id.llCustomFields);
        llNotes = (LinearLayout) findViewById(R.id.llNotes);
        llBarcodes = (LinearLayout) findViewById(R.id.llBarcodes);
        llRefImages = (LinearLayout) findViewById(R.id.llRefImages);
        llTaskImages = (LinearLayout) findViewById(R.id.llTaskImages);
        rvRefImages = (RecyclerView) findViewById(R.id.rvRefImages);
        rvRefImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTaskImages = (RecyclerView) findViewById(R.id.rvTaskImages);
        rvTaskImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tvAddNote = (TextView) findViewById(R.id.tvAddNote);
        tvAddBarcode = (TextView) findViewById(R.id.tvAddBarcode);
        tvAddImage = (TextView) findViewById(R.id.tvAddImage);
        tvViewInvoice = (TextView) findViewById(R.id.tvViewInvoice);
        tvRelatedTasks = (TextView) findViewById(R.id.tvRelatedTasks);
        btnPositive = (Button) findViewById(R.id.btnPositive);
        btnNegative = (Button) findViewById(R.id.btnNegative);
        Utils.setOnClickListener(this, findViewById(R.id.rlBack), tvAddNote, tvAddBarcode, tvAddImage,
                tvViewInvoice, tvRelatedTasks, btnPositive, btnNegative);

        imageUtils = new ImageUtils(this);
        // Set right after construction, so prompts raised by showImageChooser end up in the
        // PERM_TASK_IMAGE cases of onRequestPermissionsResult.
        imageUtils.setPermissionCodes(PERM_TASK_IMAGE_CAMERA, PERM_TASK_IMAGE_READ_FILE,
                PERM_TASK_IMAGE_GALLERY, PERM_TASK_IMAGE_SAVE_BITMAP);
    }

    @Override
    protected void render(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        task = bundle.getParcelable(Task.class.getName());
        // This may be null. isPickUpPending and the related-tasks entry both treat null as "no
        // chain".
        parentTasks = bundle.getParcelableArrayList(Keys.Extras.PARENT_TASKS_LIST);
        // Changes made offline and not sent yet are newer than the list's copy.
        Task cachedTask = RealmOperations.getTask(this, task.getJob_id());
        if (cachedTask != null) {
            task = cachedTask;
        }
        renderTask();

        // Pending changes are pushed only once AppManager no longer requires caching. The task has
        // already been drawn from the stored copy, so the screen shows the offline state while the
        // sync runs.
        if (!AppManager.getInstance().isCachingRequired(this) && RealmOperations.isPending(this)) {
            RealmOperations.syncPendingTask(this, true, "task_details");
        }
    }

    public Task getCurrentTask() {
        return task;
    }

    private void renderTask() {
        Constants.TaskStatus status = task.getTaskStatus();
        tvTaskStatus.setText(status.getDescription(this));
        tvTaskStatus.setTextColor(ContextCompat.getColor(this, status.colorResourceId));
        tvTaskTypeAndTime.setText(task.getTaskTypeText(this) + ", " + task.getTimeOfTask(this));
        tvTaskAddress.setText(task.getJobAddress());
        tvCustomerName.setText(task.getCustomerName());
        // A task linked to others opens their chain.
        tvRelatedTasks.setVisibility(parentTasks != null && parentTasks.size() > 1 ? View.VISIBLE : View.GONE);

        // The positive button is labelled with the next status's action text, for example
        // ARRIVED's text for a started task; it is hidden when there is no next status.
        Constants.TaskStatus nextStatus = getNextPositiveStatus();
        btnPositive.setVisibility(nextStatus == null ? View.GONE : View.VISIBLE);
        if (nextStatus != null) {
            btnPositive.setText(nextStatus.getActive(this));
        }
        // Failing is offered only while the task is in progress, and that button always carries
        // FAILED's action text.
        btnNegative.setVisibility(task.isInProgress() ? View.VISIBLE : View.GONE);
        btnNegative.setText(Constants.TaskStatus.FAILED.getActive(this));
        // A completed task takes no new notes, barcodes or images.
        Utils.setVisibility(task.isCompleted() ? View.GONE : View.VISIBLE, tvAddNote, tvAddBarcode, tvAddImage);

        renderCustomFields();
        renderHistory();

        Fields fields = task.getFields();
        ArrayList<String> refImages = fields == null ? null : fields.getRef_images();
        boolean hasRefImages = refImages != null && !refImages.isEmpty();
        llRefImages.setVisibility(hasRefImages ? View.VISIBLE : View.GONE);
        if (hasRefImages) {
            rvRefImages.setAdapter(new RefrenceImagesAdapter(this, refImages));
        }

        // The invoice entry needs three things: the pref flag, extras on the fields, and non-empty
        // invoice html. While the flag is on and no extras are loaded, each render fetches them
        // again.
        boolean isInvoiceEnabled = Prefs.with(this).getBoolean(Keys.Prefs.IS_INVOICE_ENABLED, false);
        boolean hasInvoice = isInvoiceEnabled && fields != null && fields.hasExtras()
                && !Utils.assign(fields.getExtras().getInvoice_html()).isEmpty();
        tvViewInvoice.setVisibility(hasInvoice ? View.VISIBLE : View.GONE);
        if (isInvoiceEnabled && fields != null && !fields.hasExtras()) {
            loadExtras();
        }
    }

    /**
     * The task's invoice, from /get_extras, kept on its fields; its entry shows once there is one.
     */
    private void loadExtras() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJob_id())
                .build();
        RestClient.getApiInterface(this).getExtras(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        Extras extras = commonResponse.toResponseModel(Extras.class);
                        // Kept on the task's fields, so later renders and the invoice screen find
                        // them without another request.
                        task.getFields().setExtras(extras);
                        tvViewInvoice.setVisibility(Utils.assign(extras.getInvoice_html()).isEmpty() ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /**
     * One view per shown custom field. Dropdown, image, checklist and table fields are edited
     * here, each view registering itself as its field's listener; other fields show their value.
     */
    private void renderCustomFields() {
        // Cleared first, because renderTask runs again after every status change, sync refresh or
        // offline change.
        llCustomFields.removeAllViews();
        for (CustomField customField : getCustomFields()) {
            // Hidden fields get no view at all.
            if (!customField.isShow()) continue;
            String dataType = customField.getData_type();
            View view;
            if (Keys.CustomField.DataType.DROP_DOWN.equals(dataType)) {
                view = new CustomFieldDropDownView(this).render(customField);
            } else if (Keys.CustomField.DataType.IMAGE.equals(dataType)) {
                view = new CustomFieldImageView(this).render(customField);
            } else if (Keys.CustomField.DataType.CHECKLIST.equals(dataType)
                    || Keys.CustomField.DataType.TABLE.equals(dataType)) {
                view = new CustomFieldCheckList(this).render(customField);
            } else {
                // Any other type is shown read-only: a label that falls back to the generic custom
                // field text, and a value chosen by Utils.assign from fleet_data and data.
                view = getLayoutInflater().inflate(R.layout.layout_custom_field_value, llCustomFields, false);
                ((TextView) view.findViewById(R.id.tvCustomFieldLabel)).setText(
                        Utils.assign(customField.getDisplayName(), getString(R.string.custom_field_text)));
                ((TextView) view.findViewById(R.id.tvCustomFieldValue)).setText(
                        Utils.assign(customField.getFleet_data(), customField.getData()));
            }
            llCustomFields.addView(view);
        }
    }

    /**
     * Never returns null. With no fields it returns a fresh empty list, so writes to it are lost;
     * when a list exists it is the task's own, and reflectCustomField writes through it.
     */
    private ArrayList<CustomField> getCustomFields() {
        Fields fields = task.getFields();
        return fields == null || fields.getCustom_field() == null ? new ArrayList<CustomField>() : fields.getCustom_field();
    }

    /**
     * Notes, barcodes and images come from the task history; deleted entries kept for the offline
     * sync are not shown.
     */
    private void renderHistory() {
        llNotes.removeAllViews();
        llBarcodes.removeAllViews();
        // A new list on every render, so the adapter is recreated below to match it.
        imagesList = new ArrayList<>();
        for (TaskHistory history : task.getTask_history()) {
            String type = history.getType();
            // Both added and updated entries become separate rows, read from the type string in
            // each history entry.
            if ("text_added".equals(type) || "text_updated".equals(type)) {
                AddNoteItem item = new AddNoteItem();
                item.setNote(history.getDescription());
                item.setId(history.getId());
                llNotes.addView(new AddNotesView(this).render(item));
            } else if ("barcode_added".equals(type) || "barcode_updated".equals(type)) {
                AddBarcodeItem item = new AddBarcodeItem();
                item.setNote(history.getDescription());
                item.setId(history.getId());
                llBarcodes.addView(new AddBarcodeView(this).render(item));
            } else if ("image_added".equals(type)) {
                imagesList.add(new AddImageItem(history.getDescription(), history.getId()));
            }
        }
        addedImagesAdapter = new AddedImagesAdapter(this, imagesList);
        rvTaskImages.setAdapter(addedImagesAdapter);
        llTaskImages.setVisibility(imagesList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlBack:
                performBackAction();
                break;
            case R.id.tvAddNote:
                AppManager.getInstance().logFirebaseEvent(Keys.FirebaseEvents.OPEN_ADD_NOTES_FRAGMENT);
                // A blank item opens a new row at the end of the notes.
                llNotes.addView(new AddNotesView(this).render(new AddNoteItem()));
                break;
            case R.id.tvAddBarcode:
                AppManager.getInstance().logFirebaseEvent(Keys.FirebaseEvents.OPEN_BARCODE_FRAGMENT);
                llBarcodes.addView(new AddBarcodeView(this).render(new AddBarcodeItem()));
                break;
            case R.id.tvAddImage:
                AppManager.getInstance().logFirebaseEvent(Keys.FirebaseEvents.ADD_IMAGE);
                imageUtils.showImageChooser(REQUEST_TASK_IMAGE_CAMERA, REQUEST_TASK_IMAGE_GALLERY);
                break;
            case R.id.tvViewInvoice:
                AppManager.getInstance().logFirebaseEvent(Keys.FirebaseEvents.VIEW_INVOICE);
                Intent intent = new Intent(this, InvoiceWebView.class);
                // Extras are present here because the entry only becomes visible once they hold an
                // invoice.
                intent.putExtra(Extras.class.getName(), task.getFields().getExtras());
                startActivity(intent);
                break;
            case R.id.tvRelatedTasks:
                // Started without a result request, so returning from the chain does not reload
                // this screen.
                startActivity(new Intent(this, RelatedTaskActivity.class).putExtra(Task.class.getName(), task));
                break;
            case R.id.btnPositive:
                performPositiveAction();
                break;
            case R.id.btnNegative:
                // Static, so the same reason prompt can serve other screens; here it fails the
                // task shown.
                askReasonAndFail(this);
                break;
        }
    }

    /**
     * Assigned or accepted leads to started, started to arrived, arrived to successful; an ended
     * task has no next status.
     */
    private Constants.TaskStatus getNextPositiveStatus() {
        // STARTED leads to ARRIVED and ARRIVED to SUCCESSFUL. Any other status that is not
        // completed leads to STARTED, and a completed task returns null.
        switch (task.getTaskStatus()) {
            case STARTED:
                return Constants.TaskStatus.ARRIVED;
            case ARRIVED:
                return Constants.TaskStatus.SUCCESSFUL;
            default:
                return task.isCompleted() ? null : Constants.TaskStatus.STARTED;
        }
    }

    private void performPositiveAction() {
        Constants.TaskStatus nextStatus = getNextPositiveStatus();
        // The pick-up order is checked before the mandatory fields, so an unfinished pick-up shows
        // only its own message.
        if (nextStatus == Constants.TaskStatus.SUCCESSFUL && isPickUpPending()) {
            Utils.snackBar(this, getString(R.string.complete_pick_up_first_text), 0);
            return;
        }
        if (nextStatus == Constants.TaskStatus.SUCCESSFUL && !checkTaskForCompletion()) {
            return;
        }
        AppManager.getInstance().logFirebaseEvent(Keys.FirebaseEvents.CHANGE_JOB_STATUS);
        // The recorded path goes first; changeTaskStatus follows.
        PathUploadReceiver.retrievePaths(this, true, null);
    }

    /**
     * Asks the reason, then fails the task (or ride) the screen shows, its path sent first.
     */
    static void askReasonAndFail(final Activity activity) {
        new TextInputDialog.Builder(activity)
                .hint(activity.getString(R.string.add_a_reason_text))
                .positiveButton(activity.getString(R.string.submit))
                .negativeButton(activity.getString(R.string.discard_text))
                .listener(new TextInputDialog.Listener() {
                    @Override
                    public void performPositiveAction(int requestCode, Bundle bundle) {
                        AppManager.getInstance().logFirebaseEvent(Keys.FirebaseEvents.CHANGE_JOB_STATUS);
                        // false marks a failure. The reason from the dialog's "message" key
                        // travels through the path upload to changeTaskStatus.
                        PathUploadReceiver.retrievePaths(activity, false, bundle.getString("message"));
                    }

                    @Override
                    public void performNegativeAction(int requestCode, Bundle bundle) {
                    }
                }).build().show();
    }

    /**
     * A delivery is completed only once the pick-ups linked before it are. The server says so too
     * (PICK_UP_INCOMPLETE), but offline only this check holds.
     */
    private boolean isPickUpPending() {
        // Only deliveries with a known chain are checked. A chain holding a pick-up at ARRIVED
        // blocks completion; one whose pick-ups are all SUCCESSFUL allows it.
        if (parentTasks == null || task.getTaskType() != Constants.TaskType.DELIVERY) return false;
        for (Task parentTask : parentTasks) {
            if (parentTask.getTaskType() == Constants.TaskType.PICK_UP
                    && parentTask.getTaskStatus() != Constants.TaskStatus.SUCCESSFUL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the shown custom fields still incomplete, with what they are busy with; true when
     * there is none.
     */
    private boolean checkTaskForCompletion() {
        ArrayList<String> requiredCustomFields = new ArrayList<>();
        for (CustomField customField : getCustomFields()) {
            // Only fields whose view registered as their listener are checked, so hidden fields
            // never block completion.
            if (customField.getListener() != null && customField.isInComplete()) {
                Constants.ActionEvent status = customField.getStatus();
                // A suffix is added only for an action under way: a field named Photo with status
                // UPLOADING is listed as "Photo (" plus UPLOADING's message plus ")".
                String statusSuffix = status != null && status != Constants.ActionEvent.NONE
                        && status != Constants.ActionEvent.SUCCESSFUL ? " (" + status.getMessage() + ")" : "";
                requiredCustomFields.add(Utils.assign(customField.getDisplayName(), getString(R.string.custom_field_text)) + statusSuffix);
            }
        }
        if (requiredCustomFields.isEmpty()) {
            return true;
        }
        // Every incomplete field is listed under one heading, and the false return stops
        // performPositiveAction before the path upload.
        new TaskMandatoryFieldsDialog.Builder(this)
                .message(getString(R.string.fields_mandatory_text))
                .add(getString(R.string.custom_fields_text),
                        requiredCustomFields.toArray(new String[requiredCustomFields.size()]), null)
                .itemBullet('*')
                .subItemBullet('-')
                .build().show();
        return false;
    }

    /**
     * Called back by PathUploadReceiver once the path is uploaded, possibly from its worker
     * thread. isError tells that the upload could not reach the server.
     */
    public void changeTaskStatus(final boolean isPositive, final String reason, final boolean isError) {
        // The callback may arrive off the main thread, and the views and the request below need
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The next status is worked out when the callback runs, so a task that ended in
                // the meantime gets no change.
                Constants.TaskStatus status = isPositive ? getNextPositiveStatus() : Constants.TaskStatus.FAILED;
                if (status == null) return;
                // There are three outcomes. If the upload failed and caching is not enabled, only
                // a connectivity message is shown. If the upload failed with caching enabled, or
                // caching is required, the change is stored offline. Otherwise it is sent to the
                // server.
                if (isError && !AppManager.getInstance().isCachingEnable(TaskDetailsActivity.this)) {
                    Utils.snackBar(TaskDetailsActivity.this, getString(R.string.internet_connectivity_issue_text), 0);
                } else if (isError || AppManager.getInstance().isCachingRequired(TaskDetailsActivity.this)) {
                    changeTaskStatusOffline(status, reason);
                } else {
                    sendTaskStatus(status, reason);
                }
            }
        });
    }

    private void sendTaskStatus(final Constants.TaskStatus status, final String reason) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_status", status.value)
                .add("job_id", task.getJob_id())
                .add("reason", reason)
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(this))
                .build();
        RestClient.getApiInterface(this).changeJobStatus(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // PICK_UP_INCOMPLETE leaves the task as it is, and TASK_DELETED closes the
                        // screen. Any other code is taken as accepted and applied locally.
                        switch (Codes.StatusCode.get(commonResponse.getStatus())) {
                            case PICK_UP_INCOMPLETE:
                                Utils.snackBar(TaskDetailsActivity.this, commonResponse.getMessage(), 0);
                                break;
                            case TASK_DELETED:
                                Utils.snackBar(TaskDetailsActivity.this, commonResponse.getMessage(), 0);
                                performBackAction();
                                break;
                            default:
                                task.setJob_status(status.value);
                                // This keeps the offline copy in step only when the task is
                                // already stored there.
                                RealmOperations.updateTaskIfExist(TaskDetailsActivity.this, task);
                                renderTask();
                                break;
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        // Falls back to the offline path only when AppManager judges that this
                        // error's status code calls for caching; otherwise the status stays
                        // unchanged.
                        if (AppManager.getInstance().isCachingRequired(TaskDetailsActivity.this, error.getStatusCode())) {
                            changeTaskStatusOffline(status, reason);
                        }
                    }
                });
    }

    /**
     * The new status is kept on the stored task, the reason in an offline history entry.
     */
    private void changeTaskStatusOffline(Constants.TaskStatus status, String reason) {
        RealmOperations.changeTaskStatusOffline(this, task, status, reason);
        // Redraws from the task after the store has been updated.
        renderTask();
    }

    /**
     * Reloads the task from the server, after the offline changes were sent.
     */
    public void refreshTask() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJob_id())
                .build();
        RestClient.getApiInterface(this).viewTaskViaId(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // The whole task is replaced by the server's copy; parentTasks is left as
                        // it was.
                        task = commonResponse.toResponseModel(Task.class);
                        renderTask();
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /**
     * Told by the note, barcode and image parts once the server took a change.
     */
    public void itemAdded(String type) {
        Log.i(TAG, "itemAdded: " + type);
        // The whole list is refreshed because items may have been added, replaced or removed since
        // the last draw.
        addedImagesAdapter.notifyDataSetChanged();
        llTaskImages.setVisibility(imagesList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void removeNotes(View view) {
        AppManager.getInstance().logFirebaseEvent(Keys.FirebaseEvents.NOTES_DELETED);
        llNotes.removeView(view);
    }

    public void removeBarcode(View view) {
        AppManager.getInstance().logFirebaseEvent(Keys.FirebaseEvents.BARCODE_DELETED);
        llBarcodes.removeView(view);
    }

    public void setBarcodeRequestCode(int requestCode) {
        barcodeRequestCode = requestCode;
    }

    public void setBarcodeView(View view) {
        barcodeView = view;
    }

    public void openScanner() {
        AppManager.getInstance().logFirebaseEvent(Keys.FirebaseEvents.SCAN_BARCODE);
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.initiateScan();
    }

    /**
     * The index, in the task's custom fields, of the image field whose chooser or deletion is
     * under way.
     */
    public void setCustomFieldPosition(int position) {
        customFieldPosition = position;
    }

    public void deleteCustomFieldImage(int position) {
        getCustomFieldImageView().deleteImage(position);
    }

    private CustomFieldImageView getCustomFieldImageView() {
        // Casts the view of the field at customFieldPosition, so that index must point at an image
        // field.
        return (CustomFieldImageView) getCustomFields().get(customFieldPosition).getView();
    }

    /**
     * A checklist or table field back from its screen takes the place of the old one, keeping the
     * old one's view as its listener.
     */
    private void reflectCustomField(CustomField updatedField) {
        ArrayList<CustomField> customFields = getCustomFields();
        for (int index = 0; index < customFields.size(); index++) {
            CustomField customField = customFields.get(index);
            // Matched by label; only the first field with that label is replaced.
            if (customField.getLabel().equals(updatedField.getLabel())) {
                CustomField.Listener listener = customField.getListener();
                // The listener is moved across before reflect, so the new field stays tied to the
                // view on screen, and set() puts it into the task's own list.
                updatedField.setListener(listener);
                listener.reflect(updatedField);
                customFields.set(index, updatedField);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled.
        if (resultCode != RESULT_OK) return;
        try {
            switch (requestCode) {
                case REQUEST_CUSTOM_FIELD_CAMERA:
                    getCustomFieldImageView().compressAndSaveImageBitmap();
                    break;
                case REQUEST_CUSTOM_FIELD_GALLERY:
                    CustomFieldImageView customFieldImageView = getCustomFieldImageView();
                    // The gallery file is first copied into the image view's own helper, so the
                    // camera and gallery paths finish with the same compression step.
                    customFieldImageView.imageUtils.copyFileFromUri(data.getData());
                    customFieldImageView.compressAndSaveImageBitmap();
                    break;
                case REQUEST_TASK_IMAGE_CAMERA:
                    uploadTaskImage(imageUtils.compressImage());
                    break;
                case REQUEST_TASK_IMAGE_GALLERY:
                    // Copied into imageUtils first, so compressImage works on the same file the
                    // camera path would have produced.
                    imageUtils.copyFileFromUri(data.getData());
                    uploadTaskImage(imageUtils.compressImage());
                    break;
                case REQUEST_CHECKLIST:
                case REQUEST_TABLE:
                    reflectCustomField(data.getExtras().getParcelable(CustomField.class.getName()));
                    break;
                case IntentIntegrator.REQUEST_CODE:
                    // A null content means the scanner came back without a code.
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (result.getContents() == null) {
                        Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
                    } else if (barcodeRequestCode == BARCODE_FIELD && barcodeView != null) {
                        // The row's watcher turns it into save mode.
                        ((EditText) barcodeView.findViewById(R.id.etCustomFieldValue)).setText(result.getContents());
                    }
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Utils.snackBar(this, getString(R.string.could_not_read_from_source_text), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Permission codes owned by CustomFieldImageView are passed to the image field
            // currently selected.
            case CustomFieldImageView.PERM_CAMERA:
            case CustomFieldImageView.PERM_READ_FILE:
            case CustomFieldImageView.PERM_OPEN_GALLERY:
            case CustomFieldImageView.PERM_SAVE_BITMAP:
                getCustomFieldImageView().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case PERM_TASK_IMAGE_CAMERA:
            case PERM_TASK_IMAGE_GALLERY:
                // Once granted, the action that needed the permission is started again; a refusal
                // only shows a message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == PERM_TASK_IMAGE_CAMERA) {
                        imageUtils.startCamera();
                    } else {
                        imageUtils.openGallery();
                    }
                } else {
                    Utils.snackBar(this, getString(R.string.permission_was_not_granted_text), 0);
                }
                break;
        }
    }

    /**
     * Adds a task image through /update_task_detail; offline it is queued and shown at once.
     */
    private void uploadTaskImage(final String imagePath) {
        if (imagePath == null) {
            Utils.snackBar(this, getString(R.string.could_not_read_from_source_text), 0);
            return;
        }
        // When caching is required no upload is attempted; the image goes straight to the offline
        // path.
        if (AppManager.getInstance().isCachingRequired(this)) {
            addTaskImageOffline(null, imagePath);
            return;
        }
        // A placeholder with an empty id and the UPLOADING event is shown at once and later
        // swapped for the final item.
        final AddImageItem uploadingItem = new AddImageItem(imagePath, "");
        uploadingItem.setEvent(Constants.ActionEvent.UPLOADING);
        imagesList.add(uploadingItem);
        itemAdded("image_added");

        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("type", "image_added")
                .add("job_id", task.getJob_id())
                .addFile("image", new File(imagePath))
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("lng", LocationUtils.getLONGITUDE(this))
                .build();
        RestClient.getApiInterface(this).updateTaskDetail(params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        String id = commonResponse.toResponseModel(UniversalPojo.class).getInsertedID();
                        // Found again with indexOf. If renderHistory rebuilt imagesList in the
                        // meantime the placeholder is gone, and only the history receives the new
                        // entry.
                        int index = imagesList.indexOf(uploadingItem);
                        if (index >= 0) {
                            imagesList.set(index, new AddImageItem(imagePath, id));
                        }
                        // The history entry keeps the image path as its description, so a later
                        // renderHistory shows it as an image.
                        task.getTask_history().add(new TaskHistory(id, "image_added", imagePath));
                        RealmOperations.updateTaskIfExist(TaskDetailsActivity.this, task);
                        itemAdded("image_added");
                    }

                    @Override
                    public void failure(APIError error) {
                        if (AppManager.getInstance().isCachingRequired(TaskDetailsActivity.this, error.getStatusCode())) {
                            addTaskImageOffline(uploadingItem, imagePath);
                        } else {
                            imagesList.remove(uploadingItem);
                            itemAdded("image_added");
                        }
                    }
                });
    }

    private void addTaskImageOffline(AddImageItem uploadingItem, String imagePath) {
        // The "offline" prefix plus the current millis gives a temporary id for an image that has
        // not reached the server.
        String id = "offline" + System.currentTimeMillis();
        AddImageItem item = new AddImageItem(imagePath, id);
        // When called straight from uploadTaskImage the placeholder is null, indexOf finds
        // nothing, and the item is appended instead.
        int index = imagesList.indexOf(uploadingItem);
        if (index >= 0) {
            imagesList.set(index, item);
        } else {
            imagesList.add(item);
        }
        task.getTask_history().add(new TaskHistory(id, "image_added", imagePath));
        // The task is saved with its new history entry, and the image is queued under the same
        // temporary id for the later sync.
        RealmOperations.updateRealmDatabase(this, task);
        RealmOperations.insertImage(this, "", "image_added", task.getJob_id(), imagePath, id);
        itemAdded("image_added");
    }

    private void performBackAction() {
        Intent intent = new Intent();
        // Every exit returns the same result, so the caller always receives the current task and
        // both reload flags.
        intent.putExtra(Task.class.getName(), task);
        intent.putExtra(Keys.Extras.RELOAD_TASKS_LIST, true);
        intent.putExtra(Keys.Extras.RELOAD_RELATED_TASKS, true);
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(Task.class.getName(), task);
        // The chain is saved along with the task, so the pick-up check and the related-tasks entry
        // survive recreation.
        outState.putParcelableArrayList(Keys.Extras.PARENT_TASKS_LIST, parentTasks);
        super.onSaveInstanceState(outState);
    }
}
