/*
 * Downloads one entry over HTTP(S) into a ".tmp" file, then renames it to the target name. It
 * overrides HttpTask's connection hooks and acts as its own callback. configure requests a byte
 * Range when a partial temp file can be resumed. readResponse then fills in the name and size,
 * posts a start or resume status, prepares the temp file and streams the body into it. Every
 * outcome goes back through the DownloadManager it was given. pause and cancel only set volatile
 * flags, which the download loop checks between chunks.
 */
package com.ak.android.download;

import android.text.TextUtils;

import com.ak.android.base.http.HttpCallback;
import com.ak.android.base.http.HttpRequest;
import com.ak.android.base.http.HttpTask;
import com.ak.android.base.util.CollectionUtils;
import com.ak.android.base.util.SslUtils;
import com.ak.android.download.model.DownloadEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 下载任务类
 */
final class DownloadTask extends HttpTask implements HttpCallback {

	/**
	 * 实体
	 */
	DownloadEntry info;

	/**
	 * 管理类
	 */
	final DownloadManager manager;

	/**
	 * 目标文件和临时文件
	 */
	private File targetFile = null;
	/**
	 * Always the target path plus TEMP_SUFFIX; null until a file name is known.
	 */
	private File tempFile = null;

	/**
	 * 是否需要续传
	 */
	private boolean resumed = false;

	/**
	 * 是否暂停信号
	 */
	private volatile boolean paused = false;

	/**
	 * 是否取消信号，取消后删除任务记录和临时文件
	 */
	private volatile boolean cancelled = false;

	/**
	 * 检查文件名，如果存在相应的文件，则添加序号，保证文件名不重复
	 */
	private static String uniqueFileName(String path, String fileName) {
		// Example: if "app.apk" or "app.apk.tmp" exists, the method tries "1_app.apk", then
		// "2_app.apk", until neither the file nor its temp file exists.
		String result = fileName;
		File file = new File(path + fileName);
		File temp = new File(path + fileName + DownloadConstants.TEMP_SUFFIX);
		if (file.exists() || temp.exists()) {
			int number = 1;
			while (true) {
				result = number + "_" + fileName;
				file = new File(path + result);
				temp = new File(path + result + DownloadConstants.TEMP_SUFFIX);
				if (!file.exists() && !temp.exists()) {
					break;
				}
				number++;
			}
		}
		return result;
	}

	/**
	 * 构造函数
	 */
	public DownloadTask(DownloadManager manager,DownloadEntry info) {
		super(new HttpRequest(info.getUrl(), ""));
		this.manager = manager;
		this.info = info;

		// The task is its own listener, so onSuccess, onFailure and onError forward results to the
		// manager.
		this.setListener(this);
		// With no file name yet, both files are resolved in prepareTempFile once the response
		// supplies a name.
		if (!TextUtils.isEmpty(this.info.getFileName())) {
			this.targetFile = new File(this.info.getFilePath() + this.info.getFileName());
			this.tempFile = new File(this.targetFile.getAbsolutePath()
					+ DownloadConstants.TEMP_SUFFIX);
		}
	}

	/**
	 * 连接超时
	 */
	@Override
	public final void onStart() {

	}

	/**
	 * 请求返回错误码
	 */
	@Override
	public final void onFailure(int code) {
		/**
		 * 416：请求的范围无效，删除临时文件后重新下载
		 */
		if (code == 416) {
			this.tempFile.delete();
			// The task is run again on the current thread; with the temp file gone, configure
			// sends no Range header.
			this.run();
		} else {
			// Any other code is reported as HTTP_ERROR_BASE plus that code, with the code itself
			// as the message.
			this.manager.postError(DownloadErrorCodes.HTTP_ERROR_BASE + code, code + "", null,
					this.info);
		}
	}

	/**
	 * 下载完成
	 */
	@Override
	public final void onSuccess(int responseCode, byte[] data) {
		// Set before posting 6 so the completed record is persisted with the finish time.
		this.info.setFinishTime(System.currentTimeMillis());
		this.manager.postStatus(6, this.info);
	}

	/**
	 * 请求异常
	 */
	@Override
	public final void onError(HttpTask task, Exception e, String result) {
		this.manager.postError(6003, task.getRequest().getUrl(), e, this.info);
	}

