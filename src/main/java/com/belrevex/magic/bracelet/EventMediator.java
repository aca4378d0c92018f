/*
 * Builds and stores timeline events for the current user. It loads a page of events and attaches
 * the sport record to each movement event, and it inserts a one-off timeline tip. It also turns a
 * finished sport session, or the days synced from the bracelet, into movement, sport and sleep
 * events. Every method except addTimelineTip reads the user from ApplicationData without a null
 * check. syncBraceletEvents reads the day list and daily data that SyncMediator holds after a
 * sync, and it calls addBraceletSportEvent and addBraceletSleepEvent for each day that has steps
 * or sleep sticks.
 */
package com.belrevex.magic.bracelet;

import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.core.RetryCounter;
import com.belrevex.magic.dao.MagicEventDao;
import com.belrevex.magic.dao.PersonalSportDao;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.entity.braceletdata.BRDailyData;
import com.belrevex.magic.entity.braceletdata.BRSportData;
import com.belrevex.magic.entity.social.MagicEvent;
import com.belrevex.magic.entity.social.MagicEventType;
import com.belrevex.magic.model.sports.PersonalSport;
import com.belrevex.magic.util.TimeUtil;

import java.util.List;
import java.util.TimeZone;

public class EventMediator {
    /**
     * Returns whatever page the DAO gives for this user and counter, and a null result passes
     * through unchanged. Movement events store only the sport id in busId, so each one gets its
     * PersonalSport looked up by that id.
     */
    public static List<MagicEvent> loadEvents(RetryCounter counter) {
        int userId = ApplicationData.getInstance().getUser().getId();
        List<MagicEvent> events = new MagicEventDao().queryMagicEventPage(userId, counter);
        if (events != null) {
            for (MagicEvent event : events) {
                // 对运动事件初始化运动对象
                if (event.getEventType().equals(MagicEventType.movement)) {
                    event.setPersonalSport(PersonalSportDao.getInstance().getSportById(
                            event.getBusId()));
                }
            }
        }
        return events;
    }

    public static void addTimelineTip() {
        User user = ApplicationData.getInstance().getUser();
        // With no user in ApplicationData the id falls back to 0, so the tip is queried and stored
        // under creator 0.
        int userId = user == null ? 0 : user.getId();
        List<MagicEvent> tipEvents = MagicEventDao.getInstance().queryMagicEventsByCreaterAndType(
                userId, MagicEventType.timelineTip.ordinal());

        // 时间轴说明事件单例
        if (tipEvents.size() == 0) {
            // The tip is inserted only when the query finds none of this type for the creator, so
            // repeated calls keep a single tip. Its time is set to 0.
            MagicEvent tip = new MagicEvent();
            tip.setTime(0);
            tip.setEventType(MagicEventType.timelineTip);
            tip.setCreater(userId);
            tip.setContent("我会在后台记录您的运动信息，过一会再来看看吧");
            MagicEventDao.getInstance().insertMagicEvent(tip);
        }
    }

    /**
     * 保存运动事件到数据库
     * 
     * @param sport
     * @return
     */
    public static boolean addMovementEvent(PersonalSport sport) {
        // 动作事件
        MagicEvent event = new MagicEvent();
        event.setBusId(sport.getId());
        event.setTime(sport.getEndTime());
        event.setEventType(MagicEventType.movement);
        event.setCreater(ApplicationData.getInstance().getUser().getId());

        // The id from insertMagicEvent is checked against -1 as the failure value, and any other
        // id counts as saved.
        long id = MagicEventDao.getInstance().insertMagicEvent(event);

        return id != -1;
    }

    /**
     * 对本地的运动数据生成事件
     * 
     * @param eventTime
     * @param day
     */
    public static MagicEvent addBraceletSportEvent(long eventTime, int day) {
        MagicEvent event = new MagicEvent();
        event.setTime(eventTime);
        event.setEventType(MagicEventType.braceletSport);
        event.setCreater(ApplicationData.getInstance().getUser().getId());
        event.setDayIndex(day);

        // The event is returned after saveMagicEvent whatever that call did with it.
        MagicEventDao.getInstance().saveMagicEvent(event);

        return event;
    }

    /**
     * 对本地的睡眠数据生成事件
     * 
     * @param eventTime
     * @param day
     */
    public static MagicEvent addBraceletSleepEvent(long eventTime, int day) {
        MagicEvent event = new MagicEvent();
        event.setTime(eventTime);
        event.setEventType(MagicEventType.braceletSleep);
        event.setCreater(ApplicationData.getInstance().getUser().getId());
        event.setDayIndex(day);

        MagicEventDao.getInstance().saveMagicEvent(event);

        return event;
    }

    /**
     * 同步之后的数据生成事件展示
     * 
     * @param syncTime
     */
    public static void syncBraceletEvents(long syncTime) {
        List<Integer> syncedDays = SyncMediator.getSyncedDays();
        // Walks the synced days from the last index back to the first and skips any day whose
        // daily data is null.
        for (int i = syncedDays.size() - 1; i >= 0; i--) {
            int day = syncedDays.get(i);
            BRDailyData dailyData = SyncMediator.getDailyData(day);
            if (dailyData == null) {
                continue;
            }

            // 运动事件, 活动量为0的话不生成事件
            if (dailyData.stepCount != 0) {
                long eventTime = 0;
                // Scans the 24 hourly slots from the last to the first and stops at the latest
                // slot with steps. The event time is that day's start plus t hours, minus the
                // default zone's raw offset. For example, t = 18 adds 64,800,000 ms. If no slot
                // has steps even though the day total is nonzero, eventTime stays 0.
                for (int t = 24; t > 0; t--) {
                    BRSportData s = dailyData.getSportDataByTimeIndex(t);
                    if (s != null && s.stepCount > 0) {
                        eventTime = TimeUtil.getDateByDay(s.getDayIndex()).getTime()
                                + t * 60 * 60 * 1000 - TimeZone.getDefault().getRawOffset();
                        break;
                    }
                }
                addBraceletSportEvent(eventTime, day);
            }

            // 睡眠事件
            if (dailyData.getSleepStickList() != null
                    && dailyData.getSleepStickList().size() != 0) {
                // The wake-up value is scaled by 30 * 1000, so it counts 30-second units from the
                // day's start. For example, 840 adds 25,200,000 ms (7 hours), and then the raw
                // zone offset is subtracted as in the sport case.
                long eventTime = TimeUtil.getDateByDay(dailyData.wakeUpTime.getDate()).getTime()
                        + dailyData.wakeUpTime.getTime() * 30 * 1000
                        - TimeZone.getDefault().getRawOffset();
                addBraceletSleepEvent(eventTime, day);
            }
        }
    }
}
