/*
 * Holds no state and resolves the platform default on every call. Each check builds a default
 * factory, takes its first X509TrustManager and forwards the chain and auth type to it. SslUtils
 * puts this manager into the TLS context it builds.
 */
package com.ak.android.base.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Client and server checks are delegated to the system default trust manager. Any rejection
 * propagates as CertificateException.
 */
final class DefaultTrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Always empty; unlike the two checks, this call is not forwarded to the default manager.
        return new X509Certificate[]{};
    }

    /**
     * Returns the platform's default trust manager, backed by the system trust store.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        // A fresh factory is built on every check. Initializing it with a null KeyStore selects
        // the system trust store. Factory errors are wrapped so callers only see
        // CertificateException.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The factory can return managers of several kinds, and only the first X509 one is
            // used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached only when the factory returned no X509TrustManager.
        throw new CertificateException("No default X509TrustManager");
    }
}
