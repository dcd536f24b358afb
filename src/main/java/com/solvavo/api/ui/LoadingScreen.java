/*
 * Keeps at most one progress dialog in a static field. show dismisses any current dialog before
 * creating the next one, and dismiss clears the field so that isShowing then reads false.
 */
package com.solvavo.api.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading screen: a progress dialog over the app while it works.
 */
public final class LoadingScreen {
    private static ProgressDialog dialog;

    private LoadingScreen() {
    }

    /** Shows the loading screen with the text (again, if one shows). */
    public static void show(Context context, String text) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        // Not cancelable, so the back key cannot close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** True while the loading screen shows. */
    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
