/*
 * Builds 35-entry sleep series for charts, one Measure per day, week or month counting back from
 * now, with index 0 as the current period. The daily series reads per-day totals through
 * SyncMediator.getDailyData. The weekly and monthly series load every sleep record for the user
 * once and, for each period, sum the hours of records whose start day falls in it.
 */
package com.belrevex.magic.bracelet;

import com.belrevex.magic.dao.BraceletDataDao;
import com.belrevex.magic.entity.braceletdata.BRDailyData;
import com.belrevex.magic.entity.braceletdata.BRSleepData;
import com.belrevex.magic.model.sports.Measure;
import com.belrevex.magic.model.sports.Measurement;
import com.belrevex.magic.model.sports.TimeUnit;
import com.belrevex.magic.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepMeasurementBuilder {

	public static Measurement buildDailyMeasurement(int userId) {
		Measurement measurement = new Measurement();

		List<Measure> measures = new ArrayList<Measure>();
		int numberOfDay = 35;
		int currentDay = TimeUtil.getCurrentDay();

		for (int i = 0; i < numberOfDay; i++) {
			BRDailyData dailyData = SyncMediator.getDailyData(currentDay);
			Measure measure = new Measure();
			// The product is divided by 60 in int arithmetic before the float step, so a count of
			// 45 gives 450 / 60 = 7 and then 0.7; anything below one tenth is dropped.
			float sleepTime = dailyData.getSleepTimeCount() * 10 / 60 / 10f;
			measure.setSleepTime(sleepTime);
			measures.add(i, measure);
			currentDay--;
		}

		measurement.setList(measures);
		measurement.setTimeUnit(TimeUnit.perDay);
		return measurement;
	}

	public static Measurement buildWeeklyMeasurement(int userId) {
		List<BRSleepData> brSleepDataList = BraceletDataDao.getInstance().getSleepDataByUser(userId);
		Date nowDate = new Date(System.currentTimeMillis());
		Measurement measurement = new Measurement();

		List<Measure> measures = new ArrayList<Measure>();
		int numberOfWeek = 35;

		for (int i = 0; i < numberOfWeek; i++) {
			Date date = TimeUtil.afterDateByWeek(nowDate, -i);
			Measure measure = new Measure();
			// Every record is checked against each of the 35 weeks, so the work grows as 35 times
			// the record count; a record counts only in the week of its start day.
			for (BRSleepData brSleepData : brSleepDataList) {
				if (TimeUtil.isSameWeek(date, TimeUtil.getDateByDay(brSleepData.getStartDay()))) {
					int startTime = brSleepData.getStartTime();
					int endTime = brSleepData.getEndTime();
					int sleepTimeCount = endTime - startTime;
					// sleep crossing midnight wraps around the 2880 half-minute slots of a day
					if (endTime < startTime) {
						// For example, a start of 2700 and an end of 300 give 2880 - 2700 + 300 =
						// 480.
						sleepTimeCount = 2880 - startTime + endTime;
					}

					float sleepTime = measure.getSleepTime();
					sleepTime += TimeUtil.getSleepHourTime(sleepTimeCount);
					measure.setSleepTime(sleepTime);
				}
			}
			measures.add(i, measure);
		}

		measurement.setList(measures);
		measurement.setTimeUnit(TimeUnit.perWeek);
		return measurement;
	}

	public static Measurement buildMonthlyMeasurement(int userId) {
		List<BRSleepData> brSleepDataList = BraceletDataDao.getInstance().getSleepDataByUser(userId);
		Date nowDate = new Date(System.currentTimeMillis());
		Measurement measurement = new Measurement();

		List<Measure> measures = new ArrayList<Measure>();
		int numberOfMonth = 35;

		for (int i = 0; i < numberOfMonth; i++) {
			Date date = TimeUtil.afterDateByMonth(nowDate, -i);
			Measure measure = new Measure();
			for (BRSleepData brSleepData : brSleepDataList) {
				// Same scan as the weekly series, matching on the calendar month of the start day
				// instead.
				if (TimeUtil.isSameMonth(date, TimeUtil.getDateByDay(brSleepData.getStartDay()))) {
					int startTime = brSleepData.getStartTime();
					int endTime = brSleepData.getEndTime();
					int sleepTimeCount = endTime - startTime;
					// sleep crossing midnight wraps around the 2880 half-minute slots of a day
					if (endTime < startTime) {
						sleepTimeCount = 2880 - startTime + endTime;
					}

					float sleepTime = measure.getSleepTime();
					sleepTime += TimeUtil.getSleepHourTime(sleepTimeCount);
					measure.setSleepTime(sleepTime);
				}
			}
			measures.add(i, measure);
		}

		measurement.setList(measures);
		measurement.setTimeUnit(TimeUnit.perMonth);
		return measurement;
	}
}
