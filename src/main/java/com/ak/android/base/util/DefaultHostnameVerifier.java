/*
 * Returned by SslUtils.getHostnameVerifier. Every verify call fetches the current default from
 * HttpsURLConnection, so a default set later is picked up.
 */
package com.ak.android.base.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * A host is accepted only when the platform's default verifier accepts it; no rule is added.
 */
final class DefaultHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // delegate to the platform's standard hostname check
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
