/*
 * Shows the user's current training schedule: its programme, day list and share of training days
 * done, with buttons to start today's training, give up the plan or open the plan list. Each
 * onResume reloads the schedule and programmes from ApplicationData, falling back to the programme
 * file, and then rebuilds the views from that data. When the screen is opened from a notification,
 * onReturnToForeground compares the clock with the next alarm and either shows an alarm dialog or
 * uses up postponements, resets the alarms and refreshes the screen.
 */
package com.belrevex.magic.view.personalTraining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.PersonalTrainingMediator;
import com.belrevex.magic.core.ForegroundActivity;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.dao.MagicEventDao;
import com.belrevex.magic.dao.ScheduleRepository;
import com.belrevex.magic.entity.personalTraining.Alarm;
import com.belrevex.magic.entity.personalTraining.Excution;
import com.belrevex.magic.entity.personalTraining.Programme;
import com.belrevex.magic.entity.personalTraining.Schedule;
import com.belrevex.magic.entity.personalTraining.Training;
import com.belrevex.magic.entity.personalTraining.TrainingDay;
import com.belrevex.magic.entity.social.MagicEvent;
import com.belrevex.magic.entity.social.MagicEventType;
import com.belrevex.magic.entity.social.UserStatus;
import com.belrevex.magic.util.AlarmUtil;
import com.belrevex.magic.util.Constant;
import com.belrevex.magic.util.FileUtil;
import com.belrevex.magic.util.InitDataUtil;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.util.Utils;
import com.belrevex.magic.view.home.HomepageActivity;

import java.io.File;
import java.util.Date;
import java.util.List;

public class PTPlanDetailActivity extends ForegroundActivity {

	private int dayIndex = 0;

	private Activity activity = this;

