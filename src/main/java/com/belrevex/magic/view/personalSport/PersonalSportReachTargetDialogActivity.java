/*
 * Shows a dialog-styled screen telling the user their sport target is done, with a single button
 * that closes it.
 */
package com.belrevex.magic.view.personalSport;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.happyrun.R;

public class PersonalSportReachTargetDialogActivity extends Activity {

	private Button positiveButton;
	private Button negativeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog_vertical);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.dialog_title)).setText("温馨提示");
		
		TextView content = (TextView) findViewById(R.id.dialog_content);
		content.setGravity(Gravity.CENTER);
		content.setText("您的运动目标已完成！");

		positiveButton = (Button) findViewById(R.id.positive_btn);
		// Only one button is needed, so the layout's positive button is hidden and the negative
		// button is relabelled as the confirm action.
		positiveButton.setVisibility(View.GONE);
		
		negativeButton = (Button) findViewById(R.id.negative_btn);
		negativeButton.setText("确定");
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
