package com.belrevex.magic.entity.braceletdata;

/**
 * A moment given as a day plus half-minutes within that day, with 2880 half-minutes per day.
 */
public class BRTimestamp
{
    /** 时间, 单位半分钟*/
    private int time;
    /** 天 */
    private int date;
    
    /**
     * 
     * @param rdate 天 
     * @param rtime 时间, 单位半分钟
     */
    public BRTimestamp(int rdate, int rtime)
    {
        this.time = rtime;
        this.date = rdate;
    }
    
    public BRTimestamp(BRTimestamp brt)
    {
        this(brt.getDate(), brt.getTime());
    }
    
    public int getTime()
    {
        return time;
    }

    
    public void setTime(int time)
    {
        this.time = time;
    }

    
    public int getDate()
    {
        return date;
    }

    
    public void setDate(int date)
    {
        this.date = date;
    }

    @Override
    public String toString()
    {
        return "BRTimestamp [time=" + time + ", date=" + date + "]";
    }

    /** 比较 this.time 和otherTime 大小*/
    public boolean before(BRTimestamp otherTime)
    {
        // The comparison is strict, so equal timestamps return false. Days are compared first and
        // time only breaks ties.
        boolean flag = true;
        if (date >= otherTime.getDate())
        {
            if (date > otherTime.getDate())
            {
                flag = false;
            }
            else if (time >= otherTime.getTime())
            {
                flag = false;
            }
        }
        return flag;
    }

    /** 是同一天同一时间*/
    public boolean isSameTime(BRTimestamp otherTime)
    {
        return (date == otherTime.getDate() && time == otherTime.getTime());
    }

    /** 计算时间差, 结果除以2是分钟
     * <p>
     * BRTimestamp(21,100) - BRTimestamp(21,50) = 100 - 50 = 50
     * <br><b>注意:</b>
     * BRTimestamp(1,5) - BRTimestamp(0,5) = 1440 * 2 - 5 + 5 = 2880  
     * */
    public int minus(BRTimestamp startTime)
    {
        // The result is negative when startTime is later than this timestamp.
        return (date - startTime.getDate()) * 1440 * 2 + time - startTime.getTime();
    }

    /** 增加时间
     * <p>
     * BRTimestamp(21,90) 增加10 = BRTimestamp(21,100)
     */
    public void increase(int halfMinutes)
    {
        time = time + halfMinutes;

        // Wraps when time reaches 2880 and advances as many days as needed. For example, 2870 + 20
        // becomes 10 on the next day, and 2870 + 10 becomes 0 on the next day.
        if (time >= 1440 * 2)
        {
            date += time / (1440 * 2);
            time = time % (1440 * 2);
        }
    }

    /** 深复制 增加时间*/
    public BRTimestamp add(int halfMinutes)
    {
        // Works on a copy, so this timestamp is left unchanged.
        BRTimestamp other = new BRTimestamp(this);
        other.increase(halfMinutes);
        return other;
    }

    public int getMinutes()
    {
        // Integer halving drops an odd half-minute, e.g. 121 gives 60.
        return getTime() / 2;
    }
}
