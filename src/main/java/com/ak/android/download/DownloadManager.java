/*
 * Runs a single shared download service: a fixed thread pool executes DownloadTask jobs, a map
 * tracks the running ones under the key url + filePath, and a DAO stores each download record.
 * startDownload checks the URL, reuses a running task or a stored record, inserts a record when
 * none exists, registers the task in the map and submits it. Tasks report back through postStatus,
 * postError and postProgress. The status and error paths first persist the new state through
 * updateStatus and then dispatch an Event carrying the entry's tag to observers. Pause, complete,
 * error and cancel each drop the task from the map.
 */
package com.ak.android.download;

import android.webkit.URLUtil;

import com.ak.android.base.observer.Event;
import com.ak.android.base.observer.TaggedObservable;
import com.ak.android.download.db.DownloadTaskDao;
import com.ak.android.download.model.DownloadEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载模块
 */
public final class DownloadManager extends TaggedObservable {
	/**
	 * 内部任务线程池
	 */
	private ThreadPoolExecutor executor = null;

	/**
	 * 正在运行的任务列表，索引是 url + filePath
	 */
	private ConcurrentHashMap runningTasks = null;

	/**
	 * 数据库助手对象
	 */
	DownloadTaskDao dao = null;

	/**
	 * 单例模式，构造私有
	 */
	private static volatile DownloadManager instance = null;
	/**
	 * Lock used only while creating the singleton in getInstance.
	 */
	private static final Object INSTANCE_LOCK = new Object();

	private DownloadManager() {
		// With THREAD_COUNT at 5, at most five downloads transfer at once; further tasks wait in
		// the pool's queue.
		executor = (ThreadPoolExecutor) Executors
				.newFixedThreadPool(DownloadConstants.THREAD_COUNT);
		// Maps the string url + filePath to its DownloadTask; a task stays here from submission
		// until it pauses, completes, fails or is cancelled.
		runningTasks = new ConcurrentHashMap();
		dao = new DownloadTaskDao();
	}

