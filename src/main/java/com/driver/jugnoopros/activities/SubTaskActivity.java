/*
 * Shows one custom field of a task as an editable table and saves it either to the server or to
 * the local Realm store. getSubTasks parses the table from the field's fleet data if present,
 * otherwise from its data, into subTasks. SubTaskAdapter renders subTasks, and edit, cancel,
 * add-row and save all change it in place. Saving checks mandatory editable columns, writes the
 * table back into the field as JSON and sends it, while event blocks back navigation until the
 * save settles. On leaving, the field, with any saved table, is returned to the caller as the
 * activity result.
 */
package com.driver.jugnoopros.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.adapter.CheckListAdapter;
import com.driver.jugnoopros.adapter.SubTaskAdapter;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.appdata.Dependencies;
import com.driver.jugnoopros.database.RealmOperations;
import com.driver.jugnoopros.location.LocationUtils;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.model.subtask.Body;
import com.driver.jugnoopros.model.subtask.TableData;
import com.driver.jugnoopros.retrofit2.APIError;
import com.driver.jugnoopros.retrofit2.CommonParams;
import com.driver.jugnoopros.retrofit2.CommonResponse;
import com.driver.jugnoopros.retrofit2.ResponseResolver;
import com.driver.jugnoopros.retrofit2.RestClient;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SubTaskActivity extends BaseActivity implements View.OnClickListener {

	private RecyclerView rvCheckList;
	private CheckListAdapter checkListAdapter;
	private RelativeLayout rlEdit, rlSave, rlBack, rlCancel, rlParent;
	/**
	 * The parsed table. Its body cells each hold a stored val and a pending updated value, which
	 * sendData merges.
	 */
	private TableData subTasks;
	private CustomField customField;
	private Task currentTask;
	private SubTaskAdapter subTaskAdapter;
	private List<List<Body>> body;
	private ImageView imgNoData;
	/**
	 * Null until the first save. It is UPDATING from the start of a save until the server replies
	 * or the change is cached, and performBackAction refuses to leave while it is UPDATING.
	 */
	private Constants.ActionEvent event;

	private final int iBack = R.id.rlBack;
	private static final int iSave = R.id.rlSave, iCancel = R.id.rlCancel, iEdit = R.id.rlEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_list);
		init(savedInstanceState);
	}

	@Override
	public void onClick(final View view) {
		final int viewId = view.getId();
		switch (viewId) {
			case iBack:
				performBackAction();
				break;
			case iSave:
				sendData();
				break;
			case iCancel:
				// Cancel hides Save and Cancel and makes every cell read-only through toggleView.
				toggleEditMode(false);
				toggleView(false);
				break;
			case iEdit:
				AppManager.getInstance().logFirebaseEvent("custom_field_table_edit");
				toggleEditMode(true);
				toggleView(true);
				break;
		}
	}


	private void init(final Bundle savedInstanceState) {
		Log.e(TAG, "init");

		// After recreation, the saved state is used instead of the launch extras.
		// onSaveInstanceState writes both parcelables under the same class-name keys.
		Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
		customField = bundle.getParcelable(CustomField.class.getName());
		currentTask = bundle.getParcelable(Task.class.getName());

		rlParent = (RelativeLayout) findViewById(R.id.rlParent);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		Font.bind(SubTaskActivity.this, Font.REGULAR, tvTitle);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlCancel = (RelativeLayout) findViewById(R.id.rlCancel);

		rlEdit = (RelativeLayout) findViewById(R.id.rlEdit);
		// The edit control is shown only for an editable task whose field has app_side 3.
		rlEdit.setVisibility((getCurrentTask().isEditable() &&
				getCurrentTaskCustomField().getApp_side() == 3) ? View.VISIBLE : View.GONE);
		rlSave = (RelativeLayout) findViewById(R.id.rlSave);
		rvCheckList = (RecyclerView) findViewById(R.id.rvCheckList);
		rvCheckList.setLayoutManager(new LinearLayoutManager(this));
		imgNoData = (ImageView) findViewById(R.id.imgNoData);
		// setAdapter reads customField, so customField must be assigned above before this call.
		setAdapter();
		tvTitle.setText(customField.getDisplayName());
		Utils.setOnClickListener(this, rlBack, rlEdit, rlSave, rlCancel);
	}


	public void performBackAction() {
		AppManager.getInstance().logFirebaseEvent("custom_field_table_back");
		// Leaving is refused while the adapter reports a busy status or a save is UPDATING. The
		// user sees a short snackbar instead.
		if ((subTaskAdapter != null && subTaskAdapter.getStatus())
				|| event == Constants.ActionEvent.UPDATING) {
			Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text),
					rlParent, 2);
		} else {
			// The caller gets the custom field under its class-name key, including any fleet data
			// written by a save.
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putParcelable(CustomField.class.getName(), customField);
			Log.e(TAG, "CustomField Sent: " + customField.toString());
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			Transition.exit(SubTaskActivity.this);
		}
	}

	@Override
	public void onBackPressed() {
		performBackAction();
	}

	private void setAdapter() {
		try {
			subTasks = getSubTasks();
			// An empty body shows the no-data image instead of the list. A JSON error or a null
			// parse result ends in the catch with a snackbar.
			if (subTasks.getBody().size() > 0) {
				rlParent.setBackgroundResource(R.color.list_background);
				subTaskAdapter = new SubTaskAdapter(this, subTasks.getBody(), subTasks.getHead());
				rvCheckList.setAdapter(subTaskAdapter);
				rvCheckList.setVisibility(View.VISIBLE);
				imgNoData.setVisibility(View.GONE);
			} else {
				rlParent.setBackgroundResource(R.color.white);
				rvCheckList.setVisibility(View.GONE);
				imgNoData.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.snackBar(this, "Parse problem", rlParent, 0);
		}
	}

	public TableData getSubTasks() throws Exception {
		Log.e(TAG, "CustomField: " + customField.toString());
		Log.e(TAG, "CustomField Data: " + customField.getData());
		// Fleet data holds the saved table and wins when it is non-null and non-empty. Null or
		// empty fleet data falls back to data.
		if (customField.getFleet_data() == null) {
			return new Gson().fromJson(customField.getData(), TableData.class);
		} else if (customField.getFleet_data().equalsIgnoreCase("")) {
			return new Gson().fromJson(customField.getData(), TableData.class);
		} else {
			Log.e(TAG, "CustomField fleet Data: " + customField.getFleet_data());
			return new Gson().fromJson(customField.getFleet_data(), TableData.class);
		}
	}

	public CustomField getCurrentTaskCustomField() {
		return customField;
	}

	public Task getCurrentTask() {
		return currentTask;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored so init can rebuild the screen from the same task and field after recreation,
		// including fleet data written by saves.
		outState.putParcelable(Task.class.getName(), currentTask);
		outState.putParcelable(CustomField.class.getName(), customField);
		super.onSaveInstanceState(outState);
	}

	public void addRow() {

		try {
			List<Body> newBody = new ArrayList<>();

			// Cloning the first row of the table.
			List<Body> body = subTasks.getBody().get(0);
			// Each new cell copies the head of the matching cell in the first row and starts with
			// an empty value, so the new row lines up with the columns. With no rows, get(0)
			// throws and the catch shows a snackbar.
			for (int i = 0; i < body.size(); i++) {
				Body newCell = new Body();
				newCell.setVal("");
				newCell.setHead(body.get(i).getHead());

				newBody.add(newCell);
			}
			subTasks.addBody(newBody);
			if (subTaskAdapter != null) {
				subTaskAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.snackBar(this, "Parse problem", rlParent, 0);
		}
	}

	private void toggleEditMode(final boolean show) {
		Utils.hideSoftKeyboard(this);
		// show true enters edit mode, where Save and Cancel appear and Edit and Back are hidden.
		// false reverses each of these.
		rlSave.setVisibility(show ? View.VISIBLE : View.GONE);
		rlCancel.setVisibility(show ? View.VISIBLE : View.GONE);
		rlEdit.setVisibility(show ? View.GONE : View.VISIBLE);
		rlBack.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	private void sendData() {
		Utils.hideSoftKeyboard(this);
		boolean success = true;
		String value;
		// Validation and commit happen in one pass. Each visited cell is made read-only, and a
		// cell with a pending value has it copied into val and then cleared. counter is the column
		// position, so it indexes the head list for each cell of a row.
		for (List<Body> rowBody : subTasks.getBody()) {
			int counter=0;
			for (Body fieldData : rowBody) {
				fieldData.setEditable(false);
				value = Utils.assign(fieldData.getUpdatedValue());
				// A column is required only when it is both mandatory and editable. A required
				// cell fails if its pending value is empty, or, when it has no pending value, if
				// its stored val is empty. For example, val "A" with pending "" fails, and val ""
				// with no pending value also fails.
				boolean isRequired=subTasks.getHead().get(counter).isMandatory() && subTasks.getHead().get(counter).isEditable();
				if (isRequired) {
					if (fieldData.getUpdatedValue() == null) {
						if (fieldData.getVal("").isEmpty()) {
							success = false;
							// The first failure stops the inner loop, and the check after it stops
							// the outer loop. Cells visited before it have already been set
							// read-only and committed.
							break;
						}
					} else if (fieldData.getUpdatedValue().isEmpty()) {
						success = false;
						break;
					}
				}
				counter++;
				if (fieldData.getUpdatedValue() != null) {
					fieldData.setVal(value);
					fieldData.setUpdatedValue(null);
				}

			}
			if (!success) break;
		}
		if (success) {
			// The whole table, head included, goes into fleet data so getSubTasks reads it back
			// next time. Only the body rows are sent as the save payload.
			getCurrentTaskCustomField().setFleet_data(new Gson().toJson(subTasks));
			Log.i("body","=="+new Gson().toJson(subTasks.getBody()));
			toggleEditMode(false);
			performSaveAction(new Gson().toJson(subTasks.getBody()));
			if (subTaskAdapter != null) {
				subTaskAdapter.notifyDataSetChanged();
			}
		} else {
			Utils.snackBar(this, "Please fill all mandatory fields", rlParent, 0);
		}
	}

	private void toggleView(final boolean show) {
		for (List<Body> rowBody : subTasks.getBody()) {
			for (Body fieldData : rowBody) {
				fieldData.setEditable(show);
			}
		}
		if (subTaskAdapter != null) {
			subTaskAdapter.notifyDataSetChanged();
		}
	}

	private void performSaveAction(final String data) {
		// Set before either branch, so back stays blocked until a reply or a local cache write
		// sets SUCCESSFUL.
		event = Constants.ActionEvent.UPDATING;
		// When caching is required, no request is made. updateDatabase writes the task locally,
		// and RealmOperations.updateSubTask records the body payload for this field label and job
		// id.
		if (AppManager.getInstance().isCachingRequired(this)) {
			updateDatabase();
			RealmOperations.updateSubTask(this, getCurrentTaskCustomField().getLabel(),
					getCurrentTask().getJob_id(), data, "", "");
		} else {
			CommonParams commonParams = new CommonParams.Builder()
					.add("access_token", Dependencies.getAccessToken(this))
					.add("custom_field_label", getCurrentTaskCustomField().getLabel())
					.add("data", data)
					.add("job_id", getCurrentTask().getJob_id())
					.add("flag", 1)
					.add("lat", LocationUtils.getLATITUDE(this))
					.add("lng", LocationUtils.getLONGITUDE(this))
					.build();
			RestClient.getApiInterface(this).updateTableFields(commonParams.getMap())
					.enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
						@Override
						public void success(final CommonResponse commonResponse) {
							event = Constants.ActionEvent.SUCCESSFUL;
						}

						@Override
						public void failure(final APIError error) {
							// A failure whose status code calls for caching falls back to the same
							// local writes as the caching branch. Any other failure just ends the
							// UPDATING state.
							if (AppManager.getInstance().isCachingRequired(SubTaskActivity.this, error.getStatusCode())) {
								updateDatabase();
								RealmOperations.updateSubTask(SubTaskActivity.this, getCurrentTaskCustomField().getLabel(),
										getCurrentTask().getJob_id(), data, "", "");
							} else {
								event = Constants.ActionEvent.SUCCESSFUL;
							}
						}
					});
		}
	}

	/**
	 * Marks the save as finished, writes the table into the field's fleet data, and replaces the
	 * field with the same label in the task's custom field list. It then persists the whole task
	 * to Realm. Only the first label match is replaced.
	 */
	public void updateDatabase() {
		event = Constants.ActionEvent.SUCCESSFUL;
		CustomField customField = getCurrentTaskCustomField();
		try {
			customField.setFleet_data(new Gson().toJson(subTasks));
			Log.e(TAG, "performSaveAction: " + subTasks);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<CustomField> customFields = getCurrentTask().getFields().getCustom_field();
		for (int index = 0; index < customFields.size(); index++) {
			CustomField field = customFields.get(index);
			if (field.getLabel().equals(customField.getLabel())) {
				customFields.set(index, customField);
				Log.e(TAG, "CustomField Changed");
				break;
			}
		}
		RealmOperations.updateRealmDatabase(this, getCurrentTask());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 527:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (Settings.canDrawOverlays(this)) {
					}
				}
				break;
		}
	}
}
