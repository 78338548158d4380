/*
 * Stores, searches, reads and deletes rows of the history table through the shared writable
 * database that MyDB opens. save turns a ListItem into a row, query(long) turns rows back into
 * ListItem objects, and query(String) returns raw rows as column-name maps. In query(long) and
 * delete the id -1 means every row.
 */
package com.dm.xiaohongqi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dm.xiaohongqi.bean.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryDao
        implements HistoryTable
{
    private SQLiteDatabase mDB;

    public HistoryDao(Context context)
    {
        mDB = MyDB.getInstance(context).getDB();
    }

    // 保存
    public long save(ListItem item)
    {
        // A null item writes nothing and returns -1, the same value insert returns on failure, so
        // callers test one value.
        if (item == null)
        {
            return -1;
        }
        ContentValues cv = new ContentValues();
        cv.put(NAME, item.getName());
        cv.put(ADDRESS, item.getAddress());
        cv.put(LAT, item.getLat());
        cv.put(LNG, item.getLng());
        long id = mDB.insert(TABLE_NAME, null, cv);
        Log.i("damai", "id: " + id);
        return id;
    }

    // 搜索
    public List<Map<String, String>> query(String keyword)
    {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String sql = "select * from history where _id like ? or content like ?";
        // Wraps the keyword for a substring match, e.g. "park" becomes "%park%"; a null keyword
        // becomes "%null%" through string concatenation.
        String pattern = "%" + keyword + "%";
        Cursor cursor = mDB.rawQuery(sql, new String[] { pattern, pattern });
        while (cursor.moveToNext())
        {
            Map<String, String> map = new HashMap<String, String>();
            int cols = cursor.getColumnCount();
            // Copies every column as text under its column name, so each row becomes one map.
            for (int i = 0; i < cols; i++)
            {
                String col = cursor.getColumnName(i);
                String val = cursor.getString(i);
                map.put(col, val);
            }
            list.add(map);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return list;
    }

    // 查询
    public ArrayList<ListItem> query(long _id)
    {
        ArrayList<ListItem> list = new ArrayList<ListItem>();
        String selection = ID + "=?";
        String[] selectionArgs = { String.valueOf(_id) };
        boolean distinct = false;
        // -1 drops the where clause and turns on DISTINCT, returning all rows; any other id
        // returns at most one row, since _id is the primary key.
        if (_id == -1)
        {
            selection = null;
            selectionArgs = null;
            distinct = true;
        }
        Cursor cursor = mDB.query(distinct, TABLE_NAME, null, selection, selectionArgs, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                // Positions 0 to 4 follow the column order in SQL_CREATE (_id, name, address, lat,
                // lng), because the query selects all columns; reordering the table breaks this
                // mapping.
                long historyId = cursor.getLong(0);
                String name = cursor.getString(1);
                String address = cursor.getString(2);
                double lat = cursor.getDouble(3);
                double lng = cursor.getDouble(4);

                ListItem item = new ListItem();
                item.setId(historyId);
                item.setName(name);
                item.setAddress(address);
                item.setLat(lat);
                item.setLng(lng);

                list.add(item);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return list;
    }

    // 删除
    public void delete(long id)
    {
        String selection = ID + "=?";
        String[] selectionArgs = { String.valueOf(id) };
        // -1 passes a null where clause, which deletes every row in the table.
        if (id == -1)
        {
            selection = null;
            selectionArgs = null;
        }
        mDB.delete(TABLE_NAME, selection, selectionArgs);
    }
}
