/*
 * Collects ad request parameters, mostly device, app, location and SDK details, in a HashMap and
 * serializes them to a JSON object string through toString. putParams fills a smaller set stamped
 * with an "st" time. The private putAllParams fills a larger set that adds request version,
 * channel, OS version, phone identifiers and a "time" stamp. Both overwrite any earlier value
 * under the same key. logEnabled only decides whether a serialization failure is reported.
 */
package com.ak.android.engine.ad;

import android.os.Build;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.battery.DeviceInfo;
import com.ak.android.base.location.LocationHelper;
import com.ak.android.base.util.DeviceIdUtils;
import com.ak.android.engine.config.SdkConfig;
import com.ak.android.engine.log.EventReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告请求参数类
 */
public final class AdRequestParams extends HashMap {
    /**
     * Read only by toString, to decide whether a failure while building the JSON is sent to
     * EventReporter.
     */
    private boolean logEnabled = true;
    
    public AdRequestParams(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }
    
    /**
     * Values keep their own types (ints, strings, doubles, booleans), and toString later writes
     * them as the matching JSON types.
     */
    private void putAllParams() {
        // 请求版本
        put("pver", 1);
        // sdk 版本
        put("sdkv", SdkConfig.sdkVersion);
        // sdk 核心版本
        put("sdkcorev", SdkConfig.coreVersion);
        // 渠道号
        put("channelid", 5);
        // 固定1 (代表 Android)
        put("os", 1);
        // os 版本
        put("osv", Build.VERSION.RELEASE);
        // os 版本数字
        put("osvint", Build.VERSION.SDK_INT);
        // imei
        put("imei", DeviceInfo.getDeviceId());
        // imsi
        put("imsi", DeviceInfo.getSubscriberId());
        // androidId
        put("androidid", DeviceInfo.getAndroidId());
        // mac 地址
        put("mac", DeviceInfo.getMacAddress());
        // model
        put("model", DeviceInfo.getModel());
        // 屏幕宽高
        put("sw", DeviceInfo.getMinScreenSide());
        // sw and sh take the shorter and longer screen sides, so they do not swap when the device
        // rotates.
        put("sh", DeviceInfo.getMaxScreenSide());
        // dip
        put("dip", DeviceInfo.getDensity());
        // 手机厂商
        put("brand", String.valueOf(DeviceInfo.getBrand()));
        // 设备序列号
        put("serialid", String.valueOf(DeviceInfo.getSerialNumber()));
        // unique id
        put("m2id", DeviceInfo.getDeviceUniqueId());
        // 指纹识别码
        put("fp", DeviceIdUtils.getDeviceId());
        // 位置
        put("lon", Double.parseDouble(LocationHelper.getInstance().getLongitude()));
        // Double.parseDouble throws NumberFormatException for a coordinate string that is not a
        // number, which aborts the fill partway and leaves only the keys put so far.
        put("lat", Double.parseDouble(LocationHelper.getInstance().getLatitude()));
        // 运营商名字
        put("carrier", DeviceInfo.getOperator());
        // 横竖屏
        put("so", DeviceInfo.getOrientation());
        // 网络类型
        put("net", DeviceInfo.getNetworkType());
        // 当前时间戳
        put("time", String.valueOf(System.currentTimeMillis()));
        // 当前用户连接的wifi的mac地址
        put("bssid", DeviceInfo.getBssid());
        // 检测是否越狱
        put("jb", DeviceInfo.isRooted());
        // app 版本
        put("appv", DeviceInfo.getVersionName(AppContext.getContext().getPackageName()));
        // appvint sits next to appv, so the request carries both the version name and the version
        // code.
        put("appvint", DeviceInfo.getVersionCode(AppContext.getContext().getPackageName()));
        // app 名称
        put("appname", DeviceInfo.getAppName(AppContext.getContext().getPackageName()));
        // app 包名
        put("apppkg", AppContext.getContext().getPackageName());
    }
    
    /**
     * Refreshes volatile values such as network, carrier, time and location on each call, since
     * repeated calls overwrite the same keys.
     */
    public final void putParams() {
        // unique id
        put("m2id", DeviceInfo.getDeviceUniqueId());
        // 指纹识别码
        put("fp", DeviceIdUtils.getDeviceId());
        // model
        put("model", DeviceInfo.getModel());
        // 屏幕宽高
        put("sh", DeviceInfo.getMaxScreenSide());
        put("sw", DeviceInfo.getMinScreenSide());
        // dip
        put("dip", DeviceInfo.getDensity());
        // sdk 版本
        put("sdkv", SdkConfig.sdkVersion);
        // sdk 核心版本
        put("sdkcorev", SdkConfig.coreVersion);
        // app 版本
        put("appv", DeviceInfo.getVersionName(AppContext.getContext().getPackageName()));
        // app 名称
        put("appname", DeviceInfo.getAppName(AppContext.getContext().getPackageName()));
        // app 包名
        put("apppkg", AppContext.getContext().getPackageName());
        // 固定1 (代表 Android)
        put("os", 1);
        // 网络类型
        put("net", DeviceInfo.getNetworkType());
        // 运营商名字
        put("carrier", DeviceInfo.getOperator());
        // 当前时间戳
        put("st", String.valueOf(System.currentTimeMillis()));
        // 位置
        put("lon", Double.parseDouble(LocationHelper.getInstance().getLongitude()));
        // The same parse rules as putAllParams apply, so a non-numeric coordinate throws here
        // after every earlier key is already in the map.
        put("lat", Double.parseDouble(LocationHelper.getInstance().getLatitude()));
    }
    
    /**
     * Key order in the output follows HashMap iteration and is not fixed. An empty map gives ""
     * rather than "{}".
     */
    @Override
    public final String toString() {
        // 定义接口请求的字符串，默认为空
        String jsonMap = "";
        // 判断所传递的参数对象是否为空
        if (!isEmpty()) {
            // 初始化 JsonObject 获取参数
            JSONObject jsonObject = new JSONObject();
            // 获取所传递的参数迭代器
            Iterator iterator = entrySet().iterator();
            // JSONObject.put rejects a NaN or infinite number, for example a lon parsed from
            // "NaN". The loop then stops and the entries not yet copied are missing from the
            // output.
            try {
                // 遍历迭代器
                while (iterator.hasNext()) {
                    // 获取键值
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // 向 JsonObject 添加值
                    jsonObject.put((String) entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                // The partly filled object is still serialized after a failure; only the report
                // depends on logEnabled.
                if (logEnabled) {
                    EventReporter.reportException(31001, "JsonMap", e);
                }
            }
            // 将 JsonObject 转化为 String
            jsonMap = jsonObject.toString();
        }
        // 参数为空时返回空字符串
        return jsonMap;
    }
}
