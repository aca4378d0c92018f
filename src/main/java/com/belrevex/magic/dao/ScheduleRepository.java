/*
 * Stores personal-training schedules in the t_schedule table through a SportDatabaseHelper that
 * this class builds itself from the application context. Every method opens its own database
 * handle and closes it before returning, so the methods need no fixed call order among themselves.
 * Reads and the delete only look at rows whose status is Schedule.ONGOING, while the
 * postpone-count update changes every row of the user.
 */
package com.belrevex.magic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.magic.MainApplication;
import com.belrevex.magic.entity.personalTraining.Schedule;

public class ScheduleRepository {
	private SportDatabaseHelper dbHelper;

	private static ScheduleRepository instance;

	public ScheduleRepository() {
		dbHelper = new SportDatabaseHelper(
				MainApplication.getInstance());
	}

	/**
	 * Lazily creates one shared instance on first call; the constructor stays public, so callers
	 * can also build separate instances, each with its own helper.
	 */
	public static ScheduleRepository getInstance() {
		if (instance == null)
			instance = new ScheduleRepository();
		return instance;
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, cast to int, which is -1 when the insert
	 * fails. The schedule's programmeId is a string parsed with Integer.valueOf, so a non-numeric
	 * id throws NumberFormatException before anything is written.
	 */
	public int insertSchedule(Schedule schedule, int userId) {
		SQLiteDatabase writeDb = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("programmeId", Integer.valueOf(schedule.getProgrammeId()));
		values.put("userId", userId);
		values.put("status", schedule.getStatus());
		values.put("remainPostponeTimes", schedule.getRemainPostponeTimes());
		values.put("createTime", schedule.getCreateTime());
		values.put("beginTime", schedule.getBeginTime());
		values.put("alermTimeInWeekend", schedule.getAlermTimeInWeekend());
		values.put("alermTimeInWorkingDay",
				schedule.getAlermTimeInWorkingDay());
		int sdId = (int) writeDb.insert("t_schedule", null, values);
		writeDb.close();
		return sdId;
	}

	public void updateStatus(int scheduleId, int status) {
		SQLiteDatabase writeDb = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", status);
		writeDb.update("t_schedule", values, "id = ?", new String[] { ""
				+ scheduleId });
		writeDb.close();
	}

	/**
	 * Matches on userId rather than on a schedule id, so every schedule row of that user, whatever
	 * its status, gets the same remaining count.
	 */
	public void updatePostponeTimes(int userId, int remainPostponeTimes) {
		SQLiteDatabase writeDb = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("remainPostponeTimes", remainPostponeTimes);
		writeDb.update("t_schedule", values, "userId = ?", new String[] { ""
				+ userId });
		writeDb.close();
	}

	/**
	 * Returns only the first ongoing schedule of the user, or null when there is none. Its
	 * execution list is loaded through ExcutionDao with the numeric id before this handle is
	 * closed.
	 */
	public Schedule getScheduleByUserId(int userId) {
		SQLiteDatabase readDb = dbHelper.getReadableDatabase();
		Cursor sc = readDb.query("t_schedule", null, "userId = ? AND status = ?",
				new String[] { "" + userId, "" + Schedule.ONGOING }, null, null, null);
		Schedule schedule = null;
		if (sc.moveToFirst()) {
			schedule = new Schedule();
			schedule.setId("" + sc.getInt(sc.getColumnIndex("id")));
			schedule.setProgrammeId(""+ sc.getInt(sc.getColumnIndex("programmeId")));
			schedule.setStatus(sc.getInt(sc.getColumnIndex("status")));
			schedule.setRemainPostponeTimes(sc.getInt(sc.getColumnIndex("remainPostponeTimes")));
			schedule.setCreateTime(sc.getLong(sc.getColumnIndex("createTime")));
			schedule.setBeginTime(sc.getLong(sc.getColumnIndex("beginTime")));
			schedule.setAlermTimeInWeekend(sc.getLong(sc.getColumnIndex("alermTimeInWeekend")));
			schedule.setAlermTimeInWorkingDay(sc.getLong(sc.getColumnIndex("alermTimeInWorkingDay")));
			schedule.setExcutionList(ExcutionDao.getInstance().queryExcutionsBySchedule(Integer.valueOf(schedule.getId())));
		}
		sc.close();
		readDb.close();
		return schedule;
	}

	/**
	 * Removes only the user's ongoing schedules; rows with any other status are kept.
	 */
	public void deleteScheduleByUserId(int userId) {
		SQLiteDatabase writeDb = dbHelper.getWritableDatabase();
		writeDb.delete("t_schedule", "userId = ? AND status = ?", new String[] {
				userId + "", Schedule.ONGOING + "" });
		writeDb.close();
	}

	/**
	 * Returns the programme id as a decimal string, so 7 becomes "7", or null when no row has that
	 * schedule id.
	 */
	public String  getProgrammeIdById(int scheduleId) {
		SQLiteDatabase readDb = dbHelper.getReadableDatabase();
		Cursor c = readDb.query("t_schedule", null, "id = ?",
				new String[] { scheduleId + "" }, null, null, null);
		String programmeId = null;
		if(c.moveToFirst()) {
			programmeId = c.getInt(c.getColumnIndex("programmeId")) + "";
		}
		c.close();
		readDb.close();
		return programmeId;
	}

}
