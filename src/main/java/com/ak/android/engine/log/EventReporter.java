/*
 * Sends ad tracking and error reports to servers. reportAdEvent picks the tracking URL list on an
 * AdBean that matches the event type, fills its placeholders through replaceMacros and sends each
 * URL as a GET. reportException and reportAdError build an AdRequestParams body and POST it to the
 * error endpoint. Every send goes through upload, which submits an HttpGetTask or HttpPostTask
 * with a callback that caches the report through LogCacheStore on failure, and startCacheCleanup
 * later replays that cache.
 */
package com.ak.android.engine.log;

import android.text.TextUtils;
import android.util.Log;

import com.ak.android.base.battery.DeviceInfo;
import com.ak.android.base.http.HttpGetTask;
import com.ak.android.base.http.HttpManager;
import com.ak.android.base.http.HttpPostTask;
import com.ak.android.base.http.HttpRequest;
import com.ak.android.base.location.LocationHelper;
import com.ak.android.base.util.DeviceIdUtils;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.ad.AdBean;
import com.ak.android.engine.ad.AdRequestParams;
import com.ak.android.engine.config.EndpointUrls;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 事件上报，将事件逐条上报
 * 
 */
public final class EventReporter {

	/**
	 * 替换宏
	 * 将上报路径中的占位符替换为传递过来的参数
	 * 
	 * @param urlString
	 *            上报地址
	 * @param startTime
	 *            事件开始时间
	 * @param endTime
	 *            事件结束时间
	 * @param offsetX
	 *            X偏移
	 * @param offsetY
	 *            Y偏移
	 * @return String
	 */
	private static String replaceMacros(String urlString, long startTime,
			long endTime, int offsetX, int offsetY) {
		String result = null;
		if (!TextUtils.isEmpty(urlString)) {
			// Each replaceAll treats its first argument as a regular expression, and these
			// placeholders hold only letters and underscores, so they match literally. Example:
			// startTime 1500 turns '...&s=__EVENT_TIME_START__' into '...&s=1500'. A null or empty
			// URL is returned as it is.
			result = urlString
					.replaceAll("__EVENT_TIME_START__",
							String.valueOf(startTime))
					.replaceAll("__EVENT_TIME_END__", String.valueOf(endTime))
					.replaceAll("__NET_STATE__",
							DeviceInfo.getNetworkType() + "")
					.replaceAll("__LONGITUDE__",
							LocationHelper.getInstance().getLongitude())
					.replaceAll("__LATITUDE__",
							LocationHelper.getInstance().getLatitude())
					.replaceAll("__FINGER_PRINT__", DeviceIdUtils.getDeviceId())
					.replaceAll("__OFFSET_X__", String.valueOf(offsetX))
					.replaceAll("__OFFSET_Y__", String.valueOf(offsetY));
		} else {
			result = urlString;
		}
		return result;
	}

	/**
	 * 清除过期缓存，并将cache的url全部上报
	 */
	public static void startCacheCleanup() {
		// Each call starts its own thread, so the file reads and uploads stay off the caller's
		// thread.
		new Thread(new CachedLogUploader()).start();
	}

	/**
	 * 有异常信息需要上报服务器，调用此方法
	 * 
	 * @param code
	 *            异常Code
	 * @param message
	 *            异常信息
	 */
	private static void reportErrorMessage(int code, String message) {

		// Messages longer than 2000 characters keep only their first 1999, so a 2500-character
		// trace is sent as 1999.
		if (message != null && message.length() > 2000) {
			message = message.substring(0, 1999);
		}

		AdRequestParams requestParams = new AdRequestParams(false);

		requestParams.putParams();

		requestParams.put("ecode", String.valueOf(code));
		// A null message is sent as the text 'empty'.
		requestParams.put("emsg", message == null ? "empty" : message);

		Logger.logError(message);
		// The error is POSTed with the current time, which also names its cache file if the upload
		// fails.
		upload(EndpointUrls.ERROR_URL, requestParams
				.toString(), System.currentTimeMillis(), true);
	}

