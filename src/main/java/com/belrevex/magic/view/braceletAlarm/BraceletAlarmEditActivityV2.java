/*
 * Lets the user pick an alarm time on two cyclic wheels and a set of weekdays, then hands a
 * BraceletAlarm back to the caller through setResult rather than storing it. The intent flags
 * choose the mode: 10 builds a new alarm, and 11 edits the alarm passed in the "braceletAlarm"
 * extra and shows the delete button. Times are counted in half-minute units, two per minute of the
 * day. The day set is a bitmask with bit 0 for Sunday through bit 6 for Saturday, plus 0x80 for a
 * one-shot alarm. Result 20 returns a new alarm, 21 an edited one, and 22 asks the caller to
 * delete it.
 */
package com.belrevex.magic.view.braceletAlarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrevex.happyrun.R;
import com.belrevex.magic.entity.braceletAlarm.BraceletAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class BraceletAlarmEditActivityV2 extends Activity{
	
	private ImageButton backButton;
	private Button deleteButton;
	private Activity activity = this;
	/**
	 * Read from the intent flags in loadAlarmFromIntent; only 10 and 11 make the save button
	 * return a result.
	 */
	private int mode;
	private WheelView hourWheel;
	private WheelView minsWheel;
	private Button saveButton;
	/**
	 * Indexed like Calendar.DAY_OF_WEEK minus one, so slot 0 is Sunday and slot i matches cycle
	 * bit i.
	 */
	private ToggleButton[] dayButtons;
	/**
	 * Null unless the mode is 11 or the save button has built a new alarm.
	 */
	private BraceletAlarm alarm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bracelet_alarm_edit_v2);
		// Must run before initContent, which reads mode and, in edit mode, alarm.
		loadAlarmFromIntent();
		initHeader();
		initContent();
	}
	
	private void loadAlarmFromIntent() {
		mode = this.getIntent().getFlags();
		// In any other mode alarm stays null until a save in mode 10 creates one.
		if (mode == 11) {
			alarm = (BraceletAlarm)this.getIntent().getSerializableExtra("braceletAlarm");
		}
	}

	private void initHeader() {
		backButton = (ImageButton)findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.title)).setText("手环闹钟");
		deleteButton = (Button)findViewById(R.id.delete);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity).setTitle("删除提示").setMessage("确定删除已设置闹钟？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends the alarm being edited back with result 22 so the caller can
						// remove it from its list.
						Intent intent = new Intent();
						intent.putExtra("braceletAlarm", alarm);
						setResult(22, intent);
						finish();
					}
				}).setNegativeButton("取消", null).create().show();
			}
		});
		
	}
	
	private void initContent() {
		saveButton = (Button)findViewById(R.id.save);
		hourWheel = (WheelView)findViewById(R.id.hour);
		NumericWheelAdapter hourAdapter =
        new NumericWheelAdapter(this, 0, 23, "%02d");
		hourWheel.setViewAdapter(hourAdapter);
		hourWheel.setSoundEffectsEnabled(true);
		// Cyclic wheels let 23 scroll on to 00 and 59 on to 00.
		hourWheel.setCyclic(true);
		
		minsWheel = (WheelView)findViewById(R.id.mins);
		NumericWheelAdapter minsAdapter =
        new NumericWheelAdapter(this, 0, 59, "%02d");
		minsWheel.setViewAdapter(minsAdapter);
		minsWheel.setSoundEffectsEnabled(true);
		minsWheel.setCyclic(true);
		
        // Tapping a visible item scrolls that wheel to it with animation.
        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        hourWheel.addClickingListener(click);
        minsWheel.addClickingListener(click);
        
        dayButtons = new ToggleButton[7];
        dayButtons[1] = (ToggleButton)findViewById(R.id.monday);
        dayButtons[2] = (ToggleButton)findViewById(R.id.tuesday);
        dayButtons[3] = (ToggleButton)findViewById(R.id.wednesday);
        dayButtons[4] = (ToggleButton)findViewById(R.id.thursday);
        dayButtons[5] = (ToggleButton)findViewById(R.id.friday);
        dayButtons[6] = (ToggleButton)findViewById(R.id.saturday);
        dayButtons[0] = (ToggleButton)findViewById(R.id.sunday);
        
        // Checked days get one text color and unchecked days another. These listeners are attached
        // before the edit-mode restore below, so restored days are colored too.
        for (int i = 0; i < 7; i++) {
        	final int dayIndex = i;
        	dayButtons[dayIndex].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						dayButtons[dayIndex].setTextColor(Color.parseColor("#05C0C5"));
					} else {
						dayButtons[dayIndex].setTextColor(Color.parseColor("#929292"));
					}
				}
			});
        }
        
        Calendar ca = Calendar.getInstance();//获取系统时间
        SimpleDateFormat format = new SimpleDateFormat("yy,MM,dd,HH,mm,ss");
    	String[] date = format.format(ca.getTime()).split(",");
    	// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekDay is 0 to 6 and matches
    	// the dayButtons indexes.
    	int weekDay = ca.get(Calendar.DAY_OF_WEEK) - 1;
    	// current time of day in half-minute units
    	final int slot = (Integer.valueOf(date[3]) * 60 * 60 + Integer.valueOf(date[4]) * 60 + Integer.valueOf(date[5])) / 30;
    	
    	setWheelTime(hourWheel, minsWheel, slot);
    	
    	final int weekDayFinal = weekDay;
    	saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same half-minute scale as slot, so 07:30 gives 2 * 450 = 900.
				int alertTime = 2 * (hourWheel.getCurrentItem() * 60 + minsWheel.getCurrentItem());
				int cycle = calculateCycle(alertTime, slot, weekDayFinal);
				
				Intent intent = new Intent();
				// Any mode other than 10 or 11 leaves the click without effect.
				switch (mode) {
				case 10:
					alarm = new BraceletAlarm();
					alarm.setAlertTime(alertTime);
					alarm.setCreateTime(System.currentTimeMillis());
					alarm.setCycle(cycle);
					alarm.setStatus(1);
					
					intent.putExtra("braceletAlarm", alarm);
					setResult(20, intent);
					finish();
					break;
				case 11:
					// Keeps the alarm's createTime and switches it back on, even if it was off
					// before.
					alarm.setAlertTime(alertTime);
					alarm.setCycle(cycle);
					alarm.setStatus(1);
					
					intent.putExtra("braceletAlarm", alarm);
					setResult(21, intent);
					finish();
					break;
				default:
					break;
				}
			}

			
		});
    	// Runs after setWheelTime, so in edit mode the stored time replaces the current time on
    	// the wheels.
    	if (mode == 11) {
    		deleteButton.setVisibility(View.VISIBLE);
    		int alertTime = alarm.getAlertTime();
    		// Reverses the encoding: 900 / 2 = 450 minutes, which is hour 7 and minute 30.
    		int hour = alertTime / 2 / 60;
    		int mins = (alertTime / 2) % 60;
    		hourWheel.setCurrentItem(hour);
    		minsWheel.setCurrentItem(mins);
    		
    		// Each setChecked call fires the color listener above. daySelected must have at most
    		// seven entries because dayButtons holds seven.
    		boolean[] daySelected = alarm.calSelectedDays();
    		for (int i = 0; i < daySelected.length; i++) {
    			dayButtons[i].setChecked(daySelected[i]);
    		}
    	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the back button, so both finish without a result; returning
		// true consumes the key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backButton.performClick();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Converts a half-minute count into wheel positions and drops any odd half minute, e.g. slot
	 * 901 gives hour 7 and minute 30.
	 */
	private void setWheelTime(WheelView hourWheel, WheelView minsWheel, int slot) {
		int hour = slot / 2 / 60;  //hour
		int mins = (slot / 2) % 60; //min
		hourWheel.setCurrentItem(hour);
		minsWheel.setCurrentItem(mins);
	}
	
	/**
	 * Builds the day mask from the buttons, e.g. Monday and Friday checked give 0x02 | 0x20 =
	 * 0x22.
	 */
	private int calculateCycle(int alertTime, int slot, int weekDay) {
		int cycleData = 0;
		for (int i = 0; i < dayButtons.length; i++) {
			boolean isChecked = dayButtons[i].isChecked();
			if (isChecked) {
				cycleData = cycleData | (1 << i);
			}
		}
		// no day selected: one-shot alarm (0x80) for today or tomorrow
		if (cycleData  == 0) {
			cycleData = cycleData | 0x80;
			// A time strictly later than slot picks today; an equal or earlier one picks the next
			// day, and Saturday (6) wraps to Sunday (0). Example: opened at 07:30:40 the slot is
			// 901, so an alarm at 07:30 (900) is set for tomorrow.
			if (alertTime > slot) {
				cycleData = cycleData | (1 << weekDay);
			} else {
				cycleData = cycleData | (1 << ((weekDay + 1) % 7));
			}
		}
		return cycleData;
	}
}
