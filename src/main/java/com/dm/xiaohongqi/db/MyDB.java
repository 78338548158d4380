/*
 * Keeps one process-wide SQLiteDatabase for the xhq database: getInstance builds it once through
 * the inner helper, which creates the history table on first open and drops and recreates it when
 * DB_VER rises.
 */
package com.dm.xiaohongqi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDB
{
    /**
     * Raising this runs onUpgrade, which discards all saved history rows.
     */
    public static final int    DB_VER    = 1;            // 数据库版本
    public static final String DB_NAME   = "xhq";        // 数据库名字

    private static MyDB        mInstance;
    private DbHelper           mHeper;

    private SQLiteDatabase     mDB;

    private MyDB(Context context)
    {
        mHeper = new DbHelper(context);
        // Opening a writable database here runs onCreate or onUpgrade during construction.
        mDB = mHeper.getWritableDatabase();
    }

    public static MyDB getInstance(Context context)
    {
        // Only the first call's context is used; contexts passed on later calls are ignored.
        if (mInstance == null)
        {
            mInstance = new MyDB(context);
        }
        return mInstance;
    }

    public SQLiteDatabase getDB()
    {
        return mDB;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        mHeper.close();
        mDB.close();
    }

    class DbHelper
            extends SQLiteOpenHelper
    {
        public DbHelper(Context context)
        {
            super(context, DB_NAME, null, DB_VER);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(HistoryTable.SQL_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.execSQL("drop table if exists " + HistoryTable.TABLE_NAME);
            onCreate(db);
        }
    }
}
