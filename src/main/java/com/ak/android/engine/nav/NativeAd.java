/*
 * Wraps one AdBean as a DynamicObject that the host drives by code. A click builds a ClickHandler
 * for this ad and wraps the host's DynamicObject in a NativeActionListener, so the click's events
 * come back to the host as callbacks.
 */
package com.ak.android.engine.nav;

import android.app.Activity;
import android.view.View;

import com.ak.android.bridge.DynamicObject;
import com.ak.android.engine.ad.AdBean;
import com.ak.android.engine.click.ClickHandler;
import com.ak.android.engine.log.EventParams;
import com.ak.android.engine.log.EventReporter;
import com.ak.android.engine.log.EventType;

/**
 * 一条原生广告，交给宿主的 DynamicObject：5001 content (ad_info), 5002 shown, 5003 clicked
 * (activity, view, the host's DynamicObject for the action callbacks 3003–3009).
 */
public class NativeAd implements DynamicObject {
    public static final int CONTENT = 5001;
    public static final int SHOWN = 5002;
    public static final int CLICKED = 5003;

    private final AdBean adBean;

    public NativeAd(AdBean adBean) {
        this.adBean = adBean;
    }

    @Override
    public Object invoke(int method, Object... objs) {
        switch (method) {
            case CONTENT:
                // Hands out the ad's info object as held in the bean.
                return adBean.adInfo;
            case SHOWN:
                // Each call sends one exposure event stamped with the current time in
                // milliseconds.
                EventReporter.reportAdEvent(adBean,
                        EventParams.create(EventType.exposure, System.currentTimeMillis()));
                break;
            case CLICKED:
                // objs must hold the activity, the clicked view and the host's DynamicObject, in
                // that order; a shorter array or other types make this cast or the index throw.
                NativeActionListener actionListener = new NativeActionListenerProxy((DynamicObject) objs[2]);
                new ClickHandler().onClick((Activity) objs[0], adBean, (View) objs[1],
                        new NativeClickEventListener(actionListener));
                break;
        }
        // Every code but 5001 returns null, and an unknown code does nothing.
        return null;
    }
}
