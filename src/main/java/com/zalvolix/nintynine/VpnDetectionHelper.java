package com.zalvolix.nintynine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Tells whether the active network runs through a VPN.
 */
public final class VpnDetectionHelper {

    private VpnDetectionHelper() {
    }

    /**
     * Checks whether the active network has the VPN transport.
     */
    public static boolean isVpnActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        // With no active network there is nothing to inspect, so the result is false.
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        // getNetworkCapabilities can return null, for example for a network that has just gone
        // away, so null counts as "no VPN".
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }
}
