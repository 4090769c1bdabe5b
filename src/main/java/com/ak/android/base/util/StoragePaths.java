/*
 * Resolves the app's files, cache and external storage directories as absolute paths ending in a
 * separator, caching each in a static field once it is non-empty. For the external path,
 * findWritableStorageDir gathers candidates in order: the primary external storage, the volume
 * paths that StorageManager's getVolumePaths returns through reflection, then the app's external
 * files directory. It picks the first candidate where a test file already exists or can be
 * created.
 */
package com.ak.android.base.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class StoragePaths {
    private static String filesDirPath = null;
    private static String cacheDirPath = null;
    private static String externalDirPath = null;

    public static String getFilesDirPath() {
        if (TextUtils.isEmpty(filesDirPath)) {
            filesDirPath = AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator;
        }

        return filesDirPath;
    }

    /**
     * Returns the first writable candidate without a trailing separator, or an empty string when
     * none passes; for example, if "/storage/emulated/0/.testf" can be created, the result is
     * "/storage/emulated/0".
     */
    private static String findWritableStorageDir(Context context) {
        String filename = File.separator + ".testf";
        String storagePath = "";
        List<String> candidates = new ArrayList<String>();
        if (Environment.getExternalStorageDirectory() != null) {
            candidates.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        try {
            // A null array from failed reflection makes this loop throw NullPointerException,
            // which the catch below logs, so only the volume candidates are lost.
            String[] volumePaths = getVolumePaths(context);
            for (String path : volumePaths) {
                candidates.add(path);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        if (context.getExternalFilesDir("") != null) {
            candidates.add(context.getExternalFilesDir("").getAbsolutePath());
        }

        for (int i =0; i < candidates.size(); i++) {
            File f = new File(candidates.get(i) + filename);
            // A test file left from an earlier probe counts as proof that the directory is
            // writable, and it is removed.
            if (f.exists()) {
                f.delete();
                storagePath = candidates.get(i);
                break;
            }

            // try creating a temp file
            try {
                // A false result or an IOException moves the loop on to the next candidate; a
                // candidate listed twice is simply probed again.
                if (f.createNewFile()) {
                    f.delete();
                    storagePath = candidates.get(i);
                    break;
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return storagePath;
    }

    public static String getExternalDirPath() {
        if (TextUtils.isEmpty(externalDirPath)) {
            // If no candidate is writable, the result is just the separator. That is not cached,
            // so the next call probes again.
            String storageDir = findWritableStorageDir(AppContext.getContext());
            if (TextUtils.isEmpty(storageDir)) {
                return File.separator;
            }
            // Continuing the example, "/storage/emulated/0" is cached as "/storage/emulated/0/".
            externalDirPath = storageDir + File.separator;
        }

        return externalDirPath;
    }

    private static String[] getVolumePaths(Context context) {
        String[] paths = null;

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method method = sm.getClass().getMethod("getVolumePaths");
            paths = (String[]) method.invoke(sm);
        } catch (IllegalArgumentException e) {
            Logger.logException(e);
        } catch (IllegalAccessException e) {
            Logger.logException(e);
        } catch (InvocationTargetException e) {
            Logger.logException(e);
        } catch (NoSuchMethodException e) {
            Logger.logException(e);
        }

        return paths;
    }

    private static String getCacheDirPath() {
        if (TextUtils.isEmpty(cacheDirPath)) {
            cacheDirPath = AppContext.getContext().getCacheDir().getAbsolutePath() + File.separator;
        }

        return cacheDirPath;
    }
}
