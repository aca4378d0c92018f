package com.sun.sling.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.sun.sling.constants.StringConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The parts table (DatabaseHelper): one row per part of an unfinished download, with the URL,
 * package key, checksum, index, part number and bytes received, so downloads resume after a
 * restart.
 */
public class DownloadStore {
	private final DatabaseHelper helper;

	public DownloadStore(Context context) {
		this.helper = new DatabaseHelper(context);
	}

	/** Every stored row, or null when the table can't be read. */
	public Cursor queryAll() {
		try {
			SQLiteDatabase db = this.helper.getReadableDatabase();
			return db.query(StringConstants.TABLE_NAME, null, null, null, null, null, null);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Bytes received per part (part number to count) for url; empty when none are stored. */
	public synchronized Map getProgress(String url) {
		Map progress = new HashMap();
		SQLiteDatabase db = this.helper.getReadableDatabase();
		Cursor c = db.query(StringConstants.TABLE_NAME, new String[] { StringConstants.KEY_PART, StringConstants.KEY_RECEIVED },
				StringConstants.KEY_URL + "=?", new String[] { url }, null, null, null);
		try {
			while (c.moveToNext())
				progress.put(Integer.valueOf(c.getInt(0)), Integer.valueOf(c.getInt(1)));
		} finally {
			c.close();
		}
		return progress;
	}

	public synchronized void delete(String url) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		db.delete(StringConstants.TABLE_NAME, StringConstants.KEY_URL + "=?", new String[] { url });
	}

	/** Stores one row per entry of partProgress (part number to bytes received). */
	public synchronized void insert(String url, String key, Map partProgress, int index, String checksum) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Iterator i = partProgress.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				ContentValues values = new ContentValues();
				values.put(StringConstants.KEY_URL, url);
				values.put(StringConstants.KEY_PACKAGE_NAME, key);
				values.put(StringConstants.KEY_CHECKSUM, checksum);
				values.put(StringConstants.KEY_INDEX, Integer.valueOf(index));
				values.put(StringConstants.KEY_PART, (Integer) e.getKey());
				values.put(StringConstants.KEY_RECEIVED, (Integer) e.getValue());
				db.insert(StringConstants.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Updates the bytes received of one part of url (no row is added when none is stored). */
	public synchronized void saveProgress(String url, int part, int received, Context context) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(StringConstants.KEY_RECEIVED, Integer.valueOf(received));
		db.update(StringConstants.TABLE_NAME, values, StringConstants.KEY_URL + "=? and " + StringConstants.KEY_PART + "=?",
				new String[] { url, String.valueOf(part) });
	}
}
