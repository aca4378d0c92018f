/*
 * Shows a one-button notice, as a full activity, asking the user to insert the bracelet. The only
 * call to finish() in this code is in its single button's handler, because back and home key
 * presses are swallowed in onKeyDown.
 */
package com.belrevex.magic.view.braceletAlarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.happyrun.R;

public class BraceletNotFoundDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog_vertical);
		initDialog();
	}
	
	/**
	 * 弹框提示
	 */
	private void initDialog() {
		((TextView)findViewById(R.id.dialog_title)).setText("温馨提示");
		((TextView)findViewById(R.id.dialog_content)).setText("请插入手环");
		((Button)findViewById(R.id.positive_btn)).setVisibility(View.GONE);
		Button negBtn =  ((Button)findViewById(R.id.negative_btn));
		negBtn.setText("确定");
		// Tapping the button is the only way this code closes the activity.
		negBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_HOME:
				// Returning true marks the key as handled, so the default back handling never
				// runs.
				return true;
			default:
				return super.onKeyDown(keyCode, event);
			}
		}
}
