/*
 * Only type and task are fixed at construction. The builder of the event fills progress, code,
 * message and error afterwards, as the type needs them.
 */
package com.ak.android.download;

import com.ak.android.download.model.DownloadEntry;

/**
 * 下载模块抛给监听者的事件
 * type: 0 queued, 1 already running, 2 started, 3 paused, 4 resumed, 5 progress, 6 finished,
 * 7 failed, 8 cancelled.
 */
public final class DownloadEvent {
	public final int type;
	public final DownloadEntry task;
	/** 进度百分比，大小未知时为 -1 */
	public int progress;
	/** 错误码 */
	public int code;
	/** 错误信息 */
	public String message;
	/** 错误异常 */
	public Exception error;

	public DownloadEvent(int type, DownloadEntry task) {
		this.type = type;
		this.task = task;
	}
}
