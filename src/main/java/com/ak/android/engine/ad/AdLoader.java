/*
 * Requests ads from the ad endpoint through the HttpModel base and turns the raw reply bytes into
 * an AdResponse. convert parses the JSON and maps each element of "ads" into an AdBean through
 * convertJsonToAdBean. It keeps the result both in the response and in adBeans for getAdBeans. On
 * any failure convert returns null after calling onLoadFailed, which maps the code, reports it
 * through EventReporter and passes it on to the base class. Subclasses supply only the ad space id
 * stamped on every bean.
 */
package com.ak.android.engine.ad;

import android.text.TextUtils;

import com.ak.android.base.model.HttpModel;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.config.EndpointUrls;
import com.ak.android.engine.log.EventReporter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告数据的请求加载类
 */
public abstract class AdLoader extends HttpModel {
    /**
     * The ads of the last errno "0" reply. Convert makes a new list for each such reply, and
     * response.ads points at it, so ads held from an earlier response stay as they were.
     */
    private ArrayList adBeans = new ArrayList();
    
    // 将 JSON 数据转换至广告数据对象
    private AdBean convertJsonToAdBean(JSONObject object) throws JSONException {
        // Builds the bean field by field; any JSONException thrown here drops only this ad,
        // because convert catches it per element and reports 40007.
        AdBean bean = new AdBean();
        bean.adSpaceId = getAdSpaceId();
        // Absent string keys become "" and absent int keys become -1, so callers can tell a
        // missing key from a present one.
        if (object.has("adid")) {
            bean.adId = object.optString("adid");
        } else {
            bean.adId = "";
        }
        if (object.has("impid")) {
            bean.impId = object.optString("impid");
        } else {
            bean.impId = "";
        }
        if (object.has("adm_type")) {
            // getInt throws when adm_type is present but not numeric, for example "abc", which
            // discards the whole ad.
            bean.admType = object.getInt("adm_type");
        } else {
            bean.admType = -1;
        }
        if (object.has("adm")) {
            bean.adm = object.optString("adm");
        } else {
            bean.adm = "";
        }
        if (object.has("template")) {
            bean.template = object.optString("template");
        } else {
            bean.template = "";
        }
        if (object.has("deep_link")) {
            bean.deepLink = object.optString("deep_link");
        } else {
            bean.deepLink = "";
        }
        if (object.has("action_type")) {
            bean.actionType = object.getInt("action_type");
        } else {
            bean.actionType = -1;
        }
        // An ad without "action" still gets an empty AdAction, so bean.action is never null; a
        // present action whose value is not an object throws and drops the ad.
        if (object.has("action")) {
            JSONObject obj = object.getJSONObject("action");
            AdAction action = new AdAction();
            if (obj.has("path")) {
                action.path = obj.getString("path");
            } else {
                action.path = "";
            }
            if (obj.has("app_pkg")) {
                action.appPkg = obj.getString("app_pkg");
            } else {
                action.appPkg = "";
            }
            if (obj.has("app_name")) {
                action.appName = obj.getString("app_name");
            } else {
                action.appName = "";
            }
            if (obj.has("browser_pkg")) {
                action.browserPkg = obj.getString("browser_pkg");
            } else {
                action.browserPkg = "";
            }
            bean.action = action;
        } else {
            bean.action = new AdAction();
        }
        // Unlike the other keys, ad_info has no has() check, so an ad without an ad_info object
        // throws here and is dropped with 40007.
        bean.adInfo = object.getJSONObject("ad_info");
        // Each tk_ array is appended element by element as strings, in reply order; an absent key
        // leaves the list empty.
        if (object.has("tk_imp")) {
            JSONArray arr = object.getJSONArray("tk_imp");
            for (int i = 0; i < arr.length(); i++) {
                bean.impTracks.add(arr.getString(i));
            }
        }
        if (object.has("tk_imp_slide")) {
            JSONArray arr = object.getJSONArray("tk_imp_slide");
            for (int i = 0; i < arr.length(); i++) {
                bean.slideImpTracks.add(arr.getString(i));
            }
        }
        if (object.has("tk_clk")) {
            JSONArray arr = object.getJSONArray("tk_clk");
            for (int i = 0; i < arr.length(); i++) {
                bean.clickTracks.add(arr.getString(i));
            }
        }
        if (object.has("tk_ad_close")) {
            JSONArray arr = object.getJSONArray("tk_ad_close");
            for (int i = 0; i < arr.length(); i++) {
                bean.adCloseTracks.add(arr.getString(i));
            }
        }
        if (object.has("tk_dl_btn")) {
            JSONArray arr = object.getJSONArray("tk_dl_btn");
            for (int i = 0; i < arr.length(); i++) {
                bean.dlButtonTracks.add(arr.getString(i));
            }
        }
        if (object.has("tk_dl_begin")) {
            JSONArray arr = object.getJSONArray("tk_dl_begin");
            for (int i = 0; i < arr.length(); i++) {
                bean.dlBeginTracks.add(arr.getString(i));
            }
        }
        if (object.has("tk_dl_done")) {
            JSONArray arr = object.getJSONArray("tk_dl_done");
            for (int i = 0; i < arr.length(); i++) {
                bean.dlDoneTracks.add(arr.getString(i));
            }
        }
        if (object.has("tk_ins")) {
            JSONArray arr = object.getJSONArray("tk_ins");
            for (int i = 0; i < arr.length(); i++) {
                bean.installTracks.add(arr.getString(i));
            }
        }
        if (object.has("tk_act")) {
            JSONArray arr = object.getJSONArray("tk_act");
            for (int i = 0; i < arr.length(); i++) {
                bean.actTracks.add(arr.getString(i));
            }
        }
        if (object.has("tk_open")) {
            JSONArray arr = object.getJSONArray("tk_open");
            for (int i = 0; i < arr.length(); i++) {
                bean.openTracks.add(arr.getString(i));
            }
        }
        if (object.has("tk_dp_suc")) {
            JSONArray arr = object.getJSONArray("tk_dp_suc");
            for (int i = 0; i < arr.length(); i++) {
                bean.deepLinkSuccessTracks.add(arr.getString(i));
            }
        }
        return bean;
    }
    
