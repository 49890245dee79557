/*
 * Builds Volley's HurlStack with an SSL socket factory from a TLSv1.2 SSLContext. If that context
 * cannot be created or initialised, it logs the failure and falls back to the default HurlStack.
 */
package com.zalvolix.nintynine;

import android.util.Log;

import com.android.volley.toolbox.HurlStack;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * Builds Volley's HTTP stack on a TLS 1.2 context with the platform's key and trust managers.
 */
public final class VolleySSLHelper {

    private static final String TAG = "VolleySSLHelper";

    private VolleySSLHelper() {
    }

    public static HurlStack createSSLHurlStack() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // With null arguments, the platform's default key managers, trust managers and secure
            // random source are used.
            sslContext.init(null, null, null);
            // The null first argument means URLs are not rewritten.
            return new HurlStack(null, sslContext.getSocketFactory());
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "TLS 1.2 context unavailable, using the default stack", e);
            return new HurlStack();
        }
    }
}
