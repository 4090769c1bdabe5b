/*
 * For example, an HTTP 404 is reported as 7404.
 */
package com.ak.android.download;

/**
 * HTTP 状态码的错误基数：状态 s 上报为 HTTP_ERROR_BASE + s，与模块自身的 6000–6008 不重叠
 */
public final class DownloadErrorCodes {
	public static final int HTTP_ERROR_BASE = 7000;
}
