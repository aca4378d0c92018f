/*
 * One synced sport record keyed by dayIndex and hourIndex, holding a step count, an active time, a
 * distance and optionally a user id. BRDailyData.calSportData sums these fields over a day's list,
 * and getSportDataByTimeIndex looks one up by hourIndex.
 */
package com.belrevex.magic.entity.braceletdata;

/**
 * @desc 手环同步的 运动数据
 */
public class BRSportData
{
    /** 用户id*/
    public int userId;
    /** 天*/
    public int dayIndex;
    /** 小时 */
    public int hourIndex;
    /**  活动时间 */
    public int activeTime;
    /** 步数*/
    public int stepCount;
    /** 距离*/
    public int distance;
    
    
    @Override
    public String toString()
    {
        // userId and distance are not included in the printed form.
        return "BRSportData [dayIndex=" + dayIndex + ", hourIndex=" + hourIndex + ", activeTime=" + activeTime + ", stepCount=" + stepCount + "]";
    }

    public BRSportData()
    {
    }
    
    /**
     * Leaves activeTime and distance at 0, so such a record adds only steps when a day is summed.
     */
    public BRSportData(int dayIndex, int hourIndex, int stepCount)
    {
        this.dayIndex = dayIndex;
        this.hourIndex = hourIndex;
        this.stepCount = stepCount;
    }
    
    /**
     * Leaves distance at 0, so calSportData's distance and speed gain nothing from this record.
     */
    public BRSportData(int dayIndex, int hourIndex, int activeTime, int stepCount)
    {
        this.dayIndex = dayIndex;
        this.hourIndex = hourIndex;
        this.activeTime = activeTime;
        this.stepCount = stepCount;
    }
    
    /**
     * The only constructor that sets userId; the five-argument form below sets every other field
     * the same way.
     */
    public BRSportData(int userId, int dayIndex, int hourIndex, int activeTime, int stepCount, int distance)
    {
        this.userId = userId;
        this.dayIndex = dayIndex;
        this.hourIndex = hourIndex;
        this.activeTime = activeTime;
        this.stepCount = stepCount;
        this.distance = distance;
    }
    
    public BRSportData(int dayIndex, int hourIndex, int activeTime, int stepCount, int distance)
    {
        this.dayIndex = dayIndex;
        this.hourIndex = hourIndex;
        this.activeTime = activeTime;
        this.stepCount = stepCount;
        this.distance = distance;
    }
    
    
    public int getDistance()
    {
        return distance;
    }

    
    public void setDistance(int distance)
    {
        this.distance = distance;
    }

    public int getUserId()
    {
        return userId;
    }

    
    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    
    public int getDayIndex()
    {
        return dayIndex;
    }

    
    public void setDayIndex(int dayIndex)
    {
        this.dayIndex = dayIndex;
    }

    
    public int getHourIndex()
    {
        return hourIndex;
    }

    
    public void setHourIndex(int hourIndex)
    {
        this.hourIndex = hourIndex;
    }

    
    public int getActiveTime()
    {
        return activeTime;
    }

    
    public void setActiveTime(int activeTime)
    {
        this.activeTime = activeTime;
    }

    
    public int getStepCount()
    {
        return stepCount;
    }

    
    public void setStepCount(int stepCount)
    {
        this.stepCount = stepCount;
    }
}
