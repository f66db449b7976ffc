/*
 * Builder collects the texts, a purpose number and a listener; build() creates the platform dialog
 * at once, while the button's handler reads the listener and purpose from the builder only when
 * tapped. The purpose lets one listener tell apart several alerts it opened.
 */
package com.driver.jugnoopros.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.driver.jugnoopros.R;

/**
 * A message with one button. The dialog stays until its button is tapped; the listener is then
 * told, with the dialog's purpose.
 */
public class AlertDialog {
    private final android.app.AlertDialog dialog;

    private AlertDialog(final Builder builder) {
        // Not cancelable, so the back key and taps outside leave it open and the button is the
        // only way out besides dismiss().
        dialog = new android.app.AlertDialog.Builder(builder.activity)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(builder.button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // With no listener the tap just closes the dialog.
                        if (builder.listener != null) {
                            // A fresh, empty Bundle each time.
                            builder.listener.performPostAlertAction(builder.purpose, new Bundle());
                        }
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Closes it from code; the listener is not called on this path.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public interface Listener {
        void performPostAlertAction(int purpose, Bundle backpack);
    }

    public static class Builder {
        private final Activity activity;
        private String title, message, button;
        /**
         * Stays 0 unless purpose() is called.
         */
        private int purpose;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
            // The button reads OK until button() replaces it; the int overload resolves a string
            // resource through the same activity.
            button = activity.getString(R.string.ok_text);
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder button(String button) {
            this.button = button;
            return this;
        }

        public Builder button(@StringRes int button) {
            return button(activity.getString(button));
        }

        public Builder purpose(int purpose) {
            this.purpose = purpose;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog(this);
        }
    }
}