	/**
	 * 构建http请求
	 */
	@Override
	protected final HttpURLConnection openConnection()
			throws IOException {
		HttpURLConnection conn = null;
		URL url = new URL(this.request.getUrl());
		if (url.getProtocol().equalsIgnoreCase("HTTPS")) {
			HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
			https.setHostnameVerifier(SslUtils.getHostnameVerifier());
			https.setSSLSocketFactory(SslUtils.getSslSocketFactory());
			conn = https;
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		return conn;
	}

	/**
	 * 配置http请求，临时文件存在时断点续传
	 */
	@Override
	protected final HttpURLConnection configure(HttpURLConnection conn)
			throws IOException {
		conn.setRequestMethod("GET");
		conn.setInstanceFollowRedirects(true);
		// Reset on every attempt, because run can repeat after a 416 response.
		this.resumed = false;
		if ((this.tempFile != null)
				&& (this.tempFile.exists())
				&& (this.info.getFileSize() > 0)) {
			// Example: recorded size 10000 and a 4000-byte temp file sends "bytes=4000-"; a temp
			// file larger than the recorded size is deleted and the download starts from zero.
			if (this.tempFile.length() > this.info.getFileSize()) {
				this.tempFile.delete();
			} else {
				this.resumed = true;
				conn.setRequestProperty("Range",
						String.format("bytes=%d-", this.tempFile.length()));
			}
		}
		return super.configure(conn);
	}

	/**
	 * 处理响应，将数据写入文件
	 */
	@Override
	protected final byte[] readResponse(HttpURLConnection conn, int code) {

			// A pause or cancel before reading posts its status and skips the transfer.
			if ((shouldContinue()) && (conn != null)) {
				updateInfo(conn);

				// Events 2 and 4 both store status 1; they only tell observers whether this is a
				// first start.
				if (this.info.getStatus() == 0) {
					manager.postStatus(2, this.info);
				} else {
					manager.postStatus(4, this.info);
				}

				if (prepareTempFile(code)) {
					download(conn);
				}
			}

		return null;
	}

	/**
	 * 根据响应更新文件名、文件大小和开始时间并保存
	 */
	private void updateInfo(HttpURLConnection conn) {
		// Status 0 means never started, so the name is made unique, and the files are resolved
		// again from it in prepareTempFile. A resumed task keeps its name so it still matches its
		// temp file.
		if (TextUtils.isEmpty(this.info.getFileName())) {
			this.info.setFileName(uniqueFileName(this.info.getFilePath(),
					parseFileName(conn)));
		} else if (this.info.getStatus() == 0) {
			this.info.setFileName(uniqueFileName(this.info.getFilePath(),
					this.info.getFileName()));
			this.tempFile = null;
		}
		if (this.info.getFileSize() == 0) {
			// getContentLength gives -1 when the length is unknown, which download treats as
			// unknown size.
			this.info.setFileSize(conn.getContentLength());
		}
		if (this.info.getStartTime() == 0) {
			this.info.setStartTime(System.currentTimeMillis());
		}
		// Persists the name, size and start time before any bytes are written.
		manager.dao.updateTask(this.info);
	}

	/**
	 * 是否继续执行，暂停或取消时发送相应状态
	 */
	private boolean shouldContinue() {
		boolean result = false;
		// Pause is checked before cancel; either one posts its status, and callers stop at once on
		// false.
		if (paused) {
			this.manager.postStatus(3, this.info);
		} else if (cancelled) {
			this.manager.postStatus(8, this.info);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 获取文件名
	 */
	private static String parseFileName(HttpURLConnection conn) {
		String result = "";
		String disposition = conn.getHeaderField("Content-Disposition");
		if (!TextUtils.isEmpty(disposition) && disposition.contains("filename=")) {
			String temp = disposition.replace("\"", "");
			int index = temp.indexOf("filename=");
			int endIndex = temp.indexOf(';', index);
			// Example: attachment; filename="a/b.apk"; x=1 loses its quotes, takes the 9
			// characters after "filename=" as the start and stops at the next ';' to give
			// "a/b.apk", and the cut after the last slash gives "b.apk".
			result = temp.substring(index + 9,
					endIndex > 0 ? endIndex : temp.length());
			result = result.substring(Math.max(result.lastIndexOf('/'),
					result.lastIndexOf('\\')) + 1);
		}
		// Without a file name in the header, falls back to the last URL path segment, so
		// "/files/app.apk" gives "app.apk"; "." and ".." give "".
		if (TextUtils.isEmpty(result) || ".".equals(result)
				|| "..".equals(result)) {
			String url = conn.getURL().getPath();
			result = url.substring(url.lastIndexOf("/") + 1, url.length());
			if (".".equals(result) || "..".equals(result)) {
				result = "";
			}
		}
		return result;
	}

	/**
	 * 准备本地文件
	 */
	private boolean prepareTempFile(int code) {
		boolean result = false;
		if (this.tempFile == null) {
			this.targetFile = new File(
					this.info.getFilePath()
							+ this.info.getFileName());
			this.tempFile = new File(this.targetFile.getAbsolutePath()
					+ DownloadConstants.TEMP_SUFFIX);
		}
		// A parent directory that can't be created is reported as 6005.
		if ((!this.tempFile.getParentFile().exists())
				&& (!this.tempFile.getParentFile().mkdirs())) {
			this.manager.postError(6005, this.tempFile.getAbsolutePath(),
					null, this.info);
		} else {
			if ((!this.resumed) && (this.tempFile.exists())) {
				this.tempFile.delete();
			}
			// If the server ignores the Range and answers with something other than 206, the
			// partial file is dropped so the full body is not appended to old bytes.
			if ((this.resumed) && (code != HttpURLConnection.HTTP_PARTIAL)) {
				this.tempFile.delete();
			}
			try {
				if (!this.tempFile.exists()) {
					this.tempFile.createNewFile();
				}
				result = true;
			} catch (IOException e) {
				this.manager.postError(6004, this.tempFile.getAbsolutePath(),
						e, this.info);
			}
		}
		return result;
	}

	/**
	 * 下载文件
	 */
	private void download(HttpURLConnection conn) {
		InputStream is = null;
		RandomAccessFile raf = null;
		try {
			is = conn.getInputStream();
			raf = new RandomAccessFile(this.tempFile, "rw");
			// Writing starts at the temp file's end, which is the offset requested in the Range
			// header.
			raf.seek(this.tempFile.length());

			byte[] buffer = new byte[4096];
			int bufferSize = 0;
			int currentProgress = -1;
			int totalProgress = 0;
			long step = this.info.getFileSize();
			long currentStep = this.tempFile.length();

			// Size -1 means unknown: a single progress of -1 is posted and no percentages follow.
			if (step == -1) {
				if (!shouldContinue()) {
					return;
				}
				this.manager.postProgress(-1, this.info);
			}
			while ((bufferSize = is.read(buffer)) != -1) {
				if (!shouldContinue()) {
					return;
				}
				raf.write(buffer, 0, bufferSize);
				if (step == -1) {
					continue;
				}
				currentStep += bufferSize;
				// Example: size 10000 with 2500 bytes written gives 25; progress is posted only
				// after a rise of at least PROGRESS_STEP or on reaching 100, and the -1 start
				// makes the first chunk post.
				totalProgress = (int) (100L * currentStep / step);
				if ((totalProgress - currentProgress < DownloadConstants.PROGRESS_STEP)
						&& (totalProgress != 100)) {
					continue;
				}
				if (shouldContinue()) {
					currentProgress = totalProgress;
					this.manager.postProgress(currentProgress, this.info);
				} else {
					return;
				}
			}
			// Success is reported only after the rename to the target name; a failed rename gives
			// 6000.
			if (this.tempFile.renameTo(this.targetFile)) {
				this.onSuccess(200, null);
				return;
			}
			this.manager.postError(6000, this.tempFile.getAbsolutePath(), null,
					this.info);
		} catch (FileNotFoundException e) {
			// FileNotFoundException from opening the stream or the file gives 6008; any other I/O
			// failure gives 6006.
			this.manager.postError(6008, this.tempFile.getAbsolutePath(), e,
					this.info);
		} catch (IOException e) {
			this.manager.postError(6006, this.tempFile.getAbsolutePath(), e,
					this.info);
		} finally {
			// Runs on every path, including the early returns for pause or cancel.
			CollectionUtils.closeQuietly(is);
			CollectionUtils.closeQuietly(raf);
		}
	}

	/**
	 * 暂停
	 */
	public final void pause() {
		// Takes effect at the next check, which happens between 4096-byte chunks; the temp file is
		// kept for a later resume.
		this.paused = true;
	}

	/**
	 * 取消
	 */
	public final void cancel() {
		// At the next check the task posts event 8, which deletes the record and the temp file.
		this.cancelled = true;
	}
}
