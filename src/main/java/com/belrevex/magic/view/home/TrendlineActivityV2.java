/*
 * Shows a user's step, sleep, calorie or active-time history as colored bar charts paged in a
 * horizontal list, switchable between day, week and month cycles. onCreate loads all six
 * measurement sets up front. The updateValue*Map methods turn the chosen series into a
 * slot-to-value map plus its maximum. updateSizeInfo then scales that map to pixel heights against
 * 80% of the chart container's height and hands it to a new MyBaseAdapter, which lays the 35 slots
 * out as 5 pages of 7 bars, labels them from the active 35-slot time map, colors each bar by
 * height and attaches a GraphClickListener that pops up the unscaled value. The tab handlers share
 * the dataType, dataCycle, valueMap and isSizeInfoUpdated fields and must load raw values, clear
 * the flag, then scale, in that order.
 */
package com.belrevex.magic.view.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.SleepMeasurementBuilder;
import com.belrevex.magic.component.charts.HorizontalListView;
import com.belrevex.magic.model.sports.Measure;
import com.belrevex.magic.model.sports.Measurement;
import com.belrevex.magic.service.SportService;
import com.belrevex.magic.util.ShareUtil;
import com.belrevex.magic.util.SportDataTransferUtil;
import com.belrevex.magic.util.TimeUtil;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

