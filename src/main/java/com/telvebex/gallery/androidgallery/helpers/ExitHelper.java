/*
 * Builds a yes/no prompt on demand and keeps no state, so any activity can call it.
 */
package com.telvebex.gallery.androidgallery.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ExitHelper {

    /**
     * Asks whether to leave the app; Yes finishes the activity, No keeps it. theme is the dialog's
     * theme resource, 0 for the activity's default.
     */
    public static void showExitPrompt(final Activity activity, int theme) {
        // Cancelable, so back or a tap outside closes the prompt just as No does and leaves the
        // activity open.
        new AlertDialog.Builder(activity, theme)
                .setMessage("Do you want to exit?")
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel rather than dismiss, so a cancel listener would also run; none is
                        // set on this dialog.
                        dialog.cancel();
                    }
                })
                .show();
    }
}
