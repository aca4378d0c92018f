/*
 * Asks the user to confirm leaving the app, using the same vertical dialog layout as the other
 * message dialogs. onCreate wires the two buttons in initView and then registers the activity with
 * SysApplication's instance. Confirming calls UserMediator.exitApp with this activity and then
 * starts WelcomeActivityV2. Cancelling just finishes the dialog.
 */
package com.belrevex.magic.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.util.SysApplication;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

public class ExitMessageDialogActivity extends Activity{
	private Button positiveButton;
	private Button negativeButton;
	private TextView titleTextView;
	private TextView contentTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog_vertical);
		initView();
		SysApplication.getInstance().addActivity(this);
	}
	
	private void initView(){
		positiveButton=(Button)findViewById(R.id.positive_btn);
		positiveButton.setText("退出");
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The exit step runs first, and then the welcome screen is launched with this
				// dialog as the context.
				UserMediator.exitApp(ExitMessageDialogActivity.this);
				
				Intent intent = new Intent();
				intent.setClass(ExitMessageDialogActivity.this, WelcomeActivityV2.class);
				ExitMessageDialogActivity.this.startActivity(intent);
			}
		});
		negativeButton=(Button)findViewById(R.id.negative_btn);
		negativeButton.setText("取消");
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView=(TextView)findViewById(R.id.dialog_title);
		contentTextView=(TextView)findViewById(R.id.dialog_content);
		
		titleTextView.setText("温馨提示！");
		contentTextView.setText("确定退出吗？");
	}
}
