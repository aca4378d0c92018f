/*
 * Lets the user set a sport type and an ordinary, distance or time pattern, then starts or returns
 * to the session screen. The selection lives in five fields that saveToBundle sends to the type
 * and pattern pickers and loadFromIntent reads back in onActivityResult; onResume follows and
 * refreshView redraws labels and icons from them. While ApplicationData reports a running session,
 * onResume reloads the selection from it, the pickers stay closed and the start button only
 * reopens the session screen.
 */
package com.belrevex.magic.view.personalSport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.model.Hobby;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.MyAnimationsUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalSportActivityV2 extends Activity implements OnClickListener {

	private RelativeLayout sportTypeLayout;
	private RelativeLayout sportPatternLayout;
	private Button startButton;
	private ImageButton backButton;
	private TextView sportTypeSelected;
	private TextView sportPatternSelected;
	private TextView sportPatternDetail;
	private ImageView sportTypeIcon;
	private ImageView sportPatternIcon;
	
	private Context context;
	
	private LinearLayout sportLayout;
	private RelativeLayout newGuideLayout;

	/**
	 * Empty until a type is chosen or restored; refreshView leaves the type label untouched while
	 * it is empty.
	 */
	private String typeName = "";
	private String patternName = "普通模式";
	/**
	 * Distance in km and time in minutes are kept as strings so they pass through bundles
	 * unchanged; they are parsed only when a session starts, so each must stay numeric.
	 */
	private String distance = String.valueOf(0.5);
	private String time = String.valueOf(5);
	/**
	 * Also used by refreshView as an index into hobbies, so it must be below the size of that
	 * list.
	 */
	private int typeId = 0;
	
	private List<Hobby> hobbies = new ArrayList<Hobby>();

	public void initViews() {
		sportTypeLayout = (RelativeLayout) findViewById(R.id.sport_type);
		sportPatternLayout = (RelativeLayout) findViewById(R.id.sport_pattern);
		startButton = (Button) findViewById(R.id.btn_start);
		backButton = (ImageButton) findViewById(R.id.back);
		((TextView)findViewById(R.id.title)).setText("运动设定");

		sportTypeSelected = (TextView) findViewById(R.id.sport_type_selected);
		sportPatternSelected = (TextView) findViewById(R.id.sport_pattern_selected);
		
		sportTypeIcon = (ImageView) findViewById(R.id.sport_type_icon);
		sportPatternIcon = (ImageView) findViewById(R.id.sport_pattern_icon);
		
		sportPatternDetail = (TextView) findViewById(R.id.sport_pattern_detail);
		
		// An absent preference counts as true, so the guide overlay shows on each visit until
		// onClick stores false.
		boolean isFirstIn = MCSharePreference
				.getBoolean("isFirstInPersonalSport", true);
		sportLayout = (LinearLayout) findViewById(R.id.ps_layout);
		newGuideLayout = (RelativeLayout) findViewById(R.id.new_guide);
		
		if (isFirstIn) {
			newGuideLayout.setVisibility(View.VISIBLE);
			Button entrance = (Button) findViewById(R.id.entrance);
			entrance.setOnClickListener(this);
		} else {
			newGuideLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ps_setting_v2);
		context = this;
		
		initViews();
		
		hobbies = ApplicationData.getInstance().getHobbies();

		startButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ApplicationData.getInstance().isRunning()) {
					// 已经在运动中了，切换页面
					startSportActivity();
				} else {
					// 没有进行运动，开始运动
					ApplicationData.getInstance().setDeviceName(typeName);
					ApplicationData.getInstance().setDeviceAddress(patternName);
					ApplicationData.getInstance().setCalibration(Double.valueOf(distance));
					ApplicationData.getInstance().setRestMinutes(Integer.valueOf(time));
					ApplicationData.getInstance().setMode(typeId);
					// Counter and target flag are reset so a new session does not inherit the
					// previous session's counter or reached-target state.
					ApplicationData.getInstance().setCounter(0);
					StartPersonalSportActivityV2.targetReached = false;
					startSportActivity();
				}
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, R.anim.activity_slide_out_down);
			}
		});

		sportTypeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Pickers open only while no session runs; the reply is handled by its result
				// code, not by the request code passed here.
				if (!ApplicationData.getInstance().isRunning()) {
					Intent intent = new Intent(PersonalSportActivityV2.this, PersonalSportTypeActivityV2.class);
					Bundle bundle = new Bundle();
					saveToBundle(bundle);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
		});

		sportPatternLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!ApplicationData.getInstance().isRunning()) {
					Intent intent = new Intent(PersonalSportActivityV2.this,
							PersonalSportPatternActivityV2.class);
					Bundle bundle = new Bundle();
					saveToBundle(bundle);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// setOnClickListener in onCreate makes the layouts clickable, so this must run afterwards
		// to block them during a session; distance and time are not restored here.
		if (ApplicationData.getInstance().isRunning()) {
			startButton.setText("运动进行中...");
			typeId = ApplicationData.getInstance().getMode();
			typeName = ApplicationData.getInstance().getDeviceName();
			patternName = ApplicationData.getInstance().getDeviceAddress();
			
			sportTypeLayout.setClickable(false);
			sportPatternLayout.setClickable(false);
		}else{
			sportTypeLayout.setClickable(true);
			sportPatternLayout.setClickable(true);
		}
		refreshView();
	}

	private void loadFromIntent(Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// An empty typeId means no selection came back, so the current fields are kept;
				// otherwise all five values are replaced together.
				if (!bundle.getString("typeId").equals("")) {
					typeName = bundle.getString("typeName");
					typeId = Integer.valueOf(bundle.getString("typeId"));
					patternName = bundle.getString("patternName");
					distance = bundle.getString("distance");
					time = bundle.getString("time");
				}
			}
		}
	}

	private void startSportActivity() {
		Intent intent = new Intent(PersonalSportActivityV2.this, StartPersonalSportActivityV2.class);
		Bundle bundle = new Bundle();
		saveToBundle(bundle);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	private void refreshView(){
		
		if(hobbies.size()>0){
			if (!typeName.equals("")) {
				sportTypeSelected.setText(typeName);
			}
			// The icon name comes from the hobby at index typeId and is resolved at runtime to a
			// drawable in this package.
			sportTypeIcon.setImageResource(getResources().getIdentifier(hobbies.get(typeId).getUnselectedId(), "drawable", getPackageName()));
			sportPatternSelected.setText(patternName);
			
			if(patternName.equals("普通模式")){
				sportPatternIcon.setImageResource(R.drawable.ps_pattern_icon_normal_v2);
				sportPatternDetail.setText("");
			}else if(patternName.equals("距离模式")){
				sportPatternIcon.setImageResource(R.drawable.ps_pattern_icon_distance_v2);
				sportPatternDetail.setText(distance + "公里");
			}else{
				sportPatternIcon.setImageResource(R.drawable.ps_pattern_icon_time_v2);
				sportPatternDetail.setText(time + "分钟");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 0 and 1 only load the returned selection; RESULT_CANCELED is 0, so a system back
		// from a picker with null data changes nothing. Any other code, including RESULT_OK (-1),
		// goes straight to the session screen.
		switch (resultCode) {
		case 0:
		case 1:
			loadFromIntent(data);
			break;
		default:
			StartPersonalSportActivityV2.targetReached = false;
			startSportActivity();
			break;
		}
	}

	private void saveToBundle(Bundle bundle) {
		bundle.putString("typeId", String.valueOf(typeId));
		bundle.putString("typeName", typeName);
		bundle.putString("patternName", patternName);
		bundle.putString("distance", distance);
		bundle.putString("time", time);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Routed through the back button so the hardware key gets the same slide-down exit;
			// returning true consumes the event.
			backButton.performClick();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.entrance:
			// Flips from the guide to the settings layout and stores false so initViews hides the
			// guide on later visits.
			MyAnimationsUtil.startFlipit(newGuideLayout, sportLayout);
			MCSharePreference.put("isFirstInPersonalSport",
					false);
			break;
		default:
			break;
		}
	}
}
