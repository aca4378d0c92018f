/*
 * Gives screens access to the training programmes and schedule held in ApplicationData, and loads
 * the schedule from ScheduleRepository when none is cached. It also posts feedback and works out
 * the user's training status from the next alarm and the latest execution record. ensureSchedule
 * stores a loaded schedule back into ApplicationData, while getTrainingStatus loads one only for
 * its own use and does not cache it.
 */
package com.belrevex.magic.bracelet;

import android.content.Context;

import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.core.HttpUtil;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.dao.ScheduleRepository;
import com.belrevex.magic.entity.personalTraining.Alarm;
import com.belrevex.magic.entity.personalTraining.Excution;
import com.belrevex.magic.entity.personalTraining.Programme;
import com.belrevex.magic.entity.personalTraining.Schedule;
import com.belrevex.magic.util.AlarmUtil;
import com.belrevex.magic.util.TimeUtil;

import java.util.List;

public class PersonalTrainingMediator {
    public static List<Programme> getProgrammes() {
        return ApplicationData.getInstance().getProgrammes();
    }
    
    public static Schedule getSchedule() {
        return ApplicationData.getInstance().getSchedule();
    }
    
    /**
     * Returns false only when the post throws MCException. The response body is not read, so a
     * rejection reported inside the body still yields true.
     */
    public static boolean submitFeedback(String content) {
        boolean result = true;
        
        try {
            int userId = ApplicationData.getInstance().getUser().getId();
            HttpUtil.postWithParams("http://api.app.example/magic/s/v1/setting/saveFeedBack",
                    new String[] {"content", "userId"}, new String[] {content, userId + ""});
        } catch (MCException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Returns true when a schedule was already cached or was found for the user and then cached.
     * Returns false when the repository has none for this user, and the cache is left null.
     */
    public static boolean ensureSchedule() {
        boolean flag = true;

        if (ApplicationData.getInstance().getSchedule() == null) {
            int userId = ApplicationData.getInstance().getUser().getId();
            Schedule schedule = ScheduleRepository.getInstance().getScheduleByUserId(userId);
            if (schedule != null) {
                ApplicationData.getInstance().setSchedule(schedule);
            } else {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * 获得当前用户训练状态
     * 
     * @return 完成——0，补考——1，失败——2，超时——3，错误——-1
     */
    public static int getTrainingStatus(Context context) {
        int userId = ApplicationData.getInstance().getUser().getId();
        Schedule schedule = ApplicationData.getInstance().getSchedule();
        if (schedule == null) {
            schedule = ScheduleRepository.getInstance().getScheduleByUserId(userId);
        }
        // When there is no next alarm, the method logs an error and falls through to return -1.
        Alarm alarm = AlarmUtil.getNextAlarm();
        int remainPostponeTimes = schedule.getRemainPostponeTimes();
        long now = System.currentTimeMillis();

        // 有数据返回值
        if (alarm != null) {
            // The deadline is the end of the alarm's day plus two days for each remaining
            // postpone. For example, one remaining postpone adds 172,800,000 ms, and reaching or
            // passing that moment returns 3.
            long deadline = TimeUtil.getEndOfDay(alarm.getAlertTime()) + remainPostponeTimes * 2 * 24 * 60 * 60 * 1000;
            // 超时失败
            if (now >= deadline) {
                return 3;
            }
            
            List<Excution> es = schedule.getExcutionList();
            // 无执行记录，说明还未开始
            if (es == null || es.size() == 0) {
                return 0;
            }
            // Only the latest execution record decides the result.
            Excution excution = es.get(es.size() - 1);
            switch (excution.getIsDone()) {
            // 未完成
            case 0:
                // For an unfinished execution with 0 postpones left, the result is 2 when the
                // schedule also has none left and 1 otherwise. An execution with 1 postpone left
                // gives 0. Any other isDone or postpone value leaves the switch and returns -1.
                switch (excution.getRemainPostponeTimes()) {
                case 0:
                    if (remainPostponeTimes == 0) {
                        // 失败
                        return 2;
                    } else {
                        // 补考
                        return 1;
                    }
                case 1:
                    return 0;
                }
                break;
            // 完成
            case 1:
                return 0;
            }
        } else {
            Logger2.logError("PersonalTrainingMediator", "error: no alarm data found!");
        }

        return -1;
    }
}
