package com.ak.android.engine.config;

public final class EndpointUrls {
    public static final String CLOUD_URL = "https://show-m.adserver.example/cloud?pver=1";
    public static final String ADSDK_URL = "https://show-m.adserver.example/adsdk?pver=1";
    public static final String ERROR_URL = "https://sdk.adserver.example/error?pver=1";
}
