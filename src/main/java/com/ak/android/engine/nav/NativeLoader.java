/*
 * Loads one ad space's ads through AdLoader. invoke with 4001 calls loadData. Because the
 * constructor registers the loader as its own model listener, the outcome comes back to
 * onModelSuccessLoad or onModelFailedLoad. These wrap each AdBean of the response in a NativeAd,
 * or pass the error code and message to the NativeDataListener. getRequestParam builds the request
 * body from the space id and the size.
 */
package com.ak.android.engine.nav;

import android.content.Context;

import com.ak.android.base.model.Model;
import com.ak.android.base.model.ModelListener;
import com.ak.android.bridge.DynamicObject;
import com.ak.android.engine.ad.AdBean;
import com.ak.android.engine.ad.AdLoader;
import com.ak.android.engine.ad.AdRequestParams;
import com.ak.android.engine.ad.AdResponse;

import java.util.ArrayList;

/**
 * 原生广告加载器：一个广告位的 AdLoader。The host drives it with code 4001 (load); the result
 * reaches the host through its NativeDataListener (3001 ads, 3002 code and message).
 */
public class NativeLoader extends AdLoader implements ModelListener, DynamicObject {
    public static final int LOAD = 4001;

    private final String positionId;
    private final int width;
    private final int height;
    private final NativeDataListener listener;

    public NativeLoader(Context context, String positionId, int width, int height,
                        NativeDataListener listener) {
        this.positionId = positionId;
        this.width = width;
        this.height = height;
        this.listener = listener;
        // Registers this loader among AdLoader's model listeners, so the load outcome reaches the
        // callbacks below.
        addListener(this);
    }

    @Override
    public Object invoke(int method, Object... objs) {
        // Only 4001 acts; every code returns null.
        if (method == LOAD) {
            loadData();
        }
        return null;
    }

    @Override
    public String getAdSpaceId() {
        return positionId;
    }

    @Override
    protected String getRequestParam() {
        // The common request fields come first from putParams, then the space and size; in the
        // tests the body sent for native_1 at 640 by 320 contains "adspaceid":"native_1" and
        // "width":640.
        AdRequestParams params = new AdRequestParams(true);
        params.putParams();
        params.put("adspaceid", positionId);
        params.put("width", width);
        params.put("height", height);
        return params.toString();
    }

    @Override
    public void onModelStartLoad(Model model) {
    }

    @Override
    public void onModelSuccessLoad(Model model) {
        // Raw list kept in response order; each element is cast to AdBean, so the response's ads
        // must all be AdBeans.
        ArrayList nativeAds = new ArrayList();
        for (Object bean : ((AdResponse) getResponse()).ads) {
            nativeAds.add(new NativeAd((AdBean) bean));
        }
        // With a null listener the ads are still built, but no one is told.
        if (listener != null) {
            listener.onAdLoadSuccess(nativeAds);
        }
    }

    @Override
    public void onModelFailedLoad(Model model, int errorCode, String errorMsg, Throwable ex) {
        if (listener != null) {
            listener.onAdLoadFailed(errorCode, errorMsg);
        }
    }
}
