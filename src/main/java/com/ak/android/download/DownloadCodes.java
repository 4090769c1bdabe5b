package com.ak.android.download;

/**
 * 下载模块的特殊错误码
 */
public final class DownloadCodes {
	/**
	 * 任务ID错误：错误信息即为要上报的错误码
	 */
	public static final int TASK_ID = 6002;
}
