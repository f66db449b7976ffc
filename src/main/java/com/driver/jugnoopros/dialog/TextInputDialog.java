/*
 * Shows an AlertDialog holding a single EditText, and returns what was typed through a Listener.
 * The Builder collects the activity, hint, button labels and listener. build() constructs the
 * dialog immediately, so Builder calls made after build() have no effect on it. Both buttons
 * report request code 0.
 */
package com.driver.jugnoopros.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Asks for a line of text. The positive action gets it in its bundle under "message".
 */
public class TextInputDialog {
    private final android.app.AlertDialog dialog;

    private TextInputDialog(final Builder builder) {
        // Created here and captured by the positive click handler, so the text is read when the
        // button is pressed, not when the dialog is built.
        final EditText etInput = new EditText(builder.activity);
        etInput.setHint(builder.hint);
        dialog = new android.app.AlertDialog.Builder(builder.activity)
                .setView(etInput)
                .setPositiveButton(builder.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Bundle bundle = new Bundle();
                        // Trimming drops surrounding spaces, e.g. "  ok " arrives as "ok", and
                        // input of only spaces arrives as an empty string.
                        bundle.putString("message", etInput.getText().toString().trim());
                        // With no listener, the click only closes the dialog and the text is lost.
                        if (builder.listener != null) builder.listener.performPositiveAction(0, bundle);
                    }
                })
                .setNegativeButton(builder.negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The negative action never carries the typed text; its bundle is always
                        // empty.
                        if (builder.listener != null) builder.listener.performNegativeAction(0, new Bundle());
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface Listener {
        void performPositiveAction(int requestCode, Bundle bundle);

        void performNegativeAction(int requestCode, Bundle bundle);
    }

    public static class Builder {
        private final Activity activity;
        private String hint, positiveButton, negativeButton;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder hint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder positiveButton(String positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public Builder negativeButton(String negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public TextInputDialog build() {
            return new TextInputDialog(this);
        }
    }
}
