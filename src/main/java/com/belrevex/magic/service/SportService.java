/*
 * Builds step, distance and calorie statistics for one account from movement records held by the
 * SportRepository singleton. Each query fetches records from the repository and aggregates them in
 * memory. The aggregates are per hour of one day, summed for one day, or grouped into the last 35
 * days, weeks or months counting back from now. The write methods wrap the repository insert, and
 * one of them derives mileage from a step count.
 */
package com.belrevex.magic.service;

import android.content.Context;

import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.dao.SportRepository;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.entity.braceletdata.BRDailyData;
import com.belrevex.magic.model.sports.DailyMovement;
import com.belrevex.magic.model.sports.Measure;
import com.belrevex.magic.model.sports.Measurement;
import com.belrevex.magic.model.sports.Sport;
import com.belrevex.magic.model.sports.TimeUnit;
import com.belrevex.magic.util.SportDataTransferUtil;
import com.belrevex.magic.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 运动数据分析服务
 */
public class SportService {

	private static final String  TAG = "SportService";
	private Context context;
	
	public SportService() {
		
	}

	public SportService(Context context) {
		this.context = context;
	}
	
	/**
	 * 计算每小时的 步数，卡路里，米
	 * @return
	 */
	public Measurement getMeasurementPerHour(Date day, int accountId) {

		// Always returns 24 slots indexed by hour of day, and hours without a record stay null. A
		// later record in the same hour replaces an earlier one instead of adding to it: records
		// at 9:10 with 300 steps and 9:40 with 200 steps leave slot 9 at 200.
		SportRepository sportRepository = SportRepository.getInstance();
		// 获取数据
		List<DailyMovement> dailyMovements = sportRepository.getMovementsOfDay(day, accountId);
		List<Measure> measures = new ArrayList<Measure>();

		// 将24小时填充成 null
		for (int i = 0; i < 24; i++) {
			// Pre-filling sets the size to 24, so set() with any hour from 0 to 23 stays in range.
			measures.add(null);
		}
		// 转换数据
		for (DailyMovement dailyMovement : dailyMovements) {

			Measure measure = new Measure();
			measure.setCalories(dailyMovement.getSport().getCalories());
			measure.setMeters(dailyMovement.getSport().getMileage());
			measure.setSteps(dailyMovement.getSport().getSteps());

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dailyMovement.getRecordTime());

			// HOUR_OF_DAY is 0 to 23 in the default time zone, matching the slot indexes.
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			measures.set(hourOfDay, measure);
		}

