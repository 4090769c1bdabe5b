/*
 * Names the downloadTask table and its columns so that the DAO's queries and ContentValues keys
 * match the schema. DownloadTaskDao reads these constants through a static import. The private
 * onCreate builds, from these same names, the same CREATE statement that DownloadDbHelper runs as
 * a literal string. Renaming a constant without changing that literal would make queries fail
 * against the table as it was created.
 */
package com.ak.android.download.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 下载任务列表
 *
 */
public final class DownloadTableContract {

    public static final String TABLE_NAME = "downloadTask";
    /**
     * Declared INTEGER PRIMARY KEY, so the value is the SQLite rowid and is filled in
     * automatically on insert.
     */
    public static final String COL_TASK_ID = "task_id";
    public static final String COL_MARK_ID = "mark_id";
    public static final String COL_URL = "url";
    public static final String COL_MIME_TYPE = "mime_type";
    public static final String COL_FILE_NAME = "file_name";
    public static final String COL_FILE_PATH = "file_path";
    /**
     * file_size, start_time and finish_time are integer columns that the DAO reads and writes as
     * Java longs.
     */
    public static final String COL_FILE_SIZE = "file_size";
    public static final String COL_START_TIME = "start_time";
    public static final String COL_FINISH_TIME = "finish_time";
    public static final String COL_STATUS = "status";
    /**
     * Integer column; the DAO puts a Java boolean here, which SQLite stores as 1 or 0.
     */
    public static final String COL_NEED_RESTART = "need_restart";
    public static final String COL_PACKAGE_NAME = "package_name";
    public static final String COL_EXTRA = "extra";
    public static final String COL_TAG = "tag";


    private static void onCreate(SQLiteDatabase db) {
        String sSql = "create table " + TABLE_NAME + "(" +
                COL_TASK_ID + " integer primary key," +
                COL_MARK_ID + " text," +
                COL_URL + " text," +
                COL_MIME_TYPE + " text," +
                COL_FILE_NAME + " text," +
                COL_FILE_PATH + " text," +
                COL_FILE_SIZE + " integer," +
                COL_START_TIME + " integer," +
                COL_FINISH_TIME + " integer," +
                COL_STATUS + " integer," +
                COL_NEED_RESTART + " integer," +
                COL_PACKAGE_NAME + " text," +
                COL_EXTRA + " text," +
                COL_TAG + " text" +
                ")";
        db.execSQL(sSql);
    }

}
