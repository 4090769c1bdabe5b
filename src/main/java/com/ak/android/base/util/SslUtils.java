/*
 * Each call builds new objects: a new verifier, or a new TLS context whose only trust manager is
 * DefaultTrustManager. If that context can't be built, the error is logged and the JVM's default
 * SSL socket factory is returned, so callers always get a factory.
 */
package com.ak.android.base.util;

import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * The HTTPS settings of the download module, built on DefaultHostnameVerifier and
 * DefaultTrustManager.
 */
public final class SslUtils {

    public static HostnameVerifier getHostnameVerifier() {
        return new DefaultHostnameVerifier();
    }

    public static SSLSocketFactory getSslSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented. A null SecureRandom
            // selects the default source.
            context.init(null, new TrustManager[]{new DefaultTrustManager()}, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            Logger.logException(e);
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }
}
