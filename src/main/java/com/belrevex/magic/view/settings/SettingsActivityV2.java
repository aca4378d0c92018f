/*
 * Shows the settings screen, which wires a title bar, QQ binding, a bracelet sensitivity toggle,
 * app-step and auto-mode switches, and items for the target, update check, about and bracelet-data
 * pages. Sensitivity is read from preferences at start and then edited only in memory. Leaving the
 * screen compares it with the stored value, and when they differ a sync or not-synced dialog is
 * started for a result; the screen closes only on an exit or sync-success result code. QQ binding
 * either logs in through the Tencent SDK, when the QQ app is among the launcher apps, or opens an
 * auth activity, and both paths end in bindQQ with an access token.
 */
package com.belrevex.magic.view.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrevex.happyrun.R;
import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.SettingMediator;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.view.braceletAlarm.BraceletNotFoundDialogActivity;
import com.belrevex.magic.view.sync.SensitivityNotSyncedDialogActivity;
import com.belrevex.magic.view.sync.SensitivitySyncDialogActivityV2;
import com.belrevex.magic.view.welcome.QQLoginAuthActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingsActivityV2 extends Activity implements OnClickListener {

	private static final String TAG = "SettingsActivityV2";

	public static final String DEVICE_TYPE = "android";

	/**
	 * Lets the anonymous listeners and AsyncTasks below reach this activity as an Activity and
	 * Context without writing SettingsActivityV2.this.
	 */
	private final Activity context = this;

	private RelativeLayout itemQQ;
	private RelativeLayout itemWeibo;
	private RelativeLayout itemTarget;
	private RelativeLayout itemUpdate;
	private RelativeLayout itemAbout;
	private RelativeLayout itemBraceletData;

	private Button qqButton;
	private Button weiboButton;

	private Button syncButton;

	private ImageButton backButton;

	private Tencent mTencent;

	private ToggleButton appStepSwitch;

	private ToggleButton autoModeSwitch;

	private ToggleButton sensitivitySwitch;

	/**
	 * Created while the activity is built on the main thread, so down() can post UI work back to
	 * that thread from the download thread.
	 */
	private Handler handler = new Handler();

	/**
	 * downFile calls show on it and down cancels it, so it has to be assigned before a download
	 * starts.
	 */
	public ProgressDialog pBar;

	// 请求码
	private static final int REQUEST_CODE_QQ_BIND = 10;

	/**
	 * Separate request codes let onActivityResult tell a dialog opened on leaving apart from one
	 * opened by the sync button.
	 */
	private static final int REQUEST_CODE_EXIT = 20;

	private static final int REQUEST_CODE_SYNC = 30;

	// 结果码
	public static final int RESULT_CODE_EXIT = 21;

	public static final int RESULT_CODE_SYNC_SUCCESS = 31;

	/**
	 * Set to true by onResume or by a successful bind; nothing in this class sets it back to
	 * false.
	 */
	private boolean isQQBound;

	/**
	 * Holds 1 for normal or 2 for high, matching the sensitivity toggle (checked only when the
	 * value is 2); the toggle changes only this field, not the stored preference.
	 */
	private int sensitivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_v2);
		// initData has to run before initView, because the sensitivity toggle takes its starting
		// state from the field loaded here.
		initData();
		initTopbar();
		initView();
	}

	private void initData() {
		// Falls back to 1 (normal) when nothing is stored yet.
		sensitivity = MCSharePreference.getInt(
				"braceletSensitivity", 1);
	}

	/**
	 * 检查灵敏度是否已同步
	 * 
	 * @return
	 */
	private boolean checkSyncStatus() {
		boolean syncStatus = true;
		// 根据结果和SP记录对比
		// 初始SP记录
		MCSharePreference
				.getBoolean("isSensitivitySynced", true);
		int sensitivityFromSP = MCSharePreference.getInt(
				"braceletSensitivity", 1);
		// Example: stored value 1 and the toggle turned on gives sensitivity 2, so false is
		// returned and saved, and going back opens a sync dialog; turning the toggle off again
		// restores true.
		if (sensitivity != sensitivityFromSP) {
			syncStatus = false;
		}
		// The flag is rewritten on every call, so it always reflects the latest comparison.
		MCSharePreference.put("isSensitivitySynced",
				syncStatus);
		return syncStatus;
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopbar() {

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Whether the bracelet is recording picks the dialog: the sync dialog (with type 0
				// and the current sensitivity) when recording, otherwise a not-synced notice. Both
				// report back under REQUEST_CODE_EXIT.
				if (LepaoProtocol.getInstance().isRecording()) {
					if (SettingsActivityV2.this.checkSyncStatus()) {
						slideOutDown();
					} else {
						Intent intent = new Intent(context,
								SensitivitySyncDialogActivityV2.class);
						// Type 0 marks the leave-screen flow; the sync button sends type 1 to the
						// same dialog.
						intent.putExtra("type", 0);
						intent.putExtra("sensitivity", sensitivity);
						startActivityForResult(intent, REQUEST_CODE_EXIT);
					}
				} else {
					if (SettingsActivityV2.this.checkSyncStatus()) {
						slideOutDown();
					} else {
						Intent intent = new Intent(context,
								SensitivityNotSyncedDialogActivity.class);
						startActivityForResult(intent, REQUEST_CODE_EXIT);
					}

				}
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("设 置");

		syncButton = (Button) findViewById(R.id.sync);
		syncButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// With no recording running, the sync button only shows a bracelet-not-found
				// dialog, started without waiting for a result.
				if (LepaoProtocol.getInstance().isRecording()) {
					Intent intent = new Intent(context,
							SensitivitySyncDialogActivityV2.class);
					intent.putExtra("type", 1);
					intent.putExtra("sensitivity", sensitivity);
					startActivityForResult(intent, REQUEST_CODE_SYNC);
				} else {
					Intent intent = new Intent(context,
							BraceletNotFoundDialogActivity.class);
					startActivity(intent);
				}

			}

		});
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// QQ
		itemQQ = (RelativeLayout) findViewById(R.id.settings_item_bind_qq);
		itemQQ.setOnClickListener(this);

		qqButton = (Button) findViewById(R.id.qq_bind_status);
		qqButton.setOnClickListener(this);

		sensitivitySwitch = (ToggleButton) findViewById(R.id.switch_sensitivity);
		// Set before the listener is attached, so restoring the state neither changes sensitivity
		// nor touches the sync flag.
		sensitivitySwitch.setChecked(sensitivity == 2);
		sensitivitySwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							sensitivity = 2;
							((TextView) findViewById(R.id.sensitivity_status))
									.setText("（高）");
						} else {
							sensitivity = 1;
							((TextView) findViewById(R.id.sensitivity_status))
									.setText("");
						}
						// Recomputes and stores the sync flag after each toggle so the saved flag
						// follows the in-memory value.
						checkSyncStatus();
					}

				});

		// 目标、成绩
		itemTarget = (RelativeLayout) findViewById(R.id.settings_item_target);
		itemTarget.setOnClickListener(this);

		// 检测更新
		itemUpdate = (RelativeLayout) findViewById(R.id.settings_item_check_update);
		itemUpdate.setOnClickListener(this);

		// 关于
		itemAbout = (RelativeLayout) findViewById(R.id.settings_item_about);
		itemAbout.setOnClickListener(this);

		// 运动记录
		itemBraceletData = (RelativeLayout) findViewById(R.id.settings_item_bracelet_data);
		itemBraceletData.setOnClickListener(this);

		appStepSwitch = (ToggleButton) findViewById(R.id.switch_app_step);
		// onResume sets this switch's state from ApplicationData; because setChecked fires the
		// listener only when the state actually changes, that refresh calls SettingMediator only
		// on a change.
		appStepSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SettingMediator.enableAppStep();
						} else {
							SettingMediator.disableAppStep();
						}
					}

				});

		autoModeSwitch = (ToggleButton) findViewById(R.id.switch_auto_mode);
		// Starts from the stored auto-mode flag, false when absent, and is set before its listener
		// is attached.
		autoModeSwitch
				.setChecked(MCSharePreference.getBoolean(
						"autoModeStatus", false));
		autoModeSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SettingMediator.enableAutoMode();
						} else {
							SettingMediator.disableAutoMode();
						}
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user = ApplicationData.getInstance().getUser();
		String email = user.getEmail();
		String plateformType = user.getPlatformType();
		// Because && binds tighter than ||, the account counts as bound when the platform type is
		// "QQ" or when the email is null. Example: no platform type and a null email marks it
		// bound; platform "QQ" with an email also marks it bound.
		if (plateformType != null && "QQ".equals(plateformType) || email == null) {
			qqButton.setBackgroundResource(R.drawable.settings_qq_bound);
			qqButton.setText("已绑定");
			isQQBound = true;
		}

		// Runs on every resume, so changes made on other screens show up when the user returns
		// here.
		appStepSwitch.setChecked(ApplicationData.getInstance().isEnabled());
	}

	/**
	 * 视图click事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_item_target:
			// 跳转到配置页
			Intent intent = new Intent(SettingsActivityV2.this,
					SettingsUserInfoActivityV2.class);
			// The marker telling the target screen where it was opened from travels in the intent
			// flags, not in an extra.
			intent.setFlags(SettingsUserInfoActivityV2.FROM_TARGET_CALORIE);
			startActivity(intent);
			break;
		case R.id.settings_item_bind_qq:
		case R.id.qq_bind_status:
			// 先判断是不是访客
			User user = ApplicationData.getInstance().getUser();
			// A missing user or an id of 0 is treated as a visitor, who gets a message dialog
			// instead of the binding flow.
			if (user == null || user.getId() == 0) {
				startActivity(new Intent(context, VisitorMessageDialogActivity.class));
				break;
			}
			if (!isQQBound) {
				goLoginByQQ();
			} else {
				ToastUtil.showShortToast("账号已绑定！", context);
			}
			break;
		case R.id.settings_item_check_update:
			checkNewVersion();
			break;
		case R.id.settings_item_about:
			startActivity(new Intent(this, SettingsAboutActivity.class));
			break;
		case R.id.settings_item_bracelet_data:
			startActivity(new Intent(this, com.belrevex.magic.view.sleep.BraceletDataListActivity.class));
			break;
		}
	}

	/**
	 * 检查版本是否更新
	 */
	private void checkNewVersion() {
		// Runs the update check off the main thread. An MCException's message is published so the
		// toast shows on the UI thread, and the task then returns false, which still opens the
		// up-to-date dialog.
		new AsyncTask<Object, String, Boolean>() {

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgress("正在检查更新...", context);
			}

			@Override
			protected void onProgressUpdate(String[] values) {
				ToastUtil.showShortToast(values[0], context);
			}

			@Override
			protected Boolean doInBackground(Object... params) {

				try {
					return SettingMediator.checkAppUpdate(context);
				} catch (MCException e) {
					e.printStackTrace();
					publishProgress(e.getMessage());
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				ProgressDialogUtil.dismissProgress();
				// true opens the download dialog with the app version held by ApplicationData.
				if (result) {
					Intent intent = new Intent(context,
							DownloadMessageDialogActivity.class);
					intent.putExtra("appVersion", ApplicationData.getInstance()
							.getAppVersion());
					startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							MessageDialogActivity.class);
					intent.putExtra("title", "版本更新");
					intent.putExtra("content", "已经是最新版本了!");
					startActivity(intent);
				}
			}

		}.execute();

	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 */
	private void downFile(final String url) {
		pBar.show();
		// Streams the response into updateapkmagic.apk at the root of external storage on a plain
		// thread; I/O and protocol exceptions are only printed.
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(Environment
								.getExternalStorageDirectory(),
								"updateapkmagic.apk");
						fileOutputStream = new FileOutputStream(file);
						byte[] b = new byte[1024];
						int charb = -1;
						int count = 0;
						// read returns -1 at end of stream, and only the charb bytes actually read
						// are written, so a short last chunk is copied exactly.
						while ((charb = is.read(b)) != -1) {
							fileOutputStream.write(b, 0, charb);
							count += charb;
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void down() {
		// Posting through the main-thread handler lets the dialog be cancelled and the installer
		// started from the UI thread after the worker finishes.
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	private void update() {
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer;
		// the path has to match the one downFile writes.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "updateapkmagic.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 使用QQ登录
	 */
	private void goLoginByQQ() {
		// QQ counts as installed only when one of its activities appears among the launcher apps,
		// matched by package name.
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> launcherApps = this.getPackageManager()
				.queryIntentActivities(launcherIntent, 0);
		boolean isQQInstalled = false;
		for (int i = 0; i < launcherApps.size(); i++) {
			String packageName = launcherApps.get(i).activityInfo.packageName;
			Log.i(TAG, "packageName = " + packageName);
			if (packageName.equals("com.tencent.mobileqq")) {
				isQQInstalled = true;
				break;
			}
		}
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		if (isQQInstalled) {
			BaseUiListener listener = new BaseUiListener();
			// With a session that is already valid, no login starts and no bind happens from this
			// path.
			if (!mTencent.isSessionValid()) {
				mTencent.login(this, "all", listener);
			}
		} else {
			// The auth activity returns its token through REQUEST_CODE_QQ_BIND with result code
			// 10.
			Intent intent = new Intent(context, QQLoginAuthActivity.class);
			startActivityForResult(intent, REQUEST_CODE_QQ_BIND);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the Tencent instance first, so its login flow can reach
		// BaseUiListener.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case REQUEST_CODE_QQ_BIND:
			// 绑定QQ
			switch (resultCode) {
			// Result 10 carries the access_token, expires_in and openid extras. They are set on a
			// Tencent instance, which is created here if the SDK path never ran.
			case 10:
				String token = data.getStringExtra("access_token");
				String expire_in = data.getStringExtra("expires_in");
				String openId = data.getStringExtra("openid");
				if (mTencent == null) {
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				}
				mTencent.setAccessToken(token, expire_in);
				mTencent.setOpenId(openId);
				try {
					// Both login paths pass the access token here.
					bindQQ(token);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			break;

		case REQUEST_CODE_EXIT:
			// 退出页面
			switch (resultCode) {
			// Either code closes the screen; any other result, such as backing out of the dialog,
			// keeps it open.
			case RESULT_CODE_EXIT:
			case RESULT_CODE_SYNC_SUCCESS:
				slideOutDown();
				break;
			}
			break;

		case REQUEST_CODE_SYNC:
			// 同步手环
			switch (resultCode) {

			default:
				break;
			}
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Routing the hardware back key through the title-bar button applies the same sync
			// check; returning true consumes the key.
			backButton.performClick();
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/***
	 * QQ登录回调接口
	 * 
	 */
	private class BaseUiListener implements IUiListener {

		private static final String TAG = "BaseUiListener";

		@Override
		public void onError(UiError e) {
			// Errors and cancellations are only logged, leaving the QQ button unchanged.
			Logger2.logInfo(TAG, "onError:" + "code:" + e.errorCode + "+msg:"
					+ e.errorMessage + "+ detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			Logger2.logInfo(TAG, "onCancel");
		}

		@Override
		public void onComplete(JSONObject response) {
			try {
				// A response without access_token throws JSONException, which is printed, and no
				// bind is attempted.
				String token = response.getString("access_token");
				bindQQ(token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void slideOutDown() {
		finish();
		// Called after finish: 0 gives no enter animation and the slide-down animation plays as
		// this screen leaves.
		overridePendingTransition(0, R.anim.activity_slide_out_down);
	}

	/**
	 * 绑定QQ
	 * 
	 * @param accessToken
	 */
	private void bindQQ(final String accessToken) {
		new AsyncTask<Object, String, Boolean>() {

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgress("正在绑定...", context);
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				try {
					// Binds the token to the current user's email. On MCException the message is
					// toasted through onProgressUpdate and false is returned.
					UserMediator.bindQQAccount(accessToken, ApplicationData
							.getInstance().getUser().getEmail());
					return true;
				} catch (MCException e) {
					e.printStackTrace();
					publishProgress(e.getMessage());
				}
				return false;
			}

			@Override
			protected void onProgressUpdate(String[] progress) {
				ToastUtil.showShortToast(progress[0], context);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				ProgressDialogUtil.dismissProgress();
				// Success marks the button bound just as onResume does; failure logs the Tencent
				// session out.
				if (result) {
					qqButton.setBackgroundResource(R.drawable.settings_qq_bound);
					qqButton.setText("已绑定");
					isQQBound = true;
				} else {
					mTencent.logout(context);
				}
			}

		}.execute();
	}
}
