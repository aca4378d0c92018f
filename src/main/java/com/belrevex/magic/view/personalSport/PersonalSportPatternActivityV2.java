/*
 * Lets the user pick the session pattern: ordinary, distance from a 0.5 to 50 km wheel, or time
 * from a 5 to 300 minute wheel. onCreate takes the current selection from the launching intent,
 * marks the matching icon and shows an estimate, and each row click updates patternName and the
 * icons. The back button is the only exit that returns data: it sends all five values back with
 * result code 1 and finishes, and choosing ordinary or confirming a dialog ends by clicking it.
 * Cancelling a dialog leaves the screen open with the new pattern name kept in the field.
 */
package com.belrevex.magic.view.personalSport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.util.SportDataTransferUtil;
import com.belrevex.magic.view.register.ArrayWheelAdapter;
import com.belrevex.magic.view.register.ValuePickerView;

public class PersonalSportPatternActivityV2 extends Activity {
	private ImageButton backButton;

	private Context context;
	/**
	 * Passed through unchanged from the launching bundle so the caller gets its type back.
	 */
	private String typeId;
	private String typeName;
	//默认运动模式为普通模式
	private String patternName = "普通模式";
	private String distance = String.valueOf(0.5);
	private String time = String.valueOf(5);
	
	private ImageView ordinaryIcon;
	private ImageView distanceIcon;
	private ImageView timeIcon;
	
	private TextView distanceSelected;
	private TextView timeSelected;
	private TextView timeCount;
	
	private RelativeLayout ordinaryLayout;
	private RelativeLayout distanceLayout;
	private RelativeLayout timeLayout;

	private String[] distanceOptions;
	private String[] timeOptions;
	
