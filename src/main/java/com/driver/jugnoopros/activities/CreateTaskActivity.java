/*
 * Builds a list of tasks from one form and sends them together as one job. addTask turns the form
 * into a TaskCreated. The form holds the checked type, the name, the address and point returned by
 * GetAddress, and the time from chained date and time dialogs. editTask loads a listed task back
 * into the form, and taskInEdit marks the place where addTask puts the change. The template
 * spinner is filled once at start; createTasks serializes the list with Gson, adds the chosen
 * template id to each task and closes on success.
 */
package com.driver.jugnoopros.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.activities.addNewTask.GetAddress;
import com.driver.jugnoopros.adapter.CreatedTasksListAdapter;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.appdata.Keys;
import com.driver.jugnoopros.model.TaskCreated;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Creates tasks for the agent: each task (pick-up or delivery, customer name, address picked on the
 * map, date and time) is added to the list below the form, where a tap brings it back to the form
 * to change it; then all of them are sent as one job, with the chosen template, through
 * /fleet_create_multiple_tasks. Ends with RESULT_OK once they are created.
 */
public class CreateTaskActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_ADDRESS = 512;
    /**
     * The time sent with each task; its seconds are always 00, since pickDateTime clears them.
     */
    private static final String JOB_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private RadioGroup rgTaskType;
    private Spinner spTemplate;
    private EditText etName;
    private TextView tvAddress, tvDateTime;
    private Button btnAddTask;

    /**
     * Shared with the CreatedTasksListAdapter, which is notified after each change rather than
     * given a new list.
     */
    private final ArrayList<TaskCreated> createdTasks = new ArrayList<>();
    private CreatedTasksListAdapter createdTasksListAdapter;
    /** The listed task the form is changing, or null while it fills a new one. */
    private TaskCreated taskInEdit;
    /**
     * Empty means no time has been picked yet, and addTask then refuses the task.
     */
    private String jobTime = "";
    /** The point of the form's address, as picked on the map. */
    private LatLng addressLatLng;

    @Override
    protected void init(int layoutResourceId) {
        super.init(R.layout.activity_create_task);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.home_create_task_text);
        rgTaskType = (RadioGroup) findViewById(R.id.rgTaskType);
        spTemplate = (Spinner) findViewById(R.id.spTemplate);
        etName = (EditText) findViewById(R.id.etName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvDateTime = (TextView) findViewById(R.id.tvDateTime);
        btnAddTask = (Button) findViewById(R.id.btnAddTask);
        Utils.setOnClickListener(this, tvAddress, tvDateTime, btnAddTask, findViewById(R.id.btnCreateTasks), findViewById(R.id.rlBack));

        RecyclerView rvCreatedTasks = (RecyclerView) findViewById(R.id.rvCreatedTasks);
        rvCreatedTasks.setLayoutManager(new LinearLayoutManager(this));
        createdTasksListAdapter = new CreatedTasksListAdapter(this, createdTasks);
        rvCreatedTasks.setAdapter(createdTasksListAdapter);
    }

    @Override
    protected void render(Bundle savedInstanceState) {
        // Only the templates load at start; the task list begins empty.
        loadTemplates();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvAddress:
                Bundle bundle = new Bundle();
                // The address screen learns which kind of task the address is for, from the radio
                // button checked at the time of the tap.
                bundle.putString(Keys.Extras.ADDRESS_TYPE, rgTaskType.getCheckedRadioButtonId() == R.id.rbPickup ? "pickup" : "delivery");
                Transition.transitForResult(this, GetAddress.class, REQUEST_ADDRESS, bundle);
                break;
            case R.id.tvDateTime:
                pickDateTime();
                break;
            case R.id.btnAddTask:
                addTask();
                break;
            case R.id.btnCreateTasks:
                createTasks();
                break;
            case R.id.rlBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves without setting a result, so the caller gets RESULT_CANCELED.
        Transition.exit(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK) {
            // The address text and its point come back together and replace both form values.
            tvAddress.setText(data.getStringExtra(Keys.Extras.SELECTED_ADDRESS));
            addressLatLng = data.getParcelableExtra(Keys.Extras.SELECTED_LATLNG);
        }
    }

    /**
     * The date, then the time of the task.
     */
    private void pickDateTime() {
        // The dialogs open at the current date and time. The chosen date is kept on this calendar
        // until the time is set.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so they pass straight through.
                calendar.set(year, month, dayOfMonth);
                // The time dialog opens only after a date is set, and it shows a 12-hour clock.
                // Cancelling either dialog leaves the previous time in place.
                new TimePickerDialog(CreateTaskActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);
                        showJobTime(new SimpleDateFormat(JOB_TIME_FORMAT, Locale.ENGLISH).format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showJobTime(String jobTime) {
        this.jobTime = jobTime;
        tvDateTime.setText(jobTime);
    }

    /**
     * Adds the form's task to the list, or puts it in place of the one being changed. The address
     * and the time are mandatory.
     */
    private void addTask() {
        // The name may stay empty; only the address text and the time are checked.
        if (Utils.get(tvAddress).isEmpty() || jobTime.isEmpty()) {
            Utils.snackBar(this, getString(R.string.fields_mandatory_text), 0);
            return;
        }
        // The checked button picks the type; anything but pick-up counts as delivery.
        int jobType = rgTaskType.getCheckedRadioButtonId() == R.id.rbPickup
                ? Constants.TaskType.PICK_UP.value : Constants.TaskType.DELIVERY.value;
        TaskCreated task = new TaskCreated(jobType, jobTime, Utils.get(etName), Utils.get(tvAddress), addressLatLng);
        if (taskInEdit != null) {
            // Puts the change at the edited task's position, found through TaskCreated's equals,
            // so the order of the list stays the same.
            createdTasks.set(createdTasks.indexOf(taskInEdit), task);
        } else {
            createdTasks.add(task);
        }
        createdTasksListAdapter.notifyDataSetChanged();
        // Clears the form for the next task. The checked type and the stored point stay as they
        // are.
        taskInEdit = null;
        btnAddTask.setText(R.string.home_add_task_text);
        etName.setText("");
        tvAddress.setText("");
        showJobTime("");
    }

    /**
     * Brings a listed task back to the form; adding it again puts the change in its place.
     */
    public void editTask(TaskCreated task) {
        taskInEdit = task;
        rgTaskType.check(task.getTaskType() == Constants.TaskType.PICK_UP ? R.id.rbPickup : R.id.rbDelivery);
        etName.setText(task.getName());
        tvAddress.setText(task.getAddress());
        addressLatLng = task.getLatLng();
        showJobTime(task.getDate());
        // The button shows that adding will replace the task, until addTask resets it.
        btnAddTask.setText(R.string.home_update_task_text);
    }

    /**
     * /get_templates: the spinner offers no template, then each template by its id.
     */
    private void loadTemplates() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).getTemplates(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        ArrayList<String> templates = new ArrayList<>();
                        // Position 0 is the no-template entry, so template ids start at position
                        // 1; createTasks relies on this.
                        templates.add(getString(R.string.home_no_template_text));
                        for (JsonElement template : commonResponse.toResponseModel(JsonArray.class)) {
                            // Each element of the answer is read as an object with a template_id.
                            templates.add(template.getAsJsonObject().get("template_id").getAsString());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(CreateTaskActivity.this,
                                android.R.layout.simple_spinner_item, templates);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spTemplate.setAdapter(adapter);
                    }

                    // If this fails, the spinner has no adapter and no selected position, so the
                    // tasks go without a template.
                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /**
     * /fleet_create_multiple_tasks with the listed tasks, each with the chosen template.
     */
    private void createTasks() {
        if (createdTasks.isEmpty()) {
            Utils.snackBar(this, getString(R.string.home_add_a_task_first_text), 0);
            return;
        }
        // Gson turns each TaskCreated into a JSON object built from its fields; the template id is
        // added to these objects afterwards.
        JsonArray tasks = new Gson().toJsonTree(createdTasks).getAsJsonArray();
        // Only positions past the no-template entry add an id, and every task then gets the same
        // one.
        if (spTemplate.getSelectedItemPosition() > 0) {
            for (JsonElement task : tasks) {
                task.getAsJsonObject().addProperty("template_id", (String) spTemplate.getSelectedItem());
            }
        }
        // The whole list goes as one JSON string parameter.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("tasks", tasks.toString())
                .build();
        RestClient.getApiInterface(this).createTask(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // HomeActivity reloads the day and the month on this request code.
                        setResult(RESULT_OK);
                        Transition.exit(CreateTaskActivity.this);
                    }

                    // On failure the list stays, so the agent can send it again.
                    @Override
                    public void failure(APIError error) {
                    }
                });
    }
}
