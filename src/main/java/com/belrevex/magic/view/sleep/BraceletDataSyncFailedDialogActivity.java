/*
 * Shows a message asking the user to unplug and reconnect the bracelet, with one cancel button
 * that sets result code 31 and finishes. onKeyDown returns true for back and home, so their
 * default handling is skipped and the button is the way out.
 */
package com.belrevex.magic.view.sleep;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.happyrun.R;

public class BraceletDataSyncFailedDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog_vertical);

		setupViews();
	}

	private void setupViews() {
		((TextView) findViewById(R.id.dialog_title)).setText("温馨提示");
		((TextView) findViewById(R.id.dialog_content)).setText("请尝试拔掉并重新连接您的手环");

		Button cancelSync = (Button) findViewById(R.id.positive_btn);
		cancelSync.setText("取消");

		cancelSync.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(31);
				finish();
			}
		});

		// Only the positive button is used, so hiding the negative one leaves a single-button
		// dialog.
		Button confirm = (Button) findViewById(R.id.negative_btn);
		confirm.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_HOME:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
