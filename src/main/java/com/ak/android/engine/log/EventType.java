package com.ak.android.engine.log;

/**
 * 上报事件类型
 * 
 */
public interface EventType {

	/**
	 * 广告曝光事件
	 */
	public static final int exposure = 10;// 曝光事件

	/**
	 * 信息流广告曝光
	 */
	public static final int slideExposure = 11;// 信息流曝光

	/**
	 * Each value selects one track list in EventReporter.reportAdEvent. A value not handled there
	 * reports nothing.
	 */
	public static final int click = 21;// 点击事件

	public static final int close = 31;// 关闭事件

	public static final int downloadConfirm = 41;// 下载二次确认按钮触发事件

	public static final int downloadStart = 42;// 下载开始触发事件

	public static final int downloadFinish = 43;// 下载完成触发事件

	public static final int appInstall = 51;// APP安装成功触发事件

	public static final int appActive = 61;// APP激活触发事件

	public static final int appOpenActive = 65;// APP open激活触发事件

	public static final int deepLinkSuccess = 71;// DeepLink启动App成功触发事件
}
