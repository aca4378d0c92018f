/*
 * Lists the bracelet's synced daily data. loadDailyData turns each synced day from SyncMediator
 * into a map of date, steps and sleep hours and minutes, and SleepDataAdapter draws one row per
 * map. An optional header shows the last sync time stored in preferences. onResume refills the
 * same list object and notifies the adapter. The sync button opens either a not-found dialog or
 * the sync dialog, depending on whether LepaoProtocol reports it is recording.
 */
package com.belrevex.magic.view.sleep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.magic.bracelet.SyncMediator;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.entity.braceletdata.BRDailyData;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.view.braceletAlarm.BraceletNotFoundDialogActivity;
import com.belrevex.magic.view.sync.SyncDialogActivityV2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BraceletDataListActivity extends Activity implements
		View.OnClickListener {
	private Activity activity = this;

	private ListView dataList;
	private ImageButton backButton;
	private Button syncButton;
	/**
	 * Shared by reference with SleepDataAdapter, so it is cleared and refilled in place rather
	 * than replaced; assigning a new list would leave the adapter drawing the old rows.
	 */
	private List<Map<String, Object>> dailyDataList = new ArrayList<Map<String, Object>>();
	private SleepDataAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.syns_datalist);

		initViews();

		// Runs before setAdapter because older Android ListView versions do not accept
		// addHeaderView once an adapter is set.
		addSyncTimeHeader();
		loadDailyData();
		adapter = new SleepDataAdapter(activity, dailyDataList);
		dataList.setAdapter(adapter);

	}

	/**
	 * 上次同步数据时间
	 */
	private void addSyncTimeHeader() {
		// Zero is the default when no sync time was ever stored; it is still formatted, but the
		// check below keeps the header off the list in that case.
		long sync_timeLong = MCSharePreference.getLong("lastSyncTime", 0);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String sync_time = simpleDateFormat.format(new Date(sync_timeLong));
		View head = LayoutInflater.from(activity).inflate(R.layout.syns_datalist_head, null);
		TextView sync_timeTv = (TextView) head.findViewById(R.id.sync_time);
		String text = "上次同步手环时间：" + sync_time;

		// 从未同步过时不显示头部
		if (sync_timeLong != 0) {
			sync_timeTv.setText(text);
			// The header is added only here in onCreate; onResume does not add or update it, so
			// the time shown is the one read when the activity was created.
			dataList.addHeaderView(head); // 增加listview头部view
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 重新加载数据并刷新
		loadDailyData();
		// loadDailyData refills the list the adapter already holds, so notifying is enough to
		// redraw; because onCreate also loads, the first resume loads the same data a second time.
		adapter.notifyDataSetChanged();
		// Paired with onPause, which sets this to false, so the list takes clicks only while the
		// activity is in the foreground.
		dataList.setClickable(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		dataList.setClickable(false);
	}

	/**
	 * 获取已同步的日常数据
	 */
	private void loadDailyData() {
		dailyDataList.clear();

		List<Integer> syncedDayIndexList = SyncMediator.getSyncedDays();

		// Walks the synced day indexes from last to first, so rows come out in reverse of
		// SyncMediator's order; for example, indexes [10, 11, 12] give rows for 12, 11, 10.
		for (int i = syncedDayIndexList.size() - 1; i >= 0; i--) {
			Logger2.logInfo("BraceletDataListActivity", i + ",dayIndex: "
					+ syncedDayIndexList.get(i));
			int day = syncedDayIndexList.get(i);
			BRDailyData brDailyData = SyncMediator.getDailyData(day);
			// Days listed as synced but with no stored data are skipped, so the row count can be
			// smaller than the synced-day count.
			if (brDailyData == null) {
				continue;
			}
			// These keys must match the ones SleepDataAdapter.getView reads, and there the step
			// and sleep values are unboxed as int.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("date",
					new java.util.Date(TimeUtil.getTimeByDayIndex(day)));
			map.put("step", brDailyData.stepCount);
			map.put("sleepHour", TimeUtil.getHour(brDailyData.sleepTimeCount));
			map.put("sleepMinute",
					TimeUtil.getMinute(brDailyData.sleepTimeCount));
			dailyDataList.add(map);

			Logger2.logInfo(
					"BraceletDataListActivity",
					"date = "
							+ new java.util.Date(TimeUtil
									.getTimeByDayIndex(day)) + ", day = " + day);

			Logger2.logInfo("BraceletDataListActivity",
					"step = " + brDailyData.stepCount);
			Logger2.logInfo("BraceletDataListActivity",
					"brDailyData.sleepTimeCount = "
							+ brDailyData.sleepTimeCount);
			Logger2.logInfo("BraceletDataListActivity", "sleepHour = "
					+ TimeUtil.getHour(brDailyData.sleepTimeCount));
			Logger2.logInfo("BraceletDataListActivity", "sleepMinute = "
					+ TimeUtil.getMinute(brDailyData.sleepTimeCount));
		}
	}

	private void initViews() {

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		syncButton = (Button) findViewById(R.id.sync);
		syncButton.setVisibility(View.VISIBLE);
		syncButton.setOnClickListener(this);

		((TextView) findViewById(R.id.title)).setText("乐跑手环数据");

		dataList = (ListView) findViewById(R.id.data_list);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			closeWithAnimation();
			break;
		case R.id.sync:
			// When LepaoProtocol is not recording, a not-found dialog is shown instead of starting
			// a sync.
			if (!LepaoProtocol.getInstance().isRecording()) {
				startActivity(new Intent(activity,
						BraceletNotFoundDialogActivity.class));
			} else {
				Intent intent = new Intent(activity,
						SyncDialogActivityV2.class);
				intent.addFlags(50);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Passing 0 as the enter animation means only the leaving screen animates, sliding down.
	 */
	private void closeWithAnimation() {
		finish();
		overridePendingTransition(0, R.anim.activity_slide_out_down);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is routed through the back button's click handler, so both paths close with the
			// same slide-out animation; returning true skips the default back handling.
			backButton.performClick();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
