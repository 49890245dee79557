/*
 * Shows the shared retry dialog asking the user to turn the VPN off. An optional callback runs
 * after Retry has closed it.
 */
package com.zalvolix.nintynine;

import android.app.Activity;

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
        // A null callback is passed as a null Runnable, so Retry only closes the dialog.
        RetryDialog.show(activity, "VPN Detected", "Please turn off your VPN to continue.",
                callback == null ? null : callback::onRetry);
    }
}
