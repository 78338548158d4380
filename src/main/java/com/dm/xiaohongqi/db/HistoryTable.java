/*
 * Names the history table and its columns and builds the CREATE statement that MyDB runs when the
 * database is first created.
 */
package com.dm.xiaohongqi.db;

public interface HistoryTable
{
    String TABLE_NAME = "history";// 表名
    String ID         = "_id";    // id
    String NAME       = "name";    // name
    String ADDRESS    = "address";    // address
    String LAT        = "lat";    // lat
    String LNG        = "lng";    // lng

    String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + NAME + " TEXT," + ADDRESS + " TEXT," + LAT + " TEXT," + LNG
            + " TEXT" + ");";
}
