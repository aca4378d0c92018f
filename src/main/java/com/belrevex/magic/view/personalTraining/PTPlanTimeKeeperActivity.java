/*
 * Runs a timed training session for the current day of the schedule held in ApplicationData. A
 * Timer fires every second, and tickHandler advances hours, minutes and seconds on the main
 * thread. The paused flag suppresses those ticks without stopping the Timer. setupButtons opens or
 * reuses an Excution record for the session and wires three buttons: finish through
 * finishTraining, postpone through postponeTraining or give up the plan, and toggle the pause. All
 * three exit paths cancel the Timer, write the schedule's new state to the database and
 * ApplicationData, and start another screen before finishing.
 */
package com.belrevex.magic.view.personalTraining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.dao.AlarmDao;
import com.belrevex.magic.dao.ExcutionDao;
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
import com.belrevex.magic.util.InitDataUtil;
import com.belrevex.magic.util.Utils;
import com.belrevex.magic.view.home.HomepageActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时练习私教计划
 * 
 */
public class PTPlanTimeKeeperActivity extends Activity {
	// 时间
	private TextView timerView;
	/**
	 * timer is cancelled and cleared on each exit path and in onDestroy; the null checks stop a
	 * later path from cancelling it twice.
	 */
	private Timer timer;
	private TimerTask timerTask;
	// 使用的时间
	private int usedMinutes = 0;
	// 完成的百分比
	private String percent = "0%";
	// 当天的训练
	private TrainingDay trainingDay;
	// 初始化时分秒
	private int hours = 0, minutes = 0, seconds = -1;
	// 结束训练按钮
	private Button leftButton;
	// 推迟训练按钮
	private Button rightButton;
	private Button centerButton;
	// 为0时禁用推迟训练按钮
	private int remainPostponeTimes;
	// 这个键表示Schedule对象的主键
	private int scheduleId;
	// 用于记录用户点击‘开始训练’的时间
	private Date startTime;
	// 当前私教的所有训练记录列表
	private List<Excution> excutions;
	// 用户这一次点击’开始训练’后，新生成的Excution对象
	private Excution currentExcution;
	// boolean变量，为false时未暂停，否则表示已暂停
	private boolean paused = false;
	private Schedule schedule;
	private Context context;
	private ListView listView;
	private TrainingItemAdapter adapter;

