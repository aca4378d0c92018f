/*
 * Turns the running session held in ApplicationData into a saved PersonalSport. It then resets the
 * session's counter and running flag and records a movement event for the sport. The time argument
 * becomes the end time, while the start time, counter, distance, GPS points and device name all
 * come from ApplicationData.
 */
package com.belrevex.magic.bracelet;

import com.baidu.location.BDLocation;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.dao.PersonalSportDao;
import com.belrevex.magic.model.sports.PersonalSport;
import com.belrevex.magic.util.SportDataTransferUtil;

import java.util.List;

public class SportRecorder {
    public static PersonalSport recordSport(long time) {
        PersonalSport sport = null;
        ApplicationData applicationData = ApplicationData.getInstance();
        
        // 判断运动模式
        int pattern = 1;
        if (applicationData.getDeviceAddress().equals("距离模式")) {
            pattern = 2;
        } else if (applicationData.getDeviceAddress().equals("计时模式")) {
            pattern = 3;
        }
        
        sport = new PersonalSport();
        sport.setUserId(applicationData.getUser().getId());
        sport.setStartTime(applicationData.getSyncTime());
        sport.setEndTime(time);
        sport.setTimeCount(applicationData.getCounter());
        sport.setDistance(applicationData.getDistance());

        // positions
        List<BDLocation> locations = applicationData.getLocations();
        String position = "";
        // Each location is appended as "lat,lng;". For example, two points give
        // "30.1,120.2;30.3,120.4;".
        for (int i = 0; i < locations.size(); i++) {
            BDLocation location = locations.get(i);
            double lat = location.getLatitude();
            double lng = location.getLongitude();

            position = position + lat + "," + lng + ";";
        }
        position.substring(0, position.length() - 1);
        sport.setPositions(position);
        sport.setSource(3);
        sport.setPattern(pattern);
        sport.setType(SportDataTransferUtil.getType(applicationData.getDeviceName()));
        // The id returned by the insert is set on the sport before the event is built, because
        // addMovementEvent stores sport.getId() as the event's busId.
        sport.setId(PersonalSportDao.getInstance().insertSport(sport));
        
        // 重设计步数AppData数据
        applicationData.setCounter(0);
        applicationData.setRunning(false);

        // 动作事件
        EventMediator.addMovementEvent(sport);
        
        return sport;
    }

}