	/**
	 * 获取单例对象
	 */
	public static DownloadManager getInstance() {
		// Double-checked locking; the volatile field lets other threads see only a fully built
		// instance.
		if (instance == null) {
			synchronized (INSTANCE_LOCK) {
				if (instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 开始下载任务
	 */
	public final DownloadEntry startDownload(String url, String markId,
                                            String filePath, String fileName, String packageName, String extra,
                                            String tag) {
		DownloadEntry entry = null;
		// Read once: a running task removes itself from the map when it finishes on its thread.
		DownloadTask running = (DownloadTask) runningTasks.get(url + filePath);
		// A non-network URL gets an entry that is never inserted, only an error event 6007, and no
		// task is started.
		if (!URLUtil.isNetworkUrl(url)) {
			entry=new DownloadEntry()
			.setUrl(url)
			.setMarkId(markId)
			.setFilePath(filePath)
			.setFileName(fileName)
			.setPackageName(packageName)
			.setExtra(extra)
			.setTag(tag);
			postError(6007, url, null, entry);
		} else if (running != null) {
			// 已经在下载中
			entry = running.info;
			// Event status 1 has no case in updateStatus, so it only notifies observers and
			// returns the running task's entry.
			postStatus(1, entry);
		} else {
			// A stored record is reused; one with stored status 3 (completed) is checked on disk
			// before downloading again.
			entry = findEntry(url, filePath);
			if (entry == null) {
				entry = new DownloadEntry()
						.setUrl(url)
						.setMarkId(markId)
						.setFilePath(filePath)
						.setFileName(fileName)
						.setPackageName(packageName)
						.setExtra(extra)
						.setTag(tag);
				// If the insert fails, error 6001 is posted and the unsaved entry is returned
				// without starting a task.
				if (!dao.insertTask(entry)) {
					postError(6001, entry.getUrl(), null, entry);
					return entry;
				}
				// Re-read so the returned entry is the row as stored.
				entry = findEntry(url,  filePath);
			} else if (entry.getStatus() == 3) {
				File oldFile = new File(entry.getFilePath()
						+ entry.getFileName());
				if (oldFile.exists()) {
					// Example: recorded size 1024 and a 1024-byte file means the download is
					// reported complete (6) with no new task; any other length deletes the file
					// and downloads again.
					if (oldFile.length() == entry.getFileSize()) {
						postStatus(6, entry);
						return entry;
					}
					oldFile.delete();
				}
				// Status 0 makes the task treat the record as new: updateInfo picks a fresh unique
				// name and readResponse posts event 2.
				entry.setStatus(0);
			}
			DownloadTask task = new DownloadTask(this, entry);
			// Registered before execution so that isDownloading and repeat startDownload calls see
			// the task at once.
			runningTasks.put(entry.getUrl() + entry.getFilePath(), task);
			postStatus(0, entry);
			executor.execute(task);
		}
		return entry;
	}

	/**
	 * 新建安装包下载任务
	 */
	private DownloadEntry newEntry(String url, String fileName, String markId,
                                  String packageName, String appName) {
		// extra holds {"appName": ...}; the file goes to DOWNLOAD_DIR and is tagged APK_TAG.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appName", appName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return startDownload(url, markId, DownloadConstants.DOWNLOAD_DIR,
				fileName, packageName, jsonObject.toString(),
				DownloadConstants.APK_TAG);
	}

	/**
	 * 恢复任务
	 */
	public final boolean resumeTask(DownloadEntry entry) {
		// Returns false for a null entry or when startDownload returns null.
		return entry == null ? false
				: startDownload(entry.getUrl(), entry.getMarkId(),
						entry.getFilePath(), entry.getFileName(),
						entry.getPackageName(), entry.getExtra(),
						entry.getTag()) == null ? false : true;
	}

	/**
	 * 取消任务，只有正在运行的任务才可以取消
	 *
	 * @return 返回任务是否成功
	 */
	private boolean cancelRunning(DownloadEntry entry) {
		boolean result = false;
		if (entry != null) {
			DownloadTask task = (DownloadTask) runningTasks.get(entry.getUrl() + entry.getFilePath());
			if (task != null) {
				// Only sets a flag; the task posts event 8 at its next check, which deletes the
				// record and the temp file.
				task.cancel();
				result = true;
			}
		}
		return result;
	}

	/**
	 * 暂停任务
	 */
	public final boolean pauseTask(DownloadEntry entry) {
		boolean result = false;
		if (entry != null) {
			DownloadTask task = (DownloadTask) runningTasks.get(entry.getUrl() + entry.getFilePath());
			if (task != null) {
				// Only sets a flag; the task posts event 3 at its next check, storing status 2 and
				// leaving the temp file for a later resume.
				task.pause();
				result = true;
			}
		}
		return result;
	}

	/**
	 * 按 mark_id 查找
	 */
	private synchronized ArrayList queryByMarkId(String markId) {
		return dao.queryTasks("mark_id=?",
				new String[] { markId });
	}

	/**
	 * 按 package_name 查找
	 */
	private synchronized ArrayList queryByPackage(String packageName) {
		return dao.queryTasks("package_name=?",
				new String[] { packageName });
	}

	/**
	 * 按 status 查找，取前四个状态
	 */
	private synchronized ArrayList queryByStatus(int... statuses) {
		// Joins exactly the first four values, so callers must pass at least four; for example
		// (0,1,4,2) gives "status in (0,1,4,2)".
		String filter = "";
		filter += statuses[0];
		for (int index = 1; index < 4; index++) {
			filter += "," + statuses[index];
		}
		return dao.queryTasks(
				"status in (" + filter + ")", null);
	}

	/**
	 * 按url和filePath 查找
	 */
	private synchronized DownloadEntry findEntry(String url,
			String filePath) {
		ArrayList results = dao.queryTasks("url=? and "
				+ "file_path=?", new String[] { url,
				filePath });
		// If several rows match url and file_path, only the first is returned.
		return results.size() > 0 ? (DownloadEntry) results.get(0) : null;
	}

	/**
	 * 更新状态
	 */
	private void updateStatus(int status, DownloadEntry entry) {
		if (entry == null) {
			return;
		}
		// Maps event statuses to stored statuses: 2 and 4 become 1, 3 becomes 2, 6 becomes 3, 7
		// becomes 4, 8 becomes 5; any other event changes nothing.
		switch (status) {
		case 2:
		case 4:
			// 开始或继续下载
			entry.setStatus(1);
			dao.updateTask(entry);
			break;
		case 3:
			// 暂停
			runningTasks.remove(entry.getUrl() + entry.getFilePath());
			entry.setStatus(2);
			dao.updateTask(entry);
			break;
		case 6:
			// 完成
			runningTasks.remove(entry.getUrl() + entry.getFilePath());
			entry.setStatus(3);
			dao.updateTask(entry);
			break;
		case 7:
			// 错误
			runningTasks.remove(entry.getUrl() + entry.getFilePath());
			entry.setStatus(4);
			dao.updateTask(entry);
			break;
		case 8:
			// 取消
			runningTasks.remove(entry.getUrl() + entry.getFilePath());
			entry.setStatus(5);
			// The row is deleted rather than updated, so a later start inserts a fresh record.
			dao.deleteTask(entry.getUrl(), entry.getFilePath());
			// 删除临时文件
			File file = new File(entry.getFilePath() + entry.getFileName()
					+ DownloadConstants.TEMP_SUFFIX);
			file.delete();
			break;
		default:
			break;
		}
	}

	/**
	 * 将状态和下载任务抛给监听者
	 */
	synchronized void postStatus(int status, DownloadEntry entry) {
		// The record is persisted before observers hear of the change.
		updateStatus(status, entry);
		setChanged();
		dispatch(new Event(new DownloadEvent(status, entry), entry.getTag()), true);
	}

	/**
	 * 将错误和下载任务抛给监听者
	 */
	synchronized void postError(int code, String param, Exception e,
                                       DownloadEntry entry) {
		updateStatus(7, entry);

		DownloadEvent se = new DownloadEvent(7, entry);
		se.code = code;
		if (e != null) {
			se.error = e;
			// Example: an IOException "java.io.IOException: x" with param "/d/a.apk.tmp" gives the
			// message "java.io.IOException: x##/d/a.apk.tmp".
			param = e.toString() + "##" + param;
		}
		se.message = param;
		setChanged();
		dispatch(new Event(se, entry.getTag()), true);
	}

	/**
	 * 将下载进度抛给监听者
	 */
	synchronized void postProgress(int progress, DownloadEntry task) {
		// Progress is only dispatched as event 5 and is never written to the DAO.
		DownloadEvent se = new DownloadEvent(5, task);
		se.progress = progress;
		setChanged();
		dispatch(new Event(se, task.getTag()), true);
	}

	/**
	 * 根据 tag 恢复未完成的下载任务
	 */
	private void resumeByTag(String tag) {
		// Collects records with stored status 0, 1, 4 or 2 and restarts those with a matching tag;
		// a task that is still running only gets an event 1.
		ArrayList entries = queryByStatus(0, 1, 4, 2);
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			DownloadEntry entry = (DownloadEntry) it.next();
			if (entry.getTag().equals(tag)) {
				resumeTask(entry);
			}
		}
	}

	/**
	 * 根据 tag 暂停下载任务
	 */
	private void pauseByTag(String tag) {
		Iterator iter = runningTasks.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			// A task may remove itself between iteration and get, so the value can be null.
			DownloadTask r = (DownloadTask) runningTasks.get(key);
			if (r != null && r.info.getTag().equals(tag)) {
				r.pause();
			}
		}
	}

	public final synchronized boolean isDownloading(String url, String filePath) {
		String key = url + filePath;
		// True only while the task is in the map, which ends when it pauses, completes, fails or
		// is cancelled.
		return runningTasks.containsKey(key) ? true : false;
	}
}
