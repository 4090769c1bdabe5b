/*
 * Fetches a remote configuration on each requestConfig call and applies it. The request is posted
 * asynchronously through HttpManager, and CloudControlCallback receives the reply, calls
 * parseResponse and updates requestState. Parsing writes CloudSwitch and SdkConfig flags, notifies
 * observers, and may start a core download on a separate thread. Problems are reported through
 * EventReporter with code offsets of 11000 or 12000.
 */
package com.ak.android.engine.cloudcontrol;

import android.text.TextUtils;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.battery.DeviceInfo;
import com.ak.android.base.http.HttpManager;
import com.ak.android.base.http.HttpPostTask;
import com.ak.android.base.http.HttpRequest;
import com.ak.android.base.observer.Event;
import com.ak.android.base.observer.TaggedObservable;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.ad.AdRequestParams;
import com.ak.android.engine.config.EndpointUrls;
import com.ak.android.engine.config.SdkConfig;
import com.ak.android.engine.log.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudControl extends TaggedObservable {

  /**
   * Created lazily by getInstance, which uses double-checked locking on the class.
   */
  private static CloudControl instance = null;

  private int requestCount = 0;
  /**
   * Holds 0 before any request and 1 while one is in flight. The callback sets 2 after a response
   * parses without JSONException and 3 after an HTTP failure or error.
   */
  public int requestState = 0;

  public static CloudControl getInstance() {
    if (instance == null) {
      synchronized (CloudControl.class) {
        if (instance == null) {
          instance = new CloudControl();
        }
      }
    }
    return instance;
  }

  private static void reportErrorCode(int subErrorCode, String errorMessage, Throwable throwable) {
    EventReporter.reportException(subErrorCode + 11000, errorMessage, throwable);
  }

  static void reportFailureCode(int subErrorCode, String errorMessage, Throwable throwable) {
    // For example, sub-code 5 for a missing key is reported as 12005.
    EventReporter.reportException(subErrorCode + 12000, errorMessage, throwable);
  }

  // Builds the cloud-control request body.
  private static String buildRequestBody() {
    // App, OS, network and device identifier fields are collected into AdRequestParams, and
    // toString turns them into the POST body.
    AdRequestParams params = new AdRequestParams(true);
    params.put("pver", 1);
    params.put("channelid", 5);
    params.put("sdkv", SdkConfig.sdkVersion);
    params.put("sdkcorev", SdkConfig.coreVersion);
    params.put("appname", DeviceInfo.getAppName(AppContext.getPackageName()));
    params.put("apppkg", AppContext.getPackageName());
    params.put("appv", DeviceInfo.getVersionName(AppContext.getPackageName()));
    params.put("appvc", String.valueOf(DeviceInfo.getVersionCode(AppContext.getPackageName())));
    params.put("os", "Android");
    params.put("osv", DeviceInfo.getOsVersion());
    params.put("imei", DeviceInfo.getDeviceId());
    params.put("m2id", DeviceInfo.getDeviceUniqueId());
    params.put("model", DeviceInfo.getModel());
    params.put("brand", DeviceInfo.getBrand());
    params.put("net", String.valueOf(DeviceInfo.getNetworkType()));
    params.put("carrier", DeviceInfo.getOperator());
    return params.toString();
  }

  private CloudControl() {
  }

  // An event carrying 0 is forwarded to observers as 1.
  @Override
  public final void dispatch(Event event, boolean data) {
    // Failure paths in the callback build Event(null, 0), so after this rewrite observers see the
    // same Event(null, 1) that a parsed CORE switch produces.
    if ((Integer) event.tag == 0) {
      super.dispatch(new Event(null, 1), data);
    } else {
      super.dispatch(event, data);
    }
  }

  public final void requestConfig() {

    // Each call posts a new request whatever requestState currently holds.
    requestCount++;
    Logger.logTrace("开始获取云控配置..." + "(" + requestCount + ")");
    requestState = 1;
    String postData = buildRequestBody();
    HttpRequest request = new HttpRequest(EndpointUrls.CLOUD_URL, postData);
    request.useShortConnectTimeout();
    request.useShortReadTimeout();
    HttpPostTask task = new HttpPostTask(request);
    // The callback keeps this instance so it can set requestState and dispatch events when the
    // request completes.
    task.setListener(new CloudControlCallback(this));
    HttpManager.getInstance().submit(task);
  }

  private void downloadSdk(int version, String url, String md5) {
    new Thread(new CoreDownloadTask(this, version, url, md5)).start();
  }

  void parseResponse(String resp) throws JSONException {

    JSONObject swJson = null;

    JSONObject upJson = null;

    Logger.logTrace("开始解析云控数据...");
    // A malformed body, or a known key holding a value of the wrong type, throws JSONException out
    // of this method. The remaining steps are skipped, and the callback reports sub-code 4.
    JSONObject json = new JSONObject(resp);
    if (json.has("switch")) {
      swJson = json.getJSONObject("switch");
    } else {
      logMissingKey("switch");
    }
    if (swJson != null) {
      if (swJson.has("CORE")) {
        CloudSwitch.coreEnabled = swJson.getBoolean("CORE");
        Logger.logTrace("CORE:" + CloudSwitch.coreEnabled);
        // Observers are notified only when CORE is present, and the changed flag is set first, as
        // before every dispatch here.
        setChanged();
        dispatch(new Event(null, 1), true);
      } else {
        logMissingKey("CORE");
      }
      if (swJson.has("CUSBROWSER")) {
        CloudSwitch.cusBrowserEnabled = swJson.getBoolean("CUSBROWSER");
        Logger.logTrace("CUSBROSWER:" + CloudSwitch.cusBrowserEnabled);
      } else {
        logMissingKey("CUSBROWSER");
      }
      if (swJson.has("DEFAULTCORE")) {
        SdkConfig.setCoreSwitch((swJson.getBoolean("DEFAULTCORE")));
        Logger.logTrace("DEFAULTCORE:" + swJson.getBoolean("DEFAULTCORE"));
      } else {
        logMissingKey("DEAFAULTCORE");
      }
    }
    if (json.has("update")) {
      upJson = json.getJSONObject("update");
    } else {
      logMissingKey("update");
    }
    if (upJson != null) {
      if (upJson.has("ver")) {
        int ver = upJson.getInt("ver");
        // A ver of zero or less means no update. A download starts only when ver is positive and
        // both sdk_url and md5 are non-empty.
        if (ver > 0) {
          Logger.logTrace("ver:" + ver);
          String url = "";
          if (upJson.has("sdk_url")) {
            url = upJson.getString("sdk_url");
            Logger.logTrace("sdk_url:" + url);
          } else {
            logMissingKey("sdk_url");
          }
          String md5 = "";
          if (upJson.has("md5")) {
            md5 = upJson.getString("md5");
            Logger.logTrace("md5:" + md5);
          } else {
            logMissingKey("md5");
          }
          if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {
            downloadSdk(ver, url, md5);
          }
        }
      } else {
        logMissingKey("ver");
      }
    }
    Logger.logTrace("解析云控数据完毕");
  }

  private static void logMissingKey(String key) {
    // Each missing key is reported as 12005 with no throwable, and parsing continues.
    reportFailureCode(5, "CloudControl response lack the key " + "\"" + key + "\"", null);
  }
}
