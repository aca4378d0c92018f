/*
 * Shows the result of a finished training day using the launching intent's extras. It displays the
 * completion percentage as text and as an animated circle, the elapsed time as hh:mm:ss, and the
 * names of the day's trainings in a list. onCreate stores the extras in a field that initTimer and
 * initTargets both read, so it must be set before they are called. Back, from either the button or
 * the hardware key, opens the home page and then finishes this screen. The share button opens a
 * share dialog, and a later activity result can post to Weibo.
 */
package com.belrevex.magic.view.personalTraining;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.component.progressBar.CircleProgressBar;
import com.belrevex.magic.entity.personalTraining.Training;
import com.belrevex.magic.entity.personalTraining.TrainingDay;
import com.belrevex.magic.model.TargetItem;
import com.belrevex.magic.util.ShareUtil;
import com.belrevex.magic.view.home.HomepageActivity;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PTPlanResultActivity extends Activity {
	private ImageButton backButton;
	private ImageButton shareButton;
	private TextView tipsView;
	private TextView timerView;
	private Activity activity;
	/**
	 * Maps each training's index within the day to a result icon and the training's name; filled
	 * by initTargets.
	 */
	private Map<Integer, TargetItem> targetItems;
	TargetItem targetItem = new TargetItem();
	private ListView listView;
	private TrainingListAdapter2 adapter;
	private TextView resultView;
	private Bundle extras;
	
	private ImageView circleBackground;
	private CircleProgressBar progressView;
	private RelativeLayout circleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pt_plan_result);

		this.activity = this;
		backButton = (ImageButton) findViewById(R.id.detail_top_back);
		backButton.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, HomepageActivity.class));
				finish();
			}

		});
		// 自定义比例显示
		this.circleBackground = (ImageView) findViewById(R.id.pt_plan_result_circle_bg);
		this.resultView = (TextView) findViewById(R.id.pt_plan_result_tv);
		// 显示的字符串
		this.extras = getIntent().getExtras();
		// The percent extra is expected in a form like "45%". The text shows it whole, and
		// splitting on "%" leaves "45", which is parsed to 45.0 and animated on a circle whose
		// maximum is 100.
		if (this.extras != null) {
			this.resultView.setText("您已经完成总体进度的"+extras.getString("percent")+"。");
			String[] tempPercent = extras.getString("percent").split("%");
			// 自定义比例显示 百分比
			this.progressView = new CircleProgressBar(this, null,this.circleBackground);
			// The circle takes its size from the background image's layout height and is added
			// over that image inside circleLayout.
			this.progressView.setSize(this.circleBackground.getLayoutParams().height);
			this.progressView.setText("完成计划");
			this.progressView.setSubText("");
			this.progressView.animateProgress(200, Float.valueOf(tempPercent[0]), 100.0F);
			this.circleLayout = (RelativeLayout) findViewById(R.id.pt_plan_result_circle_layout);
			this.circleLayout.addView(this.progressView);
		}
		tipsView = (TextView) findViewById(R.id.tips);

		shareButton = (ImageButton) findViewById(R.id.detail_top_share);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtil.showShareDialog(PTPlanResultActivity.this);
			}
		});
		this.initTimer();
		this.initTargets();

		// Training names are copied in list order, so the result rows follow the order of the day.
		TrainingDay trainingDay = (TrainingDay) extras.getSerializable("trainingDay");
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < trainingDay.getTrainingList().size(); i++) {
			data.add(trainingDay.getTrainingList().get(i).getName());
		}

		adapter = new TrainingListAdapter2(data, this);
		listView = (ListView) findViewById(R.id.lv_result);
		listView.setAdapter(adapter);
	}

	private void initTimer() {
		timerView = (TextView) findViewById(R.id.timerResultTextView);
		if (extras != null) {
			int hour = extras.getInt("hour");
			int minute = extras.getInt("minute");
			int second = extras.getInt("second");
			String finalResultHour=String.valueOf(hour);
			String finalResultMinute=String.valueOf(minute);
			String finalResultSecond=String.valueOf(second);
			// Each field below 10 gets a leading zero, so 1 h 5 min 30 s shows as 01:05:30; values
			// of 10 or more are shown as they are.
			if(hour<10){
				finalResultHour="0"+finalResultHour;
			}
			if(minute<10){
				finalResultMinute="0"+finalResultMinute;
			}
			if(second<10){
				finalResultSecond="0"+finalResultSecond;
			}
			timerView.setText(finalResultHour+":"
					+ finalResultMinute
					+ ":" + finalResultSecond); // 训练的时间
		}
	}

	private void initTargets() {
		targetItems = new HashMap<Integer, TargetItem>();
		TrainingDay trainingDay = null;
		if (extras != null) {
			trainingDay = (TrainingDay) extras.getSerializable("trainingDay");
		}
		if (trainingDay != null) {
			// Keys run 0, 1, 2 and so on, in the order of the training list.
			int i = 0;
			for (Training training : trainingDay.getTrainingList()) {
				targetItem.setId(R.drawable.icon_pt_plan_result);
				targetItem.setName(training.getName());
				targetItems.put(i, targetItem);
				i++;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The hardware back key takes the same route as the back button, opening the home page
			// and then finishing, and the event is consumed.
			backButton.performClick();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The Weibo post runs only for request code 0 and only when the stored ACCESS_TOKEN value
		// is not the empty string.
		if (requestCode == 0 && !"".equals(Util.getSharePersistent(activity, "ACCESS_TOKEN"))) {
			ShareUtil.shareToWeibo(this);
		}
	}
}
