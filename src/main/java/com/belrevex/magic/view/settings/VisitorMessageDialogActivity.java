/*
 * Dialog-style activity with two buttons for a visitor session. positive_btn, held in btnCancel,
 * just closes the dialog. negative_btn, held in btnLogin, calls gotoWelcome: this signs out,
 * deletes schedules stored under user id 0, stops TimerService, opens WelcomeActivityV2, and
 * finishes every activity in ActivityStack.
 */
package com.belrevex.magic.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belrevex.happyrun.R;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.ActivityStack;
import com.belrevex.magic.dao.ScheduleRepository;
import com.belrevex.magic.service.TimerService;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

public class VisitorMessageDialogActivity extends Activity implements View.OnClickListener{
	
	private Button btnCancel;
	private Button btnLogin;
	private Activity context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
	}
	
	private void initView(){
		// setContentView is called here, before the findViewById calls below, so initView must run
		// first in onCreate.
		setContentView(R.layout.message_dialog_horizontal);
		btnCancel = (Button)findViewById(R.id.positive_btn);
		btnLogin= (Button)findViewById(R.id.negative_btn);
	}
	
	private void setListener(){
		btnCancel.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.positive_btn:
			finish();
			break;
		case R.id.negative_btn:
			gotoWelcome();
			break;
		}
	}
	
	public void gotoWelcome() {
		UserMediator.logout2();
		ScheduleRepository.getInstance().deleteScheduleByUserId(0);
		
		// TimerService is stopped before the welcome screen opens, so no timer keeps running after
		// sign-out.
		Intent timerService = new Intent(this, TimerService.class);
		stopService(timerService);

		Intent intent =  new Intent(context, WelcomeActivityV2.class);
		startActivity(intent);
		ActivityStack.finishAll();
		finish();
	}
}
