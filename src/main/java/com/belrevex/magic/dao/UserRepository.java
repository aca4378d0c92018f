/*
 * Reads and writes t_user rows keyed by the integer user id, using the shared SportDatabaseHelper
 * handle and leaving it open. Two partial updates change either the display fields or the body
 * measurements. upsertUser writes the full record, inserting or updating depending on whether the
 * id already exists, and getUserById maps a row back into a User.
 */
package com.belrevex.magic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.magic.entity.User;

public class UserRepository {
	/**
	 * Changes only nickname and portrait and returns the number of rows updated, which is 0 when
	 * no row has the user's id.
	 */
	public static int updateUserProfile(User user) {
		SQLiteDatabase writableDatabase = SportDatabaseHelper.getInstance()
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("nickname", user.getNickname());
		values.put("portrait", user.getPortrait());

		int affectedRows = writableDatabase.update("t_user", values, "id=?",
				new String[] { user.getId() + "" });

		return affectedRows;
	}

	/**
	 * Writes gender, genderCode, weight and height as their string forms, so a weight of 70
	 * becomes "70". Returns the count of updated rows.
	 */
	public static int updateUserBody(User user) {
		SQLiteDatabase writableDatabase = SportDatabaseHelper.getInstance()
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("gender", user.getGender() + "");
		values.put("genderCode", user.getGenderCode() + "");
		values.put("weight", user.getWeight() + "");
		values.put("height", user.getHeight() + "");
		values.put("birthday", user.getBirthday());

		int affectedRows = writableDatabase.update("t_user", values, "id=?",
				new String[] { user.getId() + "" });

		return affectedRows;
	}

	/**
	 * The returned Long means different things per branch: the new row id from insert (-1 on
	 * failure), or the number of rows changed by update.
	 */
	public static Long upsertUser(User user) {
		SQLiteDatabase writableDatabase = SportDatabaseHelper.getInstance()
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The id is written explicitly so that an inserted row keeps the caller's id and later
		// lookups by that id find it.
		values.put("id", user.getId());
		values.put("account", user.getEmail());
		values.put("telephone", user.getTelephone());
		values.put("password", user.getPassword());
		values.put("nickname", user.getNickname());
		values.put("portrait", user.getPortrait());
		values.put("birthday", user.getBirthday() + "");
		values.put("gender", user.getGender() + "");
		values.put("genderCode", user.getGenderCode() + "");
		values.put("weight", user.getWeight() + "");
		values.put("height", user.getHeight() + "");
		values.put("platformId", user.getPlatformId() + "");
		values.put("platformType", user.getPlatformType() + "");
		values.put("createTime", user.getCreateTime() + "");
		values.put("lastLoginTime", user.getLastLoginTime() + "");

		Cursor cursor = null;
		try {
			cursor = writableDatabase.query("t_user", new String[] { "id" },
					"id=?", new String[] { "" + user.getId() }, null, null,
					null);
			// A lookup by id decides between insert and update, and the finally block closes the
			// cursor on both paths.
			if (cursor.getCount() == 0) {
				long affectRows = writableDatabase.insert("t_user", null, values);
				return affectRows;
			} else {
				long affectRows = writableDatabase.update("t_user", values, "id=?",
						new String[] { user.getId() + "" });
				return affectRows;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns null when no row has the id; otherwise it fills a new User from the first matching
	 * row.
	 */
	public static User getUserById(int userId) {
		SQLiteDatabase readableDatabase = SportDatabaseHelper.getInstance()
				.getReadableDatabase();
		Cursor cursor = readableDatabase.query("t_user", null, "id=?",
				new String[] { userId + "" }, null, null, null);
		try {
			// Checking the row count before moveToFirst is what separates the null result from a
			// filled user.
			if (cursor.getCount() == 0) {
				return null;
			} else {
				cursor.moveToFirst();
				User user = new User();
				user.setId(cursor.getInt(cursor.getColumnIndex("id")));
				user.setEmail(cursor.getString(cursor.getColumnIndex("account")));
				user.setTelephone(cursor.getString(cursor
						.getColumnIndex("telephone")));
				user.setPassword(cursor.getString(cursor
						.getColumnIndex("password")));
				user.setNickname(cursor.getString(cursor
						.getColumnIndex("nickname")));
				user.setPortrait(cursor.getString(cursor
						.getColumnIndex("portrait")));
				user.setGenderCode(cursor.getInt(cursor
						.getColumnIndex("genderCode")));
				user.setBirthday(cursor
						.getLong(cursor.getColumnIndex("birthday")));
				user.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
				user.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
				user.setPlatformId(cursor.getString(cursor
						.getColumnIndex("platformId")));
				user.setPlatformType(cursor.getString(cursor
						.getColumnIndex("platformType")));
				user.setCreateTime(cursor.getLong(cursor
						.getColumnIndex("createTime")));
				user.setLastLoginTime(cursor.getLong(cursor
						.getColumnIndex("lastLoginTime")));

				return user;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
}
