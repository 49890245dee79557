/*
 * Ends an expired session by showing a long toast with the given message and wiping every key in
 * AuthManager's preferences file. One lazily built instance holds only the application context.
 */
package com.zalvolix.nintynine;

import android.content.Context;
import android.widget.Toast;

/**
 * Ends an expired session: tells the user and clears the stored login.
 */
public class SessionManager {

    private static SessionManager instance;
    private final Context context;

    private SessionManager(Context context) {
        // Keeping the application context means the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    public void onSessionExpired(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        // clear() removes every entry in the "auth" file, not just the MPIN. Afterwards
        // AuthManager.getMpin and getUserId both return null.
        context.getSharedPreferences(AuthManager.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
