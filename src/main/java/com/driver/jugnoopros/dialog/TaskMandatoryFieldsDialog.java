/*
 * Builder collects a message, groups added in order and two bullet characters; the constructor
 * turns each group into one clickable text view stacked under the message, and puts them in a
 * non-cancelable alert. Group taps go to each group's own listener and leave the dialog open; the
 * OK button closes it and tells the dialog's listener with a new empty Bundle.
 */
package com.driver.jugnoopros.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.driver.jugnoopros.R;
import com.driver.jugnoopros.utility.Utils;

import java.util.ArrayList;

/**
 * Lists what still has to be filled in: under the message, one group per add() call, its title
 * after the item bullet and each of its items on a line of its own after the sub-item bullet. A
 * tap on a group goes to its click listener; OK closes the dialog and tells the listener.
 */
public class TaskMandatoryFieldsDialog {
    private final android.app.AlertDialog dialog;

    private TaskMandatoryFieldsDialog(final Builder builder) {
        Activity activity = builder.activity;
        // 16 dp in pixels: the full value pads the sides, half pads the top, a quarter goes above
        // and below each group. At a density of 2 that is 32 px sides, 16 px top and 8 px around
        // each group.
        int padding = Utils.convertDpToPixels(activity, 16);

        LinearLayout llGroups = new LinearLayout(activity);
        llGroups.setOrientation(LinearLayout.VERTICAL);
        llGroups.setPadding(padding, padding / 2, padding, 0);
        for (Group group : builder.groups) {
            // For title "Images" with items {"Front", "Back"} and the default bullets the text is
            // "* Images", then "    - Front" and "    - Back" on the lines below.
            StringBuilder text = new StringBuilder().append(builder.itemBullet).append(' ').append(group.title);
            // items must not be null; an empty array leaves the title line alone.
            for (String item : group.items) {
                text.append("\n    ").append(builder.subItemBullet).append(' ').append(item);
            }
            TextView tvGroup = new TextView(activity);
            tvGroup.setText(text);
            tvGroup.setPadding(0, padding / 4, 0, padding / 4);
            // Tapping a group runs only its own listener; the dialog stays open.
            tvGroup.setOnClickListener(group.listener);
            llGroups.addView(tvGroup);
        }

        dialog = new android.app.AlertDialog.Builder(activity)
                .setMessage(builder.message)
                .setView(llGroups)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (builder.listener != null) {
                            builder.listener.performPostAlertAction(new Bundle());
                        }
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface Listener {
        void performPostAlertAction(Bundle backpack);
    }

    private static class Group {
        private final String title;
        private final String[] items;
        private final View.OnClickListener listener;

        private Group(String title, String[] items, View.OnClickListener listener) {
            this.title = title;
            this.items = items;
            this.listener = listener;
        }
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Groups appear in the order add() was called; there is no way to remove one.
         */
        private final ArrayList<Group> groups = new ArrayList<>();
        private String message;
        /**
         * The bullets default to '*' and '-' and can be changed before build().
         */
        private char itemBullet = '*', subItemBullet = '-';
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder add(String title, String[] items, View.OnClickListener listener) {
            groups.add(new Group(title, items, listener));
            return this;
        }

        public Builder itemBullet(char itemBullet) {
            this.itemBullet = itemBullet;
            return this;
        }

        public Builder subItemBullet(char subItemBullet) {
            this.subItemBullet = subItemBullet;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public TaskMandatoryFieldsDialog build() {
            return new TaskMandatoryFieldsDialog(this);
        }
    }
}
