/*
 * Null-tolerant cleanup helpers. release is a second name for closeQuietly and for clear, chosen
 * by argument type.
 */
package com.ak.android.base.util;

import java.io.Closeable;
import java.util.Map;

/**
 * Closes and clears without throwing: a null argument is ignored and a failed close is only
 * logged.
 */
public final class CollectionUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public static void closeQuietly(Process process) {
        if (process != null) {
            // A Process has no close, so destroy is how this class ends one.
            process.destroy();
        }
    }

    public static void release(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void release(Map map) {
        clear(map);
    }

    public static void clear(Map map) {
        if (map != null) {
            map.clear();
        }
    }
}
