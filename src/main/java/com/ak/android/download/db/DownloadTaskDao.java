/*
 * Reads and writes download tasks in the downloadTask table. Insert, update and delete all find
 * rows by the pair of url and file_path. Each method is synchronized on the DAO instance, builds a
 * new DownloadDbHelper and closes its cursor and database in finally, so no open database is kept
 * between calls. insertTask refuses a second row with the same url and path, and updateTask
 * rewrites every column except task_id and url.
 */
package com.ak.android.download.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ak.android.base.util.CollectionUtils;
import com.ak.android.download.model.DownloadEntry;

import java.util.ArrayList;

import static com.ak.android.download.db.DownloadTableContract.*;

/**
 * 描述：数据库操作类
 *
 */
public final class DownloadTaskDao {

    /**
     * 查询下载任务
     *
     * @param whereCondition 查询条件
     * @param selectionArgs  选择参数
     * @return 结果
     */
    public synchronized ArrayList<DownloadEntry> queryTasks(String whereCondition, String[] selectionArgs) {
        // A new helper is built on every call, and the database is closed at the end, so each call
        // opens it again.
        DownloadDbHelper downloadDbHelper = new DownloadDbHelper();
        SQLiteDatabase sDb = downloadDbHelper.getReadableDatabase();
        // whereCondition is placed straight after WHERE, so it must not be empty; values belong in
        // selectionArgs through ? placeholders, as in queryTasks("status=?", new String[]{"2"}).
        @SuppressLint("Recycle") Cursor cursor = sDb.rawQuery("SELECT * FROM " + DownloadTableContract.TABLE_NAME
                        + " WHERE " + whereCondition,
                selectionArgs);
        ArrayList<DownloadEntry> tasks = new ArrayList<>();
        try {
            // No matching rows gives an empty list, never null.
            while (cursor.moveToNext()) {
                DownloadEntry downloadTask = new DownloadEntry();
                // need_restart is not read back, so entries keep whatever needRestart value
                // DownloadEntry starts with.
                downloadTask.setTaskId(cursor.getInt(cursor.getColumnIndex(COL_TASK_ID)));
                downloadTask.setMarkId(cursor.getString(cursor.getColumnIndex(COL_MARK_ID)));
                downloadTask.setUrl(cursor.getString(cursor.getColumnIndex(COL_URL)));
                downloadTask.setMimeType(cursor.getString(cursor.getColumnIndex(COL_MIME_TYPE)));
                downloadTask.setFileName(cursor.getString(cursor.getColumnIndex(COL_FILE_NAME)));
                downloadTask.setFilePath(cursor.getString(cursor.getColumnIndex(COL_FILE_PATH)));
                downloadTask.setFileSize(cursor.getLong(cursor.getColumnIndex(COL_FILE_SIZE)));
                downloadTask.setStartTime(cursor.getLong(cursor.getColumnIndex(COL_START_TIME)));
                downloadTask.setFinishTime(cursor.getLong(cursor.getColumnIndex(COL_FINISH_TIME)));
                downloadTask.setStatus(cursor.getInt(cursor.getColumnIndex(COL_STATUS)));
                downloadTask.setExtra(cursor.getString(cursor.getColumnIndex(COL_EXTRA)));
                downloadTask.setPackageName(cursor.getString(cursor.getColumnIndex(COL_PACKAGE_NAME)));
                downloadTask.setTag(cursor.getString(cursor.getColumnIndex(COL_TAG)));

                tasks.add(downloadTask);
            }
        } finally {
            CollectionUtils.closeQuietly(cursor);
            CollectionUtils.closeQuietly(sDb);
        }

        return tasks;
    }

