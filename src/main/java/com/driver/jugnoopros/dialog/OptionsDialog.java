/*
 * Builder starts from a logout question with yes and no buttons, and each setter replaces one
 * part; build() creates the platform dialog immediately. Both button handlers look up the
 * builder's listener and purpose only at tap time and pass them with a new empty Bundle, so one
 * listener can serve several dialogs told apart by purpose.
 */
package com.driver.jugnoopros.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.driver.jugnoopros.R;

/**
 * A question with a positive and a negative button. Without a message it asks whether to log
 * out.
 */
public class OptionsDialog {
    private final android.app.AlertDialog dialog;

    private OptionsDialog(final Builder builder) {
        // Not cancelable: back and outside taps do nothing, so the listener always learns the
        // answer through one of the two buttons.
        dialog = new android.app.AlertDialog.Builder(builder.activity)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(builder.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // With no listener a tap only closes the dialog.
                        if (builder.listener != null) {
                            builder.listener.performPositiveAction(builder.purpose, new Bundle());
                        }
                    }
                })
                .setNegativeButton(builder.negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The same purpose goes to both callbacks; only which method is called
                        // tells yes from no.
                        if (builder.listener != null) {
                            builder.listener.performNegativeAction(builder.purpose, new Bundle());
                        }
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * The title is null unless set, so the dialog shows no title row by default.
         */
        private String title, message, positiveButton, negativeButton;
        private int purpose;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
            // These defaults make new OptionsDialog.Builder(activity).listener(l).build() a
            // complete logout prompt; message() overrides the text.
            message = activity.getString(R.string.logout_confirmation_text);
            positiveButton = activity.getString(R.string.yes_text);
            negativeButton = activity.getString(R.string.no_text);
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder message(@StringRes int message) {
            return message(activity.getString(message));
        }

        /**
         * The buttons take only string resource ids, unlike message, which also takes a plain
         * string.
         */
        public Builder positiveButton(@StringRes int positiveButton) {
            this.positiveButton = activity.getString(positiveButton);
            return this;
        }

        public Builder negativeButton(@StringRes int negativeButton) {
            this.negativeButton = activity.getString(negativeButton);
            return this;
        }

        public Builder purpose(int purpose) {
            this.purpose = purpose;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public OptionsDialog build() {
            return new OptionsDialog(this);
        }
    }
}
