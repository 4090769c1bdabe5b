/*
 * A static hand-off slot for one url and listener at a time. A second setArguments before the page
 * reads them replaces the first pair. All three methods share the class lock.
 */
package com.ak.android.base.landingpage;

/**
 * Holds the url and listener of the landing page being opened, from DefaultLandingPageView until
 * the host activity's bridge shows the page.
 */
public final class LandingPageBridge {
    private static String url;
    private static ILandingPageListener listener;

    /**
     * Sets both values together; a null for either one is stored as null.
     */
    public static synchronized void setArguments(String pageUrl, ILandingPageListener pageListener) {
        url = pageUrl;
        listener = pageListener;
    }

    public static synchronized String getUrl() {
        return url;
    }

    public static synchronized ILandingPageListener getListener() {
        return listener;
    }
}