    /**
     * 插入新下载任务
     *
     * @param task 任务
     * @return 是否成功
     */
    public synchronized boolean insertTask(DownloadEntry task) {
        DownloadDbHelper downloadDbHelper = new DownloadDbHelper();
        // The existence check goes through the readable handle and the insert through the writable
        // one, both taken from the same helper.
        SQLiteDatabase sDb = downloadDbHelper.getReadableDatabase();
        SQLiteDatabase wDb = downloadDbHelper.getWritableDatabase();

        // A duplicate means the same url and the same file_path; the same url saved to two
        // different paths gives two rows.
        Cursor cursor = sDb.query(DownloadTableContract.TABLE_NAME, null, COL_URL + "=? and " + COL_FILE_PATH + "=?",
                new String[]{task.getUrl(), task.getFilePath()}, null, null, null);
        try {
            // When a duplicate is found the method returns false without inserting anything.
            if (cursor.getCount() > 0) {
                return false;
            }

            ContentValues values = new ContentValues();
            values.put(COL_URL, task.getUrl());
            values.put(COL_MIME_TYPE, task.getMimeType());
            values.put(COL_FILE_NAME, task.getFileName());
            values.put(COL_FILE_PATH, task.getFilePath());
            values.put(COL_START_TIME, task.getStartTime());
            values.put(COL_FINISH_TIME, task.getFinishTime());
            values.put(COL_FILE_SIZE, task.getFileSize());
            values.put(COL_STATUS, task.getStatus());
            values.put(COL_NEED_RESTART, task.isNeedRestart());
            values.put(COL_EXTRA, task.getExtra());
            values.put(COL_MARK_ID, task.getMarkId());
            values.put(COL_PACKAGE_NAME, task.getPackageName());
            values.put(COL_TAG, task.getTag());
            // task_id is not set, so SQLite assigns it, but the new id is not written back to
            // task; insert returns -1 on failure, which becomes false.
            long row = wDb.insert(TABLE_NAME, COL_URL, values);
            return row != -1L;
        } finally {
            CollectionUtils.closeQuietly(cursor);
            CollectionUtils.closeQuietly(wDb);
            CollectionUtils.closeQuietly(sDb);
        }

    }

    /**
     * 删除任务
     *
     * @param url      地址
     * @param filePath 文件路径
     * @return 是否成功
     */
    public synchronized boolean deleteTask(String url, String filePath) {
        DownloadDbHelper downloadDbHelper = new DownloadDbHelper();
        SQLiteDatabase wDb = downloadDbHelper.getWritableDatabase();
        try {
            // Only rows matching both url and file_path are removed; it returns true when at least
            // one row was deleted and false when none matched.
            int row = wDb.delete(DownloadTableContract.TABLE_NAME, COL_URL + "=? and " + COL_FILE_PATH + "=?", new String[]{url, filePath});
            return row > 0;
        } finally {
            CollectionUtils.closeQuietly(wDb);
        }
    }

    /**
     * 更新任务
     *
     * @param task 下载任务
     * @return 是否成功
     */
    public synchronized boolean updateTask(DownloadEntry task) {
        DownloadDbHelper downloadDbHelper = new DownloadDbHelper();
        SQLiteDatabase wDb = downloadDbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(COL_MIME_TYPE, task.getMimeType());
            values.put(COL_FILE_NAME, task.getFileName());
            values.put(COL_FILE_PATH, task.getFilePath());
            values.put(COL_START_TIME, task.getStartTime());
            values.put(COL_FINISH_TIME, task.getFinishTime());
            values.put(COL_FILE_SIZE, task.getFileSize());
            values.put(COL_STATUS, task.getStatus());
            values.put(COL_NEED_RESTART, task.isNeedRestart());
            values.put(COL_EXTRA, task.getExtra());
            values.put(COL_MARK_ID, task.getMarkId());
            values.put(COL_PACKAGE_NAME, task.getPackageName());
            values.put(COL_TAG, task.getTag());
            // The row is found by the task's current url and file_path, so the file_path in values
            // never changes a stored path and url is never updated; it returns false when no row
            // matches.
            int row = wDb.update(DownloadTableContract.TABLE_NAME, values, COL_URL + "=? and " + COL_FILE_PATH + "=?", new String[]{task.getUrl(), task.getFilePath()});
            return row > 0;
        } finally {
            CollectionUtils.closeQuietly(wDb);
        }
    }
}
