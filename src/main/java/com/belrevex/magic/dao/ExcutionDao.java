/*
 * Stores and reads rows of the t_excution table, one per scheduled action, keyed by an
 * autoincrement id and grouped by scheduleId. Callers add a row with insertExcution, then change
 * single columns through the update methods using the id it returned. Each method opens the
 * database from this DAO's own SportDatabaseHelper, runs one statement and closes it before
 * returning, so no connection is held between calls.
 */
package com.belrevex.magic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.magic.MainApplication;
import com.belrevex.magic.entity.personalTraining.Excution;

import java.util.ArrayList;
import java.util.List;

public class ExcutionDao {
	/**
	 * Built from the application instance instead of SportDatabaseHelper.getInstance(), so this
	 * DAO uses its own helper rather than the shared one.
	 */
	private SportDatabaseHelper helper = new SportDatabaseHelper(MainApplication.getInstance());

	private static ExcutionDao instance;

	/**
	 * Creates the single instance on the first call; later calls return the same object and
	 * therefore the same helper.
	 */
	public static ExcutionDao getInstance() {
		if (instance == null) {
			instance = new ExcutionDao();
		}
		return instance;
	}

	public int insertExcution(Excution excution, int scheduleId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; narrowing to
		// int passes that -1 through unchanged.
		int id = (int) db.insert("t_excution", null, toValues(excution, scheduleId));
		db.close();
		return id;
	}

	public void updateDate(int excutionId, long date) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only the date column is written and other columns keep their values; an id with no row
		// changes nothing.
		values.put("date", date);
		db.update("t_excution", values, "id = ?",
				new String[] { excutionId + "" });
		db.close();
	}

	/**
	 * 完成动作
	 * 
	 * @param isDone
	 */
	public void updateIsDone(int id, int isDone) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Stored as a plain integer with no range check here.
		values.put("isDone", isDone);
		db.update("t_excution", values, "id = ?",
				new String[] { id + "" });
		db.close();
	}

	/**
	 * 保存运动使用时间
	 * 
	 * @param usedMinutes
	 */
	public void updateUsedMinutes(int id, int usedMinutes) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("usedMinutes", usedMinutes);
		db.update("t_excution", values, "id = ?",
				new String[] { id + "" });
		db.close();
	}

	/**
	 * 保存剩余延迟次数
	 * 
	 * @param remainPostponeTimes
	 */
	public void updateRemainPostponeTimes(int id, long remainPostponeTimes) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Passed in as a long, but fromCursor reads this column back with getInt, so a value
		// round-trips only while it fits in an int.
		values.put("remainPostponeTimes", remainPostponeTimes);
		db.update("t_excution", values, "id = ?",
				new String[] { id + "" });
		db.close();
	}

	/**
	 * 根据scheduleId 查所有行动
	 * 
	 * @param scheduleId
	 */
	public List<Excution> queryExcutionsBySchedule(int scheduleId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("t_excution", null, "scheduleId"
				+ " = ?", new String[] { scheduleId + "" }, null, null, "date");
		List<Excution> excutions = new ArrayList<Excution>();
		while (c.moveToNext()) {
			excutions.add(fromCursor(c));
		}
		c.close();
		db.close();
		return excutions;
	}

	public int getScheduleId(int id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("t_excution", new String[] { "scheduleId" },
				"id = ?", new String[] { id + "" }, null, null, null);
		// Stays -1 when no row has this id.
		int scheduleId = -1;
		if (c.moveToFirst()) {
			scheduleId = c.getInt(c.getColumnIndex("scheduleId"));
		}
		c.close();
		db.close();
		return scheduleId;
	}

	public Excution getExcutionById(int id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("t_excution", null, "id = ?",
				new String[] { id + "" }, null, null, null);
		// Stays null when the id matches no row.
		Excution excution = null;
		if (c.moveToFirst()) {
			excution = fromCursor(c);
		}
		c.close();
		db.close();
		return excution;
	}

	private ContentValues toValues(Excution excution, int scheduleId) {
		ContentValues values = new ContentValues();
		// The scheduleId argument is written here rather than anything on the entity, and id is
		// left out so SQLite assigns the next value.
		values.put("scheduleId", scheduleId);
		values.put("isDone", excution.getIsDone());
		values.put("usedMinutes", excution.getUsedMinutes());
		values.put("remainPostponeTimes", excution.getRemainPostponeTimes());
		values.put("date", excution.getDate());
		return values;
	}

	private Excution fromCursor(Cursor c) {
		Excution excution = new Excution();
		// Every column is found by name, so this mapping keeps working if the table's column order
		// changes.
		excution.setId(c.getInt(c.getColumnIndex("id")));
		excution.setIsDone(c.getInt(c.getColumnIndex("isDone")));
		excution.setUsedMinutes(c.getInt(c.getColumnIndex("usedMinutes")));
		excution.setRemainPostponeTimes(c.getInt(c.getColumnIndex("remainPostponeTimes")));
		excution.setDate(c.getLong(c.getColumnIndex("date")));
		return excution;
	}
}
