/*
 * Keeps one DownloadNotification per download id and posts its changes through the system
 * NotificationManager. Each public method looks up the notification, creating it on demand,
 * updates its state and reposts it. The exception is complete, which hands the notification to a
 * CompletionTimer that posts the finished state later. Every operation is skipped when the support
 * NotificationCompat class cannot be loaded.
 */
package com.ak.android.engine.download;

import android.app.NotificationManager;
import android.content.Context;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.network.NetworkObservable;
import com.ak.android.base.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

public final class DownloadNotifier {
	/**
	 * Keyed by the id passed in, which is also the system notification id.
	 */
	private ConcurrentHashMap<Integer, DownloadNotification> notifications = new ConcurrentHashMap<Integer, DownloadNotification>();
	private boolean compatAvailable = false;
	final NotificationManager manager = (NotificationManager) AppContext.getSystemService(Context.NOTIFICATION_SERVICE);

	public DownloadNotifier() {
		NetworkObservable.getInstance();
		// Registers the tap actions so the observable also delivers those broadcasts, which
		// DownloadManager.update handles.
		NetworkObservable.registerActions(DownloadNotification.ACTION_PAUSE,DownloadNotification.ACTION_RUNNING,DownloadNotification.ACTION_FINISH,DownloadNotification.ACTION_ERROR);
	}

	/**
	 * 停止所有下载（不包括已完成的下载）
	 */
	private void pauseAll() {
		for (DownloadNotification notification : notifications.values()) {
			if (notification != null) {
				if (!notification.isCompleted())
					notification.setPaused();
			}
		}
	}

	/**
	 * 延时后将通知设置为下载完成
	 * @param downloadNotification
	 */
	private void scheduleCompletion(DownloadNotification downloadNotification) {
		// The timer posts the completed notification 200 ms later through manager.
		CompletionTimer completionTimer = new CompletionTimer(this, downloadNotification);
		completionTimer.start();
	}

	/**
	 * 继续所有下载（不包括已完成的下载）
	 */
	private void resumeAll() {
		for (DownloadNotification notification : notifications.values()) {
			if (notification != null) {
				if (!notification.isCompleted())
					notification.setResumed();
			}
		}
	}

	/**
	 * support compat lib is avaliable.
	 * 
	 * @return
	 */
	private boolean isCompatAvailable() {
		// Only a positive result is cached; after a failed lookup, the class load is retried on
		// every call.
		if (!compatAvailable) {
			try {
				Class<?> cls = Class.forName("android.support.v4.app.NotificationCompat");
				if (cls != null) {
					compatAvailable = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return compatAvailable;
	}

	/**
	 * create new downloading notification.
	 * 
	 * @param id
	 * @param appName
	 * @return
	 */
	private DownloadNotification createNotification(int id, String appName) {
		DownloadNotification notification = new DownloadNotification(id, appName);
		// The notification is registered in the map and posted at once, with only its icon and
		// ticker set.
		notifications.put(id, notification);
		manager.notify(notification.getNotificationId(), notification.getBuilder().build());
		return notification;
	}

	/**
	 * get or create downloading notification.
	 * 
	 * @param id
	 * @param appName
	 * @return
	 */
	public synchronized DownloadNotification getOrCreateNotification(int id, String appName) {
		DownloadNotification notification = null;
		// Returns null when the compat class is missing. Callers in this class reach it only after
		// their own availability check, so they always get a notification.
		if (isCompatAvailable()) {
			if (!notifications.containsKey(id))
				notification = createNotification(id, appName);
			else {
				Logger.logTrace("重复添加下载通知...");
				removeNotification(id);
				notification = createNotification(id, appName);
			}
		}
		return notification;
	}

	/**
	 * remove notification.
	 * 
	 * @param id
	 */
	public final void removeNotification(int id) {
		if (isCompatAvailable()) {
			DownloadNotification dn = notifications.get(id);
			if (dn != null) {
				// The two-argument remove deletes the entry only if it still maps to the instance
				// fetched above.
				notifications.remove(id, dn);
				manager.cancel(dn.getNotificationId());
			}
		}
	}

	/**
	 * update download progress.
	 * 
	 * @param id
	 * @param progress
	 */
	public final void updateProgress(int id, int progress, String appName) {
		if (isCompatAvailable()) {
			DownloadNotification notification = notifications.get(id);
			// Each update method recreates a notification missing from the map, such as one
			// removed by a tap, so late events show it again.
			if (notification == null) {
				notification = getOrCreateNotification(id, appName);
			}
			notification.setProgress(progress);
			manager.notify(notification.getNotificationId(), notification.getBuilder().build());
		}
	}

	/**
	 * notify paused message.
	 * 
	 * @param id
	 */
	public final void pause(int id, String appName) {
		if (isCompatAvailable()) {

			DownloadNotification notification = notifications.get(id);
			if (notification == null) 
				notification = getOrCreateNotification(id, appName);
			// After completion or failure, setPaused changes nothing, but the notification is
			// still reposted.
			notification.setPaused();
			manager.notify(notification.getNotificationId(), notification.getBuilder().build());
		}
	}

	/**
	 * notify resumed message.
	 * 
	 * @param id
	 */
	public final void resume(int id, String appName) {
		if (isCompatAvailable()) {
			DownloadNotification notification = notifications.get(id);
			if (notification == null) {
				notification = getOrCreateNotification(id, appName);
			}
			notification.setResumed();
			manager.notify(notification.getNotificationId(), notification.getBuilder().build());
		}
	}

	/**
	 * notify download completed message.
	 * 
	 * @param id
	 */
	public final void complete(int id, String appName) {
		if (isCompatAvailable()) {
			DownloadNotification notification = notifications.get(id);
			if (notification == null)
				notification = getOrCreateNotification(id, appName);
			// Unlike the other methods, nothing is posted here; the timer posts the completed
			// state.
			scheduleCompletion(notification);
		}
	}

	/**
	 * notify download failed message.
	 * 
	 * @param id
	 */
	public final void fail(int id, String appName) {
		if (isCompatAvailable()) {
			DownloadNotification notification = notifications.get(id);
			if (notification == null)
				notification = getOrCreateNotification(id, appName);
			notification.setFailed();
			manager.notify(notification.getNotificationId(), notification.getBuilder().build());
		}
	}
}
