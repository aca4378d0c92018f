/*
 * Collects an email account and password, checks them on the device, and registers the account on
 * a background task through UserMediator.register. On success it moves on to the avatar step and
 * closes itself. The back button, the register button and the two underlined links all route
 * through onClick, and the hardware back key is sent to that same handler. Registration only
 * starts when the agreement checkbox is ticked, and the field checks in register run before any
 * background work.
 */
package com.belrevex.magic.view.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.view.settings.SettingsAboutActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivityV2 extends Activity implements View.OnClickListener{
	private ImageButton backButton;
	private Button registerButton;
	private CheckBox agreementCheckBox;
	private EditText accountInput;
	private EditText passwordInput;
	private TextView clauseView;
	private TextView privacyView;
	/**
	 * Set when the activity object is constructed, so it refers to this activity for toasts,
	 * intents and the progress dialog.
	 */
	private Context context = this;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_v2);
		initViews();
	}
	
	/**
	 * Must run after setContentView, since every findViewById call reads views from the inflated
	 * register_v2 layout.
	 */
	public void initViews(){
		TextView titleView = (TextView)findViewById(R.id.title);
		titleView.setText("邮箱注册");
		backButton = (ImageButton)findViewById(R.id.back);
		registerButton = (Button)findViewById(R.id.register);
		agreementCheckBox = (CheckBox)findViewById(R.id.checkbox);
		backButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		accountInput =(EditText)findViewById(R.id.account);
		passwordInput = (EditText)findViewById(R.id.password);
		clauseView = (TextView)findViewById(R.id.clause);
		privacyView = (TextView)findViewById(R.id.privacy);
		// OR-ing in the underline flag keeps the paint's existing flags and only adds underlining
		// to the clause and privacy links.
		clauseView.getPaint().setFlags(clauseView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		privacyView.getPaint().setFlags(privacyView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		clauseView.setOnClickListener(this);
		privacyView.setOnClickListener(this);
	}
	@Override
	public void onBackPressed() {
		// Simulating a click sends the hardware back key through onClick to the exit-confirmation
		// dialog, instead of closing the screen at once.
		backButton.performClick();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			this.showExitConfirmDialog(this);
			break;
		case R.id.register:
			// The agreement checkbox is only checked here. If it is unticked, a toast asks the
			// user to tick it and nothing is sent.
			if(agreementCheckBox.isChecked()){
				register();
			}else{
				ToastUtil.showShortToast("您没有同意胡莱账号注册条款，不能注册，请在前面打勾。", context);
			}
			break;
		case R.id.clause:
			Intent clauseIntent = new Intent(context,WebviewActivity.class);
			// The clause and privacy intents differ only in this flags value.
			clauseIntent.setFlags(SettingsAboutActivity.FLAG_CLAUSE);
			startActivity(clauseIntent);
			break;
		case R.id.privacy:
			Intent privacyIntent = new Intent(context,WebviewActivity.class);
			privacyIntent.setFlags(SettingsAboutActivity.FLAG_PRIVACY);
			startActivity(privacyIntent);
			break;
		}
	}
	
    /**
     * The positive button finishes the activity. The negative button has a null listener, so it
     * only closes the dialog and the user stays on this screen.
     */
    private void showExitConfirmDialog(Context context) {
        new AlertDialog.Builder(context).setTitle("帐号注册")
                .setMessage("您真的不注册了吗？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                finish();
                            }
                        })
                .setNegativeButton("取消",null).create().show();

    }

	
	/**
	 * Checks run in order and stop at the first failure: empty fields, then email format, then a
	 * password of at least 8 characters. For example, "abcdefg" (7 characters) is rejected and
	 * "abcdefgh" passes.
	 */
	private void register(){
		final String account = accountInput.getText().toString();
		final String password = passwordInput.getText().toString();
		if(account.equals("")||password.equals("")){
			ToastUtil.showShortToast("所填项是不能为空的哦", context);
			return;
		}
		if(!isValidEmail(account)){
			ToastUtil.showShortToast("请输入正确的Email",this);
			return;
		}
		if(password.length()<8){
			ToastUtil.showShortToast("密码太短，请输入8位以上密码！", context);
			return;
		}
	    // Only doInBackground runs off the UI thread. The other callbacks show toasts, control the
	    // progress dialog and start the next activity on the main thread.
	    AsyncTask<Void, String[], Boolean> task = new AsyncTask<Void, String[], Boolean>(){
	    	@Override
	    	protected void onPreExecute() {
	    		ProgressDialogUtil.showProgress(context, null, "正在注册 ...", true, false);
	    	}
	        @Override
			protected Boolean doInBackground(Void... params) {
				Boolean r;
				try {
					// The result of UserMediator.register is returned as is. An MCException
					// becomes false instead, and its message goes out through publishProgress so
					// the toast is shown on the main thread.
					r = UserMediator.register(account, password, RegisterActivityV2.this);
				} catch (MCException e) {
					e.printStackTrace();
					this.publishProgress(new String[]{e.getMessage()});
					r  = false;
				}
				return r;
			}
	    	@Override
	    	protected void onProgressUpdate(String[]... values) {
	    		// Each publishProgress call sends a one-element array, so values[0][0] is that
	    		// exception message.
	    		String message = values[0][0];
	    		ToastUtil.showShortToast(message, context);
	    	}
	        @Override
			protected void onPostExecute(Boolean result) {
	        	ProgressDialogUtil.dismissProgress();
	        	// On false the user stays here with the fields intact. A toast has only appeared
	        	// if an MCException was caught.
	        	if(result){
	                ToastUtil.showShortToast("注册成功", context);
	                Intent intent = new Intent(context, RegisterAvatarActivityV2.class);
	                startActivity(intent);
	                // Finishing removes this screen from the back stack, so leaving the avatar
	                // screen does not return to registration.
	                finish();
	        	}
	        }
	    };
	    task.execute();
	}
	
    public boolean isValidEmail(String strEmail){
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        // The pattern is compiled on every call. matches() requires the whole input to fit, so
        // leading or trailing spaces fail.
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }
	
}
