/*
 * Aggregates one day of synced bracelet data. calSleepData turns the sleep segment list into
 * per-state minutes plus go-to-bed and wake-up timestamps, and calSportData sums the sport records
 * into steps, time, distance, calories and speed. getSleepStickList then samples the night into at
 * most 150 chart bars. List times are counted in half-minutes and stored sleep totals in minutes.
 * getSleepStickList reads goBedTime, wakeUpTime and onBedTimeCount, so calSleepData must run
 * first, and both sleep methods treat sleepDatas as ordered by time.
 */
package com.belrevex.magic.entity.braceletdata;

import com.belrevex.magic.core.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 手环同步的每日数据
 */
public class BRDailyData
{
    private static final String TAG = "BRDailyData";
    
    /** 天时间*/
    public int day;
    /** 浅睡眠 分钟*/
    public int lightSleepTime;
    
    /** 深睡眠 分钟*/
    public int deepSleepTime;
    
    /**活动睡眠 分钟*/
    public int activeSleepTime;
    
    /** 睡着时间*/
    public int sleepTimeCount;
    
    /** 躺在床上的时间*/
    public int onBedTimeCount;
    
    /** 步数*/
    public int stepCount;
    
    /** 距离*/
    public double distanceCount;
    
    /** 运动时间*/
    public int sportTime;
    
    /** 消耗的能量*/
    public int caloriesCount;
    
    /** 运行速度*/
    public double averageSpeed;
    
    /** 最大的能量消耗*/
    public int maxCalories;
    
    /** 运动数据列表*/
    public List<BRSportData> sportDatas = new ArrayList<BRSportData>();
    
    /** 睡眠数据列表*/
    public List<BRSleepData> sleepDatas = new ArrayList<BRSleepData>();
    
    /** 出发睡觉的时间*/
    public BRTimestamp goBedTime;
    
    /** 醒来的时间*/
    public BRTimestamp wakeUpTime;
    
    /** 运动数据*/
    public BRSportData getSportDataByTimeIndex(int timeIndex)
    {
        // Returns the first record whose hourIndex equals timeIndex, ignoring dayIndex, or null
        // when none matches.
        BRSportData brSportData = null;
        for (BRSportData btsd : sportDatas)
        {
            if (btsd.getHourIndex() == timeIndex)
            {
                brSportData = btsd;
                break;
            }
        }
        return brSportData;
    }
    
    @Override
    public String toString()
    {
        return "BRDailyData [day=" + day + ", lightSleepTime=" + lightSleepTime + ", deepSleepTime=" + deepSleepTime
            + ", goBedTime=" + goBedTime + ", wakeUpTime=" + wakeUpTime + ", sleepTimeCount=" + sleepTimeCount
            + ", onBedTimeCount=" + onBedTimeCount + ", stepCount=" + stepCount + ", distanceCount=" + distanceCount + ", sportTime="
            + sportTime + ", caloriesCount=" + caloriesCount + ", averageSpeed=" + averageSpeed + ", maxCalories="
            + maxCalories + ", sportDatas=" + sportDatas + ", sleepDatas=" + sleepDatas + "]";
    }
    
    public double getDistanceCount()
    {
        return distanceCount;
    }

    
    public void setDistanceCount(double distanceCount)
    {
        this.distanceCount = distanceCount;
    }