	private ImageButton backButton;
	private Button startButton, syncButton, leftButton, rightButton;
	private ListView listView;
	private PlanAdapter adapter;
	private Schedule schedule;
	private Programme programme;
	private List<Programme> programmes;
	/**
	 * Text shown in the progress view; loadScheduleData recomputes it on every reload.
	 */
	private String progressPercent = "0%";
	private TextView progressView;
	// 完成进度的天数
	private int finishedCount;
	/**
	 * Static, so shared by all instances; onResume runs the alarm check from a notification only
	 * while it is false.
	 */
	public static boolean alarmHandled;
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pt_plan_detail);
	}

	private void loadScheduleData() {
		userId = ApplicationData.getInstance().getUser().getId();
		Logger2.logInfo("PTPlanDetailActivity", "userId = " + userId);
		schedule = ApplicationData.getInstance().getSchedule();
		Logger2.logInfo("PTPlanDetailActivity", "schedule = " + schedule);
		programmes = ApplicationData.getInstance().getProgrammes();
		// With an empty cache the list is read from the programme file and stored back in
		// ApplicationData for later screens.
		if (programmes == null) {
			programmes = FileUtil.readArrayFromFile(Constant.PATH_PROGRAMMELIST, Programme.class);
			if (programmes != null) {
				ApplicationData.getInstance().setProgrammes(programmes);
			} else {
				// Without the programmes there is no plan to show.
				finish();
				return;
			}
		}
		if (programmes.size() > 0) {
			// Takes the first programme whose id matches the schedule's; if none matches,
			// programme keeps whatever value it already had.
			for (Programme p : programmes) {
				if (p.getId().equals(schedule.getProgrammeId())) {
					programme = p;
					break;
				}
			}
		}
		// Reset before counting because this method runs again after a postponement.
		finishedCount = 0;
		List<Excution> excutions = schedule.getExcutionList();
		if (excutions != null) {
			for (Excution excution : excutions) {
				if (1 == excution.getIsDone()) {
					finishedCount += 1;
				}
			}
		}
		// Counts executions with isDone 1 against the number of training days in the programme.
		progressPercent = Utils.myPercent(finishedCount, programme.getTrainingDayList().size());
	}

	private void initViews() {
		backButton = (ImageButton) this.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(activity, HomepageActivity.class));
				finish();
			}
		});

		((TextView) this.findViewById(R.id.title)).setVisibility(View.INVISIBLE);
		// syncButton and startButton both refer to the same R.id.next view, so it ends up showing
		// 立即开始 with the start listener below.
		syncButton = ((Button) this.findViewById(R.id.next));
		syncButton.setText("同步");
		syncButton.setVisibility(View.VISIBLE);
		startButton = ((Button) this.findViewById(R.id.next));
		startButton.setText("立即开始");
		((TextView) this.findViewById(R.id.pt_plan_case_tile)).setText(InitDataUtil.getProgrammeDesc(programme.getId()));
		progressView = ((TextView) this.findViewById(R.id.progress_tile));
		// Takes the part after the first ';' from its first '/' on, slash included, e.g.
		// "x;img/a.png" gives "/a.png"; the string needs a ';' or index 1 throws.
		String[] iconParts = programme.getIcon().split(";");
		String iconName = iconParts[1].substring(iconParts[1].indexOf("/"));
		ImageView ivIcon = ((ImageView) this.findViewById(R.id.iv_programme_small));
		File imgFile = new File(Constant.BASE_DATA_DIR + "/" + iconName);
		ivIcon.setImageURI(Uri.fromFile(imgFile));
		listView = ((ListView) this.findViewById(R.id.lv));
		leftButton = ((Button) this.findViewById(R.id.btn_left));
		rightButton = ((Button) this.findViewById(R.id.btn_right));
		adapter = new PlanAdapter(this, programme, schedule);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				PlanAdapter.PlanViewHolder holder = (PlanAdapter.PlanViewHolder) view.getTag();
				// Rows whose holder has trainingId -1 open nothing; other rows pass their Training
				// to PTPlanTrainingActivity.
				if (holder.trainingId != -1) {
					Training training = holder.training;
					Intent intent = new Intent(activity, PTPlanTrainingActivity.class);
					intent.putExtra("training", training);
					startActivity(intent);
				}

			}
		});

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCurrentDay gives null when no training day is due, and isTodayMarked stops a
				// second run on the same day.
				TrainingDay starTrainingDay = adapter.getCurrentDay();
				if (null == starTrainingDay) {
					ToastUtil.showShortToast("还没有到运动时间！", activity);
				} else {
					if (adapter.isTodayMarked()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("温馨提示");
						builder.setMessage("您今天的运动已完成，快去玩吧！");
						builder.setPositiveButton("确定", null);
						builder.show();
					} else {

						// Integer halving of the day number picks the alarm to cancel, e.g.
						// getDays() of 6 and of 7 both give 3.
						int alarmDay = (starTrainingDay.getDays()) / 2;
						AlarmUtil.cancelTodayAlarm(activity, alarmDay);
						// The percent sent on already counts today as done, e.g. 3 finished of 12
						// is computed as 4 of 12.
						int computerFinishedCount = finishedCount + 1;
						String percent = Utils.myPercent(computerFinishedCount, programme.getTrainingDayList().size());
						Intent intent = new Intent();
						intent.setClass(activity, PTPlanTimeKeeperActivity.class);
						intent.putExtra("percent", percent);
						intent.putExtra("starTrainingDay", starTrainingDay);
						startActivity(intent);
						finish();

					}
				}

			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Abandoning marks the schedule GIVEUP in memory and in the repository. It then
				// drops the cached schedule, cancels every alarm and records an event.
				schedule.setStatus(Schedule.GIVEUP);
				ScheduleRepository.getInstance().updateStatus(Integer.valueOf(schedule.getId()), Schedule.GIVEUP);
				ApplicationData.getInstance().setSchedule(null);
				AlarmUtil.cancelAllAlarms(activity);
				MagicEvent event = new MagicEvent();
				event.setTime(System.currentTimeMillis());
				event.setEventType(MagicEventType.privateteach4);
				event.setCreater(userId);
				event.setCreaterStatus(UserStatus.UserEnd);
				event.setContent("您创建的私教计划已放弃.");
				MagicEventDao.getInstance().insertMagicEvent(event);
				ToastUtil.showShortToast("撤销计划成功！", activity);
				startActivity(new Intent(activity, PTPlanListActivityV2.class));
				finish();
			}
		});
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity, PTPlanListActivityV2.class);
				intent.setFlags(1);
				startActivity(intent);
			}
		});
		// 进度
		progressView.setText(progressPercent);
	}

	@Override
	protected void onStart() {
		Logger2.logInfo("PTPlanDetailActivity", "onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Logger2.logInfo("PTPlanDetailActivity", "onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Logger2.logInfo("PTPlanDetailActivity", "onResume");
		// Reload before building the views, since initViews reads programme, schedule and
		// progressPercent. The reload finishes the screen when the programmes can't be read.
		loadScheduleData();
		// super.onResume is still called on the early return, as Android requires of every
		// onResume.
		if (isFinishing()) {
			super.onResume();
			return;
		}
		initViews();
		super.onResume();
		String action = getIntent().getAction();
		// The alarm check runs only for a notification launch and only while alarmHandled is
		// false.
		if (action != null && action.equals("com.belrevex.magic.action.FROM_NOTIFICATION") && !alarmHandled) {
			onReturnToForeground();
		}
	}

	@Override
	protected void onPause() {
		Logger2.logInfo("PTPlanDetailActivity", "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Logger2.logInfo("PTPlanDetailActivity", "onStop");
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger2.logInfo("PTPlanDetailActivity", "requestCode = " + requestCode + "resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and does nothing, so this screen is left only through its buttons;
		// other keys get the default handling.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	protected void onReturnToForeground() {
		Log.i("PTPlanDetailActivity", "checkPTPlanAlarm");
		// Without a next alarm nothing happens, and nothing happens before the alarm time either,
		// since neither branch below matches then.
		Alarm alarm = AlarmUtil.getNextAlarm();
		if (alarm != null) {
			// A notification still showing for this alarm is cleared, using the app name string id
			// as the notification id.
			if (alarm.getNotificationStatus() == Alarm.NOTIFICATION_SHOWING) {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(R.string.app_name);
			}
			long nextAlarmTime = alarm.getAlertTime();
			Logger2.logInfo("PTPlanDetailActivity", "nextAlarmTime = " + new Date(nextAlarmTime));
			long nextAlarm24 = TimeUtil.getEndOfDay(nextAlarmTime);
			Logger2.logInfo("PTPlanDetailActivity", "nextAlarm24 = " + new Date(nextAlarm24));
			long currentTime = System.currentTimeMillis();
			Logger2.logInfo("PTPlanDetailActivity", "currentTime = " + new Date(currentTime));
			// This local schedule comes from PersonalTrainingMediator, not from the field loaded
			// in loadScheduleData.
			Schedule schedule = PersonalTrainingMediator.getSchedule();
			int remainPostponeTimes = schedule.getRemainPostponeTimes();
			Logger2.logInfo("PTPlanDetailActivity", "remainTimes = " + remainPostponeTimes);

			// Alarm due and its day not yet over: the dialog status is taken from the last
			// execution.
			if (currentTime >= alarm.getAlertTime() && currentTime < nextAlarm24) {
				Logger2.logInfo("PTPlanDetailActivity", "闹钟时间已到，但没到24点");
				// Stays 0 for a null or empty execution list. For the last execution, done gives
				// 0; not done gives 0 with one postponement left, 1 with none, and -1 otherwise,
				// which opens no dialog.
				int userStatus = 0;
				List<Excution> excutionList = schedule.getExcutionList();
				if (excutionList != null && excutionList.size() != 0) {
					Excution excution = excutionList.get(excutionList.size() - 1);
					switch (excution.getIsDone()) {
					case 0:
						switch (excution.getRemainPostponeTimes()) {
						case 1:
							userStatus = 0;
							break;
						case 0:
							userStatus = 1;
							break;
						default:
							userStatus = -1;
							break;
						}
						break;
					case 1:
						userStatus = 0;
						break;
					default:
						userStatus = -1;
						break;
					}
				}
				if (userStatus != -1) {
					Intent i = new Intent(activity, PTPlanAlarmDialogActivity.class);
					i.putExtra("userStatus", userStatus);
					i.putExtra("from", 0);
					startActivity(i);
				}
			} else if (currentTime >= nextAlarm24) {
				// Past the end of the alarm day, each remaining postponement allows 48 more hours,
				// e.g. 2 left gives a limit 96 hours later; 48L keeps the product in long
				// arithmetic.
				Logger2.logInfo("PTPlanDetailActivity", "超过24点了");
				// 计算可以推迟到的最晚时间
				long expireTime = nextAlarm24 + remainPostponeTimes * 48L * 60 * 60 * 1000;
				Logger2.logInfo("PTPlanDetailActivity", "expireTime = " + new Date(expireTime));
				// Past that limit the postponements are set to 0 in memory and in the repository,
				// and the dialog opens with status 3.
				if (currentTime >= expireTime) {
					schedule.setRemainPostponeTimes(0);
					int uid = ApplicationData.getInstance().getUser().getId();
					ScheduleRepository.getInstance().updatePostponeTimes(uid, 0);
					Intent i = new Intent(activity, PTPlanAlarmDialogActivity.class);
					i.putExtra("userStatus", 3);
					i.putExtra("from", 0);
					startActivity(i);
				} else {
					// Counts started 48-hour periods since the end of the alarm day, e.g. 50 hours
					// late gives 50 / 48 = 1, plus 1 = 2; being before the limit keeps the
					// remaining count at 0 or more.
					int delayTimes = (int) ((currentTime - nextAlarm24) / (48 * 60 * 60 * 1000)) + 1;
					Logger2.logInfo("PTPlanDetailActivity", "delayTimes = " + delayTimes);
					remainPostponeTimes -= delayTimes;
					Logger2.logInfo("PTPlanDetailActivity", "remainTimes = " + remainPostponeTimes);
					schedule.setRemainPostponeTimes(remainPostponeTimes);
					int uid = ApplicationData.getInstance().getUser().getId();
					ScheduleRepository.getInstance().updatePostponeTimes(uid, remainPostponeTimes);
					// Every alarm is cancelled before AlarmUtil.resetAlarms is given this alarm
					// and delayTimes.
					AlarmUtil.cancelAllAlarms(activity);
					AlarmUtil.resetAlarms(activity, uid, alarm, delayTimes);
					List<Excution> excutionList = schedule.getExcutionList();
					if (excutionList != null && excutionList.size() != 0) {
						Excution excution = excutionList.get(excutionList.size() - 1);
						// An undone last execution with no postponement left gets 1 back, which
						// the due-alarm branch maps to status 0.
						if (excution.getIsDone() == 0 && excution.getRemainPostponeTimes() == 0) {
							excution.setRemainPostponeTimes(1);
						}
					}

					Logger2.logInfo("PTPlanDetailActivity", "健身计划已自动推迟");
					// Reload and rebuild so the screen shows the updated progress and schedule.
					loadScheduleData();
					initViews();
				}
			}
		}
	}

}
