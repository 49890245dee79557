/*
 * Inspects Volley errors in two ways. One test walks the whole cause chain looking for TLS or
 * certificate exceptions. The other parses the HTTP error body as JSON and takes the first message
 * field that is not empty, checking the keys in a fixed order. Both are static and keep no state.
 */
package com.zalvolix.nintynine;

import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads Volley errors: TLS failures, and the server's own message in an error body.
 */
public final class SSLErrorHandler {

    /**
     * The order of this array sets priority: "message" beats "msg", which beats "error".
     */
    private static final String[] MESSAGE_KEYS = {"message", "msg", "error"};

    private SSLErrorHandler() {
    }

    // True when the error or any of its causes is a TLS or certificate failure
    public static boolean isSSLError(VolleyError error) {
        // Walks the chain starting at the VolleyError itself. For example, a VolleyError caused by
        // an SSLHandshakeException matches, because that class extends SSLException.
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof SSLException || cause instanceof CertificateException) {
                return true;
            }
        }
        return false;
    }

    // The first non-empty "message", "msg" or "error" of a JSON error body, else null
    public static String extractErrorMessage(VolleyError error) {
        // A timeout or a connection failure has no networkResponse, so there is no body to read.
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        try {
            // The body is decoded as UTF-8. A body that is not a JSON object, such as "<html>Fatal
            // error</html>", throws JSONException and ends in null.
            JSONObject body = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
            for (String key : MESSAGE_KEYS) {
                // The "" default means that a missing key and an empty value both fall through.
                // For example, {"msg": "No such user"} skips "message" and returns "No such user".
                String message = body.optString(key, "");
                if (!message.isEmpty()) {
                    return message;
                }
            }
        } catch (JSONException e) {
            // Not a JSON body
        }
        return null;
    }
}
