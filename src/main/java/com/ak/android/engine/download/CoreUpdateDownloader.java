/*
 * Downloads a new core package and, once its MD5 matches, stores it under the fixed jar name.
 * startCoreDownload records the type, MD5 and start time and hands the job to the library download
 * manager under this class's own tag. The tag subscription made in the constructor routes that
 * manager's events back to update. There a finished file is hashed and renamed, and failures go to
 * the event reporter with offset codes.
 */
package com.ak.android.engine.download;

import com.ak.android.base.observer.Event;
import com.ak.android.base.observer.Observer;
import com.ak.android.base.observer.TaggedObservable;
import com.ak.android.base.util.Logger;
import com.ak.android.base.util.Md5Utils;
import com.ak.android.base.util.StoragePaths;
import com.ak.android.download.DownloadCodes;
import com.ak.android.download.DownloadEvent;
import com.ak.android.download.DownloadManager;
import com.ak.android.engine.config.SdkConfig;
import com.ak.android.engine.log.EventReporter;

import java.io.File;
import java.io.IOException;

public class CoreUpdateDownloader implements Observer {
	
	private static CoreUpdateDownloader instance = null;
	/**
	 * Tag that limits the download manager's events to the downloads this class started.
	 */
	private final String downloadTag = "cloud_update_download";
	
	/**
	 * State of the latest startCoreDownload. update reads saveDir from it, so a second start
	 * before the first finishes changes the directory both downloads are looked up in.
	 */
	private int coreType;
	private String md5;
	private Long startTime;
	private String saveDir;
	private String fileName;
	
	private CoreUpdateDownloader(){
		DownloadManager.getInstance().addObserverWithTags(this, downloadTag);
	}
	
	public static CoreUpdateDownloader getInstance (){
		if (instance == null) {
			synchronized (CoreUpdateDownloader.class) {
				if (instance == null) {
					instance = new CoreUpdateDownloader();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Download library codes are shifted by 10000, so code 5 is reported as 10005.
	 */
	private static void reportCodedError(int code, String msg, Throwable error) {
		EventReporter.reportException(code + 10000, msg, error);
	}

	private static void reportCheckError(String msg, Throwable error) {
		EventReporter.reportException(13001, msg, error);
	}

	private static void reportRenameError(String msg, Throwable error) {
		EventReporter.reportException(14001, msg, error);
	}


	/**
	 * 开始下载新内核包
	 * @param coreType		内核类型
	 * @param downloadUrl	下载路径
	 * @param md5			md5校验码
	 */
	final public void startCoreDownload(int coreType, String downloadUrl, String md5){
		this.coreType = coreType;
		this.md5 = md5;
		saveDir = StoragePaths.getFilesDirPath() + SdkConfig.CORE_DIR;
		startTime = System.currentTimeMillis();
		// Type and start time keep each name distinct; for example, type 2 started at 1000 gives
		// 2_1000_ followed by the jar name.
		fileName = this.coreType + "_" + startTime + "_" + SdkConfig.CORE_JAR_NAME;
		Logger.logTrace("开始下载新内核包(" + startTime + ")...");
		// The start time doubles as the task's mark id, and md5 goes in the slot that update later
		// reads back through getExtra.
		DownloadManager.getInstance().startDownload(downloadUrl, "" + startTime, saveDir, fileName, "",
				md5, downloadTag);
	}
	
	/**
	 * 检查新下载的内核包MD5码
	 * 如果正确，将新内核包重命名保存
	 */
	@Override
	public void update(TaggedObservable observable, Event data) {
		DownloadEvent downloadEvent = (DownloadEvent) data.payload;
		switch (downloadEvent.type) {
		// Type 6 is handled as a finished download and type 7 as a failure; other types are
		// ignored.
		case 6:
			File newCoreFile = new File(saveDir + downloadEvent.task.getFileName());
			Logger.logTrace("新内核包(" + downloadEvent.task.getMarkId() + ")下载完成:" + newCoreFile);
			
			// 计算本地下载的内核包的MD5
			try {
				String newCoreMd5 = Md5Utils.md5File(newCoreFile);
				Logger.logTrace("新内核包(" + downloadEvent.task.getMarkId() + ")MD5:" + newCoreMd5);
				String paramsMd5 = downloadEvent.task.getExtra();
				Logger.logTrace("服务器端此包(" + downloadEvent.task.getMarkId() + ")MD5:" + paramsMd5);
				if (newCoreMd5.equals(paramsMd5)) {	// 验证新下载的包正确
					File renameCoreFile = new File(saveDir + SdkConfig.CORE_JAR_NAME);
					// The old jar is deleted first so the rename has no existing target to collide
					// with.
					if (renameCoreFile.exists())
						renameCoreFile.delete();
					if (newCoreFile.renameTo(renameCoreFile)) {	// 将新内核命名，并保存
						Logger.logTrace("新的内核包MD5校验通过，本地重命名保存成功:" + renameCoreFile);
					} else {
						reportRenameError( "Rename file failed,file:" + downloadEvent.message, downloadEvent.error);
					}
				} else {
					// A file whose hash differs from the expected MD5 is deleted and only logged,
					// not reported.
					newCoreFile.delete();
					Logger.logTrace("本地的新内核包MD5与服务器端的不相符");
				}
			} catch (IOException e) {
				newCoreFile.delete();
				reportCheckError("IOException:" + "Check new core-jar MD5 failed", e);
			}
			break;
		case 7:
			// For the TASK_ID code, the number to report is carried as text in the message; for
			// example, message 42 is reported as 10042.
			if (downloadEvent.code == DownloadCodes.TASK_ID) {	// 特别处理TaskId的错误码
				reportCodedError(Integer.parseInt(downloadEvent.message), downloadEvent.message, downloadEvent.error);
			} else {
				reportCodedError(downloadEvent.code, downloadEvent.message, downloadEvent.error);
			}
			break;
		}
	}
}
