package com.zalvolix.nintynine;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Asks the user to turn the VPN off; Retry closes the dialog and calls the callback.
 */
public final class VpnDialog {

    public interface RetryCallback {
        void onRetry();
    }

    private VpnDialog() {
    }

    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(Activity activity, RetryCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("VPN Detected")
                .setMessage("Please turn off your VPN to continue.")
                .setCancelable(false)
                .setPositiveButton("Retry", (dialog, which) -> {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onRetry();
                    }
                })
                .show();
    }
}
