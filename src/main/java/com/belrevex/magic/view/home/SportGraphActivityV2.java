/*
 * Shows one day's activity as a 24-bar hourly chart plus summary figures. onCreate reads the sport
 * type, a yyyy-MM-dd date string and a progress text from the Intent extras, and binds the views.
 * It then fills vol and the summary text views from bracelet-synced daily data or from hourly
 * measurements in the local store, chosen by the Intent flags. Only after that does it configure
 * the chart with vol. sportType (1, 2 or 3) decides how bar heights and the headline summary text
 * are built, and the back button, the share button and the hardware back key all go through one
 * debounced click handler.
 */
package com.belrevex.magic.view.home;

import android.annotation.SuppressLint;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.limc.androidcharts.entity.StickEntity;
import cn.limc.androidcharts.view.ITouchCallback;
import cn.limc.androidcharts.view.StickChart;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.SyncMediator;
import com.belrevex.magic.component.charts.GraphScrollView;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.entity.braceletdata.BRDailyData;
import com.belrevex.magic.entity.braceletdata.BRSportData;
import com.belrevex.magic.model.sports.Measure;
import com.belrevex.magic.model.sports.Measurement;
import com.belrevex.magic.service.SportService;
import com.belrevex.magic.util.ShareUtil;
import com.belrevex.magic.util.SportDataTransferUtil;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.util.Utils;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 运动数据图表界面
 * 
 */
public class SportGraphActivityV2 extends Activity implements View.OnClickListener {

	private static final String TAG = "SportGraphActivity";
	/**
	 * Alias of this, passed to SportService and to the share-token lookup in onActivityResult.
	 */
	private Activity context = this;

	/**
	 * Values 1, 2 and 3 select the bar-height rule in getValue and the headline format in both
	 * data loaders. Any other value makes every bar 0 and leaves the headline views untouched.
	 */
	private int sportType; // 运动类型
	/**
	 * currentDate is the localized display form of the date shown in the top bar; progress is
	 * shown unchanged in sportGoalTextView.
	 */
	private String currentDate, progress;// 日期
	private TextView topTextView1;// 顶部日期
	private LinearLayout graphTopLinearLayout;// 顶部布局
	private TextView timeTextView;
	private TextView useTextView, activeUseTextView;// 活跃消耗标题
	private TextView speedTextView;
	private TextView calorieValueView;
	private TextView distanceValueView;
	private TextView sportGoalTextView;
	private TextView timeView;// 运动时长
	private TextView useView;// 消耗卡路里
	private TextView activeUseView;// 活跃消耗
	private TextView speedView;// 平均速度
	private TextView sportGoalUnitTextView;// 运动目标单位

	private ImageView timeIconImageView;
	private ImageView useIconImageView;
	private ImageView activeUseIconImageView;
	private ImageView speedIconImageView;

	private ImageButton backButton;// 顶部返回
	private ImageButton shareView;// 顶部分享

	private StickChart stickchart;
	private GraphScrollView graphScrollView;
	/**
	 * Starts at 0, so the first click always passes the 800 ms gap check in onClick.
	 */
	private long lastClickTime;// 按钮点击时间
	/**
	 * Holds one StickEntity per hour from 00:00 to 23:00; it is rebuilt by whichever loader runs
	 * and then handed to the chart.
	 */
	List<StickEntity> vol;// 当天运动数据量
	private Date currentDate2;
	/**
	 * Raw date string from the extras. initVOL parses it with yyyy-MM-dd, and initVOLNew turns it
	 * into a day count.
	 */
	private String currentTime2;