	/**
	 * 有异常需要上报服务器，调用此方法
	 * 
	 * @param code
	 *            异常code
	 * @param message
	 *            异常信息
	 * @param e
	 *            异常
	 */
	public static void reportException(int code, String message, Throwable e) {
		if (e == null) {
			reportErrorMessage(code, message);
		} else {
			// For an UnknownHostException only the message is kept, prefixed with the exception
			// name and with no stack trace; code 3 with message 'x' gives
			// 'UnknownHostException:x'. Other throwables append the full trace after a newline.
			if (e instanceof UnknownHostException) {
				reportErrorMessage(code, "UnknownHostException:" + message);
			} else {
				reportErrorMessage(code,
						message + "\n" + Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * 广告异常上报接口
	 * 
	 * @param code
	 *            错误码
	 * @param errorMessage
	 *            错误信息
	 * @param e
	 *            异常
	 * @param adBean
	 *            广告数据
	 */
	public static void reportAdError(int code, String errorMessage,
			Throwable e, AdBean adBean) {
		String message = errorMessage;
		// Same message rules as reportException, built inline here so the ad identifiers can be
		// added before sending.
		if (e == null) {
		} else if (e instanceof UnknownHostException) {
			message = "UnknownHostException:" + errorMessage;
		} else {
			message = errorMessage + "\n" + Log.getStackTraceString(e);
		}

		if (message != null && message.length() > 2000) {
			message = message.substring(0, 1999);
		}

		AdRequestParams requestParams = new AdRequestParams(false);

		requestParams.putParams();

		requestParams.put("ecode", String.valueOf(code));
		requestParams.put("emsg", message == null ? "empty" : message);
		// Without an AdBean the report carries only the code and the message.
		if (adBean != null) {
			requestParams.put("adspaceid", adBean.adSpaceId);
			requestParams.put("adid", adBean.adId);
			requestParams.put("impid", adBean.impId);
		}
		Logger.logError(message);
		upload(EndpointUrls.ERROR_URL, requestParams
				.toString(), System.currentTimeMillis(), true);
	}

	/**
	 * 事件上报接口
	 * 
	 * @param adBean
	 *            广告数据
	 * @param eventParams
	 *            事件参数
	 */
	public static void reportAdEvent(AdBean adBean, EventParams eventParams) {
		if (adBean == null) {
			return;
		}

		// eventParams must be non-null here; a type with no matching case sends nothing.
		switch (eventParams.type) {

		case EventType.exposure:// 广告曝光
			Logger.logTrace("事件上报：广告曝光");
			// 没有曝光上报地址时上报错误码40005
			if (adBean.impTracks.size() == 0) {
				// Sends the ad id as the error message under code 40005 instead of any tracking
				// request.
				reportErrorMessage(40005, adBean.adId);
			} else {
				reportEventUrls(adBean.impTracks, eventParams);
			}
			break;

		case EventType.slideExposure:// 信息流广告曝光
			Logger.logTrace("事件上报：广告曝光");
			// Unlike exposure and click, an empty list here sends nothing and reports no error.
			reportEventUrls(adBean.slideImpTracks, eventParams);
			break;

		case EventType.click:// 广告点击
			Logger.logTrace("事件上报：广告点击");
			// 没有点击上报地址时上报错误码40006
			if (adBean.clickTracks.size() == 0) {
				reportErrorMessage(40006, adBean.adId);
			} else {
				reportEventUrls(adBean.clickTracks, eventParams);
			}
			break;

		case EventType.close:// 广告关闭
			Logger.logTrace("事件上报：广告关闭");
			reportEventUrls(adBean.adCloseTracks, eventParams);
			break;

		case EventType.downloadConfirm:// 下载二次确认
			Logger.logTrace("事件上报：下载二次确认");
			reportEventUrls(adBean.dlButtonTracks, eventParams);
			break;

		case EventType.downloadStart:// 下载开始
			Logger.logTrace("事件上报：下载开始");
			reportEventUrls(adBean.dlBeginTracks, eventParams);
			break;

		case EventType.downloadFinish:// 下载完成
			Logger.logTrace("事件上报：下载完成");
			reportEventUrls(adBean.dlDoneTracks, eventParams);
			break;

		case EventType.appInstall:// App安装
			Logger.logTrace("事件上报：App安装");
			reportEventUrls(adBean.installTracks, eventParams);
			break;

		case EventType.appActive:// App激活
			Logger.logTrace("事件上报：App激活");
			reportEventUrls(adBean.actTracks, eventParams);
			break;

		case EventType.appOpenActive:// AppOpen激活
			Logger.logTrace("事件上报：AppOpen激活");
			reportEventUrls(adBean.openTracks, eventParams);
			break;

		case EventType.deepLinkSuccess:// DeepLink成功
			Logger.logTrace("事件上报：DeepLink成功");
			reportEventUrls(adBean.deepLinkSuccessTracks, eventParams);
			break;
		}

	}

	/**
	 * 事件上报，通用方法，将需要上报的url依次发送至服务器
	 * 
	 * @param report
	 *            上报列表
	 * @param eventParams
	 *            事件参数
	 */
	private static void reportEventUrls(ArrayList report,
			EventParams eventParams) {
		try {
			String url = null;
			// The list is untyped and each element is cast to String, so a non-String element
			// throws and the catch below ends the loop for the remaining URLs.
			Iterator it = report.iterator();

			String replacedUrl = "";

			while (it.hasNext()) {
				url = (String) it.next();
				if (!TextUtils.isEmpty(url)) {
					long startTime = eventParams.startTime;
					long endTime = eventParams.endTime;
					int offsetX = eventParams.offsetX;
					int offsetY = eventParams.offsetY;

					replacedUrl = replaceMacros(url, startTime, endTime,
							offsetX, offsetY);

					// Each URL is sent as a GET with an empty body, stamped with the time of
					// sending.
					upload(replacedUrl, "", System.currentTimeMillis(), false);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 统一上传接口,上报失败时写入缓存供下次上报
	 * 
	 * @param url
	 *            上报地址
	 * @param param
	 *            post参数
	 * @param time
	 *            上报时间，缓存到文件以此为名称
	 * @param isPost
	 *            上报方式，post or get
	 */
	static void upload(String url, String param, long time, boolean isPost) {
		Logger.logTrace(new StringBuilder().append("upload url:").append(url)
				.append("\tparam:").append(param).append("\ttime").append(time)
				.toString());
		HttpRequest request = new HttpRequest(url, param);

		request.setRetryCount(2);

		// isPost picks the task type and the matching callback, which records the same flag so a
		// cached report is replayed with the same method.
		if (isPost) {
			HttpPostTask task = new HttpPostTask(request);
			task.setListener(new PostUploadCallback(url, param, time));
			HttpManager.getInstance().submit(task);
		} else {
			HttpGetTask task = new HttpGetTask(request);
			task.setListener(new GetUploadCallback(url, param, time));
			HttpManager.getInstance().submit(task);
		}
	}

}
