/*
 * Shows a confirmation dialog asking whether to leave without keeping unsynced alarm changes. The
 * negative button, relabeled in initViews, returns result 23 and finishes. The positive button
 * finishes with no result set, so a caller that closes only on 23 stays open.
 */
package com.belrevex.magic.view.braceletAlarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.happyrun.R;

public class BraceletAlarmExitDialogActivity extends Activity implements OnClickListener{
	
	private Button positiveButton;
	private Button negativeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog_horizontal);
		initViews();
		bindListeners();
	}
	
	private void initViews() {
		((TextView)findViewById(R.id.dialog_title)).setText("温馨提示");
		((TextView)findViewById(R.id.dialog_content)).setText("您的手环闹钟已修改，尚未同步到手环。不保存更改就退出吗？");
		positiveButton = (Button)findViewById(R.id.positive_btn);
		negativeButton = (Button)findViewById(R.id.negative_btn);
		negativeButton.setText("退出");
	}
	
	private void bindListeners() {
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.positive_btn:
			finish();
			break;
		case R.id.negative_btn:
			// Result 23 tells the list page to close itself as well.
			setResult(23);
			finish();
			break;
		default:
			break;
		}
	}
	
}
