/*
 * Holds fixed SDK settings and a few mutable statics, with helpers that read the stored SDK
 * version and write the core switch in the sdk_config preferences.
 */
package com.ak.android.engine.config;

import android.content.SharedPreferences;

import com.ak.android.base.app.AppContext;

public final class SdkConfig {
    public static final int SDK_TYPE = 1;
    public static final int CORE_TYPE = 1;
    public static final int LOG_LEVEL = 1;
    public static final int RETRY_COUNT = 5;
    public static final int CONNECT_TIMEOUT_MS = 2000;
    public static final int READ_TIMEOUT_MS = 2000;

    public static final String PLATFORM_NAME = "Android";
    public static final String CORE_DIR = "sllak/core/";
    public static final String CORE_JAR_NAME = "newcore.jar";

    public static final String PREFS_NAME = "sdk_config";
    public static final String KEY_SDK_VERSION = "sdkv";

    public static final String KEY_CORE_SWITCH = "default_core_switch";

    public static final String KEY_CORE_VERSION = "sdkcorev";
    /**
     * Empty until refreshSdkVersion fills it from preferences.
     */
    public static String sdkVersion = "";

    /** This core's version, sent as sdkcorev; the timeouts are the constants above. */
    public static String coreVersion = "2000";
    public static boolean coreSwitchOn = false;

    public static String sdkTag = "AKAD";

    /**
     * The host's landing-page activity: DefaultLandingPageView starts it, and it drives the page
     * through the ActivityBridge of Bridge code 1004.
     */
    public static final String LANDING_PAGE_ACTIVITY = "com.ak.android.shell.LandingPageActivity";

    /**
     * Reads sdkv from preferences into sdkVersion, using 2.0 when none is stored.
     */
    public static void refreshSdkVersion() {
        SharedPreferences prefs = AppContext.getSharedPreferences(PREFS_NAME);
        sdkVersion = prefs.getString(KEY_SDK_VERSION, "2.0");
    }

    /**
     * commit writes synchronously. Only the stored flag changes; coreSwitchOn in memory keeps its
     * value.
     */
    public static void setCoreSwitch(boolean enabled) {
        SharedPreferences prefs = AppContext.getSharedPreferences(PREFS_NAME);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_CORE_SWITCH, enabled);
        editor.commit();
    }

    /**
     * Does the same lookup as refreshSdkVersion but returns the value without storing it.
     */
    private static String readSdkVersion() {
        SharedPreferences prefs = AppContext.getSharedPreferences(PREFS_NAME);
        return prefs.getString(KEY_SDK_VERSION, "2.0");
    }
}
