/*
 * Static helpers for downloaded APKs: they work out where a package's APK is stored and check
 * whether that file is a readable archive of the expected package. They also ask the package
 * manager whether an app with a launcher entry is installed, and hand an APK or an installed app
 * to the system through intents. Paths are built from getDownloadDir plus apkFileName, so the
 * download, check and install steps agree only when they are given the same package name.
 */
package com.ak.android.base.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public final class ApkUtils {
    /**
     * 获取APK的下载目录
     */
    public static String getDownloadDir(Context context) {
        // Returns an empty string for a null context; otherwise the path ends with a slash, so a
        // file name can be appended directly.
        String downloaddir = "";

        if (context != null) {
            String sdcarddir = StoragePaths.getExternalDirPath();
            String downLoadsDir = Environment.DIRECTORY_DOWNLOADS;
            // External storage is used only while it is mounted; otherwise the downloads subfolder
            // goes under the app's cache directory.
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                downloaddir = sdcarddir + downLoadsDir + "/";
            } else {
                downloaddir = context.getCacheDir().getPath() + "/"
                        + downLoadsDir + "/";
            }
        }
        return downloaddir;
    }

    /**
     * 通用的 APK文件名称
     */
    public static String apkFileName(String packageName) {
        // Every dot becomes an underscore, so com.example.app gives com_example_app.apk. The dot
        // is escaped because replaceAll takes a regex, in which a bare dot matches any character.
        return packageName.replaceAll("\\.", "_") + ".apk";
    }


    /**
     * 系统安装APK
     */
    private static boolean openInstaller(Context context, Uri apkUri) {
        // Builds the same install intent as installApk but takes a Uri directly. It returns true
        // once startActivity has been called, which does not mean the install took place.
        boolean run = false;
        if ((context != null) && (apkUri != null)) {
            Logger.logTrace("弹出提示安装APK界面");
            Intent installIntent = new Intent();
            installIntent.setAction(Intent.ACTION_VIEW);
            installIntent.setType("application/vnd.android.package-archive");
            installIntent.setData(apkUri);
            // setDataAndType sets both fields in one call, because setType and setData each clear
            // the other field.
            installIntent.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
            // NEW_TASK lets a non-Activity context start the installer.
            installIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(installIntent);
            run = true;
        }
        return run;
    }

    /**
     * 系统安装APK
     */
    public static boolean installApk(Context context, File apkfile) {
        boolean run = false;
        // apkfile must be non-null; a missing file returns false without opening anything.
        if ((context != null) && apkfile.exists()) {
            Uri apkUri = Uri.fromFile(apkfile);
            if ((context != null) && (apkUri != null)) {
                Logger.logTrace("弹出提示安装APK界面");
                Intent installIntent = new Intent();
                installIntent.setAction(Intent.ACTION_VIEW);
                installIntent.setType("application/vnd.android.package-archive");
                installIntent.setData(apkUri);
                installIntent.setDataAndType(apkUri,
                        "application/vnd.android.package-archive");
                installIntent
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(installIntent);
                run = true;
            }
        }
        return run;
    }

    /**
     * 打开已安装的Apk
     */
    public static boolean openInstalledApp(Context context, String packageName) {
        // Scans every launcher activity on the device and starts the first one whose package
        // matches. Returns false when the package has no launcher activity.
        if ((context != null) && (!TextUtils.isEmpty(packageName))) {
            Logger.logTrace("打开已安装的APK");
            Intent resolveIntent = new Intent();
            resolveIntent.setAction("android.intent.action.MAIN");
            resolveIntent.addCategory("android.intent.category.LAUNCHER");

            List<ResolveInfo> resolveinfoList = context.getPackageManager()
                    .queryIntentActivities(resolveIntent, PackageManager.GET_ACTIVITIES);

            for (ResolveInfo resolveinfo : resolveinfoList) {
                if ((resolveinfo != null) && (resolveinfo.activityInfo != null)
                        && (packageName.equals(resolveinfo.activityInfo.packageName))) {
                    Intent openIntent = new Intent("android.intent.action.MAIN");
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openIntent.addCategory("android.intent.category.LAUNCHER");
                    openIntent.setPackage(packageName);
                    // Naming the component sends the launch to that exact activity rather than
                    // through intent resolution.
                    openIntent.setComponent(new ComponentName(packageName, resolveinfo.activityInfo.name));
                    context.startActivity(openIntent);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断对应的Apk包是否已经下载
     */
    private static boolean isArchiveForPackage(Context context,
                                              String packageName, File apkPath) {
        // True only when the file exists and the package manager can parse it as an archive whose
        // package name equals packageName. An unparsable or foreign APK therefore counts as not
        // downloaded.
        boolean isArchive = false;
        if ((context != null) && (apkPath.exists())
                && (!TextUtils.isEmpty(packageName))) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath.getPath(),
                    PackageManager.GET_ACTIVITIES);
            if ((info != null) && (packageName.equals(info.packageName))) {
                isArchive = true;
            }
        }
        return isArchive;
    }

    /**
     * 获取APK的本地路径
     */
    public static String getApkPath(Context context, String apkName) {
        // Creates the download directory if needed and returns saveDir plus the standard file
        // name, whether or not that file exists yet. Returns an empty string when the context or
        // name is empty, or when the directory cannot be created.
        String apkPath = "";
        if ((context != null) && (!TextUtils.isEmpty(apkName))) {
            String saveDir = getDownloadDir(context);
            if (!TextUtils.isEmpty(saveDir)) {
                File file = new File(saveDir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                if ((file.exists()) || (file.mkdirs())) {
                    apkPath = saveDir + apkFileName(apkName);
                    File apkFile = new File(apkPath);
                    if (apkFile.exists()) {
                        apkPath = apkFile.getPath();
                    }
                }
            }
        }
        return apkPath;
    }

    /**
     * 判断APK 是否已经下载到本地
     *
     * @return true已下载 false 未下载
     */
    public static boolean isApkDownloaded(Context context, String apkPackageName) {
        if ((context != null) && (!TextUtils.isEmpty(apkPackageName))) {
            Logger.logTrace("检测APK是否已下载");
            // apkPackageName serves both to build the file name and as the package name expected
            // inside the archive.
            String apkPath = getApkPath(context, apkPackageName);
            if (!TextUtils.isEmpty(apkPath)) {
                return isArchiveForPackage(context, apkPackageName, new File(apkPath));
            }
        }
        return false;
    }


    /**
     * 判断APK 是否已经安装
     *
     * @param context        上下文
     * @param apkPackageName APK包名
     * @return true 已安装 false未安装
     */
    public static boolean isAppInstalled(Context context, String apkPackageName) {
        // An app counts as installed only if it has a launcher activity, so a package without one
        // reports false.
        if ((context != null) && (!TextUtils.isEmpty(apkPackageName))) {
            Logger.logTrace("检测APK是否已安装");
            Intent resolveIntent = new Intent();
            resolveIntent.setAction("android.intent.action.MAIN");
            resolveIntent.addCategory("android.intent.category.LAUNCHER");

            List<ResolveInfo> resolveinfoList = context.getPackageManager()
                    .queryIntentActivities(resolveIntent, PackageManager.GET_ACTIVITIES);

            for (ResolveInfo resolveinfo : resolveinfoList) {
                if ((resolveinfo != null) && (resolveinfo.activityInfo != null)
                        && (apkPackageName.equals(resolveinfo.activityInfo.packageName))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断APK 是否在运行
     *
     * @return true 正在运行 false 未运行
     */
    private static boolean isAppRunning(Context context, String apkPackageName) {
        // Checks every package listed in each running process, so a package hosted in another
        // app's process also counts as running.
        if ((context != null) && (!TextUtils.isEmpty(apkPackageName))) {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningInfo = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : runningInfo) {
                for (String pkgNames : info.pkgList) {
                    if (apkPackageName.equals(pkgNames)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 根据APKName获取APK的包名
     */
    private static String getApkPackageName(Context context, String apkName) {
        // Reads the package name from the archive stored at apkName's path; returns an empty
        // string if the file is missing or cannot be parsed.
        String packageName = "";
        if ((context != null) && (!TextUtils.isEmpty(apkName))) {
            Logger.logTrace("获取APK的包名");
            String apkPath = getApkPath(context, apkName);
            if (!TextUtils.isEmpty(apkPath)) {
                File file = new File(apkPath);
                if (file.exists()) {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo info = pm
                            .getPackageArchiveInfo(file.getPath(),
                                    PackageManager.GET_ACTIVITIES);
                    if (info != null) {
                        packageName = info.packageName;
                    }
                }
            }
        }
        return packageName;
    }
}
