/*
 * Opens the SQLite database named by stringConstant15 at schema version 5 and creates the single
 * table that DownloadDao reads and writes.
 */
package com.king.cloud.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.king.cloud.constants.StringConstants;

class DownloadDbHelper extends SQLiteOpenHelper {
    DownloadDbHelper(Context context) {
        // Version 5 is the schema version; opening a database saved under a lower version runs
        // onUpgrade.
        super(context, StringConstants.stringConstant15, null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The current time is written into the CREATE statement as the column default, so a row
        // inserted without createdAt gets the table's creation time, not its own.
        long currentTime = System.currentTimeMillis();

         String execCode="CREATE TABLE " + StringConstants.stringConstant16 + " (" + StringConstants.stringConstant17 + " INTEGER PRIMARY KEY,"
                + StringConstants.stringConstant18 + " TEXT," + StringConstants.stringConstant19 + " TEXT,"
                + StringConstants.stringConstant20 + " INTEGER,"
                + StringConstants.stringConstant21 + " INTEGER,"
                + StringConstants.stringConstant22 + " INTEGER,"
                + StringConstants.stringConstant24 + " TEXT,"
                + StringConstants.stringConstant23 + " TEXT,"
                + StringConstants.stringConstant25 + " INTEGER, "
                + StringConstants.stringConstant26 + " TEXT, "
                +StringConstants.stringConstant27+" LONG DEFAULT "+currentTime +");";
        db.execSQL(execCode);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change drops the table, with every saved download row, and recreates it
        // empty through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + StringConstants.stringConstant16);
        onCreate(db);
    }

}
