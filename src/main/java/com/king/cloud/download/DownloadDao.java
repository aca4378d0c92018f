/*
 * Stores DownloadInfo records in one SQLite table opened through DownloadDbHelper. queryAll reads
 * every row into a list and insert adds a row. update rewrites the rows whose key and file path
 * columns match, and delete removes them. Each method opens the database from the helper and
 * closes it before returning. insert and update are synchronized on the DAO; queryAll and delete
 * are not.
 */
package com.king.cloud.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.king.cloud.constants.StringConstants;

import java.util.ArrayList;
import java.util.List;

class DownloadDao {
    private DownloadDbHelper helper;

    public DownloadDao(Context context) {
        this.helper = new DownloadDbHelper(context);
    }

    public List queryAll() {
        // No selection or sort order is passed, so rows come back in whatever order SQLite returns
        // them; an empty table yields an empty list.
        ArrayList infos = new ArrayList();
        SQLiteDatabase db = this.helper.getReadableDatabase();
        Cursor c = db.query(StringConstants.stringConstant16, null, null, null, null, null, null);
        while (c.moveToNext()) {
            DownloadInfo info = new DownloadInfo();
            // Each column is found by name with getColumnIndex, so the order of columns in the
            // table does not matter.
            info.key = c.getString(c.getColumnIndex(StringConstants.stringConstant18));
            info.filePath = c.getString(c.getColumnIndex(StringConstants.stringConstant19));
            info.downloaded = c.getInt(c.getColumnIndex(StringConstants.stringConstant20));
            info.total = c.getInt(c.getColumnIndex(StringConstants.stringConstant21));
            info.state = c.getInt(c.getColumnIndex(StringConstants.stringConstant22));
            info.headerValue = c.getString(c.getColumnIndex(StringConstants.stringConstant24));
            info.description = c.getString(c.getColumnIndex(StringConstants.stringConstant23));
            info.kind = c.getInt(c.getColumnIndex(StringConstants.stringConstant25));
            info.label = c.getString(c.getColumnIndex(StringConstants.stringConstant26));
            // createdAt is read as a long; insert always writes it, so the column default set at
            // table creation applies only to rows written some other way.
            info.createdAt = c.getLong(c.getColumnIndex(StringConstants.stringConstant27));

            infos.add(info);
        }
        c.close();
        db.close();
        return infos;
    }

    /**
     * synchronized keeps concurrent insert and update calls on the same DAO from overlapping.
     */
    public synchronized void insert(DownloadInfo download) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(StringConstants.stringConstant18, download.key);
        values.put(StringConstants.stringConstant19, download.filePath);
        values.put(StringConstants.stringConstant20, Integer.valueOf(download.downloaded));
        values.put(StringConstants.stringConstant21, Integer.valueOf(download.total));
        values.put(StringConstants.stringConstant22, Integer.valueOf(download.state));
        values.put(StringConstants.stringConstant24, download.headerValue);
        values.put(StringConstants.stringConstant23, download.description);
        values.put(StringConstants.stringConstant25, Integer.valueOf(download.kind));
        values.put(StringConstants.stringConstant26, download.label);
        values.put(StringConstants.stringConstant27, Long.valueOf(download.createdAt));
        // Nothing enforces uniqueness of key and path, so inserting the same pair twice leaves two
        // rows; the INTEGER PRIMARY KEY column is left out and SQLite assigns it.
        db.insert(StringConstants.stringConstant16, null, values);
        db.close();
    }

    public void delete(DownloadInfo download) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // Rows match on key and on the path column stringConstant19 against filePath; every matching row
        // is deleted, and no match deletes nothing.
        db.delete(StringConstants.stringConstant16, StringConstants.stringConstant18 + " = ? and " + StringConstants.stringConstant19 + " = ?", new String[]{download.key, download.filePath});
        db.close();
    }

    /**
     * Matches rows the same way delete does, on key and path.
     */
    public synchronized void update(DownloadInfo download) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(StringConstants.stringConstant18, download.key);
        values.put(StringConstants.stringConstant19, download.filePath);
        values.put(StringConstants.stringConstant20, Integer.valueOf(download.downloaded));
        values.put(StringConstants.stringConstant21, Integer.valueOf(download.total));
        values.put(StringConstants.stringConstant22, Integer.valueOf(download.state));
        values.put(StringConstants.stringConstant24, download.headerValue);
        values.put(StringConstants.stringConstant23, download.description);
        values.put(StringConstants.stringConstant25, Integer.valueOf(download.kind));
        values.put(StringConstants.stringConstant26, download.label);
        values.put(StringConstants.stringConstant27, Long.valueOf(download.createdAt));
        // All columns, key and path included, are rewritten from the current values; when no row
        // matches, nothing is written and no row is inserted.
        db.update(StringConstants.stringConstant16, values, StringConstants.stringConstant18 + " = ? and " + StringConstants.stringConstant19 + " = ?", new String[]{download.key, download.filePath});
        db.close();
    }
}