	/**
	 * Wheel positions; buildDistanceOptions and buildTimeOptions reset them to the entry matching
	 * the current value before each dialog opens.
	 */
	private int distanceIndex = 0;
	private int timeIndex = 0;

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back);
		((TextView)findViewById(R.id.title)).setText("选择运动模式");
		
		ordinaryIcon = (ImageView) findViewById(R.id.sport_pattern_icon_ordinary);
		distanceIcon = (ImageView) findViewById(R.id.sport_pattern_icon_distance);
		timeIcon = (ImageView) findViewById(R.id.sport_pattern_icon_time);
		
		distanceSelected = (TextView) findViewById(R.id.sport_pattern_selected_distance);
		timeSelected = (TextView) findViewById(R.id.sport_pattern_selected_time);
		
		ordinaryLayout = (RelativeLayout) findViewById(R.id.sport_pattern_layout_ordinary);
		distanceLayout = (RelativeLayout) findViewById(R.id.sport_pattern_layout_distance);
		timeLayout = (RelativeLayout) findViewById(R.id.sport_pattern_layout_time);
		
		timeCount = (TextView) findViewById(R.id.sport_pattern_time_count);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ps_pattern_v2);
		context = this;
		initViews();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		if (bundle != null) {
			// An empty typeId means no selection was passed, so the field defaults and the
			// layout's preset labels are kept.
			if (!bundle.getString("typeId").equals("")) {
				typeName = bundle.getString("typeName");
				typeId = bundle.getString("typeId");
				patternName = bundle.getString("patternName");
				distance = bundle.getString("distance");
				distanceSelected.setText(distance + "公里");
				time = bundle.getString("time");
				timeSelected.setText(time + "分钟");
			}

		}
		
		if(patternName.equals("普通模式")){
			showIcons(true,false,false);
			timeCount.setText("");
		}else if(patternName.equals("距离模式")){
			showIcons(false,true,false);
			// Estimate of 60 minutes per km, truncated: 2.5 km gives 150 minutes.
			int result = (int)(60*Double.valueOf(distance));
			timeCount.setText("预计时间：" + result + "分钟");
		}else{
			showIcons(false,false,true);
			// Estimate of time / 50 km, shown unrounded: 30 minutes gives 0.6 km.
			timeCount.setText("预计距离：" + Double.valueOf(time)/50 + "公里");
		}
		
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent data = new Intent();
				data.setClass(PersonalSportPatternActivityV2.this, PersonalSportActivityV2.class);

				Bundle bundle = new Bundle();
				bundle.putString("typeId", typeId);
				bundle.putString("typeName", typeName);
				bundle.putString("patternName", patternName);
				bundle.putString("distance", distance);
				bundle.putString("time", time);
				data.putExtras(bundle);
				setResult(1, data);
				finish();
			}
		});
		
		ordinaryLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showIcons(true,false,false);
				patternName = "普通模式";
				timeCount.setText("");
				// Ordinary needs no value, so the choice is returned right away.
				backButton.performClick();
			}
		});
		
		distanceLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showIcons(false,true,false);
				// The pattern name changes before the dialog opens; only the confirm button
				// returns it to the caller.
				patternName = "距离模式";
				showDistanceDialog();
			}
		});
		
		timeLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showIcons(false,false,true);
				patternName = "计时模式";
				showTimeDialog();
			}
		});
	}
	
	/**
	 * 显示选中运动模式的图标
	 * */
	private void showIcons(boolean ordinary, boolean distance,boolean time){
		// Each call passes exactly one true flag, so one pattern icon is visible; INVISIBLE rather
		// than GONE keeps each hidden icon's space in the layout.
		if(ordinary){
			ordinaryIcon.setVisibility(View.VISIBLE);
		}else{
			ordinaryIcon.setVisibility(View.INVISIBLE);
		}
		
		if(distance){
			distanceIcon.setVisibility(View.VISIBLE);
		}else{
			distanceIcon.setVisibility(View.INVISIBLE);
		}
		
		if(time){
			timeIcon.setVisibility(View.VISIBLE);
		}else{
			timeIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showDistanceDialog() {
		buildDistanceOptions();
		Builder builder = new AlertDialog.Builder(PersonalSportPatternActivityV2.this);
		builder.setTitle("选择距离");

		final ValuePickerView picker = new ValuePickerView(PersonalSportPatternActivityV2.this);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String distanceSettings = picker.getAdapter().getItem(picker.getCurrentItem());
						distanceSelected.setText(distanceSettings + "公里");
						distance = distanceSettings;
						// Maps the value back to its wheel slot: 2.5 km gives (2.5 - 0.5) / 0.5 =
						// 4.
						distanceIndex = (int)((Double.valueOf(distance)-0.5)/0.5);
						timeCount.setText("预计时间：" + SportDataTransferUtil.changeDistanceToTime(Double.valueOf(distance)) + "分钟");
						dialog.dismiss();
						// Reuses the back button's handler to return the new distance with result
						// code 1.
						backButton.performClick();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Five rows visible; the wheel starts on the slot set by buildDistanceOptions.
		picker.setVisibleItems(5);
		picker.setAdapter(new ArrayWheelAdapter(distanceOptions));
		picker.setCurrentItem(distanceIndex);
		picker.setLabel("公里");

		builder.setView(picker);
		builder.create().show();
	}
	
	private void showTimeDialog() {
		buildTimeOptions();
		Builder builder = new AlertDialog.Builder(PersonalSportPatternActivityV2.this);
		builder.setTitle("选择时间");

		final ValuePickerView picker = new ValuePickerView(PersonalSportPatternActivityV2.this);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String timeSettings = picker.getAdapter().getItem(picker.getCurrentItem());
						timeSelected.setText(timeSettings + "分钟");
						time = timeSettings;
						// Same slot mapping for minutes: 30 gives (30 - 5) / 5 = 5.
						timeIndex = (Integer.parseInt(time)-5)/5;
						timeCount.setText("预计距离：" + SportDataTransferUtil.changeTimeToDistance(Integer.valueOf(time)) + "公里");
						dialog.dismiss();
						backButton.performClick();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		picker.setVisibleItems(5);
		picker.setAdapter(new ArrayWheelAdapter(timeOptions));
		picker.setCurrentItem(timeIndex);
		picker.setLabel("分钟");

		builder.setView(picker);
		builder.create().show();
	}
	
	private void buildDistanceOptions() {
		int i = 0;
		double count = Double.valueOf(distance);
		// 100 entries, 0.5 to 50 in steps of 0.5; multiples of 0.5 are exact in binary floating
		// point, so the == test finds values on this grid, and an off-grid distance leaves
		// distanceIndex unchanged.
		distanceOptions = new String[100];
		for (double start = 0.5; start <= 50; start = start + 0.5) {
			if (start == count) {
				distanceIndex = i;
			}
			distanceOptions[i] = String.valueOf(start);
			i++;
		}
	}
	
	private void buildTimeOptions(){
		int i = 0;
		int count = Integer.valueOf(time);
		// 60 entries, 5 to 300 minutes in steps of 5; a time not on this grid leaves timeIndex
		// unchanged.
		timeOptions = new String[60];
		for(int start = 5; start <= 300;start = start+5){
			if(start == count){
				timeIndex = i;
			}
			timeOptions[i] = String.valueOf(start);
			i++;
		}
	}
}
