/*
 * Shows a non-cancelable security alert whose only button ends the app's task. Nothing else can
 * close it.
 */
package com.zalvolix.nintynine;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user that a rooted device or a hacking app was found; its only button closes the app.
 */
public final class RootDialog {

    private RootDialog() {
    }

    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Security Alert")
                .setMessage("A rooted device or a hacking app was found on this device. The app cannot run.")
                .setCancelable(false)
                .setPositiveButton("Close App", (dialog, which) -> activity.finishAffinity())
                .show();
    }
}