		Measurement measurement = new Measurement();
		measurement.setList(measures);
		measurement.setTimeUnit(TimeUnit.perHour);
		return measurement;
	}




	/**
	 * 获取数据库中所有的运动记录
	 * @return
	 */
	public List<DailyMovement> getAllDailMovement(int accountId ) {
		SportRepository sportRepository = SportRepository.getInstance();
		return sportRepository.getAllMovements(accountId);

	}

	/**
	 * 获取数据库中第一条记录的时间。如果没有数据则返回一个新的时间
	 * @return
	 */
	public Date getFirstRecordTime(int accountId ){
			SportRepository sportRepository = SportRepository.getInstance();
			List<DailyMovement> list = sportRepository.getAllMovements(accountId);
			// Takes the first element in the order the repository returns it. A null or empty list
			// falls back to the current time.
			if(list != null && list.size() >0){
				return list.get(0).getRecordTime();
			}else {
				return new Date();
			}
	}


	

	/**
	 * Stores one record stamped now, with mileage derived from the step count; calories are left
	 * at Sport's default.
	 */
	public void createDailyMovement(int countPerDay, int accountId) {
		SportRepository sportRepository = SportRepository.getInstance();
		DailyMovement dailyMovement = new DailyMovement();

		Sport sport = new Sport();
		sport.setSteps(countPerDay);
		sport.setMileage(SportDataTransferUtil.getDistanceByStep(countPerDay));
		dailyMovement.setSport(sport);
		dailyMovement.setRecordTime(new Date());

		sportRepository.addDailyMovement(dailyMovement, accountId);
	}

	/**
	 * 存放日数据到日数据表
	 * @param dailyMovement
	 */
	public void createDailyMovement(DailyMovement dailyMovement, int accountId) {
		SportRepository sportRepository = SportRepository.getInstance();
		sportRepository.addDailyMovement(dailyMovement, accountId);
	}



	/**
	 * 查询某一天的数据统计。
	 *
	 * @param day
	 * @param accountId
	 * @return
	 */
	public DailyMovement getDailyMovementByDay(Date day, int accountId) {
		SportRepository sportRepository = SportRepository.getInstance();
		List<DailyMovement> list = sportRepository.getMovementsOfDay(day, accountId);

		// Builds a fresh aggregate that is not stored. Steps and mileage are summed, e.g. records
		// of 1000, 2500 and 500 steps give 4000, and calories are not summed.
		DailyMovement dailyMovement = new DailyMovement();
		Sport sport = new Sport();

		int steps = 0;
		double mileage = 0;

		for (DailyMovement sub : list) {
			steps += sub.getSport().getSteps();
			mileage += sub.getSport().getMileage();
		}

		sport.setSteps(steps);
		sport.setMileage(mileage);
		dailyMovement.setSport(sport);

		return dailyMovement;
	}

	public int  getDayCountInAllDailyMovementList(int accountId) {

		SportRepository sportRepository = SportRepository.getInstance();

		int count = sportRepository.getDaysSinceFirstRecord(accountId);

		Logger2.logInfo(TAG + "getDayCountInAllDailyMovementList.", "count = " + count);

		return count;
	}

	/**
	 * 查询最近$days$天的数据统计
	 *
	 * @param accountId
	 * @return
	 */
	public Measurement getDailyMovementPerDay(int accountId) {
		SportRepository sportRepository = SportRepository.getInstance();
		// 获取数据
		List<DailyMovement> all = sportRepository.getAllMovements(accountId);
		//的当前日期
		Date date = new Date(System.currentTimeMillis());

		Measurement measurement = new Measurement();
		List<Measure> list = new ArrayList<Measure>();

		final int days = 35; //要计算的天数

		// Index 0 is today, 1 is yesterday, and so on back 34 days, so the newest day comes first.
		// Every record is scanned for every day, 35 times the record count in comparisons. A day
		// with no records gets a Measure holding its defaults, not null as in the hourly view.
		for (int i = 0; i < days; i++) {
			Date afterDate = TimeUtil.afterDate(date, -i);
			Measure measure = new Measure();
			// 遍历所有数据，判断所在的日期
			for (DailyMovement dailyMovement : all) {
				if (TimeUtil.isSameDate(afterDate, dailyMovement.getRecordTime())) {
					// 如果发现命中，则将数据累加
					measure.setCalories(measure.getCalories() + dailyMovement.getSport().getCalories());
					measure.setSteps(measure.getSteps() + dailyMovement.getSport().getSteps());
					measure.setMeters(measure.getMeters() + dailyMovement.getSport().getMileage());
				}
			}
			// The list size equals i here, so this inserts at the end.
			list.add(i, measure);
		}

		measurement.setList(list);
		measurement.setTimeUnit(TimeUnit.perDay);

		return measurement;
	}

	/**
	 * 查询最近$days$周的数据统计
	 *
	 * @param accountId
	 * @return
	 */
	public Measurement getDailyMovementPerWeek(int accountId) {
		SportRepository sportRepository = SportRepository.getInstance();
		// 获取数据
		List<DailyMovement> all = sportRepository.getAllMovements(accountId);
		//的当前日期
		Date date = new Date();

		Measurement measurement = new Measurement();
		List<Measure> list = new ArrayList<Measure>();

		final int weeks = 35; //要计算的周数

		for (int i = 0; i < weeks; i++) {
			// Same walk as the daily view, stepping back one week per index and matching records
			// by week.
			Date afterWeek = TimeUtil.afterDateByWeek(date, -i);
			Measure measure = new Measure();
			// 遍历所有数据，判断所在的周
			for (DailyMovement dailyMovement : all) {
				if (TimeUtil.isSameWeek(afterWeek, dailyMovement.getRecordTime())) {
					// 如果发现命中，则将数据累加
					measure.setCalories(measure.getCalories() + dailyMovement.getSport().getCalories());
					measure.setSteps(measure.getSteps() + dailyMovement.getSport().getSteps());
					measure.setMeters(measure.getMeters() + dailyMovement.getSport().getMileage());
				}
			}
			list.add(i, measure);
		}

		measurement.setList(list);
		measurement.setTimeUnit(TimeUnit.perWeek);
		return measurement;
	}

	/**
	 * 查询最近$days$月的数据统计
	 *
	 * @param accountId
	 * @return
	 */
	public Measurement getDailyMovementPerMonth(int accountId) {
		SportRepository sportRepository = SportRepository.getInstance();
		// 获取数据
		List<DailyMovement> all = sportRepository.getAllMovements(accountId);
		//的当前日期
		Date date = new Date(System.currentTimeMillis());

		Measurement measurement = new Measurement();
		List<Measure> list = new ArrayList<Measure>();

		final int months = 35; //要计算的月数

		for (int i = 0; i < months; i++) {
			// Same walk again, stepping back one month per index and matching records by month.
			Date afterDate = TimeUtil.afterDateByMonth(date, -i);
			Measure measure = new Measure();
			// 遍历所有数据，判断所在月份
			for (DailyMovement dailyMovement : all) {
				if (TimeUtil.isSameMonth(afterDate, dailyMovement.getRecordTime())) {
					// 如果发现命中，则将数据累加
					measure.setCalories(measure.getCalories() + dailyMovement.getSport().getCalories());
					measure.setSteps(measure.getSteps() + dailyMovement.getSport().getSteps());
					measure.setMeters(measure.getMeters() + dailyMovement.getSport().getMileage());
				}
			}
			list.add(i, measure);
		}

		measurement.setList(list);
		measurement.setTimeUnit(TimeUnit.perMonth);

		return measurement;
	}
	/**
	 * 获取数据库中最大的日步数
	 * @return
	 */
	public int getDailyInWeekMaxStep(int accountId) {

		SportRepository repository = SportRepository.getInstance();
		return repository.getWeekMaxSteps(accountId);
	}

	/**
	 * Percent is caloriesCount divided by the app's step unit, times 100: 450 calories against a
	 * unit of 600 gives 75.0. A user must be logged in, since its id is read.
	 */
	public  static String getBrDataTargetPercent(Context context, Date curDate, BRDailyData dailyData){
		User user = ApplicationData.getInstance().getUser();
		SportService sportService = new SportService(context);
		sportService.getDailyMovementByDay(curDate, user.getId());
		double stepUnit = ApplicationData.getInstance().getStepUnit() * 1.0;
		double percent = dailyData.caloriesCount * 1.0 / stepUnit * 100.0;
		// Formats to one decimal place with the default locale's separator, e.g. 33.333 becomes
		// "33.3".
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(percent);
	}

}
