/*
 * Holds the state of one download notification: a NotificationCompat builder whose title,
 * progress, icon and tap intent change with each state setter. The setters only modify the
 * builder; the caller must build and post it for the change to appear. Once the notification is
 * completed or failed, pause and resume no longer alter it.
 */
package com.ak.android.engine.download;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.util.Logger;

public final class DownloadNotification {
	private int notificationId;
	private String appName;
	private NotificationCompat.Builder builder;
	/**
	 * Set by both success and failure; it blocks later pause and resume updates.
	 */
	private boolean completed = false;

	/**
	 * Tap actions, one per state; DownloadManager.update dispatches on them, and each
	 * notification's intent carries the action of its current state.
	 */
	public static final String ACTION_ERROR = "com.qhad.android.engine.download.notification_click_action_error";
	public static final String ACTION_PAUSE = "com.qhad.android.engine.download.notification_click_action_pause";
	public static final String ACTION_RUNNING = "com.qhad.android.engine.download.notification_click_action_running";
	public static final String ACTION_FINISH = "com.qhad.android.engine.download.notification_click_action_finish";

	/**
	 * 下载通知
	 */
	public DownloadNotification(int notificationId, String appName) {
		this.notificationId = notificationId;
		this.appName = appName;
		builder = new NotificationCompat.Builder(AppContext.getContext());
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		builder.setAutoCancel(false);
		builder.setTicker("开始下载");
		completed=false;
	}

	/**
	 * 显示下载通知
	 * 
	 * @param desc
	 * @param action
	 */
	private synchronized void showNotification(String desc, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("notificationId", getNotificationId());
		intent.putExtra("name", appName);
		// The notification id is the request code, so each notification keeps one pending intent
		// whose action and extras FLAG_UPDATE_CURRENT replaces on every state change.
		PendingIntent pendingIntent=PendingIntent.getBroadcast(AppContext.getContext(), getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		builder.setContentTitle(desc);
	}

	/**
	 * 获取通知ID
	 * 
	 * @return
	 */
	public int getNotificationId() {
		return notificationId;
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		Logger.logTrace("setProgress:" + progress);
		// Progress is clamped to 0..100 against a maximum of 100, so 130 shows a full bar and -5
		// an empty one.
		if (progress > 100)
			progress = 100;
		if (progress < 0)
			progress = 0;
		builder.setProgress(100, progress, false);
		showNotification("应用" + this.appName + "正在下载...", ACTION_RUNNING);
	}

	/**
	 * 返回下载通知构造器
	 * 
	 * @return
	 */
	public NotificationCompat.Builder getBuilder() {
		return builder;
	}

	/**
	 * 设置下载暂停通知
	 */
	public synchronized void setPaused(){
		if(!completed)
			showNotification("应用" + this.appName + "下载(暂停中)", ACTION_PAUSE);
	}
	
	/**
	 * 设置下载继续通知
	 */
	public synchronized void setResumed() {
		Logger.logTrace("setContinue");
		if(!completed)
			showNotification("应用" + this.appName + "正在下载...", ACTION_RUNNING);
	}

	/**
	 * 设置下载完成
	 */
	public synchronized void setCompleted() {
		Logger.logTrace("setCompleted");
		completed = true;
		// The done icon and full bar mark completion; failure keeps the old icon and progress.
		builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		builder.setProgress(100, 100, false);
		showNotification("应用" + this.appName + "下载完成", ACTION_FINISH);
	}

	/**
	 * 设置下载失败
	 */
	public synchronized void setFailed() {
		completed = true;
		showNotification("应用" + this.appName + "下载失败", ACTION_ERROR);
	}
	
	/**
	 * 是否完成（包括完成和失败）
	 * @return
	 */
	public boolean isCompleted(){
		return completed;
	}

}
