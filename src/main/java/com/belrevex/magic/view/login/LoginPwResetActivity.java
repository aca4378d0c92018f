/*
 * Takes a phone number, asks UserMediator.sendTelCode on a background thread to send a
 * verification code to it, and on success opens ValidPhoneNumberActivity with the number and
 * closes itself. A progress dialog is shown before the request starts. An MCException is sent
 * through publishProgress so that the UI thread can dismiss the dialog and show the error message.
 * Empty input gets a dialog and no request is made.
 */
package com.belrevex.magic.view.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrevex.happyrun.R;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.util.DialogFactory;
import com.belrevex.magic.view.register.ValidPhoneNumberActivity;

public class LoginPwResetActivity extends Activity implements View.OnClickListener {

	private Button nextButton, backButton;
	private EditText phoneInput;
	/**
	 * Set on the UI thread before the task starts, then read by doInBackground and onPostExecute.
	 */
	private String phoneNumber = "";
	/**
	 * Holds the Activity so the anonymous AsyncTask callbacks have a Context to pass to the toast
	 * and dialog helpers.
	 */
	private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_pw_reset);
		// 返回键
		backButton = (Button) findViewById(R.id.reg_back_btn);
		backButton.setOnClickListener(this);
		// 下一步
		initViews();
	}

	public void initViews() {
		nextButton = (Button) findViewById(R.id.next_btn);
		nextButton.setOnClickListener(this);
		phoneInput = (EditText) findViewById(R.id.reset_phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		case R.id.next_btn:
			requestPasswordReset();
			break;
		default:
			break;
		}

	}

	private void requestPasswordReset() {
		phoneNumber = phoneInput.getText().toString();
		// 判断输入框是否为空
		if (phoneNumber.length() == 0) {
			DialogFactory.ToastDialog(this, "找回密码", "手机号不能为空哦！");

		} else {
			new AsyncTask<Object, String, Boolean>() {

				@Override
				protected Boolean doInBackground(Object... params) {
					// Stays false when sendTelCode throws, so onPostExecute does nothing on
					// failure.
					Boolean sent = false;
					try {
						// 发送验证请求，成功后转入新页面
						UserMediator.sendTelCode(phoneNumber);
						sent = true;
					} catch (MCException e) {
						e.printStackTrace();
						// Sends the message to onProgressUpdate on the UI thread, which dismisses
						// the dialog and shows the message as a toast.
						publishProgress(e.getMessage());
					}
					return sent;
				}

				@Override
				protected void onPostExecute(Boolean sent) {
					// On failure the dialog has already been dismissed in onProgressUpdate, so
					// this method only handles success.
					if (sent) {
						ProgressDialogUtil.dismissProgress();
						ToastUtil.showShortToast("请查收短信", context);
						Intent intent = new Intent(context,
								ValidPhoneNumberActivity.class);
						// The key name matches the one PwResetActivity reads with getStringExtra.
						intent.putExtra("phoneNumber", phoneNumber);
						startActivity(intent);
						// Finishing removes this screen from the back stack, so Back from the next
						// screen does not return here.
						finish();
					}
				}

				@Override
				protected void onProgressUpdate(String... values) {
					ProgressDialogUtil.dismissProgress();
					String error = values[0];
					ToastUtil.showShortToast(error, context);
				}

				@Override
				protected void onPreExecute() {
					ProgressDialogUtil.showProgress("正在发送请求 ...", context);
				}
			}.execute();

		}
	}

}