	/**
	 * The Handler is created with the activity on the main thread, so the timer thread never
	 * touches views itself; what 1 marks one elapsed second. At 0:59:59 the next tick carries
	 * seconds 60 to 0 and minutes 60 to 0, giving 1:00:00.
	 */
	private Handler tickHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// refresh clock
				seconds++;
				if (seconds == 60) {
					seconds = 0;
					minutes++;
				}
				if (minutes == 60) {
					minutes = 0;
					hours++;
				}
				// initTimeView takes hours, seconds, minutes in that order, which differs from the
				// order the fields are declared.
				InitDataUtil.initTimeView(hours, seconds, minutes, timerView);
				break;
			}
		}
	};

	/**
	 * onCreate.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pt_plan_timekeeping);
		context = this;

		// 获取Intent
		Intent intent = getIntent();
		// 百分比
		percent = intent.getStringExtra("percent");
		// 当天的训练
		trainingDay = (TrainingDay) intent.getSerializableExtra("starTrainingDay");
		// 获取本地私教计划
		schedule = ApplicationData.getInstance().getSchedule();
		// 获取剩余的推迟的次数
		remainPostponeTimes = schedule.getRemainPostponeTimes();
		// 获取主键
		scheduleId = Integer.valueOf(schedule.getId());
		// 获取训练记录
		excutions = schedule.getExcutionList();
		// A schedule without an execution list gets an empty one attached, so setupButtons can
		// read its size and append to the same list the schedule holds.
		if (excutions == null) {
			excutions = new ArrayList<Excution>();
			schedule.setExcutionList(excutions);
		}

		// 设置时间
		timerView = (TextView) findViewById(R.id.timerTextView);
		// The first tick fires at delay 0 and moves seconds from -1 to 0, so the display still
		// reads zero and begins counting one second later.
		InitDataUtil.initTimeView(0, 0, 0, timerView);

		// 初始化底部按钮:结束训练，下次再来，暂停
		setupButtons();

		// setupButtons runs first because it creates currentExcution, which finishTraining updates
		// later.
		startTimer();

		listView = (ListView) findViewById(R.id.lv);
		adapter = new TrainingItemAdapter(context, trainingDay);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				TrainingItemAdapter.TrainingViewHolder holder = (TrainingItemAdapter.TrainingViewHolder) view.getTag();
				// Rows whose holder carries trainingId -1 open nothing; every other row passes its
				// Training object to PTPlanTrainingActivity.
				if (holder.trainingId != -1) {
					Training training = holder.training;
					Intent intent = new Intent(context, PTPlanTrainingActivity.class);
					intent.putExtra("training", training);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 点击“开始”训练后开始计时.
	 */
	private void startTimer() {
		timerTask = new TimerTask() {
			public void run() {
				// The check runs on the timer thread every second, so pausing skips messages
				// instead of stopping the Timer.
				if (!paused) {
					Message message = new Message();
					message.what = 1;
					tickHandler.sendMessage(message);
				}
			}
		};

		timer = new Timer();
		// Fires immediately, then every 1000 ms at a fixed rate.
		timer.scheduleAtFixedRate(timerTask, 0, 1000);
	}

	/**
	 * 初始化底部按钮:结束训练，下次再来，暂停.
	 */
	public void setupButtons() {
		leftButton = (Button) findViewById(R.id.btn_left2);
		// 用户点击’开始训练’的时间，作为新生成的excution对象startTime
		startTime = new Date();

		// Only the last Excution decides what happens. A finished one (isDone 1) leads to a new
		// record, and an unfinished one (0) is reused with this start time, so each day keeps one
		// record until it is finished. Any other isDone value leaves currentExcution untouched.
		int size = excutions.size();
		// 判断是否为当天第一次点击
		if (size != 0) {
			// 获取list中最后一个Excution
			Excution ex = excutions.get(size - 1);
			switch (ex.getIsDone()) {
			case 1:
				// 已经完成训练
				// 新建一个Excution
				currentExcution = new Excution();
				currentExcution.setDate(startTime.getTime());
				// The returned row key is stored on the object so that updateIsDone and
				// updateUsedMinutes in finishTraining target this record.
				int id = ExcutionDao.getInstance().insertExcution(currentExcution, scheduleId);
				currentExcution.setId(id);
				excutions.add(currentExcution);
				break;
			case 0:
				// 上一次点击放弃训练
				// 获取数据库训练记录list中最后一个Excution（本对象）
				currentExcution = ex;
				// 更新excution对象为用户这一次的startTime
				currentExcution.setDate(startTime.getTime());
				// 更新数据库本对象的date
				ExcutionDao.getInstance().updateDate(currentExcution.getId(), startTime.getTime());
				break;
			}
			// 更新数据库中本私教的的训练记录列表
			schedule.setExcutionList(excutions);
		} else {
			// 第一次点击
			// 新建一个Excution
			currentExcution = new Excution();
			currentExcution.setDate(startTime.getTime());
			int id = ExcutionDao.getInstance().insertExcution(currentExcution, scheduleId);
			currentExcution.setId(id);
			excutions.add(currentExcution);
			schedule.setExcutionList(excutions);
		}

		// 结束训练
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishTraining();
			}
		});
		rightButton = (Button) findViewById(R.id.btn_right);

		// 下次再来N:根据剩余推迟次数的不同，显示不同的文字
		if (remainPostponeTimes == 0) {
			rightButton.setText("放弃");
		} else {
			rightButton.setText("下次再来" + remainPostponeTimes);
		}
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no postpones left, the button abandons the plan: GIVEUP is set in memory
				// and database, the schedule is cleared and all alarms are cancelled.
				if (remainPostponeTimes == 0) {
					// 点击“放弃”
					schedule.setStatus(Schedule.GIVEUP);
					// 更新数据库中的status为放弃
					ScheduleRepository.getInstance().updateStatus(Integer.valueOf(schedule.getId()), Schedule.GIVEUP);
					// 清除application中的私教计划
					ApplicationData.getInstance().setSchedule(null);
					// 取消闹钟
					AlarmUtil.cancelAllAlarms(context);
					// The timer stops before this screen finishes, so no further ticks are posted
					// to it.
					if (null != timer) {
						timer.cancel();
						timer = null;
					}
					Intent intent = new Intent(context, HomepageActivity.class);
					startActivity(intent);
					finish();
				} else {
					// The clock freezes while the dialog is open, and the dialog cannot be
					// dismissed except by a button, so either the postponement or the resume
					// follows.
					paused = true;
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
					builder.setTitle("温馨提示");
					builder.setMessage("确定下次再来吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							postponeTraining();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							paused = false;
						}
					});
					AlertDialog dialog = builder.create();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		});
		centerButton = (Button) findViewById(R.id.btn_center);
		centerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (paused) {
					paused = false;
				} else {
					paused = true;
				}
			}
		});
	}

	/**
	 * 完成训练.
	 */
	protected void finishTraining() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		if (null != timerTask) {
			timerTask = null;
		}

		// days is the training-day count of the programme whose id matches the schedule's; it
		// stays 0 if none matches.
		int userId = ApplicationData.getInstance().getUser().getId();

		List<Programme> programmeList = ApplicationData.getInstance().getProgrammes();
		int days = 0;
		for (int i = 0; i < programmeList.size(); i++) {
			if (programmeList.get(i).getId().equals(schedule.getProgrammeId())) {
				days = programmeList.get(i).getTrainingDayList().size();
				break;
			}
		}
		// 使用的时间
		usedMinutes = hours * 3600 + minutes * 60 + seconds;
		currentExcution.setIsDone(1);
		currentExcution.setUsedMinutes(usedMinutes);
		// 更新Excution表中的记录
		ExcutionDao.getInstance().updateIsDone(currentExcution.getId(), 1);
		ExcutionDao.getInstance().updateUsedMinutes(currentExcution.getId(), usedMinutes);

		schedule.setExcutionList(excutions);
		// The plan counts as complete when the number of Excution records equals the programme's
		// training days. For example, 10 records for 10 days marks COMPLETE and shows 100%, while
		// 4 finished records out of 10 days gives Utils.myPercent(4, 10).
		if (days != excutions.size()) {
			ApplicationData.getInstance().setSchedule(schedule);

			int count = 0;
			// Only finished records count toward the percentage; a reused unfinished one does not.
			for (Excution e : excutions) {
				if (1 == e.getIsDone()) {
					count++;
				}
			}
			percent = Utils.myPercent(count, days);
		} else {
			// 用户完成了整个私教计划
			schedule.setStatus(Schedule.COMPLETE);
			// 更新数据库中的status为完成
			ScheduleRepository.getInstance().updateStatus(scheduleId, Schedule.COMPLETE);
			// 清除application中的私教计划
			ApplicationData.getInstance().setSchedule(null);
			percent = "100%";
		}

		// The same size test picks the event type: privateteach3 for a completed plan and
		// privateteach2 for a single day, each linked to the finished Excution through busId.
		if (excutions.size() == days) {
			// 产生MagicEvent，表示完成整个计划
			MagicEvent event = new MagicEvent();
			event.setTime(System.currentTimeMillis());
			event.setEventType(MagicEventType.privateteach3);
			event.setCreater(userId);
			event.setCreaterStatus(UserStatus.UserEnd);
			event.setContent("您已完成今天的私教计划，完成了整个计划的" + percent + ".");
			// 用来表示完成此计划的训练记录的主键
			event.setBusId(currentExcution.getId());
			MagicEventDao.getInstance().insertMagicEvent(event);
		} else {
			// 产生MagicEvent，表示完成当天的训练
			MagicEvent event = new MagicEvent();
			event.setTime(System.currentTimeMillis());
			event.setEventType(MagicEventType.privateteach2);
			event.setCreater(userId);
			event.setCreaterStatus(UserStatus.UserEnd);
			event.setContent("您已完成今天的私教计划，完成了整个计划的" + percent + ".");
			// 用来表示完成此计划的训练记录的主键
			event.setBusId(currentExcution.getId());
			MagicEventDao.getInstance().insertMagicEvent(event);
		}

		Intent intent = new Intent(context, PTPlanResultActivity.class);
		Bundle bundle = new Bundle();
		// 训练用时
		bundle.putInt("hour", hours);
		bundle.putInt("minute", minutes);
		bundle.putInt("second", seconds);
		bundle.putString("percent", percent);
		bundle.putSerializable("trainingDay", trainingDay);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * 处理异步返回结果.
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled: an eventTag of 0, also read when the extra is absent,
		// finishes the training, 1 postpones it and 2 resumes the clock.
		if (1 == requestCode) {
			int eventTag = data.getIntExtra("eventTag", 0);
			switch (eventTag) {
			case 0:
				// 结束训练
				finishTraining();
				break;
			case 1:
				// 下次再来
				postponeTraining();
				break;
			case 2:
				// 取消
				paused = false;
				break;
			}
		}
	}

	/**
	 * 推迟训练.
	 */
	private void postponeTraining() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		if (null != timerTask) {
			timerTask = null;
		}

		int userId = ApplicationData.getInstance().getUser().getId();
		// 点击‘下次再来’后，当前私教计划剩余推迟次数－1
		remainPostponeTimes--;
		schedule.setRemainPostponeTimes(remainPostponeTimes);
		// 保存到Application
		ApplicationData.getInstance().setSchedule(schedule);
		// 更新数据库
		ScheduleRepository.getInstance().updatePostponeTimes(userId, remainPostponeTimes);

		// 按训练天数的一半取出准点闹钟
		int num = trainingDay.getDays() / 2;
		// The on-time alarm is read before all alarms are cancelled, then passed to
		// AlarmUtil.resetAlarms together with 1.
		Alarm alarmTimeUp = AlarmDao.getInstance().getAlarmByNumAndType(num, Alarm.TIME_UP);
		// 取消此私教计划所有闹钟
		AlarmUtil.cancelAllAlarms(context);
		// 重新设置闹钟
		AlarmUtil.resetAlarms(context, userId, alarmTimeUp, 1);

		List<Excution> excutions = schedule.getExcutionList();
		if (excutions != null && excutions.size() != 0) {
			Excution excution = excutions.get(excutions.size() - 1);
			// An unfinished last record with no postponements left is given 1.
			if (excution.getIsDone() == 0 && excution.getRemainPostponeTimes() == 0) {
				excution.setRemainPostponeTimes(1);
			}
		}

		Intent intent2 = new Intent(context, PTPlanDetailActivity.class);
		startActivity(intent2);
		finish();
	}

	/**
	 * 监听Home键和返回键.
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home return true and are consumed, so the session can only be left through the
		// buttons' paths; other keys get the default handling.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	private Dialog dialog = null;
}
