/*
 * Builds and shows a non-cancelable AlertDialog whose single Retry button dismisses it and then
 * runs an optional Runnable. It is shared by the VPN and no-internet dialogs.
 */
package com.zalvolix.nintynine;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The dialog that VpnDialog and NoInternetDialog show: Retry closes it and runs onRetry, when given.
 */
final class RetryDialog {

    private RetryDialog() {
    }

    static void show(Activity activity, String title, String message, Runnable onRetry) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Retry", (dialog, which) -> {
                    // The dialog is dismissed before the callback runs, so a callback that shows a
                    // new dialog is not stacked over this one.
                    dialog.dismiss();
                    if (onRetry != null) {
                        onRetry.run();
                    }
                })
                .show();
    }
}
