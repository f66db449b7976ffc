/*
 * Builds a one-button alert that shows an AppNotification's message over the given activity, and
 * reports to a Listener when the alert goes away. The Builder collects the activity, notification
 * and listener. build() creates the AlertDialog at once, so notification() must be called before
 * build(), and later Builder calls do not change it; show() only displays it.
 */
package com.driver.jugnoopros.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.model.AppNotification;

/**
 * A task push shown over the screen in front. When it is closed, the screen's listener is told
 * that tasks changed, with the push's flag as the purpose.
 */
public class TaskNotificationDialog {
    private final android.app.AlertDialog dialog;

    private TaskNotificationDialog(final Builder builder) {
        dialog = new android.app.AlertDialog.Builder(builder.activity)
                .setTitle(R.string.app_name)
                .setMessage(builder.appNotification.getMessage())
                .setPositiveButton(R.string.ok_text, null)
                .create();
        // Dismissal covers the OK button, back press and any other way the dialog closes, so each
        // of them reaches the listener once. The bundle it sends is always empty.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (builder.listener != null) {
                    builder.listener.onTaskStatusChanged(builder.appNotification.getFlag(), new Bundle());
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public interface Listener {
        void onTaskStatusChanged(int purpose, Bundle backpack);
    }

    public static class Builder {
        private final Activity activity;
        private AppNotification appNotification;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder notification(AppNotification appNotification) {
            this.appNotification = appNotification;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public TaskNotificationDialog build() {
            return new TaskNotificationDialog(this);
        }
    }
}
