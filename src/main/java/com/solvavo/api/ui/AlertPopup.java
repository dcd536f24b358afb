/*
 * Builds a non-cancelable AlertDialog from the title, message and button type set beforehand and
 * passes the tapped answer to its Listener. The setters must run before show, which reads the
 * fields once. show adds the popup to AlertWidget's shared list, and the dialog's dismiss listener
 * removes it.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An alert dialog with OK and Cancel (button type 2, a confirmation) or one OK button (any other
 * type); the listener hears which. While it shows it is in AlertWidget.getShownAlerts().
 */
public class AlertPopup {
    public interface Listener {
        void onResult(boolean ok);
    }

    private final Context context;
    private String title;
    private String message;
    private int buttonType;
    private Listener listener;
    /** The dialog, once shown. */
    public AlertDialog dialog;

    public AlertPopup(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getButtonType() {
        return buttonType;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(false);
        if (buttonType == 2) {
            // Confirmation: OK reports true and Cancel reports false.
            builder.setPositiveButton(android.R.string.ok, (d, which) -> notifyResult(true));
            builder.setNegativeButton(android.R.string.cancel, (d, which) -> notifyResult(false));
        } else {
            // Any other type: a single neutral OK that reports true.
            builder.setNeutralButton(android.R.string.ok, (d, which) -> notifyResult(true));
        }
        dialog = builder.create();
        // A button tap dismisses the dialog, so every answer also removes the popup from the
        // shared list.
        dialog.setOnDismissListener(d -> AlertWidget.getShownAlerts().remove(this));
        AlertWidget.getShownAlerts().add(this);
        dialog.show();
    }

    private void notifyResult(boolean ok) {
        // Without a listener the dialog still closes on a tap, but the answer is dropped.
        if (listener != null) {
            listener.onResult(ok);
        }
    }
}
