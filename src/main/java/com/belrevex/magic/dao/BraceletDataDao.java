/*
 * Persists each user's hourly sport totals and sleep segments from a bracelet in
 * t_bracelet_sport_data and t_bracelet_sleep_data. It reads them back by day, by user, or since a
 * sync time. Sport rows are identified by dayIndex, hourIndex and userId, and sleep rows by
 * startDay, startTime and userId. The write paths check those keys to choose between update and
 * insert. mergeSportData adds incoming counts onto stored ones, while upsertSportData and
 * upsertSleepData overwrite them. The two Since queries split a millisecond timestamp into day and
 * intra-day indexes with TimeUtil and compare those against the stored keys.
 */
package com.belrevex.magic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.magic.MainApplication;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.entity.braceletdata.BRSleepData;
import com.belrevex.magic.entity.braceletdata.BRSportData;
import com.belrevex.magic.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BraceletDataDao {
    
    /**
     * Created on the first getInstance call, without synchronization.
     */
    private static BraceletDataDao instance;
    private SportDatabaseHelper dbHelper;
    
    public BraceletDataDao() {
        dbHelper = new SportDatabaseHelper(MainApplication.getInstance());
    }
    
    public static BraceletDataDao getInstance() {
        if (instance == null) {
            instance = new BraceletDataDao();
        }
        
        return instance;
    }
    
    /**
     * Collects every day that has any sport or sleep data for the user. It takes dayIndex values
     * from sport rows and startDay values from sleep rows, and drops duplicates by scanning the
     * list. The descending orderBy only changes scan order, because the final Collections.sort
     * returns days in ascending order. For example, sport days 20001, 20000 and sleep days 20002,
     * 20000 give [20000, 20001, 20002]. A user with no rows gets an empty list.
     */
    public List<Integer> getDistinctDays(int userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "t_bracelet_sport_data";
        String[] columns = new String[]{"dayIndex"};
        String selection = "userId = ?";
        String[] selectionArgs = new String[]{userId+""};
        String groupBy = null;
        String having = null;
        String orderBy = "dayIndex desc";
        String limit = null;
        
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        
        List<Integer> dayList = new ArrayList<Integer>();
        
        while (cursor.moveToNext()) {
            Integer day = cursor.getInt(cursor.getColumnIndex("dayIndex"));
            
            if (!dayList.contains(day)) {
                dayList.add(day);
            }
        }
        
        cursor.close();
        
        // The second query reuses the open database and the same list, so both tables feed one
        // de-duplicated set.
        table = "t_bracelet_sleep_data";
        columns = new String[]{"startDay"};
        selection = "userId = ?";
        selectionArgs = new String[]{userId+""};
        groupBy = null;
        having = null;
        orderBy = "startDay desc";
        limit = null;

        cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        while (cursor.moveToNext()) {
            Integer day = cursor.getInt(cursor.getColumnIndex("startDay"));

            if (!dayList.contains(day)) {
                dayList.add(day);
            }
        }

        cursor.close();
        
        Collections.sort(dayList);
        return dayList;
    }
    
    /**
     * Plain append with no existence check, so sending the same segments again creates duplicate
     * rows; upsertSleepData checks first. The key "userID" reaches the userId column, because
     * SQLite matches column names case-insensitively.
     */
    public void insertSleepData(List<BRSleepData> sleepDataList, int userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        for (int i = 0; i < sleepDataList.size(); i++) {
            BRSleepData data = sleepDataList.get(i);
            
            ContentValues values = new ContentValues();
            values.put("userID", userId);
            values.put("startDay", data.getStartDay());
            values.put("startTime", data.getStartTime());
            values.put("endDay", data.getEndDay());
            values.put("endTime", data.getEndTime());
            values.put("state", data.getState());
            values.put("belongDay", data.getBelongDay());

            db.insert("t_bracelet_sleep_data", null, values);
        }
    }
    
    /**
     * For each segment, either updates the rows matching startDay, startTime and userId, or
     * inserts a new row when none matches.
     */
    public void upsertSleepData(List<BRSleepData> sleepDataList, int userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        for (int i = 0; i < sleepDataList.size(); i++) {
            BRSleepData data = sleepDataList.get(i);
            
            ContentValues values = new ContentValues();
            values.put("userID", userId);
            values.put("startDay", data.getStartDay());
            values.put("startTime", data.getStartTime());
            values.put("endDay", data.getEndDay());
            values.put("endTime", data.getEndTime());
            values.put("state", data.getState());
            values.put("belongDay", data.getBelongDay());

            // update returns how many rows changed. Zero means the user has no segment with this
            // startDay and startTime, so the same values are inserted instead. If several rows
            // match, all of them are overwritten.
            if (db.update("t_bracelet_sleep_data", values, "startDay = ? and startTime = ? and userId = ?", new String[]{data.getStartDay()+"", data.getStartTime()+"", userId+""}) == 0) {
                db.insert("t_bracelet_sleep_data", null, values);
            }
        }
    }
    
    /**
     * Returns only the segments whose startDay equals day, in ascending startTime order. A segment
     * that began on the previous day and runs into this one is not included. userId and startDay
     * are filled from the arguments.
     */
    public List<BRSleepData> getSleepDataByDay(int day, int userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "t_bracelet_sleep_data";
        String[] columns = null;
        String selection = "startDay = ? AND userId = ?";
        String[] selectionArgs = new String[]{day+"", userId+""};
        String groupBy = null;
        String having = null;
        String orderBy = "startTime";
        String limit = null;
        
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        
        List<BRSleepData> sleepDataList = new ArrayList<BRSleepData>();
        
        while (cursor.moveToNext()) {
            BRSleepData data = new BRSleepData();
            
            data.setUserId(userId);
            data.setStartDay(day);
            data.setStartTime(cursor.getInt(cursor.getColumnIndex("startTime")));
            data.setEndDay(cursor.getInt(cursor.getColumnIndex("endDay")));
            data.setEndTime(cursor.getInt(cursor.getColumnIndex("endTime")));
            data.setState(cursor.getInt(cursor.getColumnIndex("state")));
            data.setBelongDay(cursor.getLong(cursor.getColumnIndex("belongDay")));

            sleepDataList.add(data);
        }
        
        cursor.close();
        
        return sleepDataList;
    }

    /**
     * Returns all of the user's segments ordered only by startTime. Segments from different days
     * therefore interleave by time of day rather than by date.
     */
    public List<BRSleepData> getSleepDataByUser(int userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "t_bracelet_sleep_data";
        String[] columns = null;
        String selection = "userId = ?";
        String[] selectionArgs = new String[]{userId+""};
        String groupBy = null;
        String having = null;
        String orderBy = "startTime";
        String limit = null;
        
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        
        List<BRSleepData> sleepDataList = new ArrayList<BRSleepData>();
        
        while (cursor.moveToNext()) {
            BRSleepData data = new BRSleepData();
            
            data.setUserId(userId);
            data.setStartDay(cursor.getInt(cursor.getColumnIndex("startDay")));
            data.setStartTime(cursor.getInt(cursor.getColumnIndex("startTime")));
            data.setEndDay(cursor.getInt(cursor.getColumnIndex("endDay")));
            data.setEndTime(cursor.getInt(cursor.getColumnIndex("endTime")));
            data.setState(cursor.getInt(cursor.getColumnIndex("state")));
            data.setBelongDay(cursor.getLong(cursor.getColumnIndex("belongDay")));

            sleepDataList.add(data);
        }
        
        cursor.close();
        
        return sleepDataList;
    }

    /**
     * Selects segments that start strictly after the sync point: the same day with a larger
     * startTime, or any later day. For example, if lastSyncTime maps to day 19000 and startTime
     * 1200, a segment at 19000/1200 is excluded, while 19000/1201 and 19001/0 are returned. Result
     * order is unspecified.
     */
    public List<BRSleepData> getSleepDataSince(int userId, long lastSyncTime) {
        Logger2.logInfo("BRDataDao", "lastSyncTime = " + new Date(lastSyncTime));

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        // Splits lastSyncTime into a day count and an intra-day count, the two values the
        // selection compares with startDay and startTime.
        int startDay = TimeUtil.getDayCountFrom1970(lastSyncTime);
        int startTime = TimeUtil.getTimeCountOf30Seconds(lastSyncTime);

        Logger2.logInfo("BRDataDao", "startDay = " + startDay);
        Logger2.logInfo("BRDataDao", "startTime = " + startTime);

        String table = "t_bracelet_sleep_data";
        String[] columns = null;
        String selection = "((startDay = ? AND startTime > ?) OR (startDay > ?)) AND userId = ?";
        String[] selectionArgs = new String[]{startDay+"", startTime + "", startDay + "", userId+""};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        List<BRSleepData> sleepDataList = new ArrayList<BRSleepData>();
        
        while (cursor.moveToNext()) {
            BRSleepData data = new BRSleepData();
            
            data.setUserId(userId);
            data.setStartDay(cursor.getInt(cursor.getColumnIndex("startDay")));
            data.setStartTime(cursor.getInt(cursor.getColumnIndex("startTime")));
            data.setEndDay(cursor.getInt(cursor.getColumnIndex("endDay")));
            data.setEndTime(cursor.getInt(cursor.getColumnIndex("endTime")));
            data.setState(cursor.getInt(cursor.getColumnIndex("state")));
            data.setBelongDay(cursor.getLong(cursor.getColumnIndex("belongDay")));

            sleepDataList.add(data);
        }
        
        cursor.close();
        
        return sleepDataList;
    }

    /**
     * 相同dayIndex和hourIndex的数据进行合并
     */
    public void mergeSportData(List<BRSportData> dataList, int userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        for (int i = 0; i < dataList.size(); i++) {
            BRSportData data = dataList.get(i);
            
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("dayIndex", data.getDayIndex());
            values.put("hourIndex", data.getHourIndex());
            values.put("activeTime", data.getActiveTime());
            // hasSportRecord, getStepCount and getDistance each run their own query, so an
            // existing hour costs three reads before the update. Stored stepCount and distance are
            // added to the incoming values. activeTime is replaced, not summed.
            if (hasSportRecord(data.getDayIndex(), data.getHourIndex(), userId)) {
                int originStepCount = getStepCount(data.getDayIndex(), data.getHourIndex(), userId);
                int originDistance = getDistance(data.getDayIndex(), data.getHourIndex(), userId);

                // The sums are written straight into the passed BRSportData, so the caller's
                // objects change, and merging the same list twice counts it twice. For example,
                // 300 stored steps plus 200 incoming leaves 500 in both the row and the object.
                data.stepCount = originStepCount + data.getStepCount();
                data.distance = originDistance + data.getDistance();
                
                values.put("stepCount", data.getStepCount());
                values.put("distance", data.getDistance());

                db.update("t_bracelet_sport_data", values, "dayIndex = ? and hourIndex = ? and userId = ?", new String[]{data.getDayIndex() + "", data.getHourIndex() + "", userId+""});
            } else {
                values.put("stepCount", data.getStepCount());
                values.put("distance", data.getDistance());

                db.insert("t_bracelet_sport_data", null, values);
            }
        }
    }
    
    /**
     * Uses the same keys as mergeSportData but overwrites instead of adding. An existing hour
     * takes the incoming stepCount, distance and activeTime unchanged, so 300 stored steps
     * replaced by 200 incoming leaves 200. Other hours are inserted.
     */
    public void upsertSportData(List<BRSportData> dataList, int userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        for (int i = 0; i < dataList.size(); i++) {
            BRSportData data = dataList.get(i);
            
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("dayIndex", data.getDayIndex());
            values.put("hourIndex", data.getHourIndex());
            values.put("activeTime", data.getActiveTime());
            values.put("stepCount", data.getStepCount());
            values.put("distance", data.getDistance());

            if (hasSportRecord(data.getDayIndex(), data.getHourIndex(), userId)) {
                db.update("t_bracelet_sport_data", values, "dayIndex = ? and hourIndex = ? and userId = ?", new String[]{data.getDayIndex()+"", data.getHourIndex()+"", userId+""});
            } else {
                db.insert("t_bracelet_sport_data", null, values);
            }
        }
    }
    
    /**
     * Returns the stepCount of the first row for that day, hour and user. It returns 0 when no row
     * exists, the same value an hour with no steps gives.
     */
    private int getStepCount(int dayIndex, int hourIndex, int userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "t_bracelet_sport_data";
        String[] columns = new String[]{"stepCount"};
        String selection = "dayIndex = ? AND hourIndex = ? AND userId = ?";
        String[] selectionArgs = new String[]{dayIndex+"", hourIndex+"", userId+""};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        
        int stepCount = 0;
        
        if (cursor.moveToFirst()) {
            stepCount = cursor.getInt(cursor.getColumnIndex("stepCount"));  
        }
        
        cursor.close();
        
        return stepCount;
    }
    
    /**
     * Does the same lookup as getStepCount, but for the distance column, and returns 0 when no row
     * matches.
     */
    private int getDistance(int dayIndex, int hourIndex, int userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "t_bracelet_sport_data";
        String[] columns = new String[]{"distance"};
        String selection = "dayIndex = ? AND hourIndex = ? AND userId = ?";
        String[] selectionArgs = new String[]{dayIndex+"", hourIndex+"", userId+""};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        
        int distance = 0;
        
        if (cursor.moveToFirst()) {
            distance = cursor.getInt(cursor.getColumnIndex("distance"));  
        }
        
        cursor.close();
        
        return distance;
    }
    
    /** 
     * 查询运动数据表中是否已存在该用户某天某小时的记录
     */  
    public boolean hasSportRecord(int dayIndex, int hourIndex, int userId) {  
        // Gets its database from SportDatabaseHelper.getInstance() instead of the dbHelper field
        // that the other methods use.
        SportDatabaseHelper helper = SportDatabaseHelper.getInstance();  
        SQLiteDatabase db = helper.getWritableDatabase();

        boolean isExist = false;

        Cursor cursor = null;  

        try {
            String sql  = "select * from t_bracelet_sport_data where dayIndex = ? and hourIndex = ? and userId = ?";  
            cursor = db.rawQuery(sql, new String[]{dayIndex + "", hourIndex + "", userId+""});   
            
            // moveToFirst succeeds only on a non-empty cursor. Any exception is printed and
            // reported as false, and the finally block closes the cursor in every case.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {  
                isExist = true;  
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {  
            if (( cursor != null) && !cursor.isClosed() ) {  
                cursor.close();  
            }  
        }
        
        return isExist;  
    }
    
    /**
     * Returns the user's hourly rows for one day, ordered by hourIndex. Hours without a stored row
     * are absent from the list, not filled with zeros.
     */
    public List<BRSportData> getSportDataByDay(int day, int userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "t_bracelet_sport_data";
        String[] columns = null;
        String selection = "dayIndex = ? AND userId = ?";
        String[] selectionArgs = new String[]{day+"", userId+""};
        String groupBy = null;
        String having = null;
        String orderBy = "hourIndex";
        String limit = null;
        
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    
        List<BRSportData> sportDataList = new ArrayList<BRSportData>();
        
        while (cursor.moveToNext()) {
            BRSportData data = new BRSportData();
            
            data.setUserId(userId);
            data.setDayIndex(day);
            data.setStepCount(cursor.getInt(cursor.getColumnIndex("stepCount")));
            data.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
            data.setActiveTime(cursor.getInt(cursor.getColumnIndex("activeTime")));
            data.setHourIndex(cursor.getInt(cursor.getColumnIndex("hourIndex")));

            sportDataList.add(data);
        }
        
        cursor.close();
        
        return sportDataList;
    }
    
    /**
     * Unlike getSleepDataSince, the hour test here is inclusive. If lastSyncTime falls in hour 14
     * of day 19000, rows from 19000/14 onward and every later day are returned, so the hour in
     * progress at the last sync comes back again. Result order is unspecified.
     */
    public List<BRSportData> getSportDataSince(int userId, long lastSyncTime) {
        
        Logger2.logInfo("BRDataDao", "lastSyncTime = " + new Date(lastSyncTime));

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        // Splits lastSyncTime into a day count and an hour index, the two values the selection
        // compares with dayIndex and hourIndex.
        int dayIndex = TimeUtil.getDayCountFrom1970(lastSyncTime);
        int hourIndex = TimeUtil.getHourIndexOfTime(lastSyncTime);

        Logger2.logInfo("BRDataDao", "dayIndex = " + dayIndex);
        Logger2.logInfo("BRDataDao", "hourIndex = " + hourIndex);

        String table = "t_bracelet_sport_data";
        String[] columns = null;
        String selection = "((dayIndex = ? AND hourIndex >= ?) OR (dayIndex > ?)) AND userId = ?";
        String[] selectionArgs = new String[]{dayIndex+"", hourIndex + "", dayIndex + "", userId+""};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        List<BRSportData> sportDataList = new ArrayList<BRSportData>();
        
        while (cursor.moveToNext()) {
            BRSportData data = new BRSportData();
            
            data.setUserId(userId);
            data.setDayIndex(cursor.getInt(cursor.getColumnIndex("dayIndex")));
            data.setStepCount(cursor.getInt(cursor.getColumnIndex("stepCount")));
            data.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
            data.setActiveTime(cursor.getInt(cursor.getColumnIndex("activeTime")));
            data.setHourIndex(cursor.getInt(cursor.getColumnIndex("hourIndex")));

            sportDataList.add(data);
        }
        
        cursor.close();
        
        return sportDataList;
    }
    
}
