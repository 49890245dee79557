package com.zalvolix.nintynine;

/**
 * Build constants, written by hand; they match versionCode and versionName in AndroidManifest.xml.
 */
public final class BuildConfig {
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
