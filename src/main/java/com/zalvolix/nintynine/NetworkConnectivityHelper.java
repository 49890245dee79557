/*
 * Reports whether the device has a connected active network, using ConnectivityManager's active
 * NetworkInfo.
 */
package com.zalvolix.nintynine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has an active, connected network.
 */
public final class NetworkConnectivityHelper {

    private NetworkConnectivityHelper() {
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns false when there is no active network at all, for example after the network info
        // is set to null, and also when one exists but is not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
