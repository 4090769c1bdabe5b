/*
 * Opens the download database named by DownloadConstants.DB_NAME with the context from AppContext,
 * and creates the downloadTask table the first time the database is opened. onUpgrade is empty, so
 * raising DB_VERSION would leave an existing table unchanged.
 */
package com.ak.android.download.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ak.android.base.app.AppContext;
import com.ak.android.download.DownloadConstants;

/**
 * 数据库帮助类
 *
 */
public final class DownloadDbHelper extends SQLiteOpenHelper {
    /**
     * 数据库版本
     */
    private static final int DB_VERSION = 1;

    /**
     * Takes its context from AppContext, so AppContext.init must have run before a helper is
     * built.
     */
    public DownloadDbHelper() {
        super(AppContext.getContext(), DownloadConstants.DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names here must match the DownloadTableContract constants; task_id is an INTEGER
        // PRIMARY KEY, so SQLite assigns it when an insert leaves it out.
        db.execSQL("create table downloadTask(task_id integer primary key,mark_id text,url text,mime_type text,file_name text,file_path text,file_size integer,start_time integer,finish_time integer,status integer,need_restart integer,package_name text,extra text,tag text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
