/*
 * Turns the programme, start date and two alarm times from the launching Intent into a stored
 * training schedule with reminder alarms. loadIntentExtras fills the fields that the create
 * handler and scheduleAlarms read later. The create handler gives up any schedule the user already
 * holds and inserts the new one as ONGOING. It then publishes the schedule through ApplicationData
 * with an empty execution list, logs an event, and calls scheduleAlarms. scheduleAlarms writes two
 * Alarm rows per training date and registers a matching AlarmManager broadcast for each. A shop
 * page can be opened in an embedded WebView, and back closes that page before it leaves the
 * screen.
 */
package com.belrevex.magic.view.personalTraining;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.dao.AlarmDao;
import com.belrevex.magic.dao.MagicEventDao;
import com.belrevex.magic.dao.ScheduleRepository;
import com.belrevex.magic.entity.personalTraining.Alarm;
import com.belrevex.magic.entity.personalTraining.Excution;
import com.belrevex.magic.entity.personalTraining.Schedule;
import com.belrevex.magic.entity.social.MagicEvent;
import com.belrevex.magic.entity.social.MagicEventType;
import com.belrevex.magic.entity.social.UserStatus;
import com.belrevex.magic.receiver.PTPlanAlarmReceiver;
import com.belrevex.magic.util.AlarmUtil;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.view.guide.BuyingGuideActivityV2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 制作个人训练日历
 * 
 */
public class PTPlanSyncActivity extends Activity {
	// 标题
	private TextView titleView;
	// 训练计划开始日期
	private String beginDate;
	// 工作日和周末运动闹钟时间
	private String workdayAlarmTime, weekendAlarmTime;
	// 训练计划主键
	private String programmeId;
	/**
	 * Holds this activity so the anonymous listeners can build dialogs, intents and toasts with
	 * it.
	 */
	private Context context;
	private Button syncButton;
	private Button createButton;
	private Button closeHomepageButton;
	private Schedule schedule;
	private ImageButton backButton;
	private WebView homepageWebView;
	/**
	 * True while the shop layout is visible; onBackPressed reads it to decide whether back closes
	 * the page or the whole screen.
	 */
	private boolean homepageShown;
	private RelativeLayout homepageLayout;

