/*
 * Decides whether the device counts as compromised by running three checks in order of cost and
 * stopping at the first hit. The checks are build tags containing "test-keys", an su binary at one
 * of several fixed paths, and one of the listed packages being installed. Only when all three find
 * nothing does it return false.
 */
package com.zalvolix.nintynine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Detects a rooted device or an installed root or hacking app.
 */
public final class RootDetectionHelper {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su"
    };

    // Also listed under <queries> in AndroidManifest.xml, so that the lookup can see them
    private static final String[] ROOT_AND_HACKING_PACKAGES = {
            "com.topjohnwu.magisk",               // Magisk
            "eu.chainfire.supersu",               // SuperSU
            "com.chelpus.lackypatch",             // Lucky Patcher
            "com.dimonvideo.luckypatcher",        // Lucky Patcher
            "de.robv.android.xposed.installer",   // Xposed installer
            "catch_.me_.if_.you_.can_",           // GameGuardian
            "cc.madkite.freedom"                  // Freedom
    };

    private RootDetectionHelper() {
    }

    public static boolean isDeviceRooted(Context context) {
        String tags = Build.TAGS;
        // A build signed with test keys is enough on its own. Build.TAGS may be null, so it is
        // checked first.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // Only the existence of the file is checked. It is never run or read.
            if (new File(path).exists()) {
                return true;
            }
        }
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : ROOT_AND_HACKING_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is absent or not
                // visible, so reaching the return means it was found. For example, an installed
                // "com.chelpus.lackypatch" returns true on the third entry of the list.
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed
            }
        }
        return false;
    }
}
