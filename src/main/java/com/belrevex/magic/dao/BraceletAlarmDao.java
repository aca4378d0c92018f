/*
 * Keeps each user's bracelet alarm entries in t_bracelet_alarm and offers a bulk append, a read
 * sorted by creation time, and a per-user delete. Every data method runs inside a synchronized
 * block on one static lock. As a result, calls made through this class from different threads,
 * even through separate instances, run one at a time.
 */
package com.belrevex.magic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.magic.MainApplication;
import com.belrevex.magic.entity.braceletAlarm.BraceletAlarm;

import java.util.ArrayList;
import java.util.List;

public class BraceletAlarmDao {
    
    /**
     * Created on the first getInstance call, without synchronization.
     */
    private static BraceletAlarmDao instance;
    private SportDatabaseHelper dbHelper;
    /**
     * An empty array used only as a monitor. Because it is static, every instance shares it.
     */
    private static final byte[] LOCK = new byte[0];
    
    public BraceletAlarmDao() {
        dbHelper = new SportDatabaseHelper(MainApplication.getInstance());
    }
    
    public static BraceletAlarmDao getInstance() {
        if (instance == null) {
            instance = new BraceletAlarmDao();
        }
        
        return instance;
    }
    
    /**
     * Appends one row per list entry, each tagged with userId. Existing rows stay, so replacing a
     * user's alarms requires deleteAlarms beforehand. Insert results are not checked, and an empty
     * list writes nothing.
     */
    public void saveAlarms(List<BraceletAlarm> alarmList, int userId) {
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            
            for (int i = 0; i < alarmList.size(); i++) {
                BraceletAlarm alarm = alarmList.get(i);
                
                ContentValues values = new ContentValues();
                values.put("userId", userId);
                values.put("createTime", alarm.getCreateTime());
                values.put("alertTime", alarm.getAlertTime());
                values.put("status", alarm.getStatus());
                values.put("cycle", alarm.getCycle());

                db.insert("t_bracelet_alarm", null, values);
            }
        }
    }
    
    /**
     * Returns the user's alarms with the oldest createTime first. The table's id column becomes
     * alarmId. alertTime is read as an int, while createTime is read as a long.
     */
    public List<BraceletAlarm> getAlarms(int userId) {
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String table = "t_bracelet_alarm";
            String[] columns = null;
            String selection = "userId = ?";
            String[] selectionArgs = new String[]{userId+""};
            String groupBy = null;
            String having = null;
            String orderBy = "createTime";
            String limit = null;
            
            Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            
            List<BraceletAlarm> alarmList = new ArrayList<BraceletAlarm>();
            
            while (cursor.moveToNext()) {
                BraceletAlarm alarm = new BraceletAlarm();
                
                alarm.setAlarmId(cursor.getInt(cursor.getColumnIndex("id")));
                alarm.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                alarm.setAlertTime(cursor.getInt(cursor.getColumnIndex("alertTime")));
                alarm.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                alarm.setCycle(cursor.getInt(cursor.getColumnIndex("cycle")));

                alarmList.add(alarm);
            }
            
            cursor.close();
            
            return alarmList;
        }
    }
    
    /**
     * Removes every alarm row owned by userId. Other users' rows are untouched.
     */
    public void deleteAlarms(int userId) {
        synchronized (LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String table = "t_bracelet_alarm";
            String whereClause = "userId = ?";
            String[] whereArgs = new String[]{userId+""};

            db.delete(table, whereClause, whereArgs);
        }
    }
    
}
