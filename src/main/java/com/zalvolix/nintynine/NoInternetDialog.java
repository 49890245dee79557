/*
 * Shows the shared retry dialog with the no-internet title and message. An optional callback runs
 * after Retry has closed it.
 */
package com.zalvolix.nintynine;

import android.app.Activity;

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
        // A null callback becomes a null Runnable, so Retry only dismisses the dialog. Otherwise
        // the method reference runs onRetry.
        RetryDialog.show(activity, "No Internet Connection", "Please check your network settings and try again.",
                callback == null ? null : callback::onRetry);
    }
}
