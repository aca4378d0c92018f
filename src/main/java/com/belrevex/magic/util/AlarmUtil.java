/*
 * Schedules, cancels and looks up the training-plan alarms that fire PTPlanAlarmReceiver, keeping
 * AlarmManager and the alarm table in AlarmDao in step. Each alarm's alarmId is used as the
 * broadcast request code, so cancelling rebuilds the same intent that scheduling registered.
 * resetAlarms lays out two alarms per remaining training day from the schedule's wake-up times,
 * and getNextAlarm finds the stored time-up alarm for the first day not yet done.
 */
package com.belrevex.magic.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.PersonalTrainingMediator;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.dao.AlarmDao;
import com.belrevex.magic.entity.personalTraining.Alarm;
import com.belrevex.magic.entity.personalTraining.Excution;
import com.belrevex.magic.entity.personalTraining.Programme;
import com.belrevex.magic.entity.personalTraining.Schedule;
import com.belrevex.magic.receiver.PTPlanAlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmUtil {

	private static final String TAG = "AlarmUtil";
	
	public static void cancelAllAlarms(Context context){
		List<Alarm> alarmList = AlarmDao.getInstance().getAllAlarms();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for(Alarm alarm : alarmList){
			Intent intent = new Intent(context, PTPlanAlarmReceiver.class);
			intent.putExtra("type", alarm.getType());
			intent.putExtra("alarmId", alarm.getAlarmId());
			// Intent matching ignores extras, so the request code (alarmId) and receiver class are
			// what make this match the scheduled alarm.
			PendingIntent pI = PendingIntent.getBroadcast(context, alarm.getAlarmId(), intent, 
					PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.cancel(pI);
		}
		// Stored rows are deleted only after every system alarm has been cancelled.
		AlarmDao.getInstance().deleteAllAlarms();
		Log.i(TAG+".cancelAllAlarms", "已成功取消所有闹钟");
	}
	
	/**
	 * Cancels the system alarms for one training-day number but leaves their rows in the database.
	 */
	public static void cancelTodayAlarm(Context context, int num){
		List<Alarm> alarmList = AlarmDao.getInstance().getAlarmsByNum(num);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for(int i=0; i<alarmList.size(); i++){
			Alarm alarm = alarmList.get(i);
			Intent intent = new Intent(context, PTPlanAlarmReceiver.class);
			intent.putExtra("type", alarm.getType());
			intent.putExtra("alarmId", alarm.getAlarmId());
			PendingIntent pI = PendingIntent.getBroadcast(context, alarm.getAlarmId(), intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.cancel(pI);
			Log.i(TAG+".cancelTodayAlarm", "已成功取消当天闹钟：num = "+num+", " +
					"alarmId = "+alarm.getAlarmId());
		}
	}
	
	/**
	 * 重新设置未结束的训练计划闹钟
	 * @param context
	 * @param nextAlarm 下一训练日闹钟
	 */
	public static void resetAlarms(Context context, int dayCount, Alarm nextAlarm, int nextAlarmNum){
		// 按工作日和周末的起床时间重新设置闹钟，并同时保存闹钟信息
		Schedule schedule = ApplicationData.getInstance().getSchedule();
		// 将工作日和周末的起床时间提取出来
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		// Only hour and minute are kept, formatted in the device's default time zone.
		String awakeTimeInWorkingDay = df.format(new Date(
				schedule.getAlermTimeInWorkingDay()));
		String awakeTimeInWeekend = df.format(new Date(
				schedule.getAlermTimeInWeekend()));
		String[] timeInWorkingDay = awakeTimeInWorkingDay.split(":");
		int hourInWorkingDay = Integer.parseInt(timeInWorkingDay[0]);
		int minuteInWorkingDay = Integer.parseInt(timeInWorkingDay[1]);
		String[] timeInWeekend = awakeTimeInWeekend.split(":");
		int hourInWeekend = Integer.parseInt(timeInWeekend[0]);
		int minuteInWeekend = Integer.parseInt(timeInWeekend[1]);
		// 获取当前所做运动计划的天数
		int programmeDayCount = 0;
		List<Programme> programmeList = ApplicationData.getInstance()
				.getProgrammes();
		// If no programme matches the schedule's id, the count stays 0 and no alarms are set.
		for (int i = 0; i < programmeList.size(); i++) {
			Programme programme = programmeList.get(i);
			if (programme.getId().equals(schedule.getProgrammeId())) {
				programmeDayCount = programme.getTrainingDayList().size();
				break;
			}
		}
		Logger2.logInfo(TAG+".resetAlarms", "dayCount = "+programmeDayCount);
		int numberOfNextAlarm = nextAlarm.getNum();
		Logger2.logInfo(TAG+".resetAlarms", "nextAlarmNum = "+numberOfNextAlarm);
		long nextAlarmTime = nextAlarm.getAlertTime();
		Logger2.logInfo(TAG+".resetAlarms", "nextAlarmTime = "+new Date(nextAlarmTime));
		List<Date> datesList = new ArrayList<Date>();
		// 以下一训练日闹钟时间为基准，后面每个训练日的闹钟时间依次后推两天
		for (int i = numberOfNextAlarm; i < programmeDayCount; i++) {
			// Days are spaced two days (172800000 ms) apart from nextAlarmTime, shifted by
			// nextAlarmNum steps. With num 3, nextAlarmNum 1 and 5 programme days, days 3 and 4
			// land 2 and 4 days later.
			Date newDate = new Date(nextAlarmTime + ((i-numberOfNextAlarm) + nextAlarmNum) * 
					172800000L);
			datesList.add(newDate);
			Logger2.logInfo(TAG+".resetAlarms", "newDate = "+newDate);
		}
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < datesList.size(); i++) {
			Date date = datesList.get(i);
			calendar.setTime(date);
			// Only the date is kept from each computed day; the time is replaced by the weekend or
			// working-day wake time.
			boolean isWeekend = TimeUtil.isWeekend(date);
			if (isWeekend) {
				calendar.set(Calendar.HOUR_OF_DAY, hourInWeekend);
				calendar.set(Calendar.MINUTE, minuteInWeekend);
			} else {
				calendar.set(Calendar.HOUR_OF_DAY, hourInWorkingDay);
				calendar.set(Calendar.MINUTE, minuteInWorkingDay);
			}
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			// 将闹钟设置到数据库中
			Alarm alarm_0 = new Alarm();
			alarm_0.setType(Alarm.ONE_HOUR);
			// 设置1小时前提醒闹钟
			alarm_0.setAlertTime(calendar.getTimeInMillis() - 3600000L);
			alarm_0.setNum(i+numberOfNextAlarm);
			// The day number indexes the fixed id tables, so it must stay below their length.
			alarm_0.setAlarmId(Alarm.oneHourIds[i+numberOfNextAlarm]);
			AlarmDao.getInstance().insertAlarm(alarm_0);
			// 启动闹钟
			Intent intent = new Intent(context, PTPlanAlarmReceiver.class);
			intent.putExtra("type", alarm_0.getType());
			intent.putExtra("alarmId", alarm_0.getAlarmId());
			PendingIntent pI_0 = PendingIntent.getBroadcast(context,
					alarm_0.getAlarmId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, alarm_0.getAlertTime(), pI_0);
			// 设置当前日期第二个闹钟
			Alarm alarm_1 = new Alarm();
			alarm_1.setType(Alarm.TIME_UP);
			alarm_1.setAlertTime(calendar.getTimeInMillis());
			alarm_1.setNum(i+numberOfNextAlarm);
			alarm_1.setAlarmId(Alarm.timeUpIds[i+numberOfNextAlarm]);
			alarm_1.setNotificationStatus(Alarm.NOTIFICATION_NOT_YET);
			AlarmDao.getInstance().insertAlarm(alarm_1);
			intent = new Intent(context, PTPlanAlarmReceiver.class);
			intent.putExtra("type", alarm_1.getType());
			intent.putExtra("alarmId", alarm_1.getAlarmId());
			PendingIntent pI_1 = PendingIntent.getBroadcast(context,
					alarm_1.getAlarmId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, alarm_1.getAlertTime(), pI_1);
			Log.i(TAG, "已设置的闹钟时间：" + calendar.getTime());
		}
	}
	
	/**
	 * 获取下一训练计划闹钟
	 * @return
	 */
	public static Alarm getNextAlarm(){
		Alarm alarm = null;
		boolean hasSchedule = PersonalTrainingMediator.ensureSchedule();
		if(hasSchedule){
			Schedule schedule = ApplicationData.getInstance().getSchedule();
			List<Excution> excutionList = schedule.getExcutionList();
			int number = 0;
			if(excutionList != null){
				for(int i=0; i<excutionList.size(); i++){
					// 如果第i项excution已经完成，number值就会叠加
					if(excutionList.get(i).getIsDone() == 1){
						number++;
					}
				}
			}
			Logger2.logInfo(TAG+".getNextAlarm", "doneCount = "+number);
			// Finished executions count the days done, so the next alarm is the time-up alarm
			// whose number equals that count; with no schedule the method returns null.
			alarm = AlarmDao.getInstance().getAlarmByNumAndType(number,
					Alarm.TIME_UP);
		}
		return alarm;
	}
}
