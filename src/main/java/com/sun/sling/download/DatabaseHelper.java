/*
 * Creates the download-progress table when the database is first opened, and on a version change
 * drops and recreates it, so an upgrade discards every saved row.
 */
package com.sun.sling.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sun.sling.constants.StringConstants;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// The schema version is 1; raising it makes the platform call onUpgrade.
		super(context, StringConstants.DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
			// The integer columns get an explicit comma here but the text columns do not, so each
			// separator after url, package name and checksum must come from SQL_TEXT itself.
			db.execSQL(StringConstants.SQL_CREATE_TABLE +
				" " + StringConstants.TABLE_NAME + StringConstants.SQL_ID_COLUMN
				+StringConstants.KEY_URL + " " + StringConstants.SQL_TEXT +
				StringConstants.KEY_PACKAGE_NAME + " " + StringConstants.SQL_TEXT +
				StringConstants.KEY_CHECKSUM + " " + StringConstants.SQL_TEXT +
	    	   StringConstants.KEY_INDEX  +
	    	   " " + StringConstants.SQL_INTEGER + "," +
    	       StringConstants.KEY_PART + " " + StringConstants.SQL_INTEGER + "," +
    	      StringConstants.KEY_RECEIVED + " " + StringConstants.SQL_INTEGER + ")");
		}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(StringConstants.SQL_DROP_TABLE+
				" " + StringConstants.TABLE_NAME);
		onCreate(db);
	}

}
