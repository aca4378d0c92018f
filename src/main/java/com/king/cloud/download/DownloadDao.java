package com.king.cloud.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.king.cloud.constants.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens and closes the database on every call; insert and update are synchronized, queryAll and
 * delete are not.
 */
class DownloadDao {
    private DownloadDbHelper helper;

    public DownloadDao(Context context) {
        this.helper = new DownloadDbHelper(context);
    }

    /**
     * Loads every row of the table; each column index is looked up by name, so column order in the
     * table does not matter.
     */
    public List queryAll() {
        ArrayList localArrayList = new ArrayList();
        SQLiteDatabase localSQLiteDatabase = this.helper.getReadableDatabase();
        Cursor c = localSQLiteDatabase.query(StringConstants.stringConstant16, null, null, null, null, null, null);
        while (c.moveToNext()) {
            DownloadInfo localDownloadInfo = new DownloadInfo();
            localDownloadInfo.key = c.getString(c.getColumnIndex(StringConstants.stringConstant18));
            localDownloadInfo.filePath = c.getString(c.getColumnIndex(StringConstants.stringConstant19));
            localDownloadInfo.downloaded = c.getInt(c.getColumnIndex(StringConstants.stringConstant20));
            localDownloadInfo.total = c.getInt(c.getColumnIndex(StringConstants.stringConstant21));
            localDownloadInfo.state = c.getInt(c.getColumnIndex(StringConstants.stringConstant22));
            localDownloadInfo.headerValue = c.getString(c.getColumnIndex(StringConstants.stringConstant24));
            // headerValue maps to stringConstant24 and description to stringConstant23, the same
            // pairing as in insert, update and the table definition.
            localDownloadInfo.description = c.getString(c.getColumnIndex(StringConstants.stringConstant23));
            localDownloadInfo.kind = c.getInt(c.getColumnIndex(StringConstants.stringConstant25));
            localDownloadInfo.label = c.getString(c.getColumnIndex(StringConstants.stringConstant26));
            // createdAt is read as a long; rows inserted without it carry the table's default
            // time.
            localDownloadInfo.createdAt = c.getLong(c.getColumnIndex(StringConstants.stringConstant27));

            localArrayList.add(localDownloadInfo);
        }
        c.close();
        localSQLiteDatabase.close();
        return localArrayList;
    }

    public synchronized void insert(DownloadInfo download) {
        SQLiteDatabase localSQLiteDatabase = this.helper.getWritableDatabase();
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(StringConstants.stringConstant18, download.key);
        localContentValues.put(StringConstants.stringConstant19, download.filePath);
        localContentValues.put(StringConstants.stringConstant20, Integer.valueOf(download.downloaded));
        localContentValues.put(StringConstants.stringConstant21, Integer.valueOf(download.total));
        localContentValues.put(StringConstants.stringConstant22, Integer.valueOf(download.state));
        localContentValues.put(StringConstants.stringConstant24, download.headerValue);
        localContentValues.put(StringConstants.stringConstant23, download.description);
        localContentValues.put(StringConstants.stringConstant25, Integer.valueOf(download.kind));
        localContentValues.put(StringConstants.stringConstant26, download.label);
        localContentValues.put(StringConstants.stringConstant27, Long.valueOf(download.createdAt));
        localSQLiteDatabase.insert(StringConstants.stringConstant16, null, localContentValues);
        localSQLiteDatabase.close();
    }

    public void delete(DownloadInfo download) {
        SQLiteDatabase localSQLiteDatabase = this.helper.getWritableDatabase();
        // Rows match on key and on the path column stringConstant19 against filePath; every matching row
        // is deleted, and no match deletes nothing.
        localSQLiteDatabase.delete(StringConstants.stringConstant16, StringConstants.stringConstant18 + " = ? and " + StringConstants.stringConstant19 + " = ?", new String[]{download.key, download.filePath});
        localSQLiteDatabase.close();
    }

    public synchronized void update(DownloadInfo download) {
        SQLiteDatabase localSQLiteDatabase = this.helper.getWritableDatabase();
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(StringConstants.stringConstant18, download.key);
        localContentValues.put(StringConstants.stringConstant19, download.filePath);
        localContentValues.put(StringConstants.stringConstant20, Integer.valueOf(download.downloaded));
        localContentValues.put(StringConstants.stringConstant21, Integer.valueOf(download.total));
        localContentValues.put(StringConstants.stringConstant22, Integer.valueOf(download.state));
        localContentValues.put(StringConstants.stringConstant24, download.headerValue);
        localContentValues.put(StringConstants.stringConstant23, download.description);
        localContentValues.put(StringConstants.stringConstant25, Integer.valueOf(download.kind));
        localContentValues.put(StringConstants.stringConstant26, download.label);
        localContentValues.put(StringConstants.stringConstant27, Long.valueOf(download.createdAt));
        // Uses the same match as delete; when no row matches, nothing is written and no row is
        // inserted.
        localSQLiteDatabase.update(StringConstants.stringConstant16, localContentValues, StringConstants.stringConstant18 + " = ? and " + StringConstants.stringConstant19 + " = ?", new String[]{download.key, download.filePath});
        localSQLiteDatabase.close();
    }
}
