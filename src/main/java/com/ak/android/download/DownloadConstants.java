package com.ak.android.download;

import com.ak.android.base.util.StoragePaths;

import java.io.File;

/**
 * 下载相关的常量
 */
public final class DownloadConstants {

	/**
	 * 数据库版本
	 */
	public static final int DB_VERSION = 1;

	/**
	 * 数据库名
	 */
	public static String DB_NAME = "AKDownload.db";

	/**
	 * 下载目录
	 */
	public static String DOWNLOAD_DIR = StoragePaths.getExternalDirPath() + "AKDownload" + File.separator;

	/**
	 * 最大并发数
	 */
	public static int THREAD_COUNT = 5;

	/**
	 * 下载进度单位
	 */
	public static int PROGRESS_STEP = 1;

	/**
	 * 临时文件后缀名
	 */
	public static String TEMP_SUFFIX = ".tmp";
	
	/**
	 * 下载安装包的标记
	 */
	public static String APK_TAG = "ad_apk";

}
