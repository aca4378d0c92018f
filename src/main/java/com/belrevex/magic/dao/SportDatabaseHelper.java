/*
 * Defines the SQLite schema for the sport, user, schedule, alarm, bracelet, message and event
 * tables and migrates older database files to version 5. onCreate builds each table only when
 * tableExists reports it missing, and onUpgrade runs the upgrade steps from the stored version
 * onward in order. A lazily created shared instance is handed out by getInstance and torn down by
 * release, while the public constructor lets DAOs build their own helpers.
 */
package com.belrevex.magic.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belrevex.magic.MainApplication;

/**
 * 数据库表操作
 * @fileName SportDatabaseHelper.java
 *
 */
public class SportDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    private static SportDatabaseHelper instance;

    /**
     * Creates the shared helper on the first call from the application instance; later calls
     * return it until release clears it.
     */
    public static SportDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new SportDatabaseHelper(MainApplication.getInstance());
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            // Closes the shared helper's open database and drops the reference, so the next
            // getInstance builds a fresh helper.
            instance.close();
            instance = null;
        }
    }

    public SportDatabaseHelper(Context context) {
        // Version 5 is what makes SQLiteOpenHelper call onUpgrade for files created at versions 1
        // to 4.
        super(context, "lepao.db", null, 5);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 每天步数图表
        if (!tableExists("daily_movement")) {
            db.execSQL("create table daily_movement(user_id interger not null,time varchar(200) not null "
                    + ", steps interger not null,mileage  interger not null" + ");");
        }

        // 个人运动记录
        if (!tableExists("personal_sport")) {
            db.execSQL("CREATE TABLE personal_sport (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "userId INTEGER, startTime LONG, endTime LONG, timeCount INTEGER, "
                    + "distance DOUBLE, positions VARCHAR(100), source INTEGER, pattern INTEGER, "
                    + "xScale VARCHAR(100), speeds VARCHAR(100), altitudes VARCHAR(100), "
                    + "speedYScale VARCHAR(100), altitudeYScale VARCHAR(100), type INTEGER" + ")");
        }

        // 用户
        if (!tableExists("t_user")) {
            db.execSQL("CREATE TABLE t_user (id INTEGER PRIMARY KEY, account VARCHAR(100), "
                    + "birthday LONG, createTime LONG, gender VARCHAR(100), genderCode INTEGER, "
                    + "height INTEGER, lastLoginTime LONG, nickname VARCHAR(100), password VARCHAR(100), "
                    + "platformId VARCHAR(100), platformType VARCHAR(100), portrait VARCHAR(100), "
                    + "telephone VARCHAR(100), weight INTEGER" + ")");
        }

        // 用户计划表
        if (!tableExists("t_schedule")) {
            db.execSQL("CREATE TABLE t_schedule (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "programmeId INTEGER, userId INTEGER, status INTEGER, remainPostponeTimes INTEGER, "
                    + "createTime LONG, beginTime LONG, alermTimeInWeekend LONG, "
                    + "alermTimeInWorkingDay LONG" + ") ");
        }

        // 动作表
        if (!tableExists("t_excution")) {
            // Column names here are the ones ExcutionDao writes and reads by name.
            db.execSQL("CREATE TABLE t_excution (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "scheduleId INTEGER, isDone INTEGER, usedMinutes INTEGER, "
                    + "remainPostponeTimes INTEGER, date LONG" + ") ");
        }

        // 闹铃表
        if (!tableExists("t_alarm")) {
            db.execSQL("CREATE TABLE t_alarm (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "alarmId INTEGER, num INTEGER, type INTEGER, "
                    + "alertTime LONG, notificationStatus INTEGER" + ") ");
        }

        // 手环闹铃表
        if (!tableExists("t_bracelet_alarm")) {
            db.execSQL("CREATE TABLE t_bracelet_alarm (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "userId INTEGER, status INTEGER, "
                    + "createTime LONG, alertTime LONG, cycle VARCHAR(20)" + ") ");
        }

        // 手环睡眠表
        if (!tableExists("t_bracelet_sleep_data")) {
            // belongDay is part of the fresh schema; files from older versions gain it through
            // addSleepBelongDay.
            db.execSQL("CREATE TABLE t_bracelet_sleep_data (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "userId INTEGER, startDay INTEGER, startTime INTEGER, "
                    + "endDay INTEGER, endTime INTEGER, state INTEGER, belongDay LONG" + ") ");
        }

        // 手环运动表
        if (!tableExists("t_bracelet_sport_data")) {
            // distance is present for new installs; upgraded files gain it through
            // rebuildBraceletSportTable.
            db.execSQL("CREATE TABLE t_bracelet_sport_data (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "userId INTEGER, dayIndex INTEGER, hourIndex INTEGER, activeTime INTEGER, "
                    + "stepCount INTEGER, distance INTEGER" + ")");
        }

        // 私信表
        if (!tableExists("t_message")) {
            db.execSQL("CREATE TABLE t_message (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "type VARCHAR(100), time VARCHAR(100), object image" + ")");
        }

        // MAGIC事件表
        if (!tableExists("t_magicevent")) {
            // MagicEventDao.fromCursor reads by position, so the order from type through busId
            // must stay as written here.
            db.execSQL("CREATE TABLE t_magicevent (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "type INTEGER, time VARCHAR(100), creater VARCHAR(100), "
                    + "content VARCHAR(100) , participants image, "
                    + "imageList image ,measure image , tracks image,createrStatus INTEGER,"
                    + "busId INTEGER,dayIndex INTEGER" + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Only an upgrade to 5 is handled; any other target version leaves the schema unchanged.
        if (newVersion == 5) {
            // 逐级升级，各步骤依次执行
            switch (oldVersion) {
                // The cases have no break and fall through: from version 2, for example, the sport
                // table is rebuilt, then dayIndex and belongDay are added, skipping only the
                // version 1 step.
                case 1:
                    // Creates the bracelet tables in their older shape, without distance or
                    // belongDay, which the following steps then add.
                    createBraceletTables(sqLiteDatabase);
                case 2:
                    rebuildBraceletSportTable(sqLiteDatabase);
                case 3:
                    addMagicEventDayIndex(sqLiteDatabase);
                case 4:
                    addSleepBelongDay(sqLiteDatabase);
            }
        }
    }

    private void createBraceletTables(SQLiteDatabase sqLiteDatabase) {
        // 手环睡眠表
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_bracelet_sleep_data (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId INTEGER, startDay INTEGER, startTime INTEGER, "
                + "endDay INTEGER, endTime INTEGER, state INTEGER" + ") ");

        // 手环运动表
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_bracelet_sport_data (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId INTEGER, dayIndex INTEGER, hourIndex INTEGER, activeTime INTEGER, "
                + "stepCount INTEGER" + ")");

        // 手环闹铃表
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_bracelet_alarm (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId INTEGER, status INTEGER, "
                + "createTime LONG, alertTime LONG, cycle VARCHAR(20)" + ") ");

    }

    /**
     * Adds distance by copying rows through a temporary table: rename the old table, create the
     * new one, copy, then drop the old one.
     */
    public void rebuildBraceletSportTable(SQLiteDatabase sqLiteDatabase) {
        // 重命名旧数据表
        String tableName = "t_bracelet_sport_data";
        String tableNameTmp = "temp_" + tableName;
        String sql = "ALTER TABLE " + tableName + " RENAME TO " + tableNameTmp + ";";
        // Renaming first frees the original name for the new table.
        sqLiteDatabase.execSQL(sql);

        // 创建新表
        sqLiteDatabase.execSQL("CREATE TABLE t_bracelet_sport_data (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId INTEGER, dayIndex INTEGER, hourIndex INTEGER, activeTime INTEGER, "
                + "stepCount INTEGER, distance INTEGER" + ")");

        // 拷贝旧数据到新表
        sql = "INSERT INTO " + tableName + "(id, userId, dayIndex,hourIndex,activeTime,stepCount,distance) "
                + "SELECT id, userId, dayIndex,hourIndex,activeTime,stepCount,stepCount*0.4 FROM " + tableNameTmp + ";";
        // Existing rows get distance as stepCount * 0.4, so 1000 steps become 400; ids are copied
        // so rows keep their identity.
        sqLiteDatabase.execSQL(sql);

        // 删除旧数据表
        sql = "DROP TABLE " + tableNameTmp + ";";
        // The old table is dropped only after the copy statement has run.
        sqLiteDatabase.execSQL(sql);
    }

    private void addMagicEventDayIndex(SQLiteDatabase sqLiteDatabase) {
        // Appends the column; rows already present get NULL for dayIndex.
        String sql = "ALTER TABLE t_magicevent add dayIndex INTEGER;";
        sqLiteDatabase.execSQL(sql);
    }

    private void addSleepBelongDay(SQLiteDatabase sqLiteDatabase) {
        // Appends the column; sleep rows already present get NULL for belongDay.
        String sql = "ALTER TABLE t_bracelet_sleep_data add belongDay LONG;";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);
    }

    @Deprecated
    public boolean tableExists(String tableName) {
        // Counts sqlite_master entries of type table with the trimmed name; a null name returns
        // false without opening the database.
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = "select count(*) as c from  sqlite_master  where type ='table' and name =? ";
            Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
            // count(*) yields one row; any count above zero means the table exists.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
