/*
 * Collects the account name and the new password twice, and sends them on a background thread with
 * the phone number and verification code from the launching Intent. The request goes through
 * UserMediator.resetPassword. On success it opens WelcomeActivityV2 and finishes. On MCException
 * it shows the message as a toast and stays on this screen. Empty fields or passwords that do not
 * match get a message and no request is made.
 */
package com.belrevex.magic.view.login;

import android.app.Activity;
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
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

public class PwResetActivity extends Activity implements View.OnClickListener {
	private Button nextButton;
	private EditText pwFirstInput, accountInput, pwSecondInput;
	/**
	 * Filled in onCreate from the extras phoneNumber and telCode. If an extra is missing,
	 * getStringExtra gives null and that null is passed to resetPassword.
	 */
	String phoneNumber = "";
	String account = "";
	String telCode = "";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pw_reset);
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("phoneNumber");
		telCode = intent.getStringExtra("telCode");
		initViews();
	}

	public void initViews() {
		nextButton = (Button) findViewById(R.id.next_btn);
		pwSecondInput = (EditText) findViewById(R.id.pw_second);
		pwFirstInput = (EditText) findViewById(R.id.pw_first);
		accountInput = (EditText) findViewById(R.id.account);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			submitPasswordReset();
			break;
		default:
			break;
		}

	}

	private void submitPasswordReset() {
		String pw1 = pwFirstInput.getText().toString();
		// Declared final because the anonymous task captures it. At that point it equals pw1, so
		// either would do.
		final String pw2 = pwSecondInput.getText().toString();
		// Only the account is trimmed; spaces in a password count as characters in both the check
		// and the value sent.
		account = accountInput.getText().toString().trim();
		// Emptiness is checked before the match test, so two empty passwords show the empty-field
		// dialog rather than being submitted.
		if (pw1.length() == 0 || pw2.length() == 0 || account.length() == 0) {
			DialogFactory.ToastDialog(this, "温馨提示", "所填项不能为空哦！");
		} else if (pw1.equals(pw2)) {
			new AsyncTask<Object, String, Boolean>() {

				@Override
				protected Boolean doInBackground(Object... params) {
					Boolean sent = false;
					try {
						// sent becomes true only if this call returns without throwing
						// MCException.
						UserMediator.resetPassword(pw2, phoneNumber, account, telCode);
						sent = true;
					} catch (MCException e) {
						e.printStackTrace();
						publishProgress(e.getMessage());
					}
					return sent;
				}

				@Override
				protected void onPostExecute(Boolean sent) {
					// The dialog is dismissed here for both outcomes, because onProgressUpdate
					// only shows the toast.
					ProgressDialogUtil.dismissProgress();
					if (sent) {
						Intent intent = new Intent();
						intent.setClass(PwResetActivity.this,
								WelcomeActivityV2.class);
						startActivity(intent);
						finish();
					}
				}

				@Override
				protected void onProgressUpdate(String... values) {
					String error = values[0];
					ToastUtil.showShortToast(error, PwResetActivity.this);
				}

				@Override
				protected void onPreExecute() {

					ProgressDialogUtil.showProgress("正在提交...",
							PwResetActivity.this);
				}
			}.execute();
		} else {
			// On a mismatch no request is made and the entered text is left in the fields.
			ToastUtil.showShortToast("两次输入的密码不相同，请重新输入！", this);
		}

	}

}
