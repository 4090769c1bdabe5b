/*
 * Holds the cloud, ad and error endpoint URLs as public non-final statics, so any code can
 * reassign them at run time.
 */
package com.ak.android.engine.config;

/**
 * The server endpoints. Plain static fields, as in SdkConfig, so that a run can point them at
 * another server.
 */
public final class EndpointUrls {
    public static String CLOUD_URL = "https://show-m.adserver.example/cloud?pver=1";
    public static String ADSDK_URL = "https://show-m.adserver.example/adsdk?pver=1";
    public static String ERROR_URL = "https://sdk.adserver.example/error?pver=1";
}
