/*
 * Shows the signed-in user's profile, with links to edit it and a way to sign out. Nickname and
 * avatar are reloaded in onResume, so changes made in SettingsAvatarActivityV2 appear when the
 * user comes back. The email and a QQ openid line are set once in initView. Back, from either the
 * button or the key, closes with a slide-down animation. Signing out during an active workout asks
 * for confirmation and then clears session state here; otherwise ExitMessageDialogActivity is
 * opened instead.
 */
package com.belrevex.magic.view.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.ActivityStack;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.entity.personalTraining.Schedule;
import com.belrevex.magic.service.SyncResultObject;
import com.belrevex.magic.service.TCNetWorkManage;
import com.belrevex.magic.service.TimerService;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.SysApplication;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

import java.util.Date;

public class SettingsProfileActivityV2 extends Activity implements View.OnClickListener {
	private RelativeLayout basicInfoContainer;
	private RelativeLayout detailInfoContainer;
	private ImageButton backButton;
	private Activity context = this;
	private Button exitButton;
	private ImageView avatarView;
	private TextView nicknameView;
	private TextView emailView;
	boolean isBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_profile_v2);
		// Registers this activity with SysApplication's activity list.
		SysApplication.getInstance().addActivity(context);
		initTopbar();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user = ApplicationData.getInstance().getUser();
		if (user != null) {
			nicknameView.setText(user.nickname);
			if (user.getPortrait() != null) {
				TCNetWorkManage.getInstance().executeDownImage(
						user.getPortrait(), avatarView, new Handler() {

							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
							}
						});
			}
		}
	}

	private void initTopbar() {
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText("个人资料");
		ImageButton next = (ImageButton) findViewById(R.id.next);
		next.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		basicInfoContainer = (RelativeLayout) findViewById(R.id.settings_basic_info);
		basicInfoContainer.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.avatar);
		nicknameView = (TextView) findViewById(R.id.nickname);
		emailView = (TextView) findViewById(R.id.email);
		User user = ApplicationData.getInstance().getUser();
		String email = user.getEmail();
		// A missing email uses INVISIBLE, which keeps its space in the layout, while the openid
		// line below uses GONE, which removes its space.
		if (email != null && email.length() > 0) {
			emailView.setText(email);
		} else {
			emailView.setVisibility(View.INVISIBLE);
		}
		detailInfoContainer = (RelativeLayout) findViewById(R.id.settings_detail_info);
		detailInfoContainer.setOnClickListener(this);
		exitButton = (Button) findViewById(R.id.exit);
		exitButton.setOnClickListener(this);
		TextView openidView = (TextView) findViewById(R.id.openid);
		String openid = MCSharePreference.getString("openid",null);
		// The openid is shown only when a value is stored under "openid" in MCSharePreference and
		// the user's platform type is "QQ", ignoring case.
		if (openid != null && user.getPlatformType().equalsIgnoreCase("QQ")) {
			openidView.setText("openid:" + openid);
		} else {
			openidView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			slideOutDown();
			break;
		case R.id.settings_basic_info:
			startActivity(new Intent(context, SettingsAvatarActivityV2.class));
			break;
		case R.id.settings_detail_info: {
			Intent intent = new Intent(context, SettingsUserInfoActivityV2.class);
			intent.setFlags(SettingsUserInfoActivityV2.FROM_SETTING);
			startActivity(intent);
		}
			;
			break;
		case R.id.exit:
			performExit();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is routed through the back button's click, so both paths use
		// slideOutDown and its animation.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backButton.performClick();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void slideOutDown() {
		finish();
		// Called after finish to replace the default exit transition: no enter animation and a
		// slide-down exit.
		overridePendingTransition(0, R.anim.activity_slide_out_down);
	}

	private void performExit() {
		// A confirmation is shown only when a workout is running and its counter is nonzero; all
		// other cases go to ExitMessageDialogActivity.
		if (ApplicationData.getInstance().isRunning()
				&& ApplicationData.getInstance().getCounter() != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示").setMessage("您的运动正在进行中，确定退出吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Signs out, clears the cached schedule, sync result and date, and
							// opens the welcome screen. It then resets the counter, running and
							// step flags, stops TimerService, and finishes every activity in
							// ActivityStack before finishing this one.
							UserMediator.logout2();
							// 离线
							ApplicationData.getInstance().setSchedule(null);
							ApplicationData.getInstance().setSyncResult(null);
							ApplicationData.getInstance().setDate(null);
							Intent intent = new Intent();
							intent.setClass(context, WelcomeActivityV2.class);
							startActivity(intent);
							ApplicationData.getInstance().setCounter(0);
							ApplicationData.getInstance().setRunning(false);
							ApplicationData.getInstance().setStepEnabled(false);
							Intent stopIntent = new Intent(SettingsProfileActivityV2.this,TimerService.class);
							stopService(stopIntent);
							ActivityStack.finishAll();
							finish();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		} else {
			startActivity(new Intent(context, ExitMessageDialogActivity.class));
		}
	}

}
