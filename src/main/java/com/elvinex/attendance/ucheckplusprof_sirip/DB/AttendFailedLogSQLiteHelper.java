/*
 * Keeps a single SQLite table, log_list, of non-empty text entries, each stamped with its
 * insertion time in epoch milliseconds. The CRUD methods take the SQLiteDatabase as a parameter
 * instead of opening one, so callers pass in a database they got from this helper. On upgrade the
 * log texts are read out, the table is dropped and recreated, and the texts are inserted again. On
 * downgrade the table is recreated empty.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.Date;

public class AttendFailedLogSQLiteHelper extends SQLiteOpenHelper {

    public AttendFailedLogSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_LOG_TABLE = " CREATE TABLE log_list ( " +
                                    " _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                                    " log TEXT NOT NULL, " +
                                    " log_date NUMERIC NOT NULL " +
                                    ");";
        db.execSQL(CREATE_LOG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only _id and log are read, so restored rows get new ids and the current time as
        // log_date.
        SparseArray<String> tempArr = selectLog(db);
        db.execSQL("DROP TABLE IF EXISTS log_list");

        onCreate(db);

        if(tempArr != null) {
            int size = tempArr.size();
            for(int i = 0; i < size; i++) {
                insertLog(db, tempArr.valueAt(i));
            }

        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS log_list");
        onCreate(db);
    }

    /* CRUD Start */
    public boolean insertLog(SQLiteDatabase db, String log) {
        // Null databases and empty or null text are refused with false and nothing is written.
        if(db == null || TextUtils.isEmpty(log)) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("log", log);
        values.put("log_date", new Date().getTime());
        // SQLiteDatabase.insert returns -1 on failure, which maps to false.
        return db.insert("log_list", null, values) == -1 ? false : true;
    }

    public boolean deleteLog(SQLiteDatabase db, int id) {
        String where_phrase = "_id="+Integer.toString(id);
        // False when no row has that id.
        return db.delete("log_list", where_phrase, null) > 0;
    }

    public SparseArray<String> selectLog(SQLiteDatabase db) {

        SparseArray<String> logArr = new SparseArray<>();
        int idx = 0;
        // No ORDER BY, so row order is whatever SQLite returns; on an empty table getCount is 0
        // and the loop body never runs.
        Cursor cursor = db.rawQuery("SELECT _id, log FROM log_list;", null);
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String log = cursor.getString(cursor.getColumnIndex("log"));
            idx = logArr.indexOfKey(id);
            if(idx < 0) {
                logArr.put(id, log);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return logArr;
    }
}
