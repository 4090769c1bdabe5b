/*
 * A mutable record of one download task, moved between the download code and its database table.
 * Every setter writes one field and returns this, so an entry can be built in one chained
 * expression. The getters return fields as stored. The defaults describe a task not yet saved: id
 * -1, empty strings, zero sizes and times, status 0 and needRestart true.
 */
package com.ak.android.download.model;

/**
 * 下载任务
 *
 */
@SuppressWarnings("JavaDoc")
public final class DownloadEntry {

    /**
     * 任务默认ID
     */
    private int taskId = -1;
    /**
     * String fields default to empty, not null. A task loaded from the database can still hold
     * null where a column was NULL, because the cursor returns null for those.
     */
    private String markId = "";
    /**
     * 任务链接地址
     */
    private String url = "";
    /**
     * 资源类型
     */
    private String mimeType = "";
    /**
     * 文件名称
     */
    private String fileName = "";
    /**
     * 文件路径
     */
    private String filePath = "";
    /**
     * 文件大小
     */
    private long fileSize = 0;
    /**
     * 开始时间
     */
    private long startTime = 0;
    /**
     * 结束时间
     */
    private long finishTime = 0;
    /**
     * 任务状态
     */
    private int status = 0;
    /**
     * 是否需要重新下载
     */
    private boolean needRestart = true;
    /**
     * 包名
     */
    private String packageName = "";
    /**
     * 额外的字段
     */
    private String extra = "";
    /**
     * A free-form label that, like the other strings, starts empty.
     */
    private String tag = "";


    /**
     * Setters return this so calls can be chained.
     */
    public DownloadEntry setTaskId(int taskId) {
        // Any int is accepted, so nothing here ties the value to a database row.
        this.taskId = taskId;
        return this;
    }

    public DownloadEntry setMarkId(String markId) {
        // There is no null check, so passing null stores null. The string getters can then return
        // null even for an entry never read from the database.
        this.markId = markId;
        return this;
    }

    public DownloadEntry setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadEntry setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public DownloadEntry setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadEntry setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public DownloadEntry setFileSize(long fileSize) {
        // Stored as given; there is no range check, so 0 and negative values pass.
        this.fileSize = fileSize;
        return this;
    }

    public DownloadEntry setStartTime(long startTime) {
        // The start and finish times are independent: this class never compares them or sets one
        // from the other.
        this.startTime = startTime;
        return this;
    }

    public DownloadEntry setFinishTime(long finishTime) {
        this.finishTime = finishTime;
        return this;
    }

    public DownloadEntry setStatus(int status) {
        // Any int is stored; this class keeps no list of valid statuses.
        this.status = status;
        return this;
    }

    /**
     * Private, so code outside this class cannot change needRestart. The DAO still writes its
     * value, which is always the default true.
     */
    private DownloadEntry setNeedRestart(boolean needRestart) {
        // Nothing in this class calls it, so needRestart only changes if a database read sets it.
        this.needRestart = needRestart;
        return this;
    }

    public DownloadEntry setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public DownloadEntry setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public DownloadEntry setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * -1 until set from a database row. insertTask ignores it and lets SQLite assign the id.
     */
    public int getTaskId() {
        return taskId;
    }

    public String getMarkId() {
        return markId;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public int getStatus() {
        return status;
    }

    public boolean isNeedRestart() {
        return needRestart;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getExtra() {
        return extra;
    }

    public String getTag() {
        return tag;
    }
}
