/*
 * Shows a help menu whose four entries open the new-user guide, the bracelet debug help, the FAQ
 * and the adaptation screen, plus a back button. Every click goes through onClick, which ignores
 * taps that arrive within 800 ms of the last accepted one, so a double tap starts one screen
 * rather than two. The hardware Back key is routed to the back button, so it shares that throttle
 * and the slide-down exit.
 */
package com.belrevex.magic.view.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belrevex.happyrun.R;
import com.belrevex.magic.view.settings.FAQActivity;

/**
 * 新手指引提示
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	private ImageButton backButton;
	/**
	 * Time of the last accepted click in ms; it starts at 0, so the first click always passes.
	 */
	private long lastClickTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);

		initViews();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		LinearLayout newGuide = (LinearLayout) findViewById(R.id.new_guide);
		LinearLayout debugGuide = (LinearLayout) findViewById(R.id.debug_guide);
		LinearLayout faqGuide = (LinearLayout) findViewById(R.id.faq_guide);
		LinearLayout adaptationGuide = (LinearLayout) findViewById(R.id.adaptation_guide);
		newGuide.setOnClickListener(this);
		debugGuide.setOnClickListener(this);
		faqGuide.setOnClickListener(this);
		adaptationGuide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		long mCurrentTime = System.currentTimeMillis();
		// With clicks at t and t+500 ms, the second is dropped and lastClickTime stays at t, so a
		// click at t+800 ms passes.
		if (mCurrentTime - lastClickTime >= 800) {
			lastClickTime = mCurrentTime;
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.back:
				HelpActivity.this.finish();
				overridePendingTransition(0, R.anim.activity_slide_out_down);
				break;
			case R.id.new_guide:
				intent.setClass(HelpActivity.this, BraceletNewGuideActivity.class);
				startActivity(intent);
				break;
			case R.id.debug_guide:
				intent.setClass(HelpActivity.this, BraceletDebugHelpActivity.class);
				startActivity(intent);
				break;
			case R.id.faq_guide:
				intent.setClass(HelpActivity.this, FAQActivity.class);
				startActivity(intent);
				break;
			case R.id.adaptation_guide:
				intent.setClass(HelpActivity.this, AdaptationActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back presses the on-screen button and always returns true, so a second Back within
			// 800 ms is consumed without finishing.
			backButton.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
