package com.ak.android.engine.click;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.ak.android.base.landingpage.ILandingPageListener;
import com.ak.android.engine.ad.AdBean;
import com.ak.android.engine.log.EventReporter;

import org.json.JSONObject;

class ClickHandler$DefaultLandingPageListener
  implements ILandingPageListener
{
  final ClickHandler handler;
  private Activity activity;
  private AdBean adBean;
  private ClickEventListener eventListener;
  
  public ClickHandler$DefaultLandingPageListener(ClickHandler handler, Activity activity, AdBean adBean, ClickEventListener eventListener)
  {
    this.handler = handler;
    this.activity = activity;
    this.adBean = adBean;
    this.eventListener = eventListener;
  }
  
  @Override
  public void onPageExit()
  {
    handler.onLandingPageEvent(7, adBean, eventListener);
  }
  
  @Override
  public void onPageFinished(String url)
  {
    handler.onLandingPageEvent(9, adBean, eventListener);
  }
  
  @Override
  public void onPageStarted(String url, Bitmap favicon)
  {
    handler.onLandingPageEvent(8, adBean, eventListener);
  }
  
  @Override
  public void onReceivedError(int errorCode, String description, String failingUrl)
  {
    handler.onLandingPageEvent(10, adBean, eventListener);
    EventReporter.reportAdError(50002, "description:" + description + "  failingUrl:" + failingUrl, null, adBean);
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(String url)
  {
    if (!TextUtils.isEmpty(url)) {
      if (url.startsWith("sllgo://")) {
        try
        {
          Bundle bundle = handler.getSslGoBundle(url, adBean);
          String key = bundle.getString("key");
          String value = bundle.getString("value");
          handler.dispatchSslGoAction(activity, key, new JSONObject(value), adBean, eventListener);
        }
        catch (Exception e)
        {
          EventReporter.reportAdError(50003, url, e, adBean);
        }
        return true;
      }
      if (url.endsWith(".apk"))
      {
        handler.download(adBean, url);
        return true;
      }
    }
    return false;
  }
}
