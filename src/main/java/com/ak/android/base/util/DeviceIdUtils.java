/*
 * Keeps one generated identifier in two places, the system Settings entry "sfp" and a hidden file
 * under the external directory path, and returns it. getDeviceId first runs syncIds, which copies
 * a value found in only one place to the other, or generates a new value when neither place has
 * one. It then prefers the Settings value over the file value.
 */
package com.ak.android.base.util;

import android.provider.Settings;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public final class DeviceIdUtils {

    private static final String FILE_NAME = "sfp";

    /**
     * 读取本地已保存的设备ID
     * 读取顺序为。先从系统配置（Settings）中读取，如果没有再从本地文件中读取
     */
    public static String getDeviceId() {
        syncIds();
        String resultStr = "";
        String settingStr = readFromSettings();
        String fileStr = readFromFile();
        // The result is empty only when both stores are still empty after syncing, for example
        // when neither write succeeded.
        if (TextUtils.isEmpty(settingStr)) {
            if (TextUtils.isEmpty(fileStr)) {
                resultStr = "";
            } else {
                resultStr = fileStr;
            }
        } else {
            resultStr = settingStr;
        }
        return resultStr;
    }

    /**
     * 输出到系统配置（Settings）中
     */
    private static void saveToSettings(String sfp) {
        // Writes only when WRITE_SETTINGS is granted; otherwise the value stays in the file alone.
        if (AppContext.checkPermission("saveSettingsFp", "android.permission.WRITE_SETTINGS")) {
            Settings.System.putString(AppContext.getContext().getContentResolver(), "sfp", sfp);
        }
    }


    /**
     * 同步sfp到本地存储以及本地配置中
     */
    private static void syncIds() {
        String settingSfp = readFromSettings();
        String fileSfp = readFromFile();
        // When both stores hold values, even different ones, nothing is copied and getDeviceId
        // returns the Settings value.
        if (!TextUtils.isEmpty(settingSfp)
                && TextUtils.isEmpty(fileSfp)) {
            saveToFile(settingSfp);
        } else if (TextUtils.isEmpty(settingSfp)
                && !TextUtils.isEmpty(fileSfp)) {
            saveToSettings(fileSfp);
        } else if (TextUtils.isEmpty(settingSfp)
                && TextUtils.isEmpty(fileSfp)) {
            // A new id is a random UUID, then two hash marks, then the current time in
            // milliseconds.
            String sfp = UUID.randomUUID().toString()
                    + "##" + System.currentTimeMillis();
            saveToFile(sfp);
            saveToSettings(sfp);
        }
    }

    private static void saveToFile(String sfp) {
        File tmpFile = new File(StoragePaths.getExternalDirPath() + "." + FILE_NAME + "/");
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }

        File file = new File(StoragePaths.getExternalDirPath() + "." + FILE_NAME + "/" + "." + FILE_NAME);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
        try {
            FileUtils.writeStringToFile(file, sfp);
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    private static String readFromSettings() {
        return Settings.System.getString(AppContext.getContext().getContentResolver(), "sfp");
    }

    /**
     * IO failures are logged and give an empty string, which syncIds treats the same as having no
     * stored value.
     */
    private static String readFromFile() {
        String sfp = "";
        try {
            sfp = FileUtils.readFileToString(new File(StoragePaths.getExternalDirPath() + "." + FILE_NAME + "/" + "." + FILE_NAME));
        } catch (IOException e) {
            Logger.logException(e);
        }
        return sfp;
    }
}
