/*
 * Keeps the application Context and a main-thread Handler in static fields set by init, and gives
 * the rest of the code shortcuts to shared preferences, system services, the package manager,
 * toasts, permission checks and posting work to the UI thread. init must run before any other call
 * that touches appContext or mainHandler, because until then both fields are null and those calls
 * would fail.
 */
package com.ak.android.base.app;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.ak.android.base.util.Logger;

public final class AppContext {

    /**
     * Holds the application-level context taken from whatever was passed to init, so it stays
     * valid for the life of the process; null until init runs.
     */
    private static Context appContext = null;
    /**
     * Handler bound to the main looper, so anything posted through it runs on the UI thread; null
     * until init runs.
     */
    private static Handler mainHandler;

    /**
     * get context
     *
     * @return Context
     */
    public static Context getContext() {
        return appContext;
    }


    /**
     * get app sharedPreferences
     *
     * @return SharedPreferences
     */
    public static SharedPreferences getSharedPreferences(String name) {
        // MODE_PRIVATE keeps the preferences file readable only by this app; the same name always
        // returns the same preferences store.
        return appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /***
     * 初始化
     * @param context 上下文，不能传null
     */
    public static void init(Context context) {
        // getApplicationContext is stored rather than the argument itself, so passing an Activity
        // does not keep that Activity referenced here.
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 将Runnable加入主线程执行队列
     *
     * @param r runnable
     */
    public static void postToMainThread(Runnable r) {
        // Returns at once; r runs later on the main thread, after runnables already queued there.
        mainHandler.post(r);
    }

    /**
     * 检查权限
     *
     * @param sMethodName 调用的方法名称
     * @param sPermissions 权限列表
     * @return 是否有权限 true：有权限，false：无权限
     */
    public static boolean checkPermission(String sMethodName, String... sPermissions) {
        // Stops at the first permission not granted, logs it with the caller's method name and
        // returns false; for example with A denied, checkPermission("m", A, B) never checks B.
        // With no permissions passed the loop is skipped and the result is true.
        for (int i = 0; i < sPermissions.length; i++) {
            // The check is made through the PackageManager against this app's own package name.
            if (PackageManager.PERMISSION_GRANTED == getPackageManager().checkPermission(sPermissions[i], appContext.getPackageName())) {
                continue;
            }
            Logger.logDebug("call method:" + sMethodName + ",app permission denied:" + sPermissions[i]);
            return false;
        }
        return true;
    }

    public static Object getSystemService(String name) {
        return appContext.getSystemService(name);
    }

    public static String getPackageName() {
        return appContext.getPackageName();
    }

    public static PackageManager getPackageManager() {
        return appContext.getPackageManager();
    }

    public static void showToast(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            // Null or empty text shows nothing; otherwise a short-duration toast is shown with the
            // application context.
            Toast.makeText(appContext, tips, Toast.LENGTH_SHORT).show();
        }
    }


    public static ActivityManager getActivityManager() {
        return (ActivityManager) appContext.getSystemService(appContext.ACTIVITY_SERVICE);
    }

    public static WifiManager getWifiManager() {
        return (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) appContext.getSystemService(appContext.TELEPHONY_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) appContext.getSystemService(appContext.CONNECTIVITY_SERVICE);
    }

    public static LocationManager getLocationManager() {
        return (LocationManager) appContext.getSystemService(appContext.LOCATION_SERVICE);
    }

    public static ContentResolver getContentResolver() {
        return appContext.getContentResolver();
    }

    /**
     * 当前系统是否是6.0及以上
     *
     * @return true：6.0及以上，false：6.0以下
     */
    public static boolean isAtLeastMarshmallow() {
        // True on API level 23 or higher, the level at which Android grants dangerous permissions
        // at runtime.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static WindowManager getWindowManager() {
        return (WindowManager) appContext.getSystemService(appContext.WINDOW_SERVICE);
    }

    private static NotificationManager getNotificationManager() {
        return (NotificationManager) appContext.getSystemService(appContext.NOTIFICATION_SERVICE);
    }
}
