/*
 * Shows one night's sleep for the date passed as the currentTime extra. bindViews reads that date,
 * fetches the day's BRDailyData from SyncMediator, and fills the total, light and deep sleep texts
 * plus the active and wake-up times. loadSleepSticks turns the day's sleep sticks into StickEntity
 * bars. setupChart styles the StickChart and gives it those bars, and updateStickColors then picks
 * fill colours from the bar heights present. onCreate runs these in that order because each step
 * reads fields the step before it set. On each resume, a sync prompt overlay is shown while
 * preferences record no synced data.
 */
package com.belrevex.magic.view.sleep;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.limc.androidcharts.entity.StickEntity;
import cn.limc.androidcharts.view.ITouchCallback;
import cn.limc.androidcharts.view.StickChart;

import com.belrevex.happyrun.R;
import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.magic.bracelet.SyncMediator;
import com.belrevex.magic.component.charts.GraphScrollView;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.entity.braceletdata.BRDailyData;
import com.belrevex.magic.entity.braceletdata.Stick;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.ShareUtil;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.view.braceletAlarm.BraceletNotFoundDialogActivity;
import com.belrevex.magic.view.sync.SyncDialogActivityV2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepGraphActivity extends Activity implements View.OnClickListener {

	private StickChart stickChart;
	/**
	 * Built by loadSleepSticks and read by setupChart and updateStickColors; it stays null until
	 * loadSleepSticks runs.
	 */
	private List<StickEntity> sticks;
	private ImageButton backButton;
	private ImageButton shareButton;
	private TextView titleText;

	/**
	 * Light and deep sleep are each shown as separate hour and minute texts, filled in by
	 * bindViews.
	 */
	private TextView lightHourText;
	private TextView deepHourText;
	private TextView lightMinuteText;
	private TextView deepMinuteText;

	private TextView activeTimeText;
	private TextView wakeupTimeText;
	private TextView sleepDurationText;
	private TextView bedDurationText;

	private TextView sleepHourText;
	private TextView sleepMinuteText;
	/**
	 * Receives the chart's touch callbacks wired in setupChart.
	 */
	private GraphScrollView scrollView;

	private Activity activity = this;

	/**
	 * Set from the intent in bindViews, then converted again to a day index by loadSleepSticks.
	 */
	private Date currentDate;

	/**
	 * Time of the last accepted click, used by onClick to drop taps that come within 800 ms.
	 */
	private long lastClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sleep_graph);
		stickChart = (StickChart) findViewById(R.id.stickchart);
		// bindViews must come first because it sets currentDate, which loadSleepSticks needs.
		bindViews();

		loadSleepSticks();
		// setupChart uses sticks.size() as the chart's stick count, so the sticks must already be
		// loaded.
		setupChart();
		// Runs after setupChart so its maximum value and colours replace the ones setupChart set.
		updateStickColors();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the prompt disappears once hasSyncData has been stored as
		// true.
		refreshSyncPrompt();
	}

	private void refreshSyncPrompt() {
		boolean hasSyncData = MCSharePreference.getBoolean(
				"hasSyncData", false);
		RelativeLayout syncFailedLayout = (RelativeLayout) findViewById(R.id.sleep_sync);
		// With synced data the overlay is hidden; otherwise it is shown and its back and sync
		// buttons are routed to onClick, which treats back_sync like back.
		if (hasSyncData) {
			syncFailedLayout.setVisibility(View.GONE);
		} else {
			syncFailedLayout.setVisibility(View.VISIBLE);
			((ImageButton) findViewById(R.id.back_sync)).setOnClickListener(this);
			((Button) findViewById(R.id.sync)).setOnClickListener(this);
		}
	}

	private void bindViews() {
		scrollView = (GraphScrollView) findViewById(R.id.scrollView1);

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		shareButton = (ImageButton) findViewById(R.id.share);
		shareButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title);

		lightHourText = (TextView) findViewById(R.id.light_time_hour);
		lightMinuteText = (TextView) findViewById(R.id.light_time_minute);
		deepHourText = (TextView) findViewById(R.id.deep_time_hour);
		deepMinuteText = (TextView) findViewById(R.id.deep_time_minute);
		sleepHourText = (TextView) findViewById(R.id.sleeptime_hour);
		sleepMinuteText = (TextView) findViewById(R.id.sleeptime_minute);

		activeTimeText = (TextView) findViewById(R.id.active_time);
		wakeupTimeText = (TextView) findViewById(R.id.wakeup_time);
		sleepDurationText = (TextView) findViewById(R.id.sleep_duration);
		bedDurationText = (TextView) findViewById(R.id.bed_duration);

		Intent intent = getIntent();
		if (intent != null) {
			// Reads back the Date put in as a Serializable extra by SleepDataAdapter.
			currentDate = (Date) intent.getSerializableExtra("currentTime");

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy'年'MM'月'dd'日'");
			String current = simpleDateFormat
					.format(currentDate);
			titleText.setText(current);
			Logger2.logInfo("SleepGraphActivity", "current = " + current);
			
			// Converts the date's milliseconds to the day index that SyncMediator stores data
			// under.
			int day=TimeUtil.getDayCountFrom1970(currentDate.getTime());
			Logger2.logInfo("SleepGraphActivity", "day = " + day);
			BRDailyData data = SyncMediator.getDailyData(day);
			// With no data for that day the method returns early, and every sleep text keeps its
			// layout default.
			if (data == null) {
				return;
			}
			// The active and wake-up time texts are filled only when a wake-up time exists.
			if (null != data.wakeUpTime) {
				String activeTimeStr = TimeUtil.formatTimeTextByMinute(data.activeSleepTime);
				String wakeupTimeStr = TimeUtil.formatTimeTextByMinute(data.wakeUpTime.getMinutes());
				activeTimeText.setText(activeTimeStr);
				wakeupTimeText.setText(wakeupTimeStr);
			}

			int sleepTimeCount = data.sleepTimeCount;

			Logger2.logInfo("SleepGraphActivity",
					"sleepTimeCount = " + sleepTimeCount);
			// TimeUtil.getHour and getMinute split one count into an hour part and a minute part
			// for two text views; the light and deep sleep texts below use the same split.
			sleepHourText.setText(String.valueOf(TimeUtil
					.getHour(sleepTimeCount)));
			sleepMinuteText.setText(String.valueOf(TimeUtil
					.getMinute(data.sleepTimeCount)));

			int lightSleepTimeCount = data.lightSleepTime;
			Logger2.logInfo("SleepGraphActivity", "lightSleepTimeCount = "
					+ lightSleepTimeCount);
			lightHourText.setText(String.valueOf(TimeUtil
					.getHour(lightSleepTimeCount)));
			lightMinuteText.setText(String.valueOf(TimeUtil
					.getMinute(lightSleepTimeCount)));

			int deepSleepTimeCount = data.deepSleepTime;
			Logger2.logInfo("SleepGraphActivity", "deepSleepTimeCount = "
					+ deepSleepTimeCount);
			deepHourText.setText(String.valueOf(TimeUtil
					.getHour(deepSleepTimeCount)));
			deepMinuteText.setText(String.valueOf(TimeUtil
					.getMinute(deepSleepTimeCount)));
		}
	}

	private void setupChart() {
		stickChart.setStickWidthRate(1f);// 竖条宽度比率
		// 坐标颜色
		stickChart.setAxisXColor(Color.LTGRAY);
		stickChart.setAxisYColor(Color.LTGRAY);
		// 纬线（横向网格线）颜色
		stickChart.setLatitudeColor(Color.GRAY);
		// 经线（纵向网格线）颜色
		stickChart.setLongitudeColor(Color.GRAY);

		stickChart.setBorderColor(Color.LTGRAY);

		// 经线刻度文字颜色
		stickChart.setLongitudeFontColor(Color.WHITE);
		// 纬线刻度文字颜色
		stickChart.setLatitudeFontColor(Color.WHITE);
		// 条的颜色
		stickChart.setStickFillColor(Color.parseColor("#087bc4"));

		// Y坐标 轴(最大值)的顶部 预留空白占坐标系的比率
		stickChart.setAxisMarginTop(5f);
		// 右侧预留空白
		stickChart.setAxisMarginRight(1f);
		// 设置 图表 渐变色 数组

		stickChart.setStickFillColors(new int[] {
				Color.parseColor("#087bc4"),
				Color.parseColor("#30c3f9")});
		// On each chart touch, passes the moved flag on to the enclosing GraphScrollView's
		// onChartTouch.
		stickChart.setiTouchCallback(new ITouchCallback() {

			@Override
			public void touch(boolean isMoved,MotionEvent event) {
				scrollView.onChartTouch(isMoved);
			}
		});
		// 最大竖条个数(视图内/尺寸)
		stickChart.setMaxSticksNum(sticks.size());

		// Y轴(横网格线) 刻度线条数
		stickChart.setLatitudeNum(2);

		// X轴(竖网格线) 刻度线条数
		stickChart.setLongitudeNum(1);

		// 设置显示最大值，用于数据标准化
		stickChart.setMaxValue(2000f);
		// 设置最小值
		stickChart.setMinValue(0f);

		// 是否显示X轴标注（非横坐标象标注，而是横坐标轴的属性标注）
		stickChart.setDisplayAxisXTitle(true);
		// 是否显示Y轴标注（非横坐标象标注，而是横坐标轴的属性标注）
		stickChart.setDisplayAxisYTitle(false);
		// 是否显示纬线
		stickChart.setDisplayLatitude(false);
		// 是否显示经线
		stickChart.setDisplayLongitude(false);
		// 设置是否显示边框
		stickChart.setDisplayBorder(false);
		// 设置是否显示触摸点十字交叉线
		stickChart.setDisplayCrossYOnTouch(false);
		// 设置背景色
		stickChart.setBackgroundColor(Color.alpha(0));
		Bitmap bottomBitMap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sleep_graph_stickchart);
		Bitmap indicatorBitMap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sleep_graph_indicator);
		// 底部图片和指示图标
		stickChart.setxDrawableBitmap(bottomBitMap);
		stickChart.setCoordinateBitMap(indicatorBitMap);
		// Label drawn as the X-axis description, shown because setDisplayAxisXTitle is true below.
		stickChart.setxDesc("睡眠时间趋势图");
		stickChart.setCoordinateLineColor(Color.parseColor("#757E7B"));
		// 设置数据
		stickChart.setStickData(sticks);
	}

	private void loadSleepSticks() {

		// A new list on each call; setupChart later hands it to the chart.
		sticks = new ArrayList<StickEntity>();

		int day=TimeUtil.getDayCountFrom1970(currentDate.getTime());
		Logger2.logInfo("SleepGraphActivity", "day = " + day);
		// The same day lookup as in bindViews, repeated here to get the stick list.
		BRDailyData data = SyncMediator.getDailyData(day);
		Logger2.logInfo("SleepGraphActivity",
				"onBedTimeCount = " + data.getOnBedTimeCount());

		List<Stick> stickList = data.getSleepStickList();
		Logger2.logInfo("SleepGraphActivity", "stickList.size() = "
				+ stickList.size());
		// An empty stick list goes to the else branch, which adds nine zero-height placeholder
		// bars labelled hourly from 22:00 to 06:00.
		if (stickList.size() != 0) {

			for (int i = 0; i < stickList.size(); i++) {
				Stick s = stickList.get(i);
				double high = s.getHigh();
				double low = s.getLow();
				String date = s.getDate();
				Logger2.logInfo("SleepGraphActivity", "high = " + high
						+ ", low = " + low + ", date = " + date);
				// 最后一个竖条显示起床时间
				if (i == stickList.size() - 1) {
					// The last bar's label is replaced by the wake-up time text; for example, a
					// three-stick list keeps the first two dates and shows the wake-up time under
					// the third.
					date = TimeUtil.formatTimeTextByMinute(
							data.wakeUpTime.getMinutes());
				}
				sticks.add(new StickEntity(high, low, date));
			}

		} else {
			
			List<StickEntity> defaultStickEntity = new ArrayList<StickEntity>();
			defaultStickEntity.add(new StickEntity(0, 0, "22:00"));
			defaultStickEntity.add(new StickEntity(0, 0, "23:00"));
			defaultStickEntity.add(new StickEntity(0, 0, "00:00"));
			defaultStickEntity.add(new StickEntity(0, 0, "01:00"));
			defaultStickEntity.add(new StickEntity(0, 0, "02:00"));
			defaultStickEntity.add(new StickEntity(0, 0, "03:00"));
			defaultStickEntity.add(new StickEntity(0, 0, "04:00"));
			defaultStickEntity.add(new StickEntity(0, 0, "05:00"));
			defaultStickEntity.add(new StickEntity(0, 0, "06:00"));
			sticks.addAll(defaultStickEntity);
		}
	}

	private void updateStickColors() {
		// Each flag records whether any bar has exactly that height; the else-if chain sets at
		// most one flag per bar, and any other height sets none.
		boolean isHasDeep = false, isHasLight = false, isHasActive = false;
		for (int i = 0; i < sticks.size(); i++) {

			if (sticks.get(i).getHigh() == 2400.0)
				isHasDeep = true;
			else if (sticks.get(i).getHigh() == 1600.0)
				isHasLight = true;
			else if (sticks.get(i).getHigh() == 800.0)
				isHasActive = true;
		}
		Logger2.logInfo("SleepGraphActivity", "isHasDeep = " + isHasDeep
				+ ", isHasLight = " + isHasLight + ", isHasActive = "
				+ isHasActive);
		// Replaces the 2000 maximum from setupChart, so bars of height 2400 stay within the scale
		// used for normalising.
		stickChart.setMaxValue(2400f);
			// Each of the seven combinations with at least one flag set picks a base colour and a
			// gradient; for example, heights {2400, 1600, 1600} set deep and light only and take
			// the second branch. When no flag is set, none of the branches runs and the two-colour
			// gradient from setupChart stays.
			if (isHasDeep && isHasLight && isHasActive) {
			stickChart.setStickFillColor(Color.parseColor("#087bc4"));
			stickChart.setStickFillColors(new int[] { Color.parseColor("#087bc4"), Color.parseColor("#30c3f9"),Color.parseColor("#FFAD30")});
		}else if (isHasDeep && isHasLight && !isHasActive) {
			stickChart.setStickFillColor(Color.parseColor("#087bc4"));
			stickChart.setStickFillColors(new int[] { Color.parseColor("#087bc4"), Color.parseColor("#30c3f9") ,Color.parseColor("#FFAD30")});
		} else  if (isHasDeep && !isHasLight && isHasActive) {
			stickChart.setStickFillColor(Color.parseColor("#087bc4"));
			stickChart.setStickFillColors(new int[] { Color.parseColor("#087bc4"), Color.parseColor("#FFAD30") });
		} else  if (!isHasDeep && isHasLight && isHasActive) {
			stickChart.setStickFillColor(Color.parseColor("#30c3f9"));
			stickChart.setStickFillColors(new int[] { Color.parseColor("#30c3f9"), Color.parseColor("#FFAD30") });
		} else  if (isHasDeep && !isHasLight && !isHasActive) {
			stickChart.setStickFillColor(Color.parseColor("#087bc4"));
			stickChart.setStickFillColors(new int[] { Color.parseColor("#087bc4") });
		} else  if (!isHasDeep && isHasLight && !isHasActive) {
			stickChart.setStickFillColor(Color.parseColor("#30c3f9"));
			stickChart.setStickFillColors(new int[] { Color.parseColor("#30c3f9") });
		} else  if (!isHasDeep && !isHasLight && isHasActive) {
			stickChart.setStickFillColor(Color.parseColor("#FFAD30"));
			stickChart.setStickFillColors(new int[] { Color.parseColor("#FFAD30") });
		} 
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Every activity-level touch is handed to the chart, and the chart's result becomes this
		// method's return value.
		return stickChart.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		long clickTime=System.currentTimeMillis();
		// 防止快速重复点击
		if (clickTime - lastClickTime >= 800L) {
			// Only accepted clicks update the timestamp, so a burst of taps is measured from the
			// first accepted one.
			lastClickTime=clickTime;
			switch (v.getId()) {
			case R.id.back:
			// back_sync belongs to the sync prompt overlay and closes the screen the same way as
			// back.
			case R.id.back_sync:
				finish();
				overridePendingTransition(0,R.anim.activity_slide_out_down);
				break;
			case R.id.share:
				ShareUtil.showShareDialog(SleepGraphActivity.this);
				break;
			case R.id.sync:
				Intent i = new Intent();
				// Without an active LepaoProtocol recording, the not-found dialog opens instead of
				// the sync dialog; unlike the list screen, no intent flags are added here.
				if (!LepaoProtocol.getInstance().isRecording()) {
					i.setClass(activity, BraceletNotFoundDialogActivity.class);
				} else {
					i.setClass(activity, SyncDialogActivityV2.class);
				}
				startActivity(i);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// After finishing with the slide-out animation, the key still goes on to the default
			// handling through super.
			finish();
			overridePendingTransition(0,R.anim.activity_slide_out_down);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
