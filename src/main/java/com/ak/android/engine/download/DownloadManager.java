/*
 * Connects ad-driven APK downloads with system notifications and network changes. startDownload
 * derives a package name, starts the job in the library download manager under the APK tag and
 * remembers the ad by mark id. update receives two kinds of input: library download events refresh
 * the tasks map and drive the notifier and event reports, while NetworkObservable broadcasts cover
 * installs, connectivity changes and notification taps. Notification ids equal task ids, which is
 * how tap intents find their task.
 */
package com.ak.android.engine.download;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.observer.Event;
import com.ak.android.base.observer.Observer;
import com.ak.android.base.observer.TaggedObservable;
import com.ak.android.base.network.NetworkObservable;
import com.ak.android.base.util.ApkUtils;
import com.ak.android.base.util.FileUtils;
import com.ak.android.base.util.Logger;
import com.ak.android.base.util.Md5Utils;
import com.ak.android.download.DownloadConstants;
import com.ak.android.download.DownloadEvent;
import com.ak.android.download.model.DownloadEntry;
import com.ak.android.engine.ad.AdBean;
import com.ak.android.engine.log.EventParams;
import com.ak.android.engine.log.EventReporter;
import com.ak.android.engine.log.EventType;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadManager implements Observer {
	private volatile static DownloadManager instance;
	/**
	 * Holds the latest DownloadEntry per task id, refreshed by every download event; it is the
	 * only source for tap handling and for network pause and resume.
	 */
	private ConcurrentHashMap<Integer, DownloadEntry> tasks = new ConcurrentHashMap<Integer, DownloadEntry>();
	/**
	 * Ads keyed by adId (from addRequest) or by task mark id (from startDownload); used to
	 * attribute download and install events.
	 */
	private ConcurrentHashMap<String, AdBean> requests = new ConcurrentHashMap<String, AdBean>();
	/**
	 * Task ids the user paused from a notification; network-driven resumes skip them.
	 */
	private ConcurrentHashMap<Integer, Boolean> pausedIds = new ConcurrentHashMap<Integer, Boolean>();
	private final DownloadNotifier notifier = new DownloadNotifier();

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static DownloadManager getInstance() {
		if (instance == null)
			synchronized (DownloadManager.class) {
				if (instance == null)
					instance = new DownloadManager();
			}
		return instance;
	}

	private DownloadManager() {
		NetworkObservable.getInstance().addObserver(this);
		// PROGRESS_STEP is a static field shared with every user of the download library, and it
		// is set here before any download starts.
		DownloadConstants.PROGRESS_STEP = 5;
		com.ak.android.download.DownloadManager.getInstance().addObserverWithTags(this, DownloadConstants.APK_TAG);
	}

	/**
	 * wifi环境下自动恢复等待记录
	 */
	private void resumeWaitingTasks() {
		boolean flag = false;
		for (DownloadEntry task : tasks.values()) {
			// Status 2 is treated as waiting; a task the user paused by hand stays paused even on
			// wifi.
			if (task.getStatus() == 2 && !pausedIds.containsKey(task.getTaskId())) {
				flag = true;
				com.ak.android.download.DownloadManager.getInstance().resumeTask(task);
				notifier.resume(task.getTaskId(), task.getExtra());
			}
		}
		if (flag)
			AppContext.showToast("网络环境变化，应用下载继续");
	}

	/**
	 * GPRS/EDGE环境下应当进行暂停下载
	 */
	private void pauseOnMobile() {
		boolean flag = false;
		for (DownloadEntry task : tasks.values()) {
			// Only status 1 tasks are paused, and they are not added to pausedIds, so the status
			// check alone decides whether the next wifi change resumes them.
			if (task.getStatus() == 1) {
				com.ak.android.download.DownloadManager.getInstance().pauseTask(task);
				notifier.pause(task.getTaskId(), task.getExtra());
				flag = true;
			}
		}
		if (flag)
			AppContext.showToast("网络环境变化，应用下载暂停");
	}

	/**
	 * 添加请求(用户安装应用后，打开应用)
	 * 
	 * @param adBean
	 */
	public final synchronized void addRequest(AdBean adBean) {
		// Ads without a package name are ignored because install matching in update compares
		// against appPkg.
		if (adBean.action != null && !TextUtils.isEmpty(adBean.action.appPkg)) {
			requests.put(adBean.adId, adBean);
		}
	}

	/**
	 * 启动下载
	 * 
	 * @param adBean
	 * @param downloadUrl
	 */
	public final synchronized void startDownload(AdBean adBean, String downloadUrl) {
		// A package name is derived only when the ad lacks one, and the name also becomes the
		// saved APK file name.
		if (adBean.action != null && TextUtils.isEmpty(adBean.action.appPkg)) {
			if (TextUtils.isEmpty(downloadUrl)) {
				EventReporter.reportAdError(66007, "下载地址为空", null, adBean);
				return;// 如果地址为空则不下载
			}
			// Takes the last path segment ending in apk; for example, a URL ending in /game.apk
			// gives game. The unescaped dot matches any character.
			Matcher m = Pattern.compile("[^/]+.apk$").matcher(downloadUrl);
			if (m.find()) {
				adBean.action.appPkg = m.group().replace(".apk", "");
			}
			if (TextUtils.isEmpty(adBean.action.appPkg)) {
				// With no match, the URL's MD5 becomes the package name, so every URL still gets a
				// stable file name.
				adBean.action.appPkg = Md5Utils.md5String(downloadUrl);
			}
			if (TextUtils.isEmpty(adBean.action.appName)) {
				adBean.action.appName = "";
			}
		}

		DownloadEntry curTask = com.ak.android.download.DownloadManager.getInstance().startDownload(downloadUrl, adBean.adId,
				ApkUtils.getDownloadDir(AppContext.getContext()), ApkUtils.apkFileName(adBean.action.appPkg),
				adBean.action.appPkg, adBean.action.appName, DownloadConstants.APK_TAG);
		// Stored under the task's mark id, which is the key every download event uses to look up
		// the ad.
		requests.put(curTask.getMarkId(), adBean);
	}

	@Override
	public void update(TaggedObservable observable, Event data) {
		if (observable instanceof NetworkObservable) {
			Intent intent = (Intent) data.payload;
			// 用户对应用下载包安装后，点击应用打开
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// An install broadcast reports the install for the first ad whose package matches,
				// launches the app, reports activation only if it opened, then stops; the request
				// stays in the map.
				String pkg = intent.getData().getSchemeSpecificPart();
				for (AdBean item : requests.values()) {
					if (item != null) {
						if (pkg.equals(item.action.appPkg)) {
							EventReporter.reportAdEvent(item, EventParams.create(EventType.appInstall, System.currentTimeMillis()));
							if (ApkUtils.openInstalledApp(AppContext.getContext(), pkg)) {
								EventReporter.reportAdEvent(item, EventParams.create(EventType.appActive, System.currentTimeMillis()));
							}
							return;
						}
					}
				}
				// 监听"网络连接"状态变化,需求：3G、GPRS环境下应当进行暂停下载
			} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				// Only an available network changes anything: wifi resumes waiting tasks, mobile
				// pauses running ones, and other types are ignored.
				NetworkInfo info = AppContext.getConnectivityManager().getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						resumeWaitingTasks();
					} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						pauseOnMobile();
					}
				}
			} else if (intent.getAction().equals(DownloadNotification.ACTION_ERROR)) {
				Logger.logTrace("点击通知：下载失败");
				// The id defaults to 0 when the extra is missing.
				int id = intent.getIntExtra("notificationId", 0);
				notifier.removeNotification(id);
				// Only a task still tracked is resumed; the notification is removed either way.
				if (tasks.get(Integer.valueOf(id)) != null) {
					AppContext.showToast("下载继续");
					com.ak.android.download.DownloadManager.getInstance().resumeTask(tasks.get(Integer.valueOf(id)));
					pausedIds.remove(Integer.valueOf(id));
				}
			} else if (intent.getAction().equals(DownloadNotification.ACTION_FINISH)) {
				Logger.logTrace("点击通知：下载完成,执行安装");
				int id = intent.getIntExtra("notificationId", 0);
				notifier.removeNotification(id);
				DownloadEntry task = tasks.get(id);
				// The task is dropped from both maps before installing, so a later tap with this
				// id finds nothing.
				tasks.remove(id);
				pausedIds.remove(id);
				if (task != null) {
					Logger.logTrace("安装：" + ApkUtils.installApk(AppContext.getContext(), new File(task.getFilePath() + task.getFileName())));
				}
			} else if (intent.getAction().equals(DownloadNotification.ACTION_RUNNING)) {
				Logger.logTrace("点击通知：下载暂停");
				int id = intent.getIntExtra("notificationId", 0);
				String name = intent.getStringExtra("name");
				notifier.pause(id, name);
				AppContext.showToast("下载暂停");
				// A tap on a running notification pauses the download; recording the id keeps
				// network changes from resuming it.
				com.ak.android.download.DownloadManager.getInstance().pauseTask(tasks.get(Integer.valueOf(id)));
				pausedIds.put(id, true);
			} else if (intent.getAction().equals(DownloadNotification.ACTION_PAUSE)) {
				Logger.logTrace("点击通知：下载继续");
				int id = intent.getIntExtra("notificationId", 0);
				String name = intent.getStringExtra("name");
				notifier.resume(id, name);
				// Unmarking before resuming lets later wifi changes manage the task again.
				pausedIds.remove(Integer.valueOf(id));
				AppContext.showToast("下载继续");
				com.ak.android.download.DownloadManager.getInstance().resumeTask(tasks.get(Integer.valueOf(id)));
			}
		} else if (observable instanceof com.ak.android.download.DownloadManager) {// 下载提醒
			DownloadEvent downloadEvent = (DownloadEvent) data.payload;
			// Every event stores its task first, so tasks holds the newest entry even for event
			// types not handled below.
			tasks.put(downloadEvent.task.getTaskId(), downloadEvent.task);
			switch (downloadEvent.type) {
			// Each type maps to one notifier state: 2 creates it, 3 pauses, 4 resumes, 5 updates
			// progress, 6 completes and 7 fails.
			case 2:
				Logger.logTrace("开始下载..." + downloadEvent.task.getTaskId());
				EventReporter.reportAdEvent(requests.get(downloadEvent.task.getMarkId()),
						EventParams.create(EventType.downloadStart, System.currentTimeMillis()));
				notifier.getOrCreateNotification(downloadEvent.task.getTaskId(), downloadEvent.task.getExtra());
				break;
			case 3:
				notifier.pause(downloadEvent.task.getTaskId(), downloadEvent.task.getExtra());
				break;
			case 4:
				notifier.resume(downloadEvent.task.getTaskId(), downloadEvent.task.getExtra());
				break;
			case 5:
				Logger.logTrace(downloadEvent.task.getTaskId() + "   progress..." + downloadEvent.progress);
				notifier.updateProgress(downloadEvent.task.getTaskId(), downloadEvent.progress, downloadEvent.task.getExtra());
				break;
			case 6:
				Logger.logTrace("下载完成..." + downloadEvent.task.getTaskId());
				EventReporter.reportAdEvent(requests.get(downloadEvent.task.getMarkId()),
						EventParams.create(EventType.downloadFinish, System.currentTimeMillis()));
				// The completed state is posted after the timer's delay, while installation starts
				// at once below.
				notifier.complete(downloadEvent.task.getTaskId(), downloadEvent.task.getExtra());
				DownloadEntry task = downloadEvent.task;
				if (task != null) {
					Logger.logTrace("安装：" + ApkUtils.installApk(AppContext.getContext(), new File(task.getFilePath() + task.getFileName())));
				}
				break;
			case 7:
				Logger.logTrace("下载失败...");
				task = downloadEvent.task;
				// The partial file is deleted and the error is reported as 60000 plus the library
				// code, so code 3 gives 60003.
				FileUtils.deleteRecursively(new File(task.getFilePath() + task.getFileName()));
				notifier.fail(downloadEvent.task.getTaskId(), downloadEvent.task.getExtra());
				EventReporter.reportAdError(60000 + downloadEvent.code, downloadEvent.message, downloadEvent.error,
						requests.get(downloadEvent.task.getMarkId()));
				break;
			}
		}
	}

}
