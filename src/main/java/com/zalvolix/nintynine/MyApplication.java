/*
 * Registers itself for activity lifecycle callbacks when the process starts, and tracks the
 * activity that was resumed most recently. Resume sets the field. Pause or destroy of that same
 * activity clears it. The other callbacks do nothing. Code that wants to show a dialog can ask for
 * the current activity and get null when nothing is in the foreground.
 */
package com.zalvolix.nintynine;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Application class: keeps the running instance and the activity that is in the foreground.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static MyApplication instance;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity exists, so getInstance returns null only if it is called before
        // onCreate.
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    // The resumed activity, or null when none is in the foreground
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Compares identity so that only the tracked activity can clear the field. A late pause
        // from a different activity leaves the foreground one in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The same identity check applies here, so an activity that is destroyed without being
        // paused is still released.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