	// 数据来源，取自 Intent 的 flags
	public final static int FROM_BRACELET = 1;
	public final static int FROM_REPO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.graphs_v2);

		// Expects the extras sportType, currentTime and progress.
		Bundle bundle = getIntent().getExtras();
		sportType = bundle.getInt("sportType");
		currentTime2 = bundle.getString("currentTime");
		progress = bundle.getString("progress");
		currentDate2 = TimeUtil.parseDataByYMD(currentTime2);
		currentDate = TimeUtil.parseDateByZHAndYMD(TimeUtil
				.parseDataByYMD(currentTime2));

		graphScrollView = (GraphScrollView) findViewById(R.id.scrollView1);
		backButton = (ImageButton) findViewById(R.id.detail_top_back);
		backButton.setOnClickListener(this);
		shareView = (ImageButton) findViewById(R.id.detail_top_share);
		shareView.setOnClickListener(this);
		// Must run before either loader, because both write into the text views that initView
		// assigns.
		initView();

		// The flags are compared for exact equality. For example, flags 1 selects bracelet data,
		// while 2, 0 or 1 combined with any other flag all fall back to the local store.
		int dataSource = getIntent().getFlags();
		switch (dataSource) {
		case FROM_BRACELET:
			initVOLNew();
			break;
		case FROM_REPO:
			initVOL();
			break;
		default:
			initVOL();
		}

		// Runs last because setStickData takes vol, which only the loaders assign.
		initStickChart();
	}

	private void initView() {
		graphTopLinearLayout = (LinearLayout) findViewById(R.id.graph_top_bg);
		topTextView1 = (TextView) findViewById(R.id.textView1);
		topTextView1.setText(currentDate);
		sportGoalUnitTextView = (TextView) findViewById(R.id.graph_line_text_value_unit3);

		timeIconImageView = (ImageView) findViewById(R.id.detail_time_icon);
		useIconImageView = (ImageView) findViewById(R.id.detail_use_icon);
		activeUseIconImageView = (ImageView) findViewById(R.id.detail_active_use_icon);
		speedIconImageView = (ImageView) findViewById(R.id.detail_speed_icon);

		timeTextView = (TextView) findViewById(R.id.detail_time_text_value);
		speedTextView = (TextView) findViewById(R.id.detail_speed_text_value);
		activeUseTextView = (TextView) findViewById(R.id.detail_active_use_text_value);
		useTextView = (TextView) findViewById(R.id.detail_use_text_value);
		calorieValueView = (TextView) findViewById(R.id.graph_line_text_value1);
		distanceValueView = (TextView) findViewById(R.id.graph_line_text_value2);
		sportGoalTextView = (TextView) findViewById(R.id.graph_line_text_value3);
		sportGoalTextView.setText(progress);

		timeView = (TextView) findViewById(R.id.detail_time_value);
		useView = (TextView) findViewById(R.id.detail_use_value);
		speedView = (TextView) findViewById(R.id.detail_speed_value);
		activeUseView = (TextView) findViewById(R.id.detail_active_use_value);
	}

	private void initStickChart() {
		stickchart = (StickChart) findViewById(R.id.stickchart);
		stickchart.setStickWidthRate(0.4f);
		stickchart.setAxisXColor(Color.LTGRAY);
		stickchart.setAxisYColor(Color.LTGRAY);
		stickchart.setLatitudeColor(Color.GRAY);
		stickchart.setLongitudeColor(Color.GRAY);
		stickchart.setBorderColor(Color.LTGRAY);
		stickchart.setLongitudeFontColor(Color.WHITE);
		stickchart.setLatitudeFontColor(Color.WHITE);
		stickchart.setStickFillColor(Color.rgb(107, 154, 9));
		stickchart.setAxisMarginTop(5.0f);
		stickchart.setAxisMarginRight(1.0f);

		stickchart.setStickFillColors(new int[] { Color.parseColor("#0d5a86"),
				Color.parseColor("#3ca1b3"), Color.parseColor("#2ce0eb") });

		stickchart.setiTouchCallback(new ITouchCallback() {

			@Override
			public void touch(boolean isTouch, MotionEvent motionEvent) {
				// 把图表的触摸状态交给外层 scrollView
				graphScrollView.setScrollEnabled(isTouch);
			}
		});

		// 24 sticks, one per hour. The y range is fixed at 0 to 5000 whatever the data holds.
		stickchart.setMaxSticksNum(24);
		stickchart.setLatitudeNum(2);
		stickchart.setLongitudeNum(1);

		stickchart.setMaxValue(5000);
		stickchart.setMinValue(0);

		stickchart.setDisplayAxisYTitle(false);
		stickchart.setDisplayLatitude(false);
		stickchart.setDisplayLongitude(false);
		stickchart.setDisplayBorder(false);
		stickchart.setDisplayCrossYOnTouch(false);

		// Color.alpha(0) evaluates to 0, which as a color int is fully transparent.
		stickchart.setBackgroundColor(Color.alpha(0));

		Bitmap xBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.detail_top_kaluli_x_bg);
		Bitmap cBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.detail_kaluli_zb);

		stickchart.setxDrawableBitmap(xBitmap);
		stickchart.setxDesc("卡路里消耗单日趋势图");
		stickchart.setCoordinateBitMap(cBitmap);
		stickchart.setCoordinateLineColor(Color.parseColor("#757E7B"));

		stickchart.setStickData(vol);
	}

	/**
	 * @功能 构造数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void initVOL() {

		List<StickEntity> list = null;
		list = new ArrayList<StickEntity>();
		// vol is replaced rather than cleared, so each call yields a fresh 24-entry list.
		vol = new ArrayList<StickEntity>();
		SportService service = new SportService(context);
		Date date = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		int userId = ApplicationData.getInstance().getUser().getId();
		Measurement measurement = null;
		try {
			// On a ParseException, measurement stays null, so every hour gets 0 and all totals
			// below are zero.
			date = df.parse(currentTime2);
			measurement = service.getMeasurementPerHour(date, userId);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// Each bar is measured in hour dt's slot of measurement's list. When measurement is
		// present, that list needs at least 24 entries.
		list.add(new StickEntity(getValue(measurement, 0), 0, "00:00"));
		list.add(new StickEntity(getValue(measurement, 1), 0, "01:00"));
		list.add(new StickEntity(getValue(measurement, 2), 0, "02:00"));
		list.add(new StickEntity(getValue(measurement, 3), 0, "03:00"));
		list.add(new StickEntity(getValue(measurement, 4), 0, "04:00"));
		list.add(new StickEntity(getValue(measurement, 5), 0, "05:00"));
		list.add(new StickEntity(getValue(measurement, 6), 0, "06:00"));
		list.add(new StickEntity(getValue(measurement, 7), 0, "07:00"));
		list.add(new StickEntity(getValue(measurement, 8), 0, "08:00"));
		list.add(new StickEntity(getValue(measurement, 9), 0, "09:00"));
		list.add(new StickEntity(getValue(measurement, 10), 0, "10:00"));
		list.add(new StickEntity(getValue(measurement, 11), 0, "11:00"));
		list.add(new StickEntity(getValue(measurement, 12), 0, "12:00"));
		list.add(new StickEntity(getValue(measurement, 13), 0, "13:00"));
		list.add(new StickEntity(getValue(measurement, 14), 0, "14:00"));
		list.add(new StickEntity(getValue(measurement, 15), 0, "15:00"));
		list.add(new StickEntity(getValue(measurement, 16), 0, "16:00"));
		list.add(new StickEntity(getValue(measurement, 17), 0, "17:00"));
		list.add(new StickEntity(getValue(measurement, 18), 0, "18:00"));
		list.add(new StickEntity(getValue(measurement, 19), 0, "19:00"));
		list.add(new StickEntity(getValue(measurement, 20), 0, "20:00"));
		list.add(new StickEntity(getValue(measurement, 21), 0, "21:00"));
		list.add(new StickEntity(getValue(measurement, 22), 0, "22:00"));
		list.add(new StickEntity(getValue(measurement, 23), 0, "23:00"));

		for (int i = 0; i < list.size(); i++) {
			vol.add(list.get(i));
		}

		int steps = 0;// 总步数
		double meters = 0;// 总米数
		if (measurement != null) {
			// Sums steps and meters over every non-null hourly slot; null slots count as nothing.
			for (int i = 0; i < measurement.getList().size(); i++) {
				if (measurement.getList().get(i) != null) {
					steps += measurement.getList().get(i).getSteps();
					meters += measurement.getList().get(i).getMeters();
				}
			}
		}
		// Meters to kilometers, for example 3500 m becomes 3.5 km.
		double km = meters / 1000;
		// Calories and duration are derived from the step total by SportDataTransferUtil, not read
		// from stored values.
		int totalCal = SportDataTransferUtil.getCaByStep(steps);
		int time = SportDataTransferUtil.getTimeByStep(steps);

		timeView.setText(time + "");
		useView.setText(totalCal + "");

		int activeTotalStep = service.getDailyInWeekMaxStep(userId);
		int activeTotalCal = SportDataTransferUtil
				.getCaByStep(activeTotalStep);
		activeUseView.setText(steps + "");

		int speed = 0;

		// With zero steps the speed stays 0 and the converter is not called.
		if (steps != 0) {
			speed = SportDataTransferUtil.getSpeedByStep(steps);
		}

		speedView.setText(speed + "");

		// Type 1 splits calories and distance into two views; type 2 puts "steps步 ≈ km公里" in the
		// calorie view (8000 steps over 5600 m gives 8000 and the formatted 5.6); type 3 writes
		// "km公里 ≈ cal卡".
		if (sportType == 1) {
			calorieValueView.setText(totalCal + "");
			distanceValueView.setText(Utils.format(km));

		}
		if (sportType == 2) {
			calorieValueView.setText(steps + "步 ≈ " + Utils.format(km) + "公里");
			
		}
		if (sportType == 3) {
			calorieValueView.setText(Utils.format(km) + "公里 " + "≈ " + totalCal + "卡 ");
		}
	}

	/**
	 * @功能 将手环同步的当日数据设置到界面
	 */
	@SuppressLint("SimpleDateFormat")
	private void initVOLNew() {

		List<StickEntity> list = null;
		list = new ArrayList<StickEntity>();
		vol = new ArrayList<StickEntity>();

		Logger2.logInfo(TAG, "currentDate = " + currentDate2);
		// The day number since 1970 keys the bracelet data in SyncMediator.
		int day = TimeUtil.getDayCountFrom1970(currentTime2);
		Logger2.logInfo(TAG, "day = " + day);
		BRDailyData dailyData = SyncMediator.getDailyData(day);

		// A missing hourly record counts as 0 steps. Labels are zero-padded: hour 7 becomes
		// "07:00", hour 13 "13:00".
		for (int i = 0; i < 24; i++) {
			int stapCount = 0;
			BRSportData data = dailyData.getSportDataByTimeIndex(i);
			if (data != null) {
				stapCount = data.stepCount;
			}
			list.add(new StickEntity(stapCount, i, (i < 10 ? "0" : "") + i
					+ ":00"));
		}
		for (int i = 0; i < list.size(); i++) {
			vol.add(list.get(i));
		}
		int steps = 0;// 总步数

		// Unlike initVOL, the summary figures are taken directly from the synced record's fields
		// rather than derived from steps.
		if (dailyData != null) {
			steps = dailyData.getStepCount();
			timeView.setText(dailyData.sportTime + "");
			useView.setText(dailyData.caloriesCount + "");
			activeUseView.setText(dailyData.stepCount + "");
			speedView.setText(Utils.format(dailyData.averageSpeed) + "");
			if (sportType == 1) {
				calorieValueView.setText(dailyData.caloriesCount + "");// 设置运动卡路里
				distanceValueView.setText(Utils
						.format(dailyData.distanceCount));// 设置运动 公里数
			}
			if (sportType == 2) {
				calorieValueView.setText(steps + "步 ≈ "
						+ Utils.format(dailyData.distanceCount) + "公里");
				
			}
			if (sportType == 3) {
				calorieValueView.setText(Utils.format(dailyData.distanceCount)
						+ "公里 " + "≈ "
						+ dailyData.caloriesCount + "卡 ");
			}

		}
	}

	/**
	 * @功能 获取指定小时的运动数据
	 */
	private double getValue(Measurement measurement, int dt) {
		// Types 1 and 2 use the hour's raw steps; type 3 scales them by 0.4, so 1000 steps gives a
		// bar of 400.0. A null measurement, a null hour or any other type gives 0.
		double result = 0;

		if (measurement == null) {
			result = 0;
		} else {
			Measure measure = measurement.getList().get(dt);
			if (measure != null) {
				if (sportType == 1) {
					result = measure.getSteps();
				} else if (sportType == 2) {
					result = measure.getSteps();
				} else if (sportType == 3) {
					result = measure.getSteps() * 0.4;
				}
			}
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity-level touches that no view consumed are forwarded to the chart.
		return stickchart.onTouchEvent(event);
	}

	@Override
	public void onClick(View view) {
		long timeNow = System.currentTimeMillis();
		// Clicks less than 800 ms after the last accepted one are ignored, and ignored clicks do
		// not move lastClickTime.
		if ((timeNow - lastClickTime) >= 800) {
			lastClickTime = timeNow;
			switch (view.getId()) {
			case R.id.detail_top_back:
				finish();
				// Called after finish so the closing slides down instead of using the default
				// transition.
				overridePendingTransition(0, R.anim.activity_slide_out_down);
				break;
			case R.id.detail_top_share:
				ShareUtil.showShareDialog(this);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// Only request code 0 with a non-empty stored access token goes on to share to Weibo.
			if (!"".equals(Util.getSharePersistent(context, "ACCESS_TOKEN"))) {
				ShareUtil.shareToWeibo(SportGraphActivityV2.this);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key goes through backButton, so it gets the same 800 ms debounce and
			// slide-down animation.
			backButton.performClick();
			// Returning true consumes the key, so the default back handling does not also finish
			// the activity.
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
