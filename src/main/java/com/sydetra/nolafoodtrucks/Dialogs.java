/*
 * Keeps at most one loading dialog, in a static field shared by every screen, and shows plain
 * message alerts that have a single OK button.
 */
package com.sydetra.nolafoodtrucks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog shown while a request runs, and the alerts that show a message.
 */
public class Dialogs {

    /**
     * Static, so any screen can close a loading dialog that another screen opened; null when none
     * is held.
     */
    private static ProgressDialog loadingDialog;
    private Context context;

    public Dialogs(Context context) {
        this.context = context;
    }

    public static void showLoading(Activity activity) {
        // Closing any earlier dialog first means a second request cannot leave one on screen with
        // nothing left to close it.
        dismissLoading();
        // The dialog is indeterminate and cancelable, so the user may back out of it; the field
        // still holds it until dismissLoading.
        loadingDialog = ProgressDialog.show(activity, null, "Loading...", true, true);
    }

    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public static void showAlertDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
    }
}