	/**
	 * onCreate.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pt_plan_list_sync);
		context = this;
		// This must run before any click is handled, since the create handler and scheduleAlarms
		// parse the beginDate and alarm-time fields it sets.
		loadIntentExtras();
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("同步");
		syncButton = (Button) findViewById(R.id.next);
		syncButton.setText("同步");
		syncButton.setVisibility(View.VISIBLE);
		syncButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Confirming opens BuyingGuideActivityV2; cancelling only dismisses the dialog.
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
				builder.setTitle("温馨提示");
				builder.setMessage("请插入手环");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(context, BuyingGuideActivityV2.class));
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		});
		// R.id.next is looked up again here, so syncButton and createButton refer to the same
		// view: its text becomes 创建 and this listener replaces the one set above.
		createButton = (Button) findViewById(R.id.next);
		createButton.setText("创建");
		createButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int userId = ApplicationData.getInstance().getUser().getId();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userId + "");
				// The begin date becomes epoch milliseconds as parsed by TimeUtil; the same value
				// goes into the map and becomes the schedule's begin time.
				Date beginTime = TimeUtil.parseDataByYMD(beginDate);
				long begin = beginTime.getTime();
				map.put("beginDate", String.valueOf(begin));
				map.put("programmeId", programmeId);
				// Each alarm time is joined to the begin date with a space and parsed to
				// milliseconds, so the stored value carries both the first day and its hour and
				// minute, such as the begin date at 07:30.
				String workday = TimeUtil.parseDataYMDHM(beginDate + " " + workdayAlarmTime).getTime() + "";
				String weekend = TimeUtil.parseDataYMDHM(beginDate + " " + weekendAlarmTime).getTime() + "";
				map.put("alermTimeInWorkingDay", workday);
				map.put("alermTimeInWeekend", weekend);
				// A held plan ends as 放弃计划 ends it: GIVEUP, its alarms cancelled.
				Schedule held = ScheduleRepository.getInstance().getScheduleByUserId(userId);
				// This runs before scheduleAlarms, so the cancel removes only the old plan's
				// alarms and not the ones registered below.
				if (held != null) {
					ScheduleRepository.getInstance().updateStatus(Integer.valueOf(held.getId()), Schedule.GIVEUP);
					AlarmUtil.cancelAllAlarms(context);
				}
				// 创建 schedule
				schedule = new Schedule();
				schedule.setProgrammeId(programmeId);
				schedule.setBeginTime(beginTime.getTime());
				schedule.setAlermTimeInWorkingDay(Long.valueOf(workday));
				schedule.setAlermTimeInWeekend(Long.valueOf(weekend));
				schedule.setStatus(Schedule.ONGOING);
				schedule.setCreateTime(System.currentTimeMillis());

				// insertSchedule returns the new row key, which is stored as a string id;
				// PTPlanTimeKeeperActivity turns it back into a number with Integer.valueOf.
				int scheduleId = ScheduleRepository.getInstance().insertSchedule(schedule, userId);
				schedule.setId(scheduleId + "");
				List<Excution> excutionList = new ArrayList<Excution>();
				schedule.setExcutionList(excutionList);
				// PTPlanTimeKeeperActivity reads this object through ApplicationData, and the
				// empty list lets it append the first Excution to the list the schedule holds.
				ApplicationData.getInstance().setSchedule(schedule);

				MagicEvent event = new MagicEvent();
				event.setTime(schedule.getCreateTime());
				event.setEventType(MagicEventType.privateteach1);
				event.setCreater(ApplicationData.getInstance().getUser().getId());
				event.setCreaterStatus(UserStatus.UserEnd);
				event.setContent("您成功地创建了一个私教.");
				MagicEventDao.getInstance().insertMagicEvent(event);

				// 提醒
				scheduleAlarms();
				ToastUtil.showShortToast("健身计划创建成功！", context);

				// Components that listen for this action can refresh after a schedule is created;
				// the intent carries no extras.
				Intent intent = new Intent("com.belrevex.magic.action.SCHEDULE_CREATED");
				sendBroadcast(intent);

				Intent intent2 = new Intent(context, PTPlanDetailActivity.class);
				startActivity(intent2);
				finish();
			}
		});

		Button btnBuyNow = (Button) findViewById(R.id.btn_buy_now);
		btnBuyNow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The page loads on every click, but the layout is looked up and shown only while
				// it is hidden, as tracked by homepageShown.
				homepageWebView.loadUrl("http://www.sports-shop.example");
				if (!homepageShown) {
					homepageLayout = (RelativeLayout) findViewById(R.id.rl_lepao_homepage);
					homepageLayout.setVisibility(View.VISIBLE);
					homepageShown = true;
				}
			}
		});
		homepageWebView = (WebView) findViewById(R.id.wv_lepao_homepage);
		closeHomepageButton = (Button) findViewById(R.id.btn_close_lepao_homepage);
		closeHomepageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// homepageLayout is assigned only in the buy-now handler, so this close path
				// relies on the page having been opened first.
				homepageLayout.setVisibility(View.GONE);
				homepageShown = false;
				homepageWebView.clearCache(true);
			}
		});
	}

	/**
	 * 加载Intent传过来的数据.
	 */
	private void loadIntentExtras() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		programmeId = extras.getString("programmeId");
		beginDate = extras.getString("beginDate");
		workdayAlarmTime = extras.getString("alermTimeInWorkday");
		weekendAlarmTime = extras.getString("alermTimeInWeekend");
	}

	/**
	 * 按训练计划列表，创建闹钟.
	 */
	private void scheduleAlarms() {
		// Both alarm times must be hour:minute strings: splitting 07:30 on ':' gives hour 7 at
		// index 0 and minute 30 at index 1.
		String[] workdayTemp = workdayAlarmTime.split(":");
		int workdayHour = Integer.parseInt(workdayTemp[0]);
		int workdayMinute = Integer.parseInt(workdayTemp[1]);
		String[] weekendTemp = weekendAlarmTime.split(":");
		int weekendHour = Integer.parseInt(weekendTemp[0]);
		int weekendMinute = Integer.parseInt(weekendTemp[1]);
		List<Date> dateList = ApplicationData.getInstance().getDates();
		// Sorting the list held by ApplicationData in place makes index i follow calendar order,
		// so num i and the ids from Alarm.oneHourIds[i] and Alarm.timeUpIds[i] belong to the i-th
		// date. The list may hold no more dates than those arrays have entries.
		Collections.sort(dateList);
		
		Calendar cal = Calendar.getInstance();
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		for (int i = 0; i < dateList.size(); i++) {
			Date date = dateList.get(i);
			// One Calendar is reused for every date: setTime moves it to the date, the chosen hour
			// and minute replace its time of day, and seconds and milliseconds are cleared.
			cal.setTime(date);
			// Dates that TimeUtil.isWeekend accepts use the weekend time and all others use the
			// workday time. For example, a Saturday with a weekend time of 09:00 rings at 09:00,
			// and its one-hour alarm rings at 08:00.
			if (TimeUtil.isWeekend(date)) {
				cal.set(Calendar.HOUR_OF_DAY, weekendHour);
				cal.set(Calendar.MINUTE, weekendMinute);
			} else {
				cal.set(Calendar.HOUR_OF_DAY, workdayHour);
				cal.set(Calendar.MINUTE, workdayMinute);
			}
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			// 提前一小时提醒
			Alarm oneHourAlarm = new Alarm();
			oneHourAlarm.setType(Alarm.ONE_HOUR);
			// 1小时前提醒
			oneHourAlarm.setAlertTime(cal.getTimeInMillis() - 60 * 60 * 1000);
			oneHourAlarm.setNum(i);
			oneHourAlarm.setAlarmId(Alarm.oneHourIds[i]);
			AlarmDao.getInstance().insertAlarm(oneHourAlarm);
			
			Intent intentOne = new Intent(this, PTPlanAlarmReceiver.class);
			intentOne.putExtra("type", Alarm.ONE_HOUR);
			intentOne.putExtra("alarmId", oneHourAlarm.getAlarmId());
			
			// The alarm id serves as the request code, so alarms with different ids stay separate,
			// and FLAG_CANCEL_CURRENT replaces any earlier pending broadcast registered under the
			// same id.
			PendingIntent pendingIntentOne = PendingIntent.getBroadcast(this, oneHourAlarm.getAlarmId(), intentOne,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// RTC_WAKEUP counts wall-clock milliseconds and wakes the device; a trigger time
			// already in the past fires at once.
			alarmManager.set(AlarmManager.RTC_WAKEUP, oneHourAlarm.getAlertTime(), pendingIntentOne);
			
			// 准点闹钟
			Alarm timeupAlarm = new Alarm();
			timeupAlarm.setType(Alarm.TIME_UP);
			timeupAlarm.setAlertTime(cal.getTimeInMillis());
			timeupAlarm.setNum(i);
			timeupAlarm.setAlarmId(Alarm.timeUpIds[i]);
			// Only the on-time alarm sets NOTIFICATION_NOT_YET here; the one-hour alarm leaves
			// that field at whatever Alarm starts with.
			timeupAlarm.setNotificationStatus(Alarm.NOTIFICATION_NOT_YET);
			AlarmDao.getInstance().insertAlarm(timeupAlarm);
			Intent intentTimeUp = new Intent(this, PTPlanAlarmReceiver.class);
			intentTimeUp.putExtra("type", Alarm.TIME_UP);
			intentTimeUp.putExtra("alarmId", timeupAlarm.getAlarmId());
			
			PendingIntent pendingIntentTimeup = PendingIntent.getBroadcast(this, timeupAlarm.getAlarmId(),
					intentTimeUp, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.set(AlarmManager.RTC_WAKEUP, timeupAlarm.getAlertTime(), pendingIntentTimeup);
			Log.i(PTPlanSyncActivity.class.getSimpleName(), "一小时提醒时间：" + new Date(oneHourAlarm.getAlertTime()).toString()
					+ ", num = " + oneHourAlarm.getNum() + ", alarmId = " + oneHourAlarm.getAlarmId());
			Log.i(PTPlanSyncActivity.class.getSimpleName(),
					"私教的闹钟时间：" + new Date(timeupAlarm.getAlertTime()).toString() + ", num = " + timeupAlarm.getNum()
							+ ", alarmId = " + timeupAlarm.getAlarmId());
		}
		Toast.makeText(this, "闹钟设置成功", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the shop page by reusing its close handler, and otherwise acts like
		// the back button, which finishes the screen.
		if (homepageShown) {
			closeHomepageButton.performClick();
		} else {
			backButton.performClick();
		}
	}
	
	@Override
	protected void onDestroy() {
		// homepageLayout stays null unless the shop page was opened, hence the check; the WebView
		// is found in onCreate, so it is destroyed without one.
		if (homepageLayout != null) {
			homepageLayout.removeAllViews();
		}
		homepageWebView.clearCache(true);
		homepageWebView.destroy();
		super.onDestroy();
	}
}