    @Override
    protected AdResponse convert(byte[] data) {
        // Decodes the bytes with the platform default charset.
        String result = new String(data);
        AdResponse response = null;
        try {
            JSONObject jo = new JSONObject(result);
            response = new AdResponse();
            
            // 解析请求结果状态码
            response.errno = jo.optString("errno");
            // errno is compared as a string; optString yields "" when the key is missing, which
            // sends the reply to the failure branch below.
            if ("0".equals(response.errno)) { // 0 为广告数据请求成功
                Logger.logDebug("广告数据开始解析");
                // A new list, so ads from the previous response do not carry over.
                adBeans = new ArrayList();
                // A missing or non-array "ads" throws to the outer catch (40002). adBeans has
                // already been replaced with a new empty list by then, so getAdBeans returns an
                // empty list.
                JSONArray arr = jo.getJSONArray("ads");
                // Example: ads [{"adid":"a","ad_info":{}}, 5] gives one bean; the second element
                // is not an object and is reported as 40007 with its text appended.
                for (int i = 0; i < arr.length(); i++) {
                    Object obj = arr.opt(i);
                    try {
                        // An element that is not an object throws here and is reported as 40007.
                        AdBean bean = convertJsonToAdBean(arr.getJSONObject(i));
                        adBeans.add(bean);
                    } catch (JSONException e) {
                        Logger.logDebug("单条广告数据解析异常");
                        EventReporter.reportException(40007, e.toString() + " \n" + obj, null);
                    }
                }
                response.ads = adBeans;
                Logger.logDebug("广告数据解析完毕");
                // An ads array that is empty, or where every element failed, counts as a failure
                // with 40003, not as success.
                if (response.ads.isEmpty()) {
                    // 广告数据为空
                    response = null;
                    onLoadFailed(40003, "ad empty", null);
                }
            } else {
                // 广告数据请求失败
                int type = 40001;
                String message = "JSONObject is not contains errno";
                if (!TextUtils.isEmpty(response.errno)) {
                    message = response.errno;
                }
                response = null;
                onLoadFailed(type, message, null);
            }
        } catch (JSONException e) {
            // 广告数据解析异常
            Logger.logException(e);
            response = null;
            onLoadFailed(40002, "ad convert error", e);
        }
        // null here always means onLoadFailed has already run for this reply.
        return response;
    }
    
    @Override
    protected String getRequestUrl() {
        // Every loader instance requests the same endpoint; only the ad space id differs between
        // subclasses.
        return EndpointUrls.ADSDK_URL;
    }
    
    /**
     * 获取广告位ID
     */
    public abstract String getAdSpaceId();
    
    /**
     * 获取广告请求返回的广告数据
     */
    public ArrayList getAdBeans() {
        // Returns the live list from the last errno "0" reply, empty before any such reply;
        // callers see it change when a later reply is converted.
        return adBeans;
    }
    
    @Override
    public void loadData() {
        super.loadData();
        Logger.logDebug("广告数据开始获取");
    }
    
    @Override
    public void onLoadSuccess(final Object object) {
        // Narrows the base callback's Object to AdResponse, so the base must pass the value that
        // convert returned.
        onLoadSuccess((AdResponse) object);
    }
    
    @Override
    public void onLoadFailed(int type, String message, Exception e) {
        final int failureType;
        // Parse-side codes from convert are all 40000 or above and pass through unchanged. Lower
        // codes are shifted into the 31000 range, for example 500 becomes 31500.
        if (type < 40000) {
            // 广告数据请求异常
            failureType = type + 31000;
            Logger.logDebug("广告数据请求异常");
        } else {
            // 广告数据解析异常
            failureType = type;
            Logger.logDebug("广告数据解析异常");
        }
        // Reports before handing off to the base, so the report is sent even if the base callback
        // throws.
        EventReporter.reportException(failureType, message, e);
        super.onLoadFailed(failureType, message, e);
    }
    
    /**
     * 广告数据加载成功时回调
     */
    public void onLoadSuccess(final AdResponse object) {
        super.onLoadSuccess(object);
        Logger.logDebug("广告数据准备完成");
    }
}
