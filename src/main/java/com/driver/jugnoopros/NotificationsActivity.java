/*
 * Lists the notifications stored in the local database, newest first, with pull-to-refresh, a
 * clear-all action and a close button. Each load reads every stored notification, copies it in
 * reverse into appNotificationsList and wraps that list in a new adapter. setMessage then switches
 * between an empty-state text and the clear-all label, based on that list. Refresh, confirming
 * clear-all and task status callbacks all reload this way. Closing the screen deletes all stored
 * notifications when the list shown is non-empty.
 */
package com.driver.jugnoopros;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.jugnoopros.adapter.NotificationsAdapter;
import com.driver.jugnoopros.appdata.AppManager;
import com.driver.jugnoopros.database.NotificationOperations;
import com.driver.jugnoopros.dialog.OptionsDialog;
import com.driver.jugnoopros.dialog.TaskNotificationDialog;
import com.driver.jugnoopros.model.AppNotification;
import com.driver.jugnoopros.utility.Font;

import java.util.ArrayList;

public class NotificationsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TaskNotificationDialog.Listener {
    private final String TAG = "NotificationsFragment";
    private final String APP_NOTIFICATIONS_LIST = "app_notifications_list";
    /**
     * These are constants so that onClick can use them as case labels.
     */
    private final int iClearNotifications = R.id.tvClearNotifications, iClose = R.id.rlCloseMenu;
    private RecyclerView rvNotificationsList;
    private SwipeRefreshLayout srlRefreshNotification;
    private TextView tvNotificationText, tvClearNotifications, tvMessage;
    private NotificationsAdapter notificationsListAdapter;
    private ArrayList<AppNotification> appNotificationsList;
    /**
     * Created on first use by getNotificationsDatabase; it is shared by the reading and deleting
     * calls.
     */
    private NotificationOperations operations;
    private AppManager appManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        if (savedInstanceState != null) {
            appNotificationsList = savedInstanceState.getParcelableArrayList(APP_NOTIFICATIONS_LIST);
        }
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(APP_NOTIFICATIONS_LIST, appNotificationsList);
        super.onSaveInstanceState(outState);
    }

    private void initData() {
        appManager = AppManager.getInstance();
        tvNotificationText = (TextView) findViewById(R.id.tvNotificationText);
        srlRefreshNotification = (SwipeRefreshLayout) findViewById(R.id.srlRefreshNotification);
        tvClearNotifications = (TextView) findViewById(R.id.tvClearNotifications);
        tvClearNotifications.setOnClickListener(this);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        rvNotificationsList = (RecyclerView) findViewById(R.id.rvNotificationsList);
        rvNotificationsList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must be set before setMessage runs, because getAdapter creates
        // appNotificationsList and setMessage reads it.
        rvNotificationsList.setAdapter(getAdapter());
        srlRefreshNotification.setOnRefreshListener(this);
        RelativeLayout rlClose = (RelativeLayout) findViewById(R.id.rlCloseMenu);
        rlClose.setOnClickListener(this);
        setMessage();
        Font.bind(this, Font.REGULAR, tvNotificationText, tvMessage, tvClearNotifications);
    }

    /**
     * The loop copies the list from back to front: a database list of [a, b, c] becomes [c, b, a].
     * The adapter is built on this new list, and the field keeps it so that setMessage and
     * performBackAction see the same items.
     */
    private RecyclerView.Adapter getAdapter() {
        ArrayList<AppNotification> arrayList = getNotificationsDatabase().getAllNotifications();
        appNotificationsList = new ArrayList<>();
        // newest notifications first
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            appNotificationsList.add(arrayList.get(i));
        }
        return notificationsListAdapter = new NotificationsAdapter(this, appNotificationsList);
    }

    private NotificationOperations getNotificationsDatabase() {
        if (operations == null) {
            operations = new NotificationOperations(this);
        }
        return operations;
    }

    private void askUserToClearAllNotifications() {
        new OptionsDialog.Builder(this)
                .message(R.string.clear_all_notifications_text)
                .positiveButton(R.string.clear_text)
                .negativeButton(R.string.cancel_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle bundle) {
                        // After the delete, the reload reads an empty database, so the screen
                        // shows its empty-state text.
                        getNotificationsDatabase().deleteAllNotifications();
                        onRefresh();
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle bundle) {

                    }
                })
                .build().show();
    }

    /**
     * When the list is empty, the no-notifications text shows and the clear-all label is blanked.
     * When it has items, the message is blanked and the clear-all label shows.
     */
    public void setMessage() {
        tvMessage.setText(appNotificationsList.isEmpty() ? R.string.no_notifications_for_now : R.string.empty);
        tvClearNotifications.setText(appNotificationsList.isEmpty() ? R.string.empty : R.string.clear_all_text);
    }

    @Override
    public void onRefresh() {
        refreshNotificationsData();
    }

    private void refreshNotificationsData() {
        appNotificationsList = null;
        rvNotificationsList.setAdapter(getAdapter());
        // Loading is synchronous, so the refresh indicator can stop as soon as the new adapter is
        // set.
        srlRefreshNotification.setRefreshing(false);
        setMessage();
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {
        // Closing clears the database whenever anything was listed, so notifications seen here are
        // not listed on the next visit.
        if (appNotificationsList != null && !appNotificationsList.isEmpty()) {
            getNotificationsDatabase().deleteAllNotifications();
        }
        finish();
        // The screen stays in place while this one slides downward out of view.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen registers itself as the task notification listener on each resume, so
        // onTaskStatusChanged can reload the list while it is visible.
        appManager.resume(this);
        appManager.registerTaskNotificationListener(this);
    }

    @Override
    protected void onPause() {
        appManager.pause(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iClearNotifications:
                askUserToClearAllNotifications();
                break;
            case iClose:
                performBackAction();
                break;
        }
    }

    /**
     * Any task status change reloads the list from the database, whatever the purpose or bundle.
     */
    @Override
    public void onTaskStatusChanged(int purpose, Bundle bundle) {
        refreshNotificationsData();
    }
}
