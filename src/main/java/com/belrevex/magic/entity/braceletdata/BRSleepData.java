/*
 * One synced sleep segment: a start and an end, each a day number plus an offset in half-minutes,
 * and a state code. BRDailyData sums these per state and compares their timestamps to build daily
 * totals and chart bars.
 */
package com.belrevex.magic.entity.braceletdata;

/**
 * @desc 同步手环 睡眠数据
 */
public class BRSleepData
{
    /**
     * State codes are ordered so a smaller value means more awake; BRDailyData.getStatus keeps the
     * smallest overlapping code, and NO_SLEEP_DATA marks a chart bar with no segment.
     */
    public static final int NO_SLEEP_DATA = -1;
    public static final int ACTIVE = 0;
    public static final int LIGHT_SLEEP = 1;
    public static final int DEEP_SLEEP = 2;

    public int userId;
    public int startDay;
    public int startTime;
    public int endDay;
    public int endTime;
    public int state;
    public long belongDay;

    @Override
    public String toString()
    {
        // Prints the raw half-minute times beside their HH:mm form, which is obtained by halving
        // before formatting.
        return "BRSleepData [startDay=" + startDay + ", startTime=" + startTime + "-" + formatTimeTextByMinute(startTime / 2) + ", endDay=" + endDay + ", endTime="
            + endTime + "-" + formatTimeTextByMinute(endTime / 2) + ", state=" + state + ", belongDay=" + belongDay + "]";
    }

    /**
     * Same zero-padded HH:mm formatting as BRDailyData.formatTimeTextByMinute, for example 75
     * minutes gives 01:15.
     */
    private static String formatTimeTextByMinute(int minute)
    {
        String text = null;
        if (minute == 0)
        {
            text = "00:00";
        }
        else
        {
            StringBuilder display = new StringBuilder();
            int tempHour = minute / 60;
            int tempMin = minute % 60;
            if (tempHour < 10)
            {
                display.append("0");
            }
            display.append(tempHour).append(":");
            if (tempMin < 10)
            {
                display.append("0");
            }
            display.append(tempMin);
            text = display.toString();
        }
        return text;
    }

    public BRSleepData()
    {

    }

    /**
     * Takes the day and the in-day half-minute offset separately and stores them without range
     * checks.
     */
    public BRSleepData(int startDay, int startTime, int endDay, int endTime, int state)
    {
        this.startDay = startDay;
        this.startTime = startTime;
        this.endDay = endDay;
        this.endTime = endTime;
        this.state = state;
    }

    public BRSleepData(int startAllTime, int endAllTime, int state)
    {
        // Splits absolute half-minute counts into a day and an offset below 2880, the half-minutes
        // in one day; for example 5800 gives day 2 and time 40.
        this.startDay = startAllTime / 2880;
        this.startTime = startAllTime % 2880;
        this.endDay = endAllTime / 2880;
        this.endTime = endAllTime % 2880;
        this.state = state;
    }

    
    public int getStartTime()
    {
        return startTime;
    }

    
    public void setStartTime(int startTime)
    {
        this.startTime = startTime;
    }

    
    public int getEndTime()
    {
        return endTime;
    }

    
    public void setEndTime(int endTime)
    {
        this.endTime = endTime;
    }

    
    public int getState()
    {
        return state;
    }

    
    public void setState(int state)
    {
        this.state = state;
    }

    
    public int getStartDay()
    {
        return startDay;
    }

    
    public void setStartDay(int startDay)
    {
        this.startDay = startDay;
    }

    
    public int getEndDay()
    {
        return endDay;
    }

    
    public void setEndDay(int endDay)
    {
        this.endDay = endDay;
    }

    
    public int getUserId()
    {
        return userId;
    }

    
    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    
    public long getBelongDay()
    {
        return belongDay;
    }

    
    public void setBelongDay(long belongDay)
    {
        this.belongDay = belongDay;
    }

}
