/*
 * Reads the stored MPIN and user id from the "auth" SharedPreferences file through a single lazily
 * built instance. Nothing here writes to that file. SessionManager empties the same file by name,
 * so both getters return null after a session expires.
 */
package com.zalvolix.nintynine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's stored login, kept in the app's SharedPreferences by the sign-in screens.
 */
public class AuthManager {

    /**
     * Package-visible so that SessionManager can open and clear this same file without going
     * through the singleton.
     */
    static final String PREFS_NAME = "auth";
    static final String KEY_MPIN = "mpin";
    static final String KEY_USER_ID = "user_id";

    private static AuthManager instance;
    private final SharedPreferences prefs;

    private AuthManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Built once, on the first call, from the application context, so the instance never holds an
     * activity. Later calls ignore their context argument.
     */
    public static synchronized AuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthManager(context);
        }
        return instance;
    }

    // The stored MPIN, or null when none is stored
    public String getMpin() {
        return prefs.getString(KEY_MPIN, null);
    }

    // The stored user id, or null when none is stored
    public String getUserId() {
        return prefs.getString(KEY_USER_ID, null);
    }
}