public class TrendlineActivityV2 extends Activity {
	private static final String TAG = "TrendlineActivity";
	/**
	 * Cycle chosen by the day, week and month tabs and stored in dataCycle; updateData switches on
	 * these values.
	 */
	private static final int DATA_CYCLE_PER_DAY = 1;
	private static final int DATA_CYCLE_PER_WEEK = 2;
	private static final int DATA_CYCLE_PER_MONTH = 3;
	/**
	 * Series chosen by the four type tabs and stored in dataType; the updaters, the adapter
	 * palette and the popup text all switch on it.
	 */
	private static final int DATA_TYPE_STEP = 1;
	private static final int DATA_TYPE_SLEEP = 2;
	private static final int DATA_TYPE_CALORIE = 3;
	private static final int DATA_TYPE_SPORTTIME = 4;
	private LinearLayout columnarContainer;
	private HorizontalListView listview;
	/**
	 * Label map xDataUpdate reads; it is always one of the three maps below, swapped in by the
	 * cycle tabs.
	 */
	private Map<Integer, Map<String, String>> x35Map;
	private Map<Integer, Map<String, String>> x35DayMap;
	private Map<Integer, Map<String, String>> x35WeekMap;
	private Map<Integer, Map<String, String>> x35MonthMap;
	/**
	 * Every value of the current series in list order, used to find highest; cleared at the start
	 * of each update.
	 */
	private List<Integer> graphValueList = new ArrayList<Integer>();
	/**
	 * Holds raw values right after an update, then pixel heights once updateSizeInfo has replaced
	 * it with a scaled copy.
	 */
	private Map<Integer, Integer> valueMap = new HashMap<Integer, Integer>();
	/**
	 * Written by all three cycle updaters despite its name; valueMap then aliases it, and scaling
	 * builds a separate map, so this one keeps raw values.
	 */
	private Map<Integer, Integer> graphValueDayMap = new HashMap<Integer, Integer>();
	/**
	 * Raw values snapshotted by updateSizeInfo before scaling, read by the bar popups.
	 */
	private Map<Integer, Integer> valueMapCopy;
	private Context context;
	/**
	 * Largest raw value of the series; a double, so unit / highest in updateSizeInfo is
	 * floating-point division.
	 */
	private double highest;
	/**
	 * 80% of the chart container's height in pixels, zero until the first layout pass; a bar at
	 * the highest value is scaled to it.
	 */
	private float paintHeight;
	/**
	 * Makes updateSizeInfo scale only once per load of raw values; handlers clear it after loading
	 * new values.
	 */
	private boolean isSizeInfoUpdated;
	/**
	 * Both start at 1, so the screen opens on steps per day.
	 */
	private int dataType = 1;
	private int dataCycle = 1;
	private SportService sportService;
	private ImageButton shareView;
	private ImageButton backView;
	/**
	 * Shared by the back and share buttons for an 800 ms tap debounce.
	 */
	private long lastClickTime;
	/**
	 * Loaded in onCreate; each updater reloads its set if it is null.
	 */
	private Measurement sportMeasurementDay;
	private Measurement sportMeasurementWeek;
	private Measurement sportMeasurementMonth;
	private Measurement sleepMeasurementDay;
	private Measurement sleepMeasurementWeek;
	private Measurement sleepMeasurementMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.trendline_layout_v2);
		// initData must run before the cycle tabs can use the three label maps, and initView must
		// run before listview is used below.
		initData();
		initTopbar();
		initView();
		sportService = new SportService(context);
		int userId = ApplicationData.getInstance().getUser().getId();
		sportMeasurementDay = sportService.getDailyMovementPerDay(userId);
		sportMeasurementWeek = sportService.getDailyMovementPerWeek(userId);
		sportMeasurementMonth = sportService.getDailyMovementPerMonth(userId);
		sleepMeasurementDay = SleepMeasurementBuilder
				.buildDailyMeasurement(userId);
		sleepMeasurementWeek = SleepMeasurementBuilder
				.buildWeeklyMeasurement(userId);
		sleepMeasurementMonth = SleepMeasurementBuilder
				.buildMonthlyMeasurement(userId);
		// The first chart is steps per day, matching the default dataType and dataCycle.
		x35Map = x35DayMap;
		updateValueDayMap();
		// This adapter still sees raw values as heights; the layout listener in initView scales
		// them once the container has a height.
		listview.setAdapter(new MyBaseAdapter(TrendlineActivityV2.this,
				dataType));
	}

	/** 加载数据 **/
	private void initData() {
		// xDataUpdate reads keys 1 to 35 from whichever of these maps is active, each key holding
		// an inner map of label text.
		x35DayMap = TimeUtil.get35Day();
		x35WeekMap = TimeUtil.get35Week();
		x35MonthMap = TimeUtil.get35Month();
	}

	/** topBar **/
	private void initTopbar() {
		((TextView) findViewById(R.id.title)).setText("趋势线");
		backView = (ImageButton) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepts a tap only if at least 800 ms have passed since the last accepted tap on
				// either button: with an accepted tap at 1000 ms, one at 1500 ms is dropped and
				// one at 1800 ms goes through.
				long timeInMillis = System.currentTimeMillis();
				if ((timeInMillis - lastClickTime) < 800) {
					return;
				} else {
					lastClickTime = timeInMillis;
				}

				slideOutDown();
			}
		});
		shareView = (ImageButton) findViewById(R.id.next);
		shareView.setVisibility(View.VISIBLE);
		shareView.setImageResource(R.drawable.sel_btn_share);
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long timeInMillis = System.currentTimeMillis();
				if ((timeInMillis - lastClickTime) < 800) {
					return;
				} else {
					lastClickTime = timeInMillis;
				}
				ShareUtil.showShareDialog(TrendlineActivityV2.this);
			}
		});
	}

	/** View **/
	private void initView() {
		columnarContainer = (LinearLayout) findViewById(R.id.trendline_columnar_layout);
		ViewTreeObserver vto = columnarContainer.getViewTreeObserver();
		// The container's height is 0 until layout, so the bar scale is computed on the first
		// layout pass; the listener removes itself so later layouts do not rescale.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				columnarContainer.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				// Bars use 80% of the container: a 500 px container gives paintHeight 400.
				paintHeight = (float) (columnarContainer.getHeight() * 0.8);
				updateSizeInfo();
				listview.refresh();
			}
		});

		listview = (HorizontalListView) findViewById(R.id.listview);

		final TextView dayTextView = (TextView) findViewById(R.id.trendline_day_textview);
		final TextView weekTextView = (TextView) findViewById(R.id.trendline_week_textview);
		final TextView monthTextView = (TextView) findViewById(R.id.trendline_month_textview);
		dayTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Day tab: switch labels to the day map and rebuild raw values, then clear the
				// guard so updateSizeInfo rescales and installs a new adapter.
				dataCycle = DATA_CYCLE_PER_DAY;
				monthTextView.setBackgroundResource(R.drawable.trendline_top_bg_unsel);
				weekTextView.setBackgroundResource(R.drawable.trendline_top_bg_unsel);
				dayTextView.setBackgroundResource(R.drawable.trendline_top_selected_bg);
				dayTextView.setTextColor(Color.parseColor("#fefffe"));
				weekTextView.setTextColor(Color.parseColor("#838383"));
				monthTextView.setTextColor(Color.parseColor("#838383"));
				x35Map = x35DayMap;
				updateValueDayMap();
				highest = Collections.max(graphValueList);
				isSizeInfoUpdated = false;
				updateSizeInfo();
			}
		});
		weekTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataCycle = DATA_CYCLE_PER_WEEK;
				dayTextView.setBackgroundResource(R.drawable.trendline_top_bg_unsel);
				monthTextView.setBackgroundResource(R.drawable.trendline_top_bg_unsel);
				weekTextView.setBackgroundResource(R.drawable.trendline_top_selected_bg);
				weekTextView.setTextColor(Color.parseColor("#fefffe"));
				dayTextView.setTextColor(Color.parseColor("#838383"));
				monthTextView.setTextColor(Color.parseColor("#838383"));
				// Same sequence as the day tab, with the week label map and weekly measurements.
				x35Map = x35WeekMap;
				updateValueWeekMap();
				isSizeInfoUpdated = false;
				updateSizeInfo();
			}
		});
		monthTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataCycle = DATA_CYCLE_PER_MONTH;
				dayTextView.setBackgroundResource(R.drawable.trendline_top_bg_unsel);
				weekTextView.setBackgroundResource(R.drawable.trendline_top_bg_unsel);
				monthTextView.setBackgroundResource(R.drawable.trendline_top_selected_bg);
				monthTextView.setTextColor(Color.parseColor("#fefffe"));
				dayTextView.setTextColor(Color.parseColor("#838383"));
				weekTextView.setTextColor(Color.parseColor("#838383"));
				// Same sequence as the day tab, with the month label map and monthly measurements.
				x35Map = x35MonthMap;
				updateValueMonthMap();
				isSizeInfoUpdated = false;
				updateSizeInfo();
			}
		});

		final TextView stepTextView = (TextView) findViewById(R.id.trendline_bushu_textview);
		final TextView calorieTextView = (TextView) findViewById(R.id.trendline_kaluli_textview);
		final TextView sleepTextView = (TextView) findViewById(R.id.trendline_sleep_textview);
		final TextView sportTimeTextView = (TextView) findViewById(R.id.trendline_sporttime_textview);
		final ImageView stepImageView = (ImageView) findViewById(R.id.trendline_bushu_imageview);
		final ImageView calorieImageView = (ImageView) findViewById(R.id.trendline_kaluli_imageview);
		final ImageView sleepImageView = (ImageView) findViewById(R.id.trendline_sleep_imageview);
		final ImageView sportTimeImageView = (ImageView) findViewById(R.id.trendline_sporttime_imageview);

		stepTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stepImageView.setVisibility(View.VISIBLE);
				calorieImageView.setVisibility(View.GONE);
				sleepImageView.setVisibility(View.GONE);
				sportTimeImageView.setVisibility(View.GONE);
				// Type tab: show only this tab's indicator, reload raw values for the current
				// cycle, then rescale; the adapter set here is replaced again by updateSizeInfo.
				dataType = DATA_TYPE_STEP;
				// Reloads values for the cycle last chosen, keeping the current x35Map labels.
				updateData(dataCycle);
				listview.setAdapter(new MyBaseAdapter(context, dataType));
				stepTextView.setTextColor(Color.parseColor("#17C9C7"));
				calorieTextView.setTextColor(Color.parseColor("#878787"));
				sleepTextView.setTextColor(Color.parseColor("#878787"));
				sportTimeTextView.setTextColor(Color.parseColor("#878787"));
				isSizeInfoUpdated = false;
				updateSizeInfo();
			}
		});

		sleepTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sleepImageView.setVisibility(View.VISIBLE);
				stepImageView.setVisibility(View.GONE);
				calorieImageView.setVisibility(View.GONE);
				sportTimeImageView.setVisibility(View.GONE);
				// Same sequence as the step tab, with the sleep series.
				dataType = DATA_TYPE_SLEEP;
				updateData(dataCycle);
				listview.setAdapter(new MyBaseAdapter(context, dataType));
				sleepTextView.setTextColor(Color.parseColor("#17C9C7"));
				stepTextView.setTextColor(Color.parseColor("#878787"));
				calorieTextView.setTextColor(Color.parseColor("#878787"));
				sportTimeTextView.setTextColor(Color.parseColor("#878787"));
				isSizeInfoUpdated = false;
				updateSizeInfo();
			}
		});

		calorieTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calorieImageView.setVisibility(View.VISIBLE);
				stepImageView.setVisibility(View.GONE);
				sleepImageView.setVisibility(View.GONE);
				sportTimeImageView.setVisibility(View.GONE);
				// Same sequence as the step tab, with the calorie series.
				dataType = DATA_TYPE_CALORIE;
				updateData(dataCycle);
				listview.setAdapter(new MyBaseAdapter(context, dataType));
				calorieTextView.setTextColor(Color.parseColor("#17C9C7"));
				stepTextView.setTextColor(Color.parseColor("#878787"));
				sleepTextView.setTextColor(Color.parseColor("#878787"));
				sportTimeTextView.setTextColor(Color.parseColor("#878787"));
				isSizeInfoUpdated = false;
				updateSizeInfo();
			}
		});

		sportTimeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sportTimeImageView.setVisibility(View.VISIBLE);
				stepImageView.setVisibility(View.GONE);
				calorieImageView.setVisibility(View.GONE);
				sleepImageView.setVisibility(View.GONE);
				// Same sequence as the step tab, with active time derived from steps.
				dataType = DATA_TYPE_SPORTTIME;
				updateData(dataCycle);
				listview.setAdapter(new MyBaseAdapter(context, dataType));
				sportTimeTextView.setTextColor(Color.parseColor("#17C9C7"));
				stepTextView.setTextColor(Color.parseColor("#878787"));
				calorieTextView.setTextColor(Color.parseColor("#878787"));
				sleepTextView.setTextColor(Color.parseColor("#878787"));
				isSizeInfoUpdated = false;
				updateSizeInfo();
			}
		});
	}

	/**
	 * Builds raw day values for dataType: every measure goes into graphValueList, and keys of the
	 * 35-day map are paired with measures from the list's end backwards. With three measures a, b,
	 * c, the first key iterated gets c, the second b, the third a, and the loop stops, so at most
	 * 35 keys are filled. With an empty list the first get(-1) throws.
	 */
	private void updateValueDayMap() {
		int userId = ApplicationData.getInstance().getUser().getId();
		graphValueList.clear();
		if (dataType == DATA_TYPE_SLEEP) {
			if (sleepMeasurementDay == null) {
				sleepMeasurementDay = SleepMeasurementBuilder
						.buildDailyMeasurement(userId);
			}
			// Sleep time is narrowed with an (int) cast, dropping any fraction.
			Iterator<Measure> sleepIterator = sleepMeasurementDay.getList().iterator();
			while (sleepIterator.hasNext()) {
				Measure data = sleepIterator.next();
				graphValueList.add((int) data.getSleepTime());
			}
			// The pairing follows the iteration order of the map get35Day returns, starting at the
			// list's last index.
			int i = sleepMeasurementDay.getList().size() - 1;
			for (Entry<Integer, Map<String, String>> entry : TimeUtil
					.get35Day().entrySet()) {
				graphValueDayMap.put(entry.getKey(), (int) sleepMeasurementDay
						.getList().get(i).getSleepTime());
				i--;
				if (i < 0) {
					break;
				}
			}
		} else {
			if (sportMeasurementDay == null) {
				sportMeasurementDay = sportService
						.getDailyMovementPerDay(userId);
			}
			Iterator<Measure> iterator = sportMeasurementDay.getList().iterator();
			Measure data = null;
			int timeByStep = 0;
			while (iterator.hasNext()) {
				data = iterator.next();
				// Only the branch matching dataType adds, so the list holds a single series; for
				// active time each measure's steps pass through getTimeByStep.
				if (dataType == DATA_TYPE_STEP) {
					graphValueList.add(data.getSteps());
				}
				if (dataType == DATA_TYPE_CALORIE) {
					graphValueList.add(data.getCalories());
				}
				if (dataType == DATA_TYPE_SPORTTIME) {
					timeByStep = SportDataTransferUtil.getTimeByStep(data
							.getSteps());
					graphValueList.add(timeByStep);
				}
			}
			// Same backwards pairing as the sleep branch, reading the field that matches dataType.
			int i = sportMeasurementDay.getList().size() - 1;
			for (Entry<Integer, Map<String, String>> entry : TimeUtil
					.get35Day().entrySet()) {
				if (dataType == DATA_TYPE_STEP) {
					graphValueDayMap.put(entry.getKey(), sportMeasurementDay
							.getList().get(i).getSteps());
				}
				if (dataType == DATA_TYPE_CALORIE) {
					graphValueDayMap.put(entry.getKey(), sportMeasurementDay
							.getList().get(i).getCalories());
				}
				if (dataType == DATA_TYPE_SPORTTIME) {
					timeByStep = SportDataTransferUtil
							.getTimeByStep(sportMeasurementDay.getList().get(i)
									.getSteps());
					graphValueDayMap.put(entry.getKey(), timeByStep);
				}
				i--;
				if (i < 0) {
					break;
				}
			}
		}
		// valueMap now aliases graphValueDayMap; updateSizeInfo later swaps in a scaled copy
		// instead of editing it.
		valueMap = graphValueDayMap;
		// Collections.max throws NoSuchElementException on an empty list.
		highest = Collections.max(graphValueList);
	}

	/**
	 * Week counterpart of updateValueDayMap: same backwards pairing over the keys of get35Week,
	 * writing into the shared graphValueDayMap.
	 */
	private void updateValueWeekMap() {
		int userId = ApplicationData.getInstance().getUser().getId();
		graphValueList.clear();
		if (dataType == DATA_TYPE_SLEEP) {
			if (sleepMeasurementWeek == null) {
				sleepMeasurementWeek = SleepMeasurementBuilder
						.buildWeeklyMeasurement(userId);
			}
			Iterator<Measure> sleepIterator = sleepMeasurementWeek.getList().iterator();
			while (sleepIterator.hasNext()) {
				Measure data = sleepIterator.next();
				graphValueList.add((int) data.getSleepTime());
			}
			int i = sleepMeasurementWeek.getList().size() - 1;
			for (Entry<Integer, Map<String, String>> entry : TimeUtil
					.get35Week().entrySet()) {
				graphValueDayMap.put(entry.getKey(), (int) sleepMeasurementWeek
						.getList().get(i).getSleepTime());
				i--;
				if (i < 0) {
					break;
				}
			}
		} else {
			if (sportMeasurementWeek == null) {
				sportMeasurementWeek = sportService
						.getDailyMovementPerWeek(userId);
			}
			Iterator<Measure> iterator = sportMeasurementWeek.getList().iterator();
			Measure data = null;
			int timeByStep = 0;
			while (iterator.hasNext()) {
				data = iterator.next();
				if (dataType == DATA_TYPE_STEP) {
					graphValueList.add(data.getSteps());
				}
				if (dataType == DATA_TYPE_CALORIE) {
					graphValueList.add(data.getCalories());
				}
				if (dataType == DATA_TYPE_SPORTTIME) {
					timeByStep = SportDataTransferUtil.getTimeByStep(data
							.getSteps());
					graphValueList.add(timeByStep);
				}
			}
			int i = sportMeasurementWeek.getList().size() - 1;
			for (Entry<Integer, Map<String, String>> entry : TimeUtil
					.get35Week().entrySet()) {
				if (dataType == DATA_TYPE_STEP) {
					graphValueDayMap.put(entry.getKey(), sportMeasurementWeek
							.getList().get(i).getSteps());
				}
				if (dataType == DATA_TYPE_CALORIE) {
					graphValueDayMap.put(entry.getKey(), sportMeasurementWeek
							.getList().get(i).getCalories());
				}
				if (dataType == DATA_TYPE_SPORTTIME) {
					timeByStep = SportDataTransferUtil
							.getTimeByStep(sportMeasurementWeek.getList()
									.get(i).getSteps());
					graphValueDayMap.put(entry.getKey(), timeByStep);
				}
				i--;
				if (i < 0) {
					break;
				}
			}
		}
		valueMap = graphValueDayMap;
		highest = Collections.max(graphValueList);
	}

	/**
	 * Month counterpart of updateValueDayMap: same backwards pairing over the keys of get35Month,
	 * writing into the shared graphValueDayMap.
	 */
	private void updateValueMonthMap() {
		int userId = ApplicationData.getInstance().getUser().getId();
		graphValueList.clear();
		if (dataType == DATA_TYPE_SLEEP) {
			if (sleepMeasurementMonth == null) {
				sleepMeasurementMonth = SleepMeasurementBuilder
						.buildMonthlyMeasurement(userId);
			}
			Iterator<Measure> sleepIterator = sleepMeasurementMonth.getList()
					.iterator();
			while (sleepIterator.hasNext()) {
				Measure data = sleepIterator.next();
				graphValueList.add((int) data.getSleepTime());
			}
			int i = sleepMeasurementMonth.getList().size() - 1;
			for (Entry<Integer, Map<String, String>> entry : TimeUtil
					.get35Month().entrySet()) {
				graphValueDayMap.put(entry.getKey(),
						(int) sleepMeasurementMonth.getList().get(i)
								.getSleepTime());
				i--;
				if (i < 0) {
					break;
				}
			}
		} else {
			if (sportMeasurementMonth == null) {
				sportMeasurementMonth = sportService
						.getDailyMovementPerMonth(userId);
			}
			Iterator<Measure> iterator = sportMeasurementMonth.getList()
					.iterator();
			Measure data = null;
			int timeByStep = 0;
			while (iterator.hasNext()) {
				data = iterator.next();
				if (dataType == DATA_TYPE_STEP) {
					graphValueList.add(data.getSteps());
				}
				if (dataType == DATA_TYPE_CALORIE) {
					graphValueList.add(data.getCalories());
				}
				if (dataType == DATA_TYPE_SPORTTIME) {
					timeByStep = SportDataTransferUtil.getTimeByStep(data
							.getSteps());
					graphValueList.add(timeByStep);
				}
			}
			int i = sportMeasurementMonth.getList().size() - 1;
			for (Entry<Integer, Map<String, String>> entry : TimeUtil
					.get35Month().entrySet()) {
				if (dataType == DATA_TYPE_STEP) {
					graphValueDayMap.put(entry.getKey(), sportMeasurementMonth
							.getList().get(i).getSteps());
				}
				if (dataType == DATA_TYPE_CALORIE) {
					graphValueDayMap.put(entry.getKey(), sportMeasurementMonth
							.getList().get(i).getCalories());
				}
				if (dataType == DATA_TYPE_SPORTTIME) {
					timeByStep = SportDataTransferUtil
							.getTimeByStep(sportMeasurementMonth.getList()
									.get(i).getSteps());
					graphValueDayMap.put(entry.getKey(), timeByStep);
				}
				i--;
				if (i < 0) {
					break;
				}
			}
		}
		valueMap = graphValueDayMap;
		highest = Collections.max(graphValueList);
	}

	/**
	 * Reloads the current series for the given cycle; an unknown cycle leaves valueMap and highest
	 * as they were.
	 */
	private void updateData(int dateCycle) {
		switch (dateCycle) {
		case DATA_CYCLE_PER_DAY:
			updateValueDayMap();
			break;
		case DATA_CYCLE_PER_WEEK:
			updateValueWeekMap();
			break;
		case DATA_CYCLE_PER_MONTH:
			updateValueMonthMap();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the raw value of one bar in a popup and hides it again after 3 seconds. Each tap
	 * uses its own Timer, and its task runs on that Timer's thread.
	 */
	@SuppressLint("NewApi")
	class GraphClickListener implements View.OnClickListener {
		/**
		 * Slot key, 1 to 35, looked up in dataMap, which holds the raw, unscaled values.
		 */
		private int key;
		private Map<Integer, Integer> dataMap;
		private TextView textView;
		private LinearLayout linearLayout;
		private Timer timer;
		private TimerTask task;
		private View view;
		/**
		 * Bar widths to shift the popup by; zero or negative for the left bars, zero or positive
		 * for the right ones.
		 */
		private int offset;

		public GraphClickListener(int key,
				Map<Integer, Integer> dataMap, TextView textView,
				LinearLayout linearLayout, View view, int offset) {
			this.key = key;
			this.dataMap = dataMap;
			this.textView = textView;
			this.linearLayout = linearLayout;
			this.view = view;
			this.offset = offset;
		}

		@Override
		public void onClick(View v) {
			// Shifts the popup by offset bar widths, plus a 20 px nudge inwards: + for the left
			// popup, - for the right one. With 40 px bars, offset -2 gives +100 px, offset 3 gives
			// -140 px and offset 0 gives +20 px on the left and -20 px on the right.
			if (offset > 0 || linearLayout.getId() == R.id.value_layout_right) {
				linearLayout.setTranslationX(-this.view.getWidth() * offset
						- 20);
			} else {
				linearLayout.setTranslationX(-this.view.getWidth() * offset
						+ 20);
			}
			// Lifts the popup by the bar's height less 3 px, so it sits above the bar.
			linearLayout.setTranslationY(-this.view.getHeight() + 3);
			linearLayout.setVisibility(View.VISIBLE);
			// The text is a label, the raw value and a unit chosen by dataType; a key missing from
			// dataMap shows as "null", since String.valueOf then receives a null Integer.
			switch (dataType) {
			case DATA_TYPE_STEP:
				textView.setText("运动"
						+ String.valueOf(dataMap.get(key)) + "步");
				break;
			case DATA_TYPE_SLEEP:
				textView.setText("睡眠总量"
						+ String.valueOf(dataMap.get(key)) + "小时");
				break;
			case DATA_TYPE_CALORIE:
				textView.setText("消耗总量"
						+ String.valueOf(dataMap.get(key)) + "卡");
				break;
			case DATA_TYPE_SPORTTIME:
				textView.setText("运动时间"
						+ String.valueOf(dataMap.get(key)) + "分钟");
				break;

			default:
				break;
			}
			// A TimerTask runs off the UI thread, so the view change is posted back with
			// runOnUiThread. Each tap gets its own timer, so its task ends only that timer.
			final Timer clickTimer = new Timer();
			timer = clickTimer;
			task = new TimerTask() {
				@Override
				public void run() {
					TrendlineActivityV2.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							linearLayout.setVisibility(View.INVISIBLE);
							// The tap's timer is cancelled on the first run, so the 2 s period does
							// not keep the task repeating, and the timer's thread ends.
							clickTimer.cancel();
						}
					});
				}
			};
			// The 3000 ms delay sets how long the popup stays visible after a tap.
			timer.schedule(task, 3000, 2000);
		}
	}

	/**
	 * Serves 5 pages of 7 bars; each getView fills one page's labels from x35Map and heights from
	 * valueMap, so both must be set before the adapter is installed.
	 */
	public class MyBaseAdapter extends BaseAdapter {

		Context ctx;
		/**
		 * Bars and popup views of the page most recently inflated; getView sets them only when it
		 * inflates, and the update methods write through them.
		 */
		private TextView tvcol1;
		private TextView tvcol2;
		private TextView tvcol3;
		private TextView tvcol4;
		private TextView tvcol5;
		private TextView tvcol6;
		private TextView tvcol7;
		private TextView tvcolValue1;
		private TextView tvcolValue2;
		private TextView tvcolValue3;
		private TextView tvcolValue4;
		private TextView tvcolValue5;
		private TextView tvcolValue6;
		private TextView tvcolValue7;
		/**
		 * Series type fixed at construction; it picks the bar palette.
		 */
		private int type;
		/**
		 * Three colors for low, middle and high bars, indexed by setColor.
		 */
		private List<Integer> colorList;
		private LinearLayout textLayoutLeft;
		private TextView textValueLeft;
		private LinearLayout textLayoutRight;
		private TextView textValueRight;

		public MyBaseAdapter(Context ctx) {
			this.ctx = ctx;
		}

		public MyBaseAdapter(Context ctx, int type) {
			this.ctx = ctx;
			this.type = type;
			colorList = new ArrayList<Integer>();
		}

		@Override
		public int getCount() {
			// Five pages of seven bars cover the 35 slots.
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are found and the palette is built only when a row is inflated; a recycled row
			// skips this block.
			if (null == convertView) {
				convertView = ((Activity) ctx).getLayoutInflater().inflate(
						R.layout.trendline_graph, null);
				LinearLayout layout = (LinearLayout) convertView
						.findViewById(R.id.trendline_graph_bg_layout);

				tvcol1 = (TextView) convertView.findViewById(R.id.colortext01);
				tvcolValue1 = (TextView) convertView
						.findViewById(R.id.colortextValue01);
				tvcol2 = (TextView) convertView.findViewById(R.id.colortext02);
				tvcolValue2 = (TextView) convertView
						.findViewById(R.id.colortextValue02);
				tvcol3 = (TextView) convertView.findViewById(R.id.colortext03);
				tvcolValue3 = (TextView) convertView
						.findViewById(R.id.colortextValue03);
				tvcol4 = (TextView) convertView.findViewById(R.id.colortext04);
				tvcolValue4 = (TextView) convertView
						.findViewById(R.id.colortextValue04);
				tvcol5 = (TextView) convertView.findViewById(R.id.colortext05);
				tvcolValue5 = (TextView) convertView
						.findViewById(R.id.colortextValue05);
				tvcol6 = (TextView) convertView.findViewById(R.id.colortext06);
				tvcolValue6 = (TextView) convertView
						.findViewById(R.id.colortextValue06);
				tvcol7 = (TextView) convertView.findViewById(R.id.colortext07);
				tvcolValue7 = (TextView) convertView
						.findViewById(R.id.colortextValue07);
				textLayoutRight = (LinearLayout) convertView
						.findViewById(R.id.value_layout_right);
				textValueRight = (TextView) convertView
						.findViewById(R.id.value_right);
				textLayoutLeft = (LinearLayout) convertView
						.findViewById(R.id.value_layout_left);
				textValueLeft = (TextView) convertView
						.findViewById(R.id.value_left);
				// Default palette, kept only for a type outside the four cases; each known type
				// swaps in its own list.
				colorList.add(Color.parseColor("#3CE0EB"));
				colorList.add(Color.parseColor("#3CA1BC"));
				colorList.add(Color.parseColor("#0D5A86"));
				switch (type) {
				case DATA_TYPE_STEP:
					colorList = new ArrayList<Integer>();
					colorList.add(Color.parseColor("#2CEB7D"));
					colorList.add(Color.parseColor("#3CB37C"));
					colorList.add(Color.parseColor("#0D864E"));
					break;
				case DATA_TYPE_SLEEP:
					colorList = new ArrayList<Integer>();
					colorList.add(Color.parseColor("#3CE0EB"));
					colorList.add(Color.parseColor("#3CA1BC"));
					colorList.add(Color.parseColor("#0D5A86"));
					break;
				case DATA_TYPE_CALORIE:
					colorList = new ArrayList<Integer>();
					colorList.add(Color.parseColor("#FFB096"));
					colorList.add(Color.parseColor("#E5704B"));
					colorList.add(Color.parseColor("#BC4823"));
					break;
				case DATA_TYPE_SPORTTIME:
					colorList = new ArrayList<Integer>();
					colorList.add(Color.parseColor("#FFD487"));
					colorList.add(Color.parseColor("#EBAF44"));
					colorList.add(Color.parseColor("#C98E24"));
					break;

				default:
					break;
				}
			}
			// Labels first, then heights and colors.
			xDataUpdate(convertView, position);
			yDataUpdate(convertView, position);
			return convertView;
		}

		/**
		 * Sets each bar's height from valueMap, which holds pixel heights after updateSizeInfo,
		 * and attaches a popup listener that reads the raw valueMapCopy.
		 */
		private void yDataUpdate(View convertView, int position) {
			ViewGroup.LayoutParams params1 = tvcol1.getLayoutParams();
			ViewGroup.LayoutParams params2 = tvcol2.getLayoutParams();
			ViewGroup.LayoutParams params3 = tvcol3.getLayoutParams();
			ViewGroup.LayoutParams params4 = tvcol4.getLayoutParams();
			ViewGroup.LayoutParams params5 = tvcol5.getLayoutParams();
			ViewGroup.LayoutParams params6 = tvcol6.getLayoutParams();
			ViewGroup.LayoutParams params7 = tvcol7.getLayoutParams();

			// Later pages show earlier slots: position 0 gives offset 28, so keys 29 to 35, and
			// position 4 gives offset 0, so keys 1 to 7.
			int offset = (4 - position) * 7;

			// A slot with no value gets a zero-height bar.
			params1.height = valueMap.get(offset + 1) == null ? 0 : valueMap
					.get(offset + 1);
			params2.height = valueMap.get(offset + 2) == null ? 0 : valueMap
					.get(offset + 2);
			params3.height = valueMap.get(offset + 3) == null ? 0 : valueMap
					.get(offset + 3);
			params4.height = valueMap.get(offset + 4) == null ? 0 : valueMap
					.get(offset + 4);
			params5.height = valueMap.get(offset + 5) == null ? 0 : valueMap
					.get(offset + 5);
			params6.height = valueMap.get(offset + 6) == null ? 0 : valueMap
					.get(offset + 6);
			params7.height = valueMap.get(offset + 7) == null ? 0 : valueMap
					.get(offset + 7);
			tvcol1.setLayoutParams(params1);
			// Bars 1 to 3 use the left popup and bars 4 to 7 the right one, with offsets that pull
			// each popup toward its bar.
			tvcol1.setOnClickListener(new GraphClickListener(offset + 1,
					valueMapCopy, textValueLeft, textLayoutLeft, tvcol1, 0));
			tvcol2.setLayoutParams(params2);
			tvcol2.setOnClickListener(new GraphClickListener(offset + 2,
					valueMapCopy, textValueLeft, textLayoutLeft, tvcol2, -1));
			tvcol3.setLayoutParams(params3);
			tvcol3.setOnClickListener(new GraphClickListener(offset + 3,
					valueMapCopy, textValueLeft, textLayoutLeft, tvcol3, -2));
			tvcol4.setLayoutParams(params4);
			tvcol4.setOnClickListener(new GraphClickListener(offset + 4,
					valueMapCopy, textValueRight, textLayoutRight, tvcol4, 3));
			tvcol5.setLayoutParams(params5);
			tvcol5.setOnClickListener(new GraphClickListener(offset + 5,
					valueMapCopy, textValueRight, textLayoutRight, tvcol5, 2));
			tvcol6.setLayoutParams(params6);
			tvcol6.setOnClickListener(new GraphClickListener(offset + 6,
					valueMapCopy, textValueRight, textLayoutRight, tvcol6, 1));
			tvcol7.setLayoutParams(params7);
			tvcol7.setOnClickListener(new GraphClickListener(offset + 7,
					valueMapCopy, textValueRight, textLayoutRight, tvcol7, 0));
			// Low bars are at or below 30% of paintHeight, high ones above 70%.
			setColor(0.3F, 0.7F);
		}

		/**
		 * Colors each bar by its share of paintHeight: at most min gets colorList[0], above min up
		 * to max gets [1], above max gets [2]. With paintHeight 400 and limits 0.3 and 0.7,
		 * heights 100, 200 and 320 give 0.25, 0.5 and 0.8, so the first, second and third colors.
		 */
		private void setColor(float min, float max) {
			float vv1 = tvcol1.getLayoutParams().height / paintHeight;
			float vv2 = tvcol2.getLayoutParams().height / paintHeight;
			float vv3 = tvcol3.getLayoutParams().height / paintHeight;
			float vv4 = tvcol4.getLayoutParams().height / paintHeight;
			float vv5 = tvcol5.getLayoutParams().height / paintHeight;
			float vv6 = tvcol6.getLayoutParams().height / paintHeight;
			float vv7 = tvcol7.getLayoutParams().height / paintHeight;
			if (vv1 <= min) {
				tvcol1.setBackgroundColor(colorList.get(0));
			}
			if (vv2 <= min) {
				tvcol2.setBackgroundColor(colorList.get(0));
			}
			if (vv3 <= min) {
				tvcol3.setBackgroundColor(colorList.get(0));
			}
			if (vv4 <= min) {
				tvcol4.setBackgroundColor(colorList.get(0));
			}
			if (vv5 <= min) {
				tvcol5.setBackgroundColor(colorList.get(0));
			}
			if (vv6 <= min) {
				tvcol6.setBackgroundColor(colorList.get(0));
			}
			if (vv7 <= min) {
				tvcol7.setBackgroundColor(colorList.get(0));
			}
			if (vv1 > min && vv1 <= max) {
				tvcol1.setBackgroundColor(colorList.get(1));
			}
			if (vv2 > min && vv2 <= max) {
				tvcol2.setBackgroundColor(colorList.get(1));
			}
			if (vv3 > min && vv3 <= max) {
				tvcol3.setBackgroundColor(colorList.get(1));
			}
			if (vv4 > min && vv4 <= max) {
				tvcol4.setBackgroundColor(colorList.get(1));
			}
			if (vv5 > min && vv5 <= max) {
				tvcol5.setBackgroundColor(colorList.get(1));
			}
			if (vv6 > min && vv6 <= max) {
				tvcol6.setBackgroundColor(colorList.get(1));
			}
			if (vv7 > min && vv7 <= max) {
				tvcol7.setBackgroundColor(colorList.get(1));
			}
			if (vv1 > max) {
				tvcol1.setBackgroundColor(colorList.get(2));
			}
			if (vv2 > max) {
				tvcol2.setBackgroundColor(colorList.get(2));
			}
			if (vv3 > max) {
				tvcol3.setBackgroundColor(colorList.get(2));
			}
			if (vv4 > max) {
				tvcol4.setBackgroundColor(colorList.get(2));
			}
			if (vv5 > max) {
				tvcol5.setBackgroundColor(colorList.get(2));
			}
			if (vv6 > max) {
				tvcol6.setBackgroundColor(colorList.get(2));
			}
			if (vv7 > max) {
				tvcol7.setBackgroundColor(colorList.get(2));
			}
		}

		/**
		 * Labels the page's seven bars from x35Map using the same offset as yDataUpdate, so labels
		 * and heights land on the same slots.
		 */
		private void xDataUpdate(View convertView, int position) {
			TextView tvDate1 = (TextView) convertView
					.findViewById(R.id.trendline_date1);
			TextView tvDate1Value = (TextView) convertView
					.findViewById(R.id.trendline_date1_value);

			TextView tvDate2 = (TextView) convertView
					.findViewById(R.id.trendline_date2);
			TextView tvDate2Value = (TextView) convertView
					.findViewById(R.id.trendline_date2_value);

			TextView tvDate3 = (TextView) convertView
					.findViewById(R.id.trendline_date3);
			TextView tvDate3Value = (TextView) convertView
					.findViewById(R.id.trendline_date3_value);

			TextView tvDate4 = (TextView) convertView
					.findViewById(R.id.trendline_date4);
			TextView tvDate4Value = (TextView) convertView
					.findViewById(R.id.trendline_date4_value);

			TextView tvDate5 = (TextView) convertView
					.findViewById(R.id.trendline_date5);
			TextView tvDate5Value = (TextView) convertView
					.findViewById(R.id.trendline_date5_value);

			TextView tvDate6 = (TextView) convertView
					.findViewById(R.id.trendline_date6);
			TextView tvDate6Value = (TextView) convertView
					.findViewById(R.id.trendline_date6_value);

			TextView tvDate7 = (TextView) convertView
					.findViewById(R.id.trendline_date7);
			TextView tvDate7Value = (TextView) convertView
					.findViewById(R.id.trendline_date7_value);
			int offset = (4 - position) * 7;
			// Each slot's inner map sets a bar's two label texts from its key and value; with more
			// than one entry the last one iterated is shown, and a slot key missing from x35Map
			// throws NullPointerException.
			for (Entry<String, String> entry : x35Map.get(offset + 1)
					.entrySet()) {
				tvDate1.setText(entry.getKey());
				tvDate1Value.setText(entry.getValue());
			}
			for (Entry<String, String> entry : x35Map.get(offset + 2)
					.entrySet()) {
				tvDate2.setText(entry.getKey());
				tvDate2Value.setText(entry.getValue());
			}
			for (Entry<String, String> entry : x35Map.get(offset + 3)
					.entrySet()) {
				tvDate3.setText(entry.getKey());
				tvDate3Value.setText(entry.getValue());
			}
			for (Entry<String, String> entry : x35Map.get(offset + 4)
					.entrySet()) {
				tvDate4.setText(entry.getKey());
				tvDate4Value.setText(entry.getValue());
			}
			for (Entry<String, String> entry : x35Map.get(offset + 5)
					.entrySet()) {
				tvDate5.setText(entry.getKey());
				tvDate5Value.setText(entry.getValue());
			}
			for (Entry<String, String> entry : x35Map.get(offset + 6)
					.entrySet()) {
				tvDate6.setText(entry.getKey());
				tvDate6Value.setText(entry.getValue());
			}
			for (Entry<String, String> entry : x35Map.get(offset + 7)
					.entrySet()) {
				tvDate7.setText(entry.getKey());
				tvDate7Value.setText(entry.getValue());
			}
		}
	}

	/**
	 * Scales valueMap from raw values to pixel heights so the highest value becomes paintHeight,
	 * then installs a new adapter. The guard stops a second call from scaling already-scaled
	 * heights; callers clear isSizeInfoUpdated after loading raw values.
	 */
	private void updateSizeInfo() {
		if (isSizeInfoUpdated) {
			return;
		} else {
			isSizeInfoUpdated = true;
		}
		int unit = (int) paintHeight;
		// Raw copy taken before valueMap is replaced, for the popups.
		valueMapCopy = new HashMap<Integer, Integer>();
		valueMapCopy.putAll(valueMap);
		Map<Integer, Integer> valueNew = new HashMap<Integer, Integer>();
		for (Entry<Integer, Integer> entry : valueMap.entrySet()) {
			// Height is unit / highest * value, truncated: unit 400, highest 8000 and value 4000
			// give 0.05 * 4000 = 200 px. Before the first layout unit is 0 and every height is 0;
			// if highest and a value are both 0, the product is NaN and the int cast gives 0.
			valueNew.put(entry.getKey(),
					(int) ((unit / highest) * entry.getValue()));
		}
		valueMap = valueNew;
		// The adapter reads the new valueMap and valueMapCopy when it builds views.
		listview.setAdapter(new MyBaseAdapter(TrendlineActivityV2.this,
				dataType));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes through the back button's click handler, so it shares the 800 ms debounce and
		// the slide-out exit; returning true consumes the key.
		case KeyEvent.KEYCODE_BACK:
			backView.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 0, shares to Weibo when the Weibo SDK's stored ACCESS_TOKEN differs
		// from the empty string; a null result also passes, since "".equals(null) is false.
		if (requestCode == 0
				&& !"".equals(Util.getSharePersistent(context, "ACCESS_TOKEN"))) {
			ShareUtil.shareToWeibo(this);
		}
	}

	private void slideOutDown() {
		finish();
		// overridePendingTransition takes effect when called right after finish; 0 means no enter
		// animation for the screen beneath.
		overridePendingTransition(0, R.anim.activity_slide_out_down);
	}

}
