/*
 * Process-wide singleton for SDK start-up and global settings. The first setup for an application
 * records its context and then, in order, initialises AppContext, refreshes the SDK version, adds
 * the GPS, network and passive location providers, asks CloudControl for its config and starts the
 * cached-event cleanup. A later setup with the same application returns at once. The test flag and
 * the host's landing-page view are plain fields that the host sets.
 */
package com.ak.android.engine.core;

import android.content.Context;
import android.location.LocationManager;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.landingpage.DefaultLandingPageView;
import com.ak.android.base.landingpage.ILandingPageView;
import com.ak.android.base.location.LocationHelper;
import com.ak.android.engine.cloudcontrol.CloudControl;
import com.ak.android.engine.config.SdkConfig;
import com.ak.android.engine.log.EventReporter;

/**
 * 核心的启动与全局设置
 */
public final class SDKProxy {
    /**
     * Created lazily inside the synchronized getter, so only one instance ever exists.
     */
    private static SDKProxy sdkProxy = null;

    /**
     * The application the start-up ran for; setup runs it once for each application.
     */
    private Context setupContext = null;

    private boolean isTest = false;

    private ILandingPageView landingPageView = null;

    private SDKProxy() {
    }

    public static synchronized SDKProxy getSdkProxy() {
        if (sdkProxy == null) {
            sdkProxy = new SDKProxy();
        }
        return sdkProxy;
    }

    /**
     * 初始化：上下文、SDK 版本、定位、云控请求、缓存日志补报
     */
    public synchronized void setup(Context context) {
        // Compared by identity as the application context, so calls from different activities of
        // one app count as the same start.
        Context appContext = context.getApplicationContext();
        if (appContext == setupContext) {
            return;
        }
        // Recorded before the steps below run, so if one of them throws, a later setup for this
        // app still returns early and does not retry them.
        setupContext = appContext;
        AppContext.init(context);
        SdkConfig.refreshSdkVersion();
        LocationHelper.getInstance().addProvider(LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER);
        CloudControl.getInstance().requestConfig();
        EventReporter.startCacheCleanup();
    }

    public void setIsTest(boolean isTest) {
        this.isTest = isTest;
    }

    public void setLandingPage(ILandingPageView landingPageView) {
        this.landingPageView = landingPageView;
    }

    /**
     * The host's own view when it set one (Bridge 1003), else the default one that opens the
     * host's landing-page activity.
     */
    public ILandingPageView getLandingPageView() {
        if (landingPageView != null) {
            return landingPageView;
        }
        return new DefaultLandingPageView(SdkConfig.LANDING_PAGE_ACTIVITY);
    }
}
