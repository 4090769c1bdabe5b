/*
 * Exposes SDK entry points through one integer-keyed invoke method, so a caller holding only a
 * DynamicObject can reach them. Each code unpacks positional arguments, wraps any incoming
 * DynamicObject callback in a proxy, and then either forwards to the shared SDKProxy singleton or
 * builds a new object.
 */
package com.ak.android.bridge;

import android.content.Context;

import com.ak.android.base.landingpage.ActivityBridge;
import com.ak.android.base.landingpage.ILandingPageView;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.config.SdkConfig;
import com.ak.android.engine.core.SDKProxy;
import com.ak.android.engine.landingpage.LandingPageViewProxy;
import com.ak.android.engine.nav.NativeDataListener;
import com.ak.android.engine.nav.NativeDataListenerProxy;
import com.ak.android.engine.nav.NativeLoader;

public class Bridge implements DynamicObject, IBridge {
  @Override
  public Object invoke(int method, Object... objs) {
    // Arguments are cast by position without checks: a wrong type raises ClassCastException, and a
    // null Boolean or Integer fails on unboxing. Codes 1001 to 1003 and any unknown code return
    // null.
    switch (method) {
      case 1002:
        setConfig((Boolean) objs[0], (Boolean) objs[1]);
        break;
      case 1001:
        initSdk((Context) objs[0]);
        break;
      case 1003:
        setLandingPageView(new LandingPageViewProxy((DynamicObject) objs[0]));
        break;
      case 1004:
        return getActivityBridge();
      case 1005:
        return getNativeAdLoader((Context) objs[0], (String) objs[1], (Integer) objs[2],
          (Integer) objs[3], new NativeDataListenerProxy((DynamicObject) objs[4]));
    }
    return null;
  }

  public void initSdk(Context context) {
    SDKProxy.getSdkProxy().setup(context);
  }

  public ActivityBridge getActivityBridge() {
    return new AKActivityBridge();
  }

  public void setConfig(boolean isLog, boolean isTest) {
    SDKProxy.getSdkProxy().setIsTest(isTest);
    Logger.configure(isLog, SdkConfig.coreSwitchOn, SdkConfig.sdkTag);
  }

  public void setLandingPageView(ILandingPageView landingPageView) {
    SDKProxy.getSdkProxy().setLandingPage(landingPageView);
  }

  public Object getNativeAdLoader(Context context, String positionId, int width, int height,
                                  NativeDataListener nativeDataListener) {
    // Calls setup again so a loader still works when code 1001 was never sent.
    SDKProxy.getSdkProxy().setup(context);
    return new NativeLoader(context, positionId, width, height, nativeDataListener);
  }
}
