/*
 * Thin wrappers over android.util.Base64.decode: one decodes a string with DEFAULT flags, the
 * other decodes bytes with flags chosen by the caller.
 */
package com.ak.android.base.util;

import android.util.Base64;

public final class Base64Utils {
    private static byte[] decodeString(final String base64string){
        return Base64.decode(base64string, Base64.DEFAULT);
    }

    private static byte[] decodeBytes(final byte[] base64bytes, final int flags){
        return Base64.decode(base64bytes, flags);
    }
}
