/*
 * Keeps one process-wide SharedPreferences handle for the "app_config" file and writes the wallet
 * amount into it. The handle is opened once, from the application context, the first time
 * getInstance runs.
 */
package com.zalvolix.nintynine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App values kept in SharedPreferences.
 */
public class AppConfig {

    static final String PREFS_NAME = "app_config";
    static final String KEY_WALLET = "wallet";

    private static AppConfig instance;
    private final SharedPreferences prefs;

    private AppConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances. After
     * the first call the context argument is ignored.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    // Stored as text, so that the amount reads back exactly
    public void setWallet(double wallet) {
        // apply() writes in the background without blocking. For example, 80.25 is stored as the
        // string "80.25".
        prefs.edit().putString(KEY_WALLET, String.valueOf(wallet)).apply();
    }
}
