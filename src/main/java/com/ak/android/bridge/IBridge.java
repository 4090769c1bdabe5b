/*
 * The core's entry calls. HostExample reaches them through Bridge.invoke codes: 1002 for setConfig
 * and 1001 for initSdk come first, then 1005 for getNativeAdLoader with context, position id,
 * width and height.
 */
package com.ak.android.bridge;

import android.content.Context;

import com.ak.android.base.landingpage.ActivityBridge;
import com.ak.android.base.landingpage.ILandingPageView;
import com.ak.android.engine.nav.NativeDataListener;

public interface IBridge {
  void initSdk(Context context);

  ActivityBridge getActivityBridge();

  void setConfig(boolean isLog, boolean isTest);

  void setLandingPageView(ILandingPageView landingPageView);

  Object getNativeAdLoader(Context context, String positionId, int width, int height,
                           NativeDataListener nativeDataListener);
}
