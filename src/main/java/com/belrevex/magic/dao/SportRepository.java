/*
 * Keeps per-user step and mileage rows in the daily_movement table, each identified by user_id and
 * a time string produced by TimeUtil.parseToYMDH. Writers first ask isRecordExists about that
 * pair, then either insert a new row or change the existing one, by overwriting or by adding to
 * the stored figures. Readers turn rows back into DailyMovement objects or reduce them to figures
 * such as days of use and the best day of the current week. Every public method runs under one
 * static lock on the shared SportDatabaseHelper handle and leaves that handle open. Java monitors
 * are reentrant, so a writer can call isRecordExists while it already holds the lock.
 */
package com.belrevex.magic.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.model.sports.DailyMovement;
import com.belrevex.magic.model.sports.Sport;
import com.belrevex.magic.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SportRepository {
	private static SportRepository instance;
	/**
	 * Zero-length array used only as a monitor; because it is static, it serializes this class's
	 * database work across all threads.
	 */
	private static final byte[] lock = new byte[0];

	/**
	 * Lazily creates the single instance; the constructor is private, so this is the only way to
	 * get one.
	 */
	public static SportRepository getInstance() {
		if (instance == null) {
			instance = new SportRepository();
		}
		return instance;
	}

	// update 更新
	// add 累加 一次性的
	// save 时间点

	private SportRepository() {
	}

	/**
	 * Overwrites an existing row's steps and mileage with the new values. Mileage is cast to int,
	 * so 12.9 is stored as 12.
	 */
	public void saveDailyMovement(DailyMovement dailyMovement, int userId) {
		synchronized (lock) {
			SQLiteDatabase writableDatabase = SportDatabaseHelper.getInstance()
					.getWritableDatabase();
			String time = TimeUtil
					.parseToYMDH(dailyMovement.getRecordTime());

			// The existence check and the write that follows both run under the same lock, so no
			// other caller of this class can insert the same user and time between them.
			if (!isRecordExists(time, userId, false)) {
				String sql = "insert into daily_movement(user_id,time,steps,mileage) values ("
						+ userId
						+ ",'"
						+ time
						+ "',"
						+ dailyMovement.getSport().getSteps()
						+ ","
						+ (int) dailyMovement.getSport().getMileage() + ")";
				writableDatabase.execSQL(sql);
			} else {
				String updateSql = "update daily_movement set steps = "
						+ dailyMovement.getSport().getSteps() + ",mileage = "
						+ (int) dailyMovement.getSport().getMileage()
						+ " where time = '" + time + "' and user_id="+userId;
				writableDatabase.execSQL(updateSql);
			}

		}
	}

	/**
	 * Adds the given steps and mileage onto an existing row instead of replacing them: a row
	 * holding 300 steps plus a movement of 50 steps leaves 350. Without a row, the values are
	 * inserted as they are.
	 */
	public void addDailyMovement(DailyMovement dailyMovement, int userId) {
		synchronized (lock) {
			SQLiteDatabase writableDatabase = SportDatabaseHelper.getInstance()
					.getWritableDatabase();
			String time = TimeUtil.parseToYMDH(dailyMovement
					.getRecordTime());

			if (!isRecordExists(time, userId, false)) {
				String sql = "insert into daily_movement(user_id,time,steps,mileage) values ("
						+ userId
						+ ",'"
						+ time
						+ "',"
						+ dailyMovement.getSport().getSteps()
						+ ","
						+ (int) dailyMovement.getSport().getMileage() + ")";
				writableDatabase.execSQL(sql);
			} else {
				String updateSql = "update daily_movement set steps = "
						+ dailyMovement.getSport().getSteps()
						+ "+steps,mileage = "
						+ (int) dailyMovement.getSport().getMileage()
						+ "+mileage where time = '" + time + "' and user_id="
						+ userId;
				writableDatabase.execSQL(updateSql);
			}

		}
	}
	
	/**
	 * Behaves the same as saveDailyMovement: it inserts when the row is missing and otherwise
	 * replaces steps and mileage.
	 */
	public void updateDailyMovement(DailyMovement dailyMovement, int userId) {
		synchronized (lock) {
			SQLiteDatabase writableDatabase = SportDatabaseHelper.getInstance()
					.getWritableDatabase();
			String time = TimeUtil.parseToYMDH(dailyMovement
					.getRecordTime());

			if (!isRecordExists(time, userId, false)) {
				String sql = "insert into daily_movement(user_id,time,steps,mileage) values ("
						+ userId
						+ ",'"
						+ time
						+ "',"
						+ dailyMovement.getSport().getSteps()
						+ ","
						+ (int) dailyMovement.getSport().getMileage() + ")";
				writableDatabase.execSQL(sql);
			} else {
				String updateSql = "update daily_movement set steps = "
						+ dailyMovement.getSport().getSteps()
						+ ", mileage = "
						+ (int) dailyMovement.getSport().getMileage()
						+ " where time = '" + time + "' and user_id="
						+ userId;
				writableDatabase.execSQL(updateSql);
			}

		}
	}
	
	/**
	 * Writes each element separately through updateDailyMovement. A later movement with the same
	 * time string therefore overwrites an earlier one, and the lock is taken per element rather
	 * than for the whole list.
	 */
	public void saveDailyMovements(List<DailyMovement> movements, int userId) {
		for (int i = 0; i < movements.size(); i++) {
			updateDailyMovement(movements.get(i), userId);
		}
	}

	/**
	 * Returns true when at least one row matches the time string and user. Any exception is
	 * printed and reported as false, which sends the write methods down their insert branch.
	 */
	public boolean isRecordExists(String time, int userId, boolean isNeedYear) {
		synchronized (lock) {

			Cursor cursor = null;
			boolean isExists = false;
			SQLiteDatabase writableDatabase = SportDatabaseHelper.getInstance()
					.getWritableDatabase();

			try {
				String selectSql = "select * from daily_movement where time = ? "
						+ "and user_id = ?";

				cursor = writableDatabase.rawQuery(selectSql, new String[] {
						time, String.valueOf(userId) });
				if ((cursor.moveToFirst()) && (cursor.getCount() > 0)) {
					isExists = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if ((cursor != null) && (!cursor.isClosed()))
					cursor.close();
			}

			return isExists;
		}
	}

	/**
	 * Builds one DailyMovement per row, in ascending string order of time. Each record time is
	 * parsed back with TimeUtil.parseDate and also stored as epoch milliseconds.
	 */
	public List<DailyMovement> getAllMovements(int userId) {
		synchronized (lock) {
			SQLiteDatabase writableDatabase = SportDatabaseHelper.getInstance()
					.getWritableDatabase();

			Cursor cursor = writableDatabase.rawQuery(
					"select * from daily_movement where user_id = ? order by time asc",
					new String[] { userId + "" });

			List<DailyMovement> movements = new ArrayList<>();

			while (cursor.moveToNext()) {

				DailyMovement dm = new DailyMovement();
				Sport sport = new Sport();
				int steps = cursor
						.getInt(cursor.getColumnIndex("steps"));
				int mileage = cursor.getInt(cursor
						.getColumnIndex("mileage"));

				sport.setSteps(steps);
				sport.setMileage(mileage);
				dm.setSport(sport);
				dm.setRecordTime(TimeUtil.parseDate(cursor.getString(cursor
						.getColumnIndex("time"))));
				dm.setRecordTimeLong(dm.getRecordTime().getTime());
				movements.add(dm);

			}
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}

			return movements;
		}
	}

	public List<DailyMovement> getMovementsOfDay(Date time, int userId) {
		synchronized (lock) {
			SQLiteDatabase writableDatabase = SportDatabaseHelper.getInstance()
					.getWritableDatabase();

			// Turns the day into two yyyy-MM-dd strings, the given day and the day after. Rows are
			// kept when their time string sorts at or after the first and before the second, which
			// selects that day's rows when stored time strings begin with the same yyyy-MM-dd
			// form.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String today = format.format(time);
			String tomorrow = format.format(TimeUtil.afterDate(time, 1));

			Cursor cursor = writableDatabase.rawQuery("select * from daily_movement where time >= ? and time < ? and user_id ="
					+ userId, new String[] { today, tomorrow });

			List<DailyMovement> movements = new ArrayList<>();

			while (cursor.moveToNext()) {

				DailyMovement dm = new DailyMovement();
				Sport sport = new Sport();
				int steps = cursor
						.getInt(cursor.getColumnIndex("steps"));
				int mileage = cursor.getInt(cursor
						.getColumnIndex("mileage"));

				sport.setSteps(steps);
				sport.setMileage(mileage);
				dm.setSport(sport);
				dm.setRecordTime(TimeUtil.parseDate(cursor.getString(cursor
						.getColumnIndex("time"))));
				dm.setRecordTimeLong(dm.getRecordTime().getTime());
				movements.add(dm);

			}
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}

			return movements;
		}
	}

	/**
	 * Returns 0 when the user has no rows, 1 when the earliest row falls on today's date, and
	 * otherwise the number of whole days elapsed since the earliest row, rounded down.
	 */
	public int getDaysSinceFirstRecord(int userId) {
		synchronized (lock) {
			SQLiteDatabase writableDatabase = SportDatabaseHelper.getInstance()
					.getWritableDatabase();

			Cursor cursor = writableDatabase.rawQuery(
					"select * from daily_movement where user_id = " + userId,
					new String[] {});

			List<Date> dates = new ArrayList<>();

			while (cursor.moveToNext()) {
				dates.add(TimeUtil.parseDataByYMD(cursor.getString(cursor
						.getColumnIndex("time"))));
			}
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}

			// Scans every parsed date for the smallest timestamp, because the query has no
			// ordering.
			if (dates.size() > 0) {
				Date begin = dates.get(0);
				for (int i = 0; i < dates.size(); i++) {
					begin = dates.get(i).getTime() < begin.getTime() ? dates.get(i) : begin;
				}
				Date today = new Date(System.currentTimeMillis());
				
				if(TimeUtil.isSameDate(begin, today)) {
					return 1;
				} else {
					// Integer division truncates: an earliest row 36 hours back gives 129600000
					// ms, which divides down to 1.
					return (int) ((today.getTime() - begin.getTime())/1000/3600/24);
				}
			} else {
				return 0;
			}
		}
	}

	/**
	 * For each date string of the current week from TimeUtil, sums the steps of all rows whose
	 * time contains that string and keeps the largest sum. Because max starts at 0, the result is
	 * never below 0.
	 */
	public int getWeekMaxSteps(int userId) {
		synchronized (lock) {
			SQLiteDatabase writableDatabase = SportDatabaseHelper.getInstance()
					.getWritableDatabase();
			Logger2.logInfo("SportRepo", "max");
			List<String> weekDates = TimeUtil.getDateInCurrentWeek();
			for (int k = 0; k < weekDates.size(); k++) {
				Logger2.logInfo("SportRepo", "week--------->" + k + "--->" + weekDates.get(k));
			}

			int max = 0;
			Iterator<String> iterator = weekDates.iterator();
			while (iterator.hasNext()) {
				String date = iterator.next();
				Cursor cursor = writableDatabase.rawQuery("select sum(steps) from daily_movement where user_id = " + userId +" and time like '%" + date + "%'", null);
				// An aggregate query without grouping always returns exactly one row, so the code
				// reads it without checking the result of moveToFirst.
				cursor.moveToFirst();
				int daySteps = cursor.getInt(0);
				max = daySteps > max ? daySteps : max;
				if ((cursor != null) && (!cursor.isClosed())) {
					cursor.close();
				}
			}

			return max;
		}
	}

	/**
	 * Formats startTime with the same parseToYMDH the writers use and returns rows whose time
	 * string compares greater than or equal to it, so the cut-off follows the string order of that
	 * format. The rows come back in no guaranteed order.
	 */
	public List<DailyMovement> getMovementsSince(int userId, long startTime) {
		synchronized (lock) {
			SQLiteDatabase writableDatabase = SportDatabaseHelper.getInstance()
					.getWritableDatabase();

			String date = TimeUtil.parseToYMDH(new Date(startTime));
			Cursor cursor = writableDatabase.rawQuery(
					"SELECT * FROM daily_movement WHERE time >= ? AND user_id ="
							+ userId, new String[] { date });

			List<DailyMovement> movements = new ArrayList<>();

			while (cursor.moveToNext()) {

				DailyMovement dm = new DailyMovement();
				Sport sport = new Sport();
				int steps = cursor
						.getInt(cursor.getColumnIndex("steps"));
				int mileage = cursor.getInt(cursor
						.getColumnIndex("mileage"));

				sport.setSteps(steps);
				sport.setMileage(mileage);
				dm.setSport(sport);
				dm.setRecordTime(TimeUtil.parseDate(cursor.getString(cursor
						.getColumnIndex("time"))));
				dm.setRecordTimeLong(dm.getRecordTime().getTime());

				movements.add(dm);

			}
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}

			return movements;
		}
	}
}
