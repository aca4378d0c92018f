/*
 * Saves personal sport sessions to the personal_sport table and loads one back by its id. toValues
 * writes fourteen columns and fromCursor reads the same ones plus id, so both must change together
 * when a field is added. The positions, speeds, altitudes and scale fields are kept as strings.
 * Each call opens the database, performs one operation and closes it.
 */
package com.belrevex.magic.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.magic.MainApplication;
import com.belrevex.magic.model.sports.PersonalSport;

public class PersonalSportDao {
    private SportDatabaseHelper helper;

    private static PersonalSportDao instance;

    /**
     * Builds the instance with the application context on first use; the public constructor also
     * lets other code create a separate DAO, each with a new helper.
     */
    public static PersonalSportDao getInstance() {
        if (instance == null) {
            instance = new PersonalSportDao(MainApplication.getInstance());
        }
        return instance;
    }

    public PersonalSportDao(Context context) {
        helper = new SportDatabaseHelper(context);
    }

    public int insertSport(PersonalSport personalSport) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returns the autoincrement id, or -1 if the insert fails.
        int id = (int) db.insert("personal_sport", null, toValues(personalSport));
        db.close();
        return id;
    }

    public PersonalSport getSportById(int id) {
        PersonalSport personalSport = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        // The finally block closes cursor and database even when the query throws; both start null
        // so a failure in getReadableDatabase skips closing what was never opened.
        try {
            db = helper.getReadableDatabase();
            c = db.query("personal_sport", null, "id = ?", new String[] { id + "" }, null, null,
                    null);
            // Only the first matching row is used; null is returned when none matches.
            if (c.moveToNext()) {
                personalSport = fromCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return personalSport;
    }

    private ContentValues toValues(PersonalSport sport) {
        ContentValues values = new ContentValues();
        // id is not written, so SQLite assigns the next autoincrement value.
        values.put("userId", sport.getUserId());
        values.put("startTime", sport.getStartTime());
        values.put("endTime", sport.getEndTime());
        values.put("timeCount", sport.getTimeCount());
        values.put("distance", sport.getDistance());
        values.put("positions", sport.getPositions());
        values.put("source", sport.getSource());
        values.put("pattern", sport.getPattern());
        values.put("xScale", sport.getxScale());
        values.put("speeds", sport.getSpeeds());
        values.put("altitudes", sport.getAltitudes());
        values.put("speedYScale", sport.getSpeedYScale());
        values.put("altitudeYScale", sport.getAltitudeYScale());
        values.put("type", sport.getType());
        return values;
    }

    private PersonalSport fromCursor(Cursor c) {
        PersonalSport sport = new PersonalSport();
        // Each getter matches the column type from the CREATE TABLE, e.g. distance as double and
        // the start and end times as long.
        sport.setId(c.getInt(c.getColumnIndex("id")));
        sport.setUserId(c.getInt(c.getColumnIndex("userId")));
        sport.setStartTime(c.getLong(c.getColumnIndex("startTime")));
        sport.setEndTime(c.getLong(c.getColumnIndex("endTime")));
        sport.setTimeCount(c.getInt(c.getColumnIndex("timeCount")));
        sport.setDistance(c.getDouble(c.getColumnIndex("distance")));
        sport.setPositions(c.getString(c.getColumnIndex("positions")));
        sport.setSource(c.getInt(c.getColumnIndex("source")));
        sport.setPattern(c.getInt(c.getColumnIndex("pattern")));
        sport.setxScale(c.getString(c.getColumnIndex("xScale")));
        sport.setSpeeds(c.getString(c.getColumnIndex("speeds")));
        sport.setAltitudes(c.getString(c.getColumnIndex("altitudes")));
        sport.setSpeedYScale(c.getString(c.getColumnIndex("speedYScale")));
        sport.setAltitudeYScale(c.getString(c.getColumnIndex("altitudeYScale")));
        sport.setType(c.getInt(c.getColumnIndex("type")));
        return sport;
    }
}
