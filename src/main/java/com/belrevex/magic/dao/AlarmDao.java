/*
 * Stores personal-training alarm records in the t_alarm table and turns rows back into Alarm
 * objects. Each method asks the helper for a database, runs one insert, update, query or delete,
 * and converts any rows it gets. No state is kept between calls apart from the helper. Updates
 * find rows by the alarmId column. Lookups filter by num alone or by num and type, and the whole
 * table can be cleared at once.
 */
package com.belrevex.magic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.magic.MainApplication;
import com.belrevex.magic.entity.personalTraining.Alarm;

import java.util.ArrayList;
import java.util.List;

public class AlarmDao {
    
    /**
     * Created on the first getInstance call. The public constructor still allows separate
     * instances, each with its own helper.
     */
    private static AlarmDao instance;
    private SportDatabaseHelper dbHelper;
    
    public AlarmDao() {
        dbHelper = new SportDatabaseHelper(MainApplication.getInstance());
    }
    
    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     * MainApplication's instance must already exist, because the constructor passes it to the
     * helper.
     */
    public static AlarmDao getInstance() {
        if (instance == null) {
            instance = new AlarmDao();
        }
        
        return instance;
    }
    
    /**
     * Returns the SQLite row ID from insert, narrowed to int. That ID is -1 when insertion fails,
     * and it is not necessarily the alarmId value written into the row.
     */
    public int insertAlarm(Alarm alarm) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        
        cv.put("alarmId", alarm.getAlarmId());
        cv.put("num", alarm.getNum());
        cv.put("type", alarm.getType());
        cv.put("alertTime", alarm.getAlertTime());
        cv.put("notificationStatus", alarm.getNotificationStatus());
        
        return (int)db.insert("t_alarm", null, cv);
    }
    
    /**
     * Overwrites alertTime on every row whose alarmId matches. An unknown id changes nothing and
     * reports nothing, because the affected-row count is discarded.
     */
    public void updateAlertTime(int alarmId, long alertTime) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("alertTime", alertTime);
        
        String whereClause = "alarmId = ?";
        String[] whereArgs = new String[]{alarmId + ""};
        
        db.update("t_alarm", cv, whereClause, whereArgs);
    }
    
    /**
     * Follows the same pattern as updateAlertTime but sets notificationStatus. Every row with the
     * given alarmId is changed, and a missing id has no effect.
     */
    public void updateNotificationStatus(int alarmId, int notificationStatus) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("notificationStatus", notificationStatus);
        
        String whereClause = "alarmId = ?";
        String[] whereArgs = new String[]{alarmId + ""};
        
        db.update("t_alarm", cv, whereClause, whereArgs);
    }
    
    /**
     * Reads every column of every row with no ordering, so list order is whatever the query
     * yields. An empty table gives an empty list, not null.
     */
    public List<Alarm> getAllAlarms() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "t_alarm";
        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        
        List<Alarm> alarmList = new ArrayList<Alarm>();
        
        while (cursor.moveToNext()) {
            Alarm alarm = new Alarm();
            
            alarm.setAlarmId(cursor.getInt(cursor.getColumnIndex("alarmId")));
            alarm.setNum(cursor.getInt(cursor.getColumnIndex("num")));
            alarm.setType(cursor.getInt(cursor.getColumnIndex("type")));
            alarm.setAlertTime(cursor.getLong(cursor.getColumnIndex("alertTime")));
            alarm.setNotificationStatus(cursor.getInt(cursor.getColumnIndex("notificationStatus")));
            
            alarmList.add(alarm);
        }
        
        cursor.close();
        
        return alarmList;
    }
    
    /**
     * Returns all alarms that share num, in unspecified order. The number is bound as text, so 3
     * becomes "3".
     */
    public List<Alarm> getAlarmsByNum(int num) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "t_alarm";
        String[] columns = null;
        String selection = "num = ?";
        String[] selectionArgs = new String[]{num+""};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        
        List<Alarm> alarmList = new ArrayList<Alarm>();
        
        while (cursor.moveToNext()) {
            Alarm alarm = new Alarm();
            
            alarm.setAlarmId(cursor.getInt(cursor.getColumnIndex("alarmId")));
            alarm.setNum(cursor.getInt(cursor.getColumnIndex("num")));
            alarm.setType(cursor.getInt(cursor.getColumnIndex("type")));
            alarm.setAlertTime(cursor.getLong(cursor.getColumnIndex("alertTime")));
            alarm.setNotificationStatus(cursor.getInt(cursor.getColumnIndex("notificationStatus")));
            
            alarmList.add(alarm);
        }
        
        cursor.close();
        
        return alarmList;
    }
    
    /**
     * Yields at most one Alarm. Only the first matching row is read, even when several share num
     * and type, and null is returned when none match. num and type are filled from the arguments
     * instead of the row, which gives the same values because the filter requires equality.
     */
    public Alarm getAlarmByNumAndType(int num, int type) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "t_alarm";
        String[] columns = null;
        String selection = "num = ? AND type = ?";
        String[] selectionArgs = new String[]{num+"", type+""};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        
        Alarm alarm = null;
        if (cursor.moveToFirst()) {
            alarm = new Alarm();
            alarm.setAlarmId(cursor.getInt(cursor.getColumnIndex("alarmId")));
            alarm.setNum(num);
            alarm.setType(type);
            alarm.setAlertTime(cursor.getLong(cursor.getColumnIndex("alertTime")));
            alarm.setNotificationStatus(cursor.getInt(cursor.getColumnIndex("notificationStatus")));
        }
        
        cursor.close();
        
        return alarm;
    }
        
    /**
     * Passing a null where clause makes delete remove every row in t_alarm.
     */
    public void deleteAllAlarms() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        String table = "t_alarm";
        String whereClause = null;
        String[] whereArgs = null;
        
        db.delete(table, whereClause, whereArgs);
    }


}
