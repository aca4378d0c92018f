/*
 * Shows an alarm-triggered dialog for one training day of the current plan, with the buttons
 * chosen by the integer "userStatus" extra in the launching intent. onCreate loads the shared
 * schedule and programmes from ApplicationData (falling back to a file), picks the training day
 * whose index is the next alarm's number, then initViews sets labels and visibility and
 * bindButtons attaches the matching click handlers. Each handler sets
 * PTPlanDetailActivity.alarmHandled, changes the shared schedule and its execution list, saves
 * through the DAOs or repository, and reschedules or cancels AlarmManager broadcasts to
 * PTPlanAlarmReceiver before finishing. Back and Home key events are swallowed, so the dialog is
 * meant to be closed through its buttons.
 */
package com.belrevex.magic.view.personalTraining;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.dao.AlarmDao;
import com.belrevex.magic.dao.ExcutionDao;
import com.belrevex.magic.dao.ScheduleRepository;
import com.belrevex.magic.entity.personalTraining.Alarm;
import com.belrevex.magic.entity.personalTraining.Excution;
import com.belrevex.magic.entity.personalTraining.Programme;
import com.belrevex.magic.entity.personalTraining.Schedule;
import com.belrevex.magic.entity.personalTraining.TrainingDay;
import com.belrevex.magic.receiver.PTPlanAlarmReceiver;
import com.belrevex.magic.util.AlarmUtil;
import com.belrevex.magic.util.Constant;
import com.belrevex.magic.util.FileUtil;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.view.home.HomepageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PTPlanAlarmDialogActivity extends Activity {
	private TextView tipsView;
	private ListView trainingList;
	private Button startButton;
	/**
	 * These three buttons have two roles each: the name lists both actions, and userStatus picks
	 * which label and listener one of them gets.
	 */
	private Button retryTomorrowOrCloseButton;
	private Button delay30OrRestartButton;
	private Button retryTomorrowOrGiveUpButton;
	/**
	 * Holds this activity so the anonymous click listeners can pass it as a Context without
	 * writing the outer class name.
	 */
	private Activity activity;
	/**
	 * 闹钟传进来的用户状态
	 */
	private int userStatus;
	
	/**
	 * 剩余重来次数
	 */
	private int remainPostponeTimes;
	
	/**
	 * 用户id
	 */
	private int userId;
	
	/**
	 * 该计划
	 */
	private Schedule schedule;
	
	/**
	 * 某一天的训练任务
	 */
	private TrainingDay trainingDay;
	
	/**
	 * 由哪个activity打开dialog
	 */
	private int from;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger2.logInfo("PTPlanAlarmDialogActivity", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_again_dialog);
		activity = this;
		// loadPlanState must run first, because initViews and bindButtons read userStatus,
		// trainingDay and remainPostponeTimes; it finishes the dialog when the programmes can't be
		// read. Buttons are bound only after initViews has found them.
		loadPlanState();
		// Calling finish() inside loadPlanState does not end onCreate, so this check stops
		// initViews from running with trainingDay and userStatus unset.
		if (isFinishing()) {
			return;
		}
		initViews();
		bindButtons();
	}
	
	/** 
	 * 装载主要信息
	 */
	private void loadPlanState(){
		userId = ApplicationData.getInstance().getUser().getId();
		schedule = ApplicationData.getInstance().getSchedule();
		List<Programme> programmeList = ApplicationData.getInstance().getProgrammes();
		if (programmeList == null) {
			// The in-memory list can be null, for example after the process was restarted; the
			// list read from the file is cached in ApplicationData so scheduleAlarms, which reads
			// only ApplicationData, can find it later.
			programmeList = FileUtil.readArrayFromFile(Constant.PATH_PROGRAMMELIST, Programme.class);
			if (programmeList != null) {
				ApplicationData.getInstance().setProgrammes(programmeList);
			}else{
				Log.e("PTPlanAlarmDialogActivity", "programmeList = " + programmeList);
				// Without the programmes there is no training day to show.
				finish();
				return;
			}
		}
		List<TrainingDay> trainingDays = null;
		// Picks the first programme whose id equals the schedule's programmeId; scheduleAlarms
		// uses the same match to count training days.
		for (int i = 0; i < programmeList.size(); i++) {
			if (programmeList.get(i).getId().equals(schedule.getProgrammeId())) {
				trainingDays = programmeList.get(i).getTrainingDayList();
				break;
			}
		}
		// The next alarm's number is used as an index into the programme's training days, so the
		// dialog always shows the day that alarm belongs to.
		trainingDay = trainingDays.get(AlarmUtil.getNextAlarm().getNum());
		if (trainingDay == null) {
			Log.e("PTPlanAlarmDialogActivity", "trainingDay = null !!!");
		}

		remainPostponeTimes = schedule.getRemainPostponeTimes();
		
		// A missing extra gives -1, which falls into the default branches of both switches: the
		// layout's default buttons stay visible but get no listeners.
		userStatus = this.getIntent().getIntExtra("userStatus", -1);
		Logger2.logInfo("PTPlanAlarmDialogActivity", "userStatus = " + userStatus);
		from = this.getIntent().getIntExtra("from", -1);
		Logger2.logInfo("PTPlanAlarmDialogActivity", "from = " + from);
	}
	
	/**  装载控件 */
	private void initViews(){
		tipsView = (TextView) findViewById(R.id.tv_tips);
		String str1 = "温馨提示：";
		String str2 = "您已经没有重来的机会了!";
		// Example: with 2 postpones left the tip reads "还有2次重来的机会!"; at 0 or below the no-chance
		// text is kept.
		if (remainPostponeTimes > 0) {
			str2 = "还有" + remainPostponeTimes + "次重来的机会!";
		}
		String tips = String.format("<font >%s</font>", str2);
		// The HTML string is parsed with Html.fromHtml into a Spanned so the TextView shows the
		// markup as styled text.
		Spanned sp = Html.fromHtml(str1 + tips);
		tipsView.setText(sp);

		TrainingListAdapter adapter = new TrainingListAdapter(this, trainingDay);
		trainingList = (ListView) findViewById(R.id.lv_training_name);
		trainingList.setClickable(false);
		trainingList.setAdapter(adapter);

		startButton = (Button) findViewById(R.id.btn_start_or_restart);
		retryTomorrowOrCloseButton = (Button) findViewById(R.id.btn_retry_tomorrow_or_close);
		delay30OrRestartButton = (Button) findViewById(R.id.btn_delay30_or_restart);
		retryTomorrowOrGiveUpButton = (Button) findViewById(R.id.btn_retry_tomorrow_or_giveup);
		
		// Status table: 0 = start, delay 30 minutes, postpone; 1 = start, postpone; 2 = start,
		// restart plan, give up; 3 = restart plan on the main button plus close. bindButtons must
		// use the same mapping, button for button.
		switch (userStatus) {
		case 0:
			startButton.setText("立即开始");
			retryTomorrowOrCloseButton.setVisibility(View.INVISIBLE);
			delay30OrRestartButton.setVisibility(View.VISIBLE);
			delay30OrRestartButton.setText("延后30分钟");
			retryTomorrowOrGiveUpButton.setVisibility(View.VISIBLE);
			// The label ends with the remaining count, e.g. "下次再来2" when two postpones are left.
			retryTomorrowOrGiveUpButton.setText("下次再来" + remainPostponeTimes);
			break;
		case 1:
			startButton.setText("立即开始");
			retryTomorrowOrCloseButton.setVisibility(View.VISIBLE);
			retryTomorrowOrCloseButton.setText("下次再来" + remainPostponeTimes);
			delay30OrRestartButton.setVisibility(View.INVISIBLE);
			retryTomorrowOrGiveUpButton.setVisibility(View.INVISIBLE);
			break;
		case 2:
			startButton.setText("立即开始");
			retryTomorrowOrCloseButton.setVisibility(View.INVISIBLE);
			delay30OrRestartButton.setVisibility(View.VISIBLE);
			delay30OrRestartButton.setText("重新开始计划");
			retryTomorrowOrGiveUpButton.setVisibility(View.VISIBLE);
			retryTomorrowOrGiveUpButton.setText("放弃该计划");
			break;
		case 3:
			startButton.setText("重新开始计划");
			retryTomorrowOrCloseButton.setVisibility(View.VISIBLE);
			retryTomorrowOrCloseButton.setText("关闭");
			delay30OrRestartButton.setVisibility(View.INVISIBLE);
			retryTomorrowOrGiveUpButton.setVisibility(View.INVISIBLE);
			// Status 3 offers only a restart or close, so the list of the day's exercises is
			// emptied.
			trainingList.setAdapter(null);
			break;
		default:
			break;
		}
	}
	
	/**  绑定按钮 */
	private void bindButtons(){
		// Mirrors the switch in initViews; a button made visible there but not bound here would do
		// nothing when tapped.
		switch (userStatus) {
		case 0:
			bindStartButton(startButton);
			bindDelayButton(delay30OrRestartButton);
			bindRetryTomorrowButton(retryTomorrowOrGiveUpButton);
			break;
		case 1:
			bindStartButton(startButton);
			bindRetryTomorrowButton(retryTomorrowOrCloseButton);
			break;
		case 2:
			bindStartButton(startButton);
			bindRestartButton(delay30OrRestartButton);
			bindGiveUpButton(retryTomorrowOrGiveUpButton);
			break;
		case 3:
			bindRestartButton(startButton);
			bindCloseButton(retryTomorrowOrCloseButton);
			break;
		default:
			break;
		}
	}
	
	/**  绑定“开始”按钮 */
	private void bindStartButton(Button startButton){
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every handler sets this static flag before leaving, so PTPlanDetailActivity can
				// tell the alarm was dealt with from this dialog.
				PTPlanDetailActivity.alarmHandled = true;
				Intent intent = new Intent(PTPlanAlarmDialogActivity.this, PTPlanTimeKeeperActivity.class);
				Bundle bundle = new Bundle();
				// The training day is passed as a Serializable under the key "starTrainingDay";
				// the receiving activity must read that same key.
				bundle.putSerializable("starTrainingDay", trainingDay);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**  绑定“延后30分钟”按钮 */
	private void bindDelayButton(Button delayButton){
		delayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PTPlanDetailActivity.alarmHandled = true;
				
				// The cutoff is built from the current time with the clock set to 22:00:00.000
				// today in the device's default time zone.
				long currentTime = System.currentTimeMillis();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(currentTime);
				calendar.set(Calendar.HOUR_OF_DAY, 22);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				
				//如果推迟30分钟后不早于22:00则进行限制，不再推迟闹钟时间
				if (currentTime + 30 * 60 * 1000 >= calendar.getTimeInMillis()) {
					ToastUtil.showShortToast("貌似太晚了，您早点休息吧！", activity);
				}else{
					//取得excution列表
					List<Excution> excutionList = schedule.getExcutionList();
					// The new list is attached to the schedule at once, so later adds are seen
					// through schedule.getExcutionList().
					if (excutionList == null) {
						excutionList = new ArrayList<Excution>();
						schedule.setExcutionList(excutionList);
					}
					int scheduleId = Integer.valueOf(schedule.getId());
					int size = excutionList.size();
					
					// The latest execution decides the update: isDone 0 (still open) gets its
					// remaining postpones set to 0 in memory and in the DAO; isDone 1 (finished)
					// gets a new execution with 0 left, saved first so it gets its generated id;
					// any other value changes nothing.
					if (size != 0) {
						Excution excution = excutionList.get(size - 1);
						int isDoneState = excution.getIsDone();
						switch (isDoneState) {
						case 0:
							excution.setRemainPostponeTimes(0);
							ExcutionDao.getInstance().updateRemainPostponeTimes(excution.getId(), 0L);
							break;
						case 1:
							Excution newExcution = new Excution();
							newExcution.setRemainPostponeTimes(0);
							int newExcutionId = ExcutionDao.getInstance().insertExcution(newExcution, scheduleId);
							newExcution.setId(newExcutionId);
							excutionList.add(newExcution);
							break;
						default:
							break;
						}
						schedule.setExcutionList(excutionList);
					}else{
						// With no executions yet, this works like the finished case: one new
						// execution with 0 postpones left is saved and added.
						int newExcutionId = 0;
						Excution newExcution = new Excution();
						newExcution.setRemainPostponeTimes(0);
						newExcutionId = ExcutionDao.getInstance().insertExcution(newExcution, scheduleId);
						newExcution.setId(newExcutionId);
						excutionList.add(newExcution);
						schedule.setExcutionList(excutionList);
					}
					ApplicationData.getInstance().setSchedule(schedule);
					
					//重新设闹钟（30分钟后）
					Calendar delayCalendar = Calendar.getInstance();
					// Example: pressed at 20:15:42, the new alert time is 20:45:00.000, because
					// seconds and milliseconds are cleared after adding 30 minutes.
					delayCalendar.setTimeInMillis(currentTime);
					delayCalendar.add(Calendar.MINUTE, 30);
					delayCalendar.set(Calendar.SECOND, 0);
					delayCalendar.set(Calendar.MILLISECOND, 0);
					
					//闹钟是通过alarmId来确定的，同一id会覆盖旧闹钟
					int idPosition = trainingDay.getDays()/2;
					// Integer division maps the day number to the slot of timeUpIds, e.g.
					// getDays() 7 gives slot 3; scheduleAlarms uses the same getDays()/2 as its
					// start index.
					int newAlarmId = Alarm.timeUpIds[idPosition];
					
					scheduleTimeUpAlarm(userId, newAlarmId,  delayCalendar.getTimeInMillis());
					// Result codes tell the caller which action ended the dialog: 0 for the delay,
					// 1 for the postpone, -1 when close gave up the plan.
					setResult(0);
					finish();
				}
			}
		});
	}
	
	
	/**  绑定“下次再来”按钮 */
	private void bindRetryTomorrowButton(Button delayButton){
		delayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PTPlanDetailActivity.alarmHandled = true;
				
				//判断用户是否还有“下次再来”次数
				if (remainPostponeTimes == 0) {
					ToastUtil.showShortToast("抱歉，您已经没有推迟的机会了。", activity);
				}else{
					
					//修改剩余延迟次数
					remainPostponeTimes = remainPostponeTimes -1;
					schedule.setRemainPostponeTimes(remainPostponeTimes);
					// The new count is written to the schedule object, to the repository by
					// userId, and to ApplicationData, so all three hold the same value.
					ScheduleRepository.getInstance().updatePostponeTimes(userId, remainPostponeTimes);
					
					ApplicationData.getInstance().setSchedule(schedule);
					
					//取得excution列表
					List<Excution> excutionList = schedule.getExcutionList();
					if (excutionList == null) {
						excutionList = new ArrayList<Excution>();
						schedule.setExcutionList(excutionList);
					}
					int scheduleId = Integer.valueOf(schedule.getId());
					int size = excutionList.size();
					
					if (size != 0) {
						Excution excution = excutionList.get(size - 1);
						int isDoneState = excution.getIsDone();
						switch (isDoneState) {
						// Unlike the delay handler, a new execution is added only when the latest
						// one is finished, and the execution's own postpone count is left
						// unchanged.
						case 1:
							Excution newExcution = new Excution();
							int newExcutionId = ExcutionDao.getInstance().insertExcution(newExcution, scheduleId);
							newExcution.setId(newExcutionId);
							excutionList.add(newExcution);
							break;
						default:
							break;
						}
						schedule.setExcutionList(excutionList);
					}else{
						int newExcutionId = 0;
						Excution newExcution = new Excution();
						newExcutionId = ExcutionDao.getInstance().insertExcution(newExcution, scheduleId);
						newExcution.setId(newExcutionId);
						excutionList.add(newExcution);
						schedule.setExcutionList(excutionList);
					}

					//取消所有闹钟后重新设闹钟
					AlarmUtil.cancelAllAlarms(PTPlanAlarmDialogActivity.this);
					int idPosition = trainingDay.getDays()/2;
					// Starting from now with start index getDays()/2, the first remaining training
					// day is set two days ahead, then every two days after that.
					scheduleAlarms(userId, new Date(), idPosition);
					
					setResult(1);
					finish();
				}
			}
		});
	}

	
	/**  绑定“重新开始计划”按钮 */
	private void bindRestartButton(Button restartButton){
		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PTPlanDetailActivity.alarmHandled = true;
				
				// Giving up marks the schedule GIVEUP in memory and in the repository and clears
				// the shared schedule before the calendar screen opens.
				if (schedule != null) {
					schedule.setStatus(Schedule.GIVEUP);
					ScheduleRepository.getInstance().updateStatus(Integer.valueOf(schedule.getId()), Schedule.GIVEUP);
					ApplicationData.getInstance().setSchedule(null);
				}
				
				AlarmUtil.cancelAllAlarms(activity);

				Intent intent = new Intent(activity, PTPlanCalendarActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("from", 1);
				// The field still holds the schedule after ApplicationData was cleared, so its
				// programmeId can still be passed on for a new plan.
				bundle.putString("programmeId", schedule.getProgrammeId());
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
	}
	
	
	/**  绑定“放弃该计划”按钮 */
	private void bindGiveUpButton(Button giveUpButton){
		giveUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PTPlanDetailActivity.alarmHandled = true;
				
				// Same give-up steps as the restart button, but the user is sent to the home page
				// instead of the plan calendar.
				schedule.setStatus(Schedule.GIVEUP);
				ScheduleRepository.getInstance().updateStatus(Integer.valueOf(schedule.getId()), Schedule.GIVEUP);
				ApplicationData.getInstance().setSchedule(null);

				AlarmUtil.cancelAllAlarms(activity);
				
				startActivity(new Intent(activity, HomepageActivity.class));
				finish();
			}
		});
	}
	
	
	/**  绑定“关闭”（状态3）按钮 */
	private void bindCloseButton(Button closeButton){
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PTPlanDetailActivity.alarmHandled = true;
				// Only when the dialog was opened with from == 0 does closing give up the plan;
				// for any other value it just closes and the plan stays unchanged.
				if (from == 0) {
					schedule.setStatus(Schedule.GIVEUP);
					ScheduleRepository.getInstance().updateStatus(Integer.valueOf(schedule.getId()), Schedule.GIVEUP);
					ApplicationData.getInstance().setSchedule(null);

					AlarmUtil.cancelAllAlarms(activity);

					startActivity(new Intent(activity, HomepageActivity.class));
					// The result is set before finish() so the caller receives -1 when this
					// activity closes.
					setResult(-1);
					finish();
				}else{
					finish();
				}
			}
		});
	}

	

	/** 
	 * 设置闹钟 
	 */
	private void scheduleTimeUpAlarm(int userId, int newAlarmId, long newAlertTime){
		// The receiver reads the "type" and "alarmId" extras to know which stored alarm fired.
		Intent intent = new Intent(this, PTPlanAlarmReceiver.class);
		intent.putExtra("type", Alarm.TIME_UP);
		intent.putExtra("alarmId", newAlarmId);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The alarm id is also the request code, so a PendingIntent for the same id matches the
		// earlier one and replaces it instead of adding a second alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, newAlarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm goes off.
		alarmManager.set(AlarmManager.RTC_WAKEUP, newAlertTime, pendingIntent);
		// The stored alarm row gets the new time too, so the database agrees with what
		// AlarmManager will fire.
		AlarmDao.getInstance().updateAlertTime(newAlarmId, newAlertTime);
		Logger2.logInfo("PTPlanAlarmDialogActivity.updateTimeUpAlarm"	, "已成功更新闹钟数据:alarmId = " + newAlarmId + ", newAlertTime = " + newAlertTime);
	}
	
	
	/**
	 * 重新设置闹钟(包括提前1小时的闹钟)(由schedule中的alermTime决定这些闹钟为每天几点)
	 */
	private void scheduleAlarms(int userId, Date startTrainingDate, int startIndex) {
		// Hour and minute come from formatting the stored millisecond times as HH:mm in the
		// default time zone, e.g. "07:30" splits into 7 and 30.
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		String workingDayTimeStr = timeFormat.format(new Date(schedule.getAlermTimeInWorkingDay()));
		String weekendTimeStr = timeFormat.format(new Date(schedule.getAlermTimeInWeekend()));
		
		String[] workingDayTime = workingDayTimeStr.split(":");
		int workingDayHour = Integer.parseInt(workingDayTime[0]);
		int workingDayMinute = Integer.parseInt(workingDayTime[1]);
		String[] weekendTime = weekendTimeStr.split(":");
		int weekendHour = Integer.parseInt(weekendTime[0]);
		int weekendMinute = Integer.parseInt(weekendTime[1]);
		
		// If no programme matches, trainingDayCount stays 0 and no alarms are set.
		List<Programme> programmeList = ApplicationData.getInstance().getProgrammes();
		int trainingDayCount = 0;
		for (int i = 0; i < programmeList.size(); i++) {
			if (programmeList.get(i).getId().equals(schedule.getProgrammeId())) {
				trainingDayCount = programmeList.get(i).getTrainingDayList().size();
				break;
			}
		}
		
		List<Date> schuduledDateList = new ArrayList<Date>();
		for (int i = startIndex; i < trainingDayCount; i++) {
			// Example: startIndex 3 and 10 training days give i = 3..9, seven dates at +2, +4, ...
			// +14 days; 1000L keeps the product in long arithmetic.
			long startTime = startTrainingDate.getTime() + (i - startIndex + 1) * 1000L*60*60*24*2;
			schuduledDateList.add(new Date(startTime));
		}
		
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < schuduledDateList.size(); i++) {
			Date date = schuduledDateList.get(i);
			cal.setTime(date);
			// Each date keeps its day but gets the weekend or working-day time, depending on
			// whether that date is a weekend.
			if (TimeUtil.isWeekend(date)) {
				cal.set(Calendar.HOUR_OF_DAY, weekendHour);
				cal.set(Calendar.MINUTE, weekendMinute);
			} else {
				cal.set(Calendar.HOUR_OF_DAY, workingDayHour);
				cal.set(Calendar.MINUTE, workingDayMinute);
			}
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			Alarm timeUpAlarm = new Alarm();
			timeUpAlarm.setType(Alarm.TIME_UP);
			timeUpAlarm.setAlertTime(cal.getTimeInMillis());
			timeUpAlarm.setNum(i + startIndex);
			// The alarm's num and id slot are both the training day index, so timeUpIds and
			// oneHourIds must have at least trainingDayCount entries.
			timeUpAlarm.setAlarmId(Alarm.timeUpIds[i + startIndex]);
			timeUpAlarm.setNotificationStatus(Alarm.NOTIFICATION_NOT_YET);
			AlarmDao.getInstance().insertAlarm(timeUpAlarm);
			Intent intent = new Intent(this, PTPlanAlarmReceiver.class);
			intent.putExtra("type", timeUpAlarm.getType());
			intent.putExtra("alarmId", timeUpAlarm.getAlarmId());
			PendingIntent dailyPendingIntent = PendingIntent.getBroadcast(this,	timeUpAlarm.getAlarmId(), intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.set(AlarmManager.RTC_WAKEUP, timeUpAlarm.getAlertTime(), dailyPendingIntent);
			
			
			// A second alarm fires one hour earlier, e.g. 06:30 for a 07:30 training time, and
			// uses its own id from oneHourIds so both PendingIntents exist at once.
			Alarm oneHourAlarm = new Alarm();
			oneHourAlarm.setType(Alarm.ONE_HOUR);
			oneHourAlarm.setAlertTime(cal.getTimeInMillis() - 60 * 60 * 1000);
			oneHourAlarm.setNum(i + startIndex);
			oneHourAlarm.setAlarmId(Alarm.oneHourIds[i + startIndex]);
			AlarmDao.getInstance().insertAlarm(oneHourAlarm);
			Intent intent3 = new Intent(this, PTPlanAlarmReceiver.class);
			intent3.putExtra("type", oneHourAlarm.getType());
			intent3.putExtra("alarmId", oneHourAlarm.getAlarmId());
			PendingIntent oneHourIntent = PendingIntent.getBroadcast(this, oneHourAlarm.getAlarmId(), intent3, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.set(AlarmManager.RTC_WAKEUP, oneHourAlarm.getAlertTime(), oneHourIntent);

			Log.i("PTPlanAlarmDialogActivity", "已设置的闹钟时间：" + cal.getTime().toString());
		}

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, and Home where it reaches the activity, are consumed so they don't close the
		// dialog; every other key gets the default handling.
		switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	        return true;
	    case KeyEvent.KEYCODE_HOME:
	        return true;
	    default:
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
	
	@Override
	protected void onDestroy() {
		Logger2.logInfo("PTPlanAlarmDialogActivity", "onDestroy");
		super.onDestroy();
	}
	
	



	
}
