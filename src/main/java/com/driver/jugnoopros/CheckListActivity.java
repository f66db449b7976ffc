/*
 * Shows one checklist custom field of a task as a list, then returns that field to its caller with
 * the checklist written back as JSON. The field and task come from the launching intent on a fresh
 * start, or from saved state after recreation; onSaveInstanceState writes them back under the same
 * class-name keys. Gson parses the checklist into checkListItems, which the adapter displays, and
 * that same list object is serialized when the screen closes. Leaving is refused while the adapter
 * reports that an update is in progress.
 */
package com.driver.jugnoopros;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.driver.jugnoopros.adapter.CheckListAdapter;
import com.driver.jugnoopros.model.CustomField;
import com.driver.jugnoopros.model.CustomFieldCheckListItem;
import com.driver.jugnoopros.model.Task;
import com.driver.jugnoopros.structure.BaseActivity;
import com.driver.jugnoopros.utility.Font;
import com.driver.jugnoopros.utility.Log;
import com.driver.jugnoopros.utility.Transition;
import com.driver.jugnoopros.utility.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class CheckListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rvCheckList;
    private CheckListAdapter checkListAdapter;
    private ArrayList<CustomFieldCheckListItem> checkListItems;
    /**
     * Declared as a constant so that it can serve as a case label in onClick.
     */
    private final int iBack = R.id.rlBack;
    private CustomField customField;
    private Task currentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);
        // Runs after setContentView because init looks up views in that layout.
        init(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iBack:
                performBackAction();
                break;
            default:
                break;
        }
    }

    /**
     * Fields are read by each class's name as the key, which matches how onSaveInstanceState
     * stores them.
     */
    private void init(Bundle savedInstanceState) {
        Log.e(TAG, "init");
        Bundle bundle;
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
        } else {
            bundle = savedInstanceState;
        }
        customField = bundle.getParcelable(CustomField.class.getName());
        currentTask = bundle.getParcelable(Task.class.getName());
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        Font.bind(this, Font.REGULAR, tvTitle);
        findViewById(R.id.rlBack).setOnClickListener(this);

        rvCheckList = (RecyclerView) findViewById(R.id.rvCheckList);
        rvCheckList.setLayoutManager(new LinearLayoutManager(this));
        // If parsing fails, setAdapter leaves checkListItems null, and performBackAction then
        // exits without a result.
        setAdapter();
        tvTitle.setText(customField.getDisplayName());
    }

    /**
     * There are three outcomes. While the adapter's status is true, a snackbar asks the user to
     * wait and the screen stays. With no parsed list, the screen exits plainly. Otherwise the
     * field is returned with RESULT_OK.
     */
    public void performBackAction() {
        if (checkListAdapter != null && checkListAdapter.getStatus()) {
            Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2);
        } else if (checkListItems == null) {
            // A checklist that could not be read leaves without a result, so the field keeps its data.
            Transition.exit(this);
        } else {
            // The list is serialized with the same list type used for parsing and is stored in the
            // field's data, even when it was first read from fleet data.
            String checkData = new Gson().toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
            customField.setData(checkData);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(CustomField.class.getName(), customField);
            Log.e(TAG, "CustomField Sent: " + customField.toString());
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            Transition.exit(this);
        }

    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Any exception from parsing or from creating the adapter is caught here. A snackbar reports
     * it, and the list shows nothing.
     */
    private void setAdapter() {
        try {
            checkListItems = getChecklist(customField);
            rvCheckList.setAdapter(checkListAdapter = new CheckListAdapter(this, checkListItems));
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, "Parse problem", findViewById(R.id.rlParent), 0);
        }
    }

    /**
     * Fleet data wins when it is non-null and non-empty; otherwise the field's data is parsed. For
     * example, fleet data of null or "" reads data, while fleet data holding a JSON array is
     * parsed instead. Malformed JSON throws to setAdapter.
     */
    private ArrayList<CustomFieldCheckListItem> getChecklist(CustomField customField) throws Exception {
        ArrayList<CustomFieldCheckListItem> customFieldCheckListItemArrayList;
        Log.e(TAG, "CustomField: " + customField.toString());
        Log.e(TAG, "CustomField Data: " + customField.getData());
        if (customField.getFleet_data() == null) {
            customFieldCheckListItemArrayList = new Gson().fromJson(customField.getData(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        } else if (customField.getFleet_data().equalsIgnoreCase("")) {
            customFieldCheckListItemArrayList = new Gson().fromJson(customField.getData(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        } else {
            customFieldCheckListItemArrayList = new Gson().fromJson(customField.getFleet_data(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        }
        return customFieldCheckListItemArrayList;
    }

    /**
     * These getters expose the field and task that this screen was opened with.
     */
    public CustomField getCurrentTaskCustomField() {
        return customField;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(Task.class.getName(), currentTask);
        outState.putParcelable(CustomField.class.getName(), customField);
        super.onSaveInstanceState(outState);
    }
}
