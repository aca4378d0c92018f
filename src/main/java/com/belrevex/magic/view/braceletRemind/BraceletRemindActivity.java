/*
 * Builds the bracelet reminder settings screen: an on/off toggle plus three collapsible wheel
 * pickers for duration, start time and end time. initViews wires every view once in onCreate.
 * onClick then switches between the pickers, keeping at most one of them open. The toggle state
 * and the wheel positions live only in this activity's fields and widgets, and nothing here reads
 * the wheel values back. Leaving the screen always goes through the back button handler, so the
 * exit always gets the slide-down animation.
 */
package com.belrevex.magic.view.braceletRemind;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.belrevex.happyrun.R;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 手环提醒设置
 * 
 */
public class BraceletRemindActivity extends Activity implements View.OnClickListener {
    /**
     * Written by the toggle's listener and read only once, to set the toggle's starting state.
     */
    private boolean remindEnabled = false;      //提醒开关是否激活
    private ImageButton backButton;             //返回按钮
    /**
     * The three picker containers below are shown and hidden by onClick, which keeps no more than
     * one of them visible.
     */
    private LinearLayout durationLayout;        //持续时间滚轮layout
    private LinearLayout startTimeLayout;       //开始时间滚轮layout
    private LinearLayout endTimeLayout;         //结束时间滚轮layout

    //持续时间滚轮
    private WheelView durationHour;
    private WheelView durationMins;
    //开始时间滚轮
    private WheelView startHour;
    private WheelView startMins;
    //结束时间滚轮
    private WheelView endHour;
    private WheelView endMins;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bracelet_remind);

        initViews();

    }

    /**
     * 初始化界面布局
     */
    private void initViews() {
        // The toggle starts from remindEnabled, which is false, and each change is copied back
        // into that field.
        ToggleButton remindSwitch = (ToggleButton) findViewById(R.id.remind_switch);
        //默认不激活
        remindSwitch.setChecked(remindEnabled);
        remindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                remindEnabled = isChecked;
            }
        });

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        // The three clickable rows share this activity's onClick and are told apart there by view
        // id.
        RelativeLayout durationLinearLayout = (RelativeLayout) findViewById(R.id.pick_duration);
        durationLinearLayout.setOnClickListener(this);
        RelativeLayout startTimeLinearLayout = (RelativeLayout) findViewById(R.id.pick_starttime);
        startTimeLinearLayout.setOnClickListener(this);
        RelativeLayout endTimeLinearLayout = (RelativeLayout) findViewById(R.id.pick_endtime);
        endTimeLinearLayout.setOnClickListener(this);

        //初始化持续时长滚轮
        durationLayout = (LinearLayout) findViewById(R.id.duration);
        durationHour = (WheelView) findViewById(R.id.duration_hour);
        durationMins = (WheelView) findViewById(R.id.duration_mins);
        
        // The duration hour wheel only offers 0 and 1, so together with the 0–59 minute wheel a
        // duration runs from 00:00 to 01:59; "%02d" pads single digits, e.g. 5 shows as 05.
        durationHour.setViewAdapter(new NumericWheelAdapter(this, 0, 1, "%02d"));
        durationMins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
        
        //滚轮自动对焦
        OnWheelClickedListener durationListener = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};
        
        durationHour.addClickingListener(durationListener);
        durationMins.addClickingListener(durationListener);

        //初始化开始时间滚轮
        startTimeLayout = (LinearLayout) findViewById(R.id.start_time);
        startHour = (WheelView) findViewById(R.id.start_hour);
        startMins = (WheelView) findViewById(R.id.start_mins);
        
        // Start and end hours span a full day, 0–23, unlike the duration hour wheel.
        startHour.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
        startMins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
        
        startHour.addClickingListener(durationListener);
        startMins.addClickingListener(durationListener);

        //初始化结束时间滚轮
        endTimeLayout = (LinearLayout) findViewById(R.id.end_time);
        endHour = (WheelView) findViewById(R.id.end_hour);
        endMins = (WheelView) findViewById(R.id.end_mins);
        
        endHour.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
        endMins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));

        endHour.addClickingListener(durationListener);
        endMins.addClickingListener(durationListener);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:     //返回
                // overridePendingTransition is called right after finish() so the exit uses the
                // slide-down animation with no enter animation.
                finish();
                overridePendingTransition(0, R.anim.activity_slide_out_down);
                break;

            case R.id.pick_duration:    //开启/关闭持续时间滚轮
                // The other two pickers are hidden first, and then this one is toggled. For
                // example, if the duration picker is open and the start-time row is tapped, the
                // duration picker closes and the start-time picker opens; tapping the same row
                // again closes it.
                startTimeLayout.setVisibility(View.GONE);
                endTimeLayout.setVisibility(View.GONE);

                if (durationLayout.getVisibility() == View.VISIBLE) {
                    durationLayout.setVisibility(View.GONE);
                } else {
                    durationLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.pick_starttime:  //开启/关闭开始时间滚轮
                durationLayout.setVisibility(View.GONE);
                endTimeLayout.setVisibility(View.GONE);

                if (startTimeLayout.getVisibility() == View.VISIBLE) {
                    startTimeLayout.setVisibility(View.GONE);
                } else {
                    startTimeLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.pick_endtime:  //开启/关闭结束时间滚轮
                durationLayout.setVisibility(View.GONE);
                startTimeLayout.setVisibility(View.GONE);

                if (endTimeLayout.getVisibility() == View.VISIBLE) {
                    endTimeLayout.setVisibility(View.GONE);
                } else {
                    endTimeLayout.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key reuses the back button's handler so that the exit gets the same
                // animation; the event is still passed on to super afterwards.
                backButton.performClick();
        }

        return super.onKeyDown(keyCode, event);
    }
}
