/*
 * Holds one sleep sample for a day: a Date, a long time value and an int sleep state whose codes
 * are named by the nested SleepState enum. Callers convert between the int field and the enum with
 * getCode and SleepState.getSleepState.
 */
package com.belrevex.magic.entity;

import java.util.Date;

/**
 * 每天中的睡眠
 */
public class DailySleep
{
    private Date recordDate;

    private long recordTimeLong;

    private int sleepState;

    public Date getRecordDate()
    {
        return recordDate;
    }

    public void setRecordDate(Date recordDate)
    {
        this.recordDate = recordDate;
    }

    public long getRecordTimeLong()
    {
        return recordTimeLong;
    }

    public void setRecordTimeLong(long recordTimeLong)
    {
        this.recordTimeLong = recordTimeLong;
    }

    public int getSleepState()
    {
        return sleepState;
    }

    public void setSleepState(int sleepState)
    {
        this.sleepState = sleepState;
    }

    public static enum SleepState
    {
        /** 深睡眠 */
        deepSleep(2),
        /** 浅睡眠 */
        shallowSleep(1),
        /** 醒着或运动 */
        active(0);

        private int code;

        private SleepState(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }

        /**
         * Enum constants are single shared instances, so a code set here is seen by every user and
         * changes what getSleepState matches.
         */
        public void setCode(int code)
        {
            this.code = code;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose code matches,
         * or null when none does; for example 1 gives shallowSleep and 3 gives null.
         */
        public static SleepState getSleepState(int code)
        {
            SleepState state = null;

            for (SleepState sleepState : SleepState.values())
            {
                if (code == sleepState.code)
                {
                    state = sleepState;
                    break;
                }
            }

            return state;
        }
    }
}
