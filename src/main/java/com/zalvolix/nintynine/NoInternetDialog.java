package com.zalvolix.nintynine;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user that there is no internet connection; Retry closes the dialog and calls the callback.
 */
public final class NoInternetDialog {

    public interface RetryCallback {
        void onRetry();
    }

    private NoInternetDialog() {
    }

    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(Activity activity, RetryCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("No Internet Connection")
                .setMessage("Please check your network settings and try again.")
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
