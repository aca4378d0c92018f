/*
 * Shows a confirm dialog warning that the daily exercise goal was changed but has not been synced
 * to the bracelet. The positive button only closes it. The "退出" button also returns result code
 * 21, which the calling activity can read to carry on exiting.
 */
package com.belrevex.magic.view.sync;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.happyrun.R;

public class TargetNotSyncedDialogActivity extends Activity implements View.OnClickListener {
	
	private Button negativeBtn;
	private Button positiveBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog_horizontal);
		bindViews();
		setListeners();
	}

	private void bindViews() {
		TextView contentText = (TextView) findViewById(R.id.dialog_content);
		contentText.setText("您的每日运动目标已修改，尚未同步到手环。是否现在就退出？");
		positiveBtn = (Button) findViewById(R.id.positive_btn);
		negativeBtn = (Button) findViewById(R.id.negative_btn);
		negativeBtn.setText("退出");
	}
	
	private void setListeners() {
		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.positive_btn:
			finish();
			break;
		case R.id.negative_btn:
			// The result code 21 is the only signal the caller gets that the user chose to exit;
			// the positive button returns none.
			setResult(21);
			finish();
			break;
		}
	}
}