    public int getDay()
    {
        return day;
    }

    
    public void setDay(int day)
    {
        this.day = day;
    }

    
    public int getLightSleepTime()
    {
        return lightSleepTime;
    }

    
    public void setLightSleepTime(int lightSleepTime)
    {
        this.lightSleepTime = lightSleepTime;
    }

    
    public int getDeepSleepTime()
    {
        return deepSleepTime;
    }

    
    public void setDeepSleepTime(int deepSleepTime)
    {
        this.deepSleepTime = deepSleepTime;
    }

    
    public BRTimestamp getGoBedTime()
    {
        return goBedTime;
    }

    
    public void setGoBedTime(BRTimestamp goBedTime)
    {
        this.goBedTime = goBedTime;
    }

    
    public BRTimestamp getWakeUpTime()
    {
        return wakeUpTime;
    }

    
    public void setWakeUpTime(BRTimestamp wakeUpTime)
    {
        this.wakeUpTime = wakeUpTime;
    }

    
    public int getSleepTimeCount()
    {
        return sleepTimeCount;
    }

    
    public void setSleepTimeCount(int sleepTimeCount)
    {
        this.sleepTimeCount = sleepTimeCount;
    }

    
    public int getActiveSleepTime()
    {
        return activeSleepTime;
    }

    
    public void setActiveSleepTime(int activeSleepTime)
    {
        this.activeSleepTime = activeSleepTime;
    }

    
    public int getStepCount()
    {
        return stepCount;
    }

    
    public void setStepCount(int stepCount)
    {
        this.stepCount = stepCount;
    }

    
    public int getSportTime()
    {
        return sportTime;
    }

    
    public void setSportTime(int sportTime)
    {
        this.sportTime = sportTime;
    }

    
    public int getCaloriesCount()
    {
        return caloriesCount;
    }

    
    public void setCaloriesCount(int caloriesCount)
    {
        this.caloriesCount = caloriesCount;
    }

    
    public double getAverageSpeed()
    {
        return averageSpeed;
    }

    
    public void setAverageSpeed(double averageSpeed)
    {
        this.averageSpeed = averageSpeed;
    }

    
    public int getMaxCalories()
    {
        return maxCalories;
    }

    
    public void setMaxCalories(int maxCalories)
    {
        this.maxCalories = maxCalories;
    }

    
    public List<BRSportData> getSportDatas()
    {
        return sportDatas;
    }

    
    public void setSportDatas(List<BRSportData> sportDatas)
    {
        this.sportDatas = sportDatas;
    }

    
    public List<BRSleepData> getSleepDatas()
    {
        return sleepDatas;
    }

    
    public void setSleepDatas(List<BRSleepData> sleepDatas)
    {
        this.sleepDatas = sleepDatas;
    }

    
    public int getOnBedTimeCount()
    {
        return onBedTimeCount;
    }

    
    public void setOnBedTimeCount(int onBedTimeCount)
    {
        this.onBedTimeCount = onBedTimeCount;
    }

