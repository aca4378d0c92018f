/*
 * Login screen with four ways in: account and password, QQ, visitor mode, and registration. For
 * QQ, the Tencent SDK is used when the QQ app is installed, and QQLoginAuthActivity is used
 * otherwise. Both QQ paths end in loginWithQqToken, which sends the encrypted token to the server.
 * The tencent field is shared by loginWithQq, onActivityResult, QqAuthListener and the token task.
 * After a successful login, the user's profile or the new-user flag decides the next screen.
 * finishLogin first syncs sport and sleep data when that is needed, then navigates.
 */
package com.belrevex.magic.view.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.SyncMediator2;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.BaseActivity;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.util.KeyUtil;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.SysApplication;
import com.belrevex.magic.view.home.HomepageActivity;
import com.belrevex.magic.view.register.RegisterActivityV2;
import com.belrevex.magic.view.register.RegisterAvatarActivityV2;
import com.belrevex.magic.view.settings.SettingsUserInfoActivityV2;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivityV2 extends BaseActivity implements OnClickListener {
	private Activity activity;
	private ImageView logoImage;
	private EditText accountInput;
	private EditText passwordInput;
	private Button loginButton;
	private RelativeLayout qqLoginWrap;
	private TextView visitorText;
	private TextView registerText;

	/**
	 * Null until loginWithQq or onActivityResult creates it; the listener and the token task's
	 * error path use it afterwards.
	 */
	private Tencent tencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.welcome_page_v2);
		initViews();
		SysApplication.getInstance().addActivity(activity);
	}

	public void initViews() {
		logoImage = (ImageView) findViewById(R.id.lepao_logo);
		logoImage.setOnClickListener(this);
		registerText = (TextView) findViewById(R.id.register_now);
		// OR-ing keeps the paint's existing flags and only adds underlining.
		registerText.getPaint().setFlags(registerText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		registerText.setOnClickListener(this);
		accountInput = (EditText) findViewById(R.id.login_account);
		passwordInput = (EditText) findViewById(R.id.login_password);
		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(this);
		qqLoginWrap = (RelativeLayout) findViewById(R.id.qq_login_wrap);
		qqLoginWrap.setOnClickListener(this);
		visitorText = (TextView) findViewById(R.id.visitor_login);
		visitorText.getPaint().setFlags(visitorText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		visitorText.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.register_now:
			startActivity(new Intent(activity, RegisterActivityV2.class));
			break;
		case R.id.login:
			login();
			break;
		case R.id.qq_login_wrap:
			loginWithQq();
			break;
		case R.id.visitor_login:
			UserMediator.enterVisitorMode();

			Intent intent = new Intent(this, SettingsUserInfoActivityV2.class);
			intent.setFlags(SettingsUserInfoActivityV2.FROM_VISITOR);
			startActivity(intent);
			break;
		}
	}

	private void login() {
		final String account = accountInput.getText().toString().trim();
		final String password = passwordInput.getText().toString().trim();

		// Inputs are trimmed, so whitespace-only entries count as empty and no task is started.
		if (account.length() == 0 || password.length() == 0) {
			ToastUtil.showShortToast("亲！帐号或密码不能为空哦", activity);
			return;
		}

		new AsyncTask<Object, String, Boolean>() {
			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgress(activity, null, "正在登陆...",
						true, false);
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				Boolean success;
				try {
					success = UserMediator.login(account, password, activity);
				} catch (MCException e) {
					e.printStackTrace();
					// publishProgress hands the message to onProgressUpdate on the main thread,
					// where the toast can be shown.
					publishProgress(e.getMessage());
					success = false;
				}
				return success;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				showError(values);
			}

			protected void showError(String... values) {
				ToastUtil.showShortToast(values[0], activity);
			}

			@Override
			protected void onPostExecute(Boolean success) {
				onLoginResult(success);
			}

			protected void onLoginResult(Boolean success) {
				ProgressDialogUtil.dismissProgress();
				// On failure the dialog just closes, since any error toast was already shown from
				// onProgressUpdate.
				if (success) {
					// 登陆成功，通过判断是不是新用户来决策跳转页面
					User user = ApplicationData.getInstance().getUser();
					// A null or empty nickname marks a new user, who goes to avatar registration.
					// An existing user with both weight and height 0 goes to the add-info screen.
					// Otherwise the per-user isFirstLogin flag, true by default, decides between
					// syncing through finishLogin(1) and going straight to the homepage.
					if (user.getNickname() != null && !"".equals(user.getNickname())) {
						// Both values must be 0; a user with only one of them unset takes the else
						// branch.
						if ((user.getWeight() == 0)
								&& (user.getHeight() == 0)) {
							// 老用户，但是没有设置身高和体重
							Intent intent2 = new Intent(activity,
									SettingsUserInfoActivityV2.class);
							intent2.setFlags(SettingsUserInfoActivityV2.FROM_ADD_INFO);
							startActivity(intent2);
							finish();
						} else {
							// 老用户，身高体重都设置过的
							// 区分是否是第一次登陆
							if (MCSharePreference
									.getBoolean(user.getId(),
											"isFirstLogin", true)) {
								// 第一次登陆，去同步数据
								finishLogin(1, user.getId());
							} else {
								startActivity(new Intent(activity,
										HomepageActivity.class));
								finish();
							}
						}
					} else {// 新用户
						startActivity(new Intent(activity,
								RegisterAvatarActivityV2.class));
						finish();
					}
				}
			}
		}.execute();
	}

	private void loginWithQq() {
		// Lists launcher activities and looks for the QQ package name to choose between the SDK
		// and the WebView flow.
		Intent intentSelect = new Intent(Intent.ACTION_MAIN);
		intentSelect.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intentSelect, 0);
		boolean hasQQApp = false;
		for (int i = 0; i < list.size(); i++) {
			String strName = list.get(i).activityInfo.packageName;
			Log.i("WelcomeActivity", "packageName = " + strName);
			if (strName.equals("com.tencent.mobileqq")) {
				hasQQApp = true;
				break;
			}
		}

		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

		if (hasQQApp) {
			QqAuthListener l = new QqAuthListener();
			// If the SDK already holds a valid session, no login call is made and the tap has no
			// visible effect.
			if (!tencent.isSessionValid()) {
				tencent.login(this, "all", l);
			}
		} else {
			// Request code 0 is matched in onActivityResult together with result code 10.
			startActivityForResult(new Intent(activity,
					QQLoginAuthActivity.class), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// tencent is set in loginWithQq, or here if the activity was recreated or another result
		// arrived first. This forwarding lets the SDK deliver the app login result to QqAuthListener.
		if (tencent == null) {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		}
		tencent.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			switch (resultCode) {
			// Only result 10, which QQLoginAuthActivity sets with a data Intent, is handled;
			// cancelled results fall through.
			case 10:
				String token = data.getStringExtra("access_token");
				String expires = data.getStringExtra("expires_in");
				String openId = data.getStringExtra("openid");

				// The openid is stored as the account before the server login, so it stays set
				// even if that login fails.
				ApplicationData.getInstance().setAccount(openId);

				tencent.setAccessToken(token, expires);
				tencent.setOpenId(openId);

				try {
					// Encryption errors are only printed; the user sees no message and stays on
					// this screen.
					loginWithQqToken(token, openId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			break;
		}
	}

	/**
	 * 通过请求系统的QQ登录或者网页版QQ登录的方式，获取到token之后，拿token去服务器上面进行登录
	 */
	private void loginWithQqToken(String token, final String openId)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// Encrypting before the task starts means crypto exceptions reach the caller
		// synchronously, and no dialog or task is started.
		final String encryToken = KeyUtil.encryptData(token,
				"YOUR_SECRET_KEY");
		new AsyncTask<Object, String, Boolean>() {
			// Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
			// background work completes.
			boolean isNewUser;

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgress("正在登陆 ...", activity);
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				Boolean success;
				try {
					isNewUser = UserMediator.thirdLogin(openId, encryToken,
							WelcomeActivityV2.this);
					success = true;
				} catch (MCException e) {
					e.printStackTrace();
					publishProgress(e.getMessage());
					success = false;
				}
				return success;
			}

			@Override
			protected void onProgressUpdate(String[] values) {
				showError(values);
			}

			protected void showError(String[] values) {
				ToastUtil.showShortToast(values[0], activity);
				// Failing server login also signs out the SDK session that was set up from this
				// token.
				tencent.logout(activity);
			}

			@Override
			protected void onPostExecute(Boolean success) {
				onLoginResult(success);
			}

			protected void onLoginResult(Boolean success) {
				ProgressDialogUtil.dismissProgress();
				if (success) {
					// A new QQ user is routed through finishLogin(2), which syncs and then opens
					// avatar registration whatever the sync result.
					if (isNewUser) {
						int userId = ApplicationData.getInstance().getUser()
								.getId();
						finishLogin(2, userId);
					} else {
						startActivity(new Intent(activity, HomepageActivity.class));
						finish();
					}
				}
			}
		}.execute();
	}

	/**
	 * 在用户登录之后结束登录流程
	 */
	private void finishLogin(final int code, final int userId) {
		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				// 第一次登陆去同步数据
				try {
					// 同步普通app运动数据
					long currentTime = System.currentTimeMillis();
					// Each query runs from 0 to the same currentTime so all three share one upper
					// bound; the first MCException skips the remaining syncs and reports false.
					SyncMediator2.getAppSportData(0, currentTime);
					// 同步手环运动数据
					SyncMediator2.getBraceletSportData(0, currentTime);
					// 同步手环睡眠数据
					SyncMediator2.getSleepData(0, currentTime);
				} catch (MCException e) {
					e.printStackTrace();
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean succeed) {
				onSyncFinished(succeed);
			}

			protected void onSyncFinished(Boolean succeed) {
				switch (code) {
				case 1:
					// The flag is cleared only after a successful sync, so a failed sync is
					// retried on the next login, while navigation happens either way.
					if (succeed) {
						MCSharePreference.put(userId, "isFirstLogin", false);
					}
					startActivity(new Intent(activity, HomepageActivity.class));
					finish();
					break;
				// Code 2 leaves isFirstLogin untouched.
				case 2:
					startActivity(new Intent(activity,
							RegisterAvatarActivityV2.class));
					finish();

					break;
				}
			}
		}.execute();
	}

	/**
	 * Receives the SDK's app-based login result, forwarded through onActivityResult. Errors and
	 * cancels are only logged, and the screen stays as it is.
	 */
	class QqAuthListener implements IUiListener {
		@Override
		public void onError(UiError e) {
			Logger2.logInfo(
					"WelcomeActivity",
					"onError:code:" + e.errorCode + "+msg:" + e.errorMessage
							+ "+ detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			Logger2.logInfo("WelcomeActivity", "onCancel");
		}

		@Override
		public void onComplete(JSONObject response) {
			Logger2.logInfo("WelcomeActivity", "onComplete");
			Logger2.logInfo("WelcomeActivity", "response received");
			try {
				// getString throws JSONException when a key is missing, so the server login is
				// skipped.
				String token = response.getString("access_token");
				Logger2.logInfo("WelcomeActivity", "token received");

				String expire = response.getString("expires_in");
				Logger2.logInfo("WelcomeActivity", "expire = " + expire);

				String openId = response.getString("openid");
				Logger2.logInfo("WelcomeActivity", "openid = " + openId);

				ApplicationData.getInstance().setAccount(openId);

				// Mirrors the WebView path in onActivityResult, so both paths leave the SDK with
				// the same token and openid.
				tencent.setAccessToken(token, expire);
				tencent.setOpenId(openId);

				loginWithQqToken(token, openId);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
