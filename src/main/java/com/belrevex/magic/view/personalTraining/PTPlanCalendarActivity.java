/*
 * Lets the user pick the start day of a personal training programme plus workday and weekend alarm
 * times, then passes them on to the sync screen. onCreate builds a Caldroid calendar, and
 * highlightDates paints today and every other day after it, one mark per training day of the
 * chosen programme, storing those dates in ApplicationData. Tapping a day on or after today
 * repaints the plan from that day and stores the new dates. The next button needs both alarm times
 * and sends the start day, times and programme id to PTPlanSyncActivity, while a schedule-created
 * broadcast closes the screen.
 */
package com.belrevex.magic.view.personalTraining;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.core.BaseFragmentActivity;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.entity.personalTraining.Programme;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.view.home.HomepageActivity;
import com.belrevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PTPlanCalendarActivity extends BaseFragmentActivity {

	private Context context;
	private com.roomorama.caldroid.CaldroidFragment caldroidFragment;
	private com.roomorama.caldroid.CaldroidFragment dialogCaldroidFragment;
	private ImageButton backButton;
	private TextView titleView;
	private Button nextButton;
	private Button workdayButton, weekendButton;
	// 选定的日历时间
	private Calendar selectedDate;
	// 工作日闹钟
	private String workdayAlarmTime;
	// 周末闹钟
	private String weekendAlarmTime;
	private String programmeId;
	/**
	 * Day-to-colour map built by highlightDates for the first plan shown; taps build their own map
	 * instead of reusing this one.
	 */
	private HashMap<Date, Integer> dateColors;
	private BroadcastReceiver finishReceiver;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pt_calendar);
		context = this;
		Bundle bundle = getIntent().getExtras();
		// Read before highlightDates runs, since that method looks up the programme with this id
		// to count its training days.
		programmeId = bundle.getString("programmeId");

		setupNavigation(bundle);

		caldroidFragment = new com.roomorama.caldroid.CaldroidFragment();

		// On recreation the calendar restores the state onSaveInstanceState wrote under the same
		// key; otherwise it opens on the current month.
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so adding 1 gives a 1 to 12 month, e.g. March is 2 and
			// is passed as 3.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));

			/** 是否允许滑动调节月份 **/
			args.putBoolean("enableSwipe", true);

			args.putBoolean("fitAllMonths", false);

			caldroidFragment.setArguments(args);
		}

		// Colours are set on the fragment before it is attached, so the first drawn month already
		// shows the plan.
		highlightDates();

		// Attach to the activity
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();

		// Setup listener
		com.roomorama.caldroid.CaldroidListener listener = new com.roomorama.caldroid.CaldroidListener() {

			private HashMap<Date, Integer> colors;

			@Override
			public void onLongClickDate(Date date, View view) {
			}

			@Override
			public void onSelectDate(Date date, View view) {
				// Today reduced to its year-month-day form, so every time of today passes and only
				// earlier days are refused with a toast.
				Date minTime = TimeUtil.parseDataByYMD(TimeUtil.parseDateYMD(new Date(System.currentTimeMillis())));
				if (date.getTime() >= minTime.getTime()) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					// The earlier pick is reset to black on white before repainting; a null
					// selectedDate skips the reset.
					if (!calendar.equals(selectedDate) && selectedDate != null) {
						caldroidFragment.setBackgroundResourceForDate(R.color.white, selectedDate.getTime());
						caldroidFragment.setTextColorForDate(R.color.black, selectedDate.getTime());
					}

					selectedDate = calendar;
					colors = new HashMap<Date, Integer>();
					// Only even k mark a day, so a tap marks six days: the chosen day and the days
					// 2, 4, 6, 8 and 10 after it.
					for (int k = 0; k < 12; k++) {
						if (k % 2 == 0) {
							colors.put(TimeUtil.afterDate(calendar.getTime(), k), R.color.blue);
						}
					}
					caldroidFragment.setBackgroundResourceForDates(colors);
					// The training days (and so the alarms) follow the chosen start day.
					ApplicationData.getInstance().setDates(new ArrayList<Date>(colors.keySet()));

					// Drawn after the blue map so the start day shows yellow rather than blue.
					caldroidFragment.setBackgroundResourceForDate(R.color.yellow, selectedDate.getTime());
					caldroidFragment.setTextColorForDate(R.color.white, selectedDate.getTime());
					Calendar cal1 = Calendar.getInstance();
					cal1.add(Calendar.DAY_OF_MONTH, 0);
					Date today = cal1.getTime();

					// When the start is not today, today is repainted in its own colour so it
					// stays visible.
					if (!TimeUtil.isSameDate(selectedDate.getTime(), today)) {
						caldroidFragment.setBackgroundResourceForDate(R.color.puper, today);
					}

					// Shows the month holding the day six days after the start, e.g. a start on
					// the 28th moves the view to the next month.
					caldroidFragment.moveToDate(TimeUtil.afterDate(calendar.getTime(), 6));

					caldroidFragment.refreshView();
				} else {
					Toast.makeText(context, "不能设置此日期！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
			}

			@Override
			public void onCaldroidViewCreated() {
				caldroidFragment.a();
			}

		};

		caldroidFragment.setCaldroidListener(listener);

		workdayButton = (Button) findViewById(R.id.workday);
		workdayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap makes a new picker; its callback stores the chosen time, which the next
				// button checks before moving on.
				TrainingTimePickerFragment timePickerFragment = new TrainingTimePickerFragment();
				timePickerFragment.setTimeButton(workdayButton);
				timePickerFragment.show(getSupportFragmentManager(), "timePicker");

				timePickerFragment.setTimeCallback(new TextCallback() {

					@Override
					public void onResult(String workdayTime) {
						workdayAlarmTime = workdayTime;
					}
				});
			}
		});
		weekendButton = (Button) findViewById(R.id.weekend);
		weekendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrainingTimePickerFragment timePickerFragment = new TrainingTimePickerFragment();
				timePickerFragment.setTimeButton(weekendButton);
				timePickerFragment.show(getSupportFragmentManager(), "timePicker");
				timePickerFragment.setTimeCallback(new TextCallback() {

					@Override
					public void onResult(String t) {
						weekendAlarmTime = t;
					}
				});
			}
		});

		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerFinishReceiver();
	}

	private void setupNavigation(Bundle bundle) {
		// from picks the back behaviour: 0 just closes, 1 opens HomepageActivity first, and any
		// other value leaves the back button doing nothing.
		final int from = bundle.getInt("from");
		backButton = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("选择时间");
		nextButton = (Button) findViewById(R.id.next);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (from) {
				case 0:
					finish();
					break;
				case 1:
					startActivity(new Intent(context, HomepageActivity.class));
					finish();
					break;
				default:
					break;
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both times must be chosen; selectedDate needs no check because highlightDates
				// always sets it during onCreate.
				if (StringUtil.isEmpty(weekendAlarmTime) || StringUtil.isEmpty(workdayAlarmTime)) {
					ToastUtil.showShortToast("还没有选择时间!", context);
				} else {
					Intent intent = new Intent(context, PTPlanSyncActivity.class);
					// The start day is sent as its year-month-day string, without a time of day.
					intent.putExtra("beginDate", TimeUtil.parseDateYMD(selectedDate.getTime()));
					intent.putExtra("alermTimeInWorkday", workdayAlarmTime);
					intent.putExtra("alermTimeInWeekend", weekendAlarmTime);
					intent.putExtra("programmeId", programmeId);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * 高亮显示还有运动的日期区间
	 */
	@SuppressWarnings("deprecation")
	private void highlightDates() {
		Calendar cal1 = Calendar.getInstance();
		cal1.add(Calendar.DAY_OF_MONTH, 0);
		Date todayDate = cal1.getTime();
		selectedDate = cal1;
		if (caldroidFragment != null) {
			caldroidFragment.setBackgroundResourceForDate(R.color.puper, todayDate);
			caldroidFragment.setTextColorForDate(R.color.white, todayDate);
		}
		Calendar cal2 = Calendar.getInstance();
		cal2.add(Calendar.DAY_OF_MONTH, -3);
		Date fromDate = cal2.getTime();
		Calendar cal3 = Calendar.getInstance();
		cal3.add(Calendar.DAY_OF_MONTH, 4);
		Date todate = cal3.getTime();

		// 非今天日期设置
		Calendar cal = Calendar.getInstance();
		if (!cal.equals(selectedDate) && selectedDate != null) {
			caldroidFragment.setBackgroundResourceForDate(R.color.white, selectedDate.getTime());
			caldroidFragment.setTextColorForDate(R.color.black, selectedDate.getTime());
		}

		// Stays 0 when the programme list is null or no id matches programmeId, and then no blue
		// days are marked.
		int duration = 0;
		List<Programme> programmes = ApplicationData.getInstance().getProgrammes();
		for (int i = 0; programmes != null && i < programmes.size(); i++) {
			if (programmes.get(i).getId().equals(programmeId)) {
				duration = programmes.get(i).getTrainingDayList().size();
				break;
			}
		}

		// 选中之前运动日期置为蓝色显示
		selectedDate = cal;
		dateColors = new HashMap<Date, Integer>();
		// Even k only, so duration days are marked every other day from today: duration 3 gives
		// today, today plus 2 and today plus 4.
		for (int k = 0; k < duration * 2; k++) {
			if (k % 2 == 0) {
				dateColors.put(TimeUtil.afterDate(cal.getTime(), k), R.color.blue);
			}
		}
		ArrayList<Date> dates = new ArrayList<Date>();
		for (Date date : dateColors.keySet()) {
			dates.add(date);
		}

		// Shared through ApplicationData; an accepted tap later replaces this list with the dates
		// it marks.
		ApplicationData.getInstance().setDates(dates);

		caldroidFragment.setBackgroundResourceForDates(dateColors);

		// 默认今天日期置为黄色显示
		caldroidFragment.setBackgroundResourceForDate(R.color.yellow, selectedDate.getTime());
		caldroidFragment.setTextColorForDate(R.color.white, selectedDate.getTime());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (caldroidFragment != null) {
			// Written under the key onCreate restores from.
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}
		if (dialogCaldroidFragment != null) {
			dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
		}
	}

	/**
	 * Any broadcast of the schedule-created action closes this screen.
	 */
	private void registerFinishReceiver() {
		IntentFilter filter = new IntentFilter("com.belrevex.magic.action.SCHEDULE_CREATED");
		finishReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				finish();
			}
		};
		registerReceiver(finishReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
		}
	}

}