    /** 整理睡眠数据*/
    public void calSleepData()
    {
        // 总睡着时间
        int timeCount = 0;
        // 总浅睡眠时间
        int lightSleepCount = 0;
        // 总深睡时间
        int deepSleepCount = 0;
        // 总活动时间
        int activeSleepCount = 0;
        // 躺在床上的时间
        int onBedCount = 0;
        // 起床时间
        BRTimestamp wakeTime = null;
        // 上床时间
        BRTimestamp goBedTime = null;
        // With an empty list every total stays 0 and both timestamps become null, which later
        // makes getSleepStickList return an empty list.
        if (sleepDatas.size() > 0)
        {
            for (BRSleepData brsd : sleepDatas)
            {
                // Each segment adds endTime minus startTime half-minutes to its state's total. A
                // segment crossing midnight gives a negative difference, so 2880 half-minutes, one
                // day, is added back: startTime 2800 on day 5 to endTime 40 on day 6 gives 40 -
                // 2800 + 2880 = 120. Only one day is added however far apart the days are, and
                // segments with other states count toward nothing.
                if (brsd.getState() == BRSleepData.LIGHT_SLEEP)
                {
                    // 浅睡
                    lightSleepCount += (brsd.getEndTime() - brsd.getStartTime());
                    if (brsd.endDay > brsd.startDay)
                    {
                        // 不是同一天
                        lightSleepCount += 1440 * 2;
                    }
                }
                else if (brsd.getState() == BRSleepData.DEEP_SLEEP)
                {
                    // 深睡
                    deepSleepCount += (brsd.getEndTime() - brsd.getStartTime());
                    if (brsd.endDay > brsd.startDay)
                    {
                        // 不是同一天
                        deepSleepCount += 1440 * 2;
                    }
                }
                else if (brsd.getState() == BRSleepData.ACTIVE)
                {
                    //活动时间
                    activeSleepCount += (brsd.getEndTime()-brsd.getStartTime());
                    if (brsd.endDay > brsd.startDay)
                    {
                        // 不是同一天
                        activeSleepCount += 1440 * 2;
                    }
                }
            }
            
            // Time in bed runs from the first segment's start to the last segment's end, so list
            // order decides it and gaps between segments count as in bed.
            BRSleepData firstSleepData = sleepDatas.get(0);
            BRSleepData lastSleepData = sleepDatas.get(sleepDatas.size() - 1);
            BRTimestamp endTimestamp = new BRTimestamp(lastSleepData.getEndDay(), lastSleepData.getEndTime());
            BRTimestamp startTimestamp = new BRTimestamp(firstSleepData.getStartDay(), firstSleepData.getStartTime());
            onBedCount = endTimestamp.minus(startTimestamp);
            
            wakeTime = endTimestamp;
            goBedTime = startTimestamp;
            
            // Sleep time covers light and deep sleep only; active segments are left out.
            timeCount = lightSleepCount + deepSleepCount;
        }

        setGoBedTime(goBedTime);
        setWakeUpTime(wakeTime);
        // Totals are summed in half-minutes and halved here into minutes, dropping an odd half.
        setLightSleepTime(lightSleepCount / 2);
        setActiveSleepTime(activeSleepCount / 2);
        setDeepSleepTime(deepSleepCount / 2);
        setSleepTimeCount(timeCount / 2);
        setOnBedTimeCount(onBedCount / 2);
    }

    /** 整理运动数据*/
    public void calSportData()
    {
        // 总运动时间
        int totalSportTime = 0;
        // 总步数
        int totalStepCount = 0;
        // 总能量消耗
        int totalCalories = 0;
        // 平均速度
        double averageSpeed = 0;
        // 最大能量消耗
        int maxCalories = 0;
        // 总的行走距离
        double distanceAllSport = 0;
        for (BRSportData bspd : sportDatas)
        {
            totalStepCount += bspd.getStepCount();
            // activeTime is summed as given and the total is halved before it is stored as
            // sportTime.
            totalSportTime += bspd.getActiveTime();
            distanceAllSport += bspd.getDistance();
        }
        
        //除2
        totalSportTime = totalSportTime / 2;
        // 总能量消耗计算
        totalCalories = (int) (totalStepCount * 0.038);
        // Speed is distance × 60 / 1000 / halved sport time, left at 0 when that time is 0 rather
        // than dividing by it; distance 3000 over 30 gives 6.0. Calories above are steps × 0.038
        // truncated, so 10000 steps give 380, and maxCalories simply copies that value.
        if (totalSportTime != 0)
            averageSpeed = distanceAllSport * 60 / 1000 / totalSportTime;
        // 最大能量利用计算
        maxCalories = totalCalories;
        
        // Distance is stored divided by 1000, while steps, time and calories are stored as
        // computed.
        setDistanceCount(distanceAllSport/1000);
        setStepCount(totalStepCount);
        setSportTime(totalSportTime);
        setCaloriesCount(totalCalories);
        setAverageSpeed(averageSpeed);
        setMaxCalories(maxCalories);
    }

    /**获取睡眠集合	*/
    public List<Stick> getSleepStickList()
    {
        //最多的柱子数
        int maxStickCount = 150;

        List<Stick> returnList = new ArrayList<Stick>();

        // These come from calSleepData; null from an empty sleep list means no bars.
        BRTimestamp start = getGoBedTime();
        BRTimestamp end = getWakeUpTime();

        // 没有睡眠时间, 返回空列表
        if (start == null || end == null)
            return returnList;

        BRTimestamp tmp = new BRTimestamp(start);
        // Bar width in half-minutes is twice the minutes in bed over 150 bars, plus one so it is
        // never 0 and the bars reach past the end of the night. For example 480 minutes in bed
        // gives 960 / 150 + 1 = 7, and 150 × 7 = 1050 covers the 960 half-minutes.
        int duration = onBedTimeCount * 2 / maxStickCount + 1;
        Logger2.logInfo(TAG, "duration = " + duration);

        List<BRSleepData> sleepList = getSleepDatas();

        if (sleepList != null && sleepList.size() > 0)
        {
            for (int i = 0; i < maxStickCount; i++)
            {
                // The cursor advances before sampling, so the first bar starts one width after
                // going to bed and each bar covers tmp to tmp + duration.
                tmp.increase(duration);

                String date = formatTimeTextByMinute(tmp.getMinutes());
                int state = getStatus(tmp, duration, sleepList);
                double singleHight = 0;
                // Height is (state + 1) × 800: active 800, light 1600, deep 2400, and
                // NO_SLEEP_DATA leaves 0.
                if (state >= 0)
                    singleHight = (state + 1) * 800;

                Stick stick = new Stick(singleHight, 0, date);
                returnList.add(stick);

                // The bar that first passes the wake-up time is still added before the loop stops;
                // otherwise the loop ends after 150 bars.
                if (end.before(tmp))
                    break;
            }
        }

        
        return returnList;
    }

    /**
     * Formats a minute of the day as zero-padded HH:mm, for example 75 gives 01:15 and 605 gives
     * 10:05. Callers pass time / 2, which stays below 1440 while BRTimestamp.increase keeps time
     * under 2880.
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

    /**
     * Exposes getStatus unchanged so tests can call it.
     */
    public int getStatus4Test(BRTimestamp begin, int duration, List<BRSleepData> sleepList)
    {
        return getStatus(begin, duration, sleepList);
    }
    
    /**获得状态*/
    private int getStatus(BRTimestamp begin, int duration, List<BRSleepData> sleepList)
    {
        // The window runs from begin to begin + duration. The method returns the lowest state
        // among segments overlapping it, so active beats light and light beats deep, or
        // NO_SLEEP_DATA when none overlaps.
        BRTimestamp end = begin.add(duration);

        int state = BRSleepData.DEEP_SLEEP;
        int flag = 0;

        for (BRSleepData brSleepData : sleepList)
        {
            BRTimestamp start = new BRTimestamp(brSleepData.getStartDay(), brSleepData.getStartTime());
            BRTimestamp endTs = new BRTimestamp(brSleepData.getEndDay(), brSleepData.getEndTime());

            // A segment counts when it is open at begin, lies inside the window, or is open at the
            // window's end; one that only ends exactly at begin or starts exactly at the window's
            // end does not count.
            if ((start.before(begin) && begin.before(endTs)) || (!start.before(begin) && !end.before(endTs)) || (start.before(end) && end.before(endTs)))
            {
                flag = 1;
                // Starting from DEEP_SLEEP, any lower overlapping state replaces the result, and
                // reaching ACTIVE, the lowest of the three sleep states, ends the scan.
                if (brSleepData.getState() < state)
                {
                    state = brSleepData.getState();
                    if (state == BRSleepData.ACTIVE)
                        break;
                }
            }

            // A segment starting after the window ends means later segments, taken in time order,
            // start later still, so the scan stops.
            if (end.before(start))
            {
                break;
            }
        }

        // flag records whether any segment overlapped; without it a window falling in a gap would
        // return the starting DEEP_SLEEP value.
        if (flag == 0)
        {
            state = BRSleepData.NO_SLEEP_DATA;
        }

        return state;
    }
    
}
