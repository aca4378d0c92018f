/*
 * Second registration step, where the user sets a nickname and optionally a portrait, then the
 * profile is submitted and the user-info screen opens. A portrait comes from the gallery (request
 * 5) or the camera (request 6), and both feed an image path into CropImageActivity (request 7).
 * The cropped file is then uploaded, and the name the server returns is kept in portraitName.
 * Pressing next first verifies the nickname on a background task and only then submits it,
 * together with portraitName if an upload succeeded. The back key is consumed on this screen.
 */
package com.belrevex.magic.view.register;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.service.TCNetWorkManage;
import com.belrevex.magic.util.Constant;
import com.belrevex.magic.util.CropImageActivity;
import com.belrevex.magic.util.ModifyAvatarDialog;
import com.belrevex.magic.util.NameLengthFilter;
import com.belrevex.magic.util.SysApplication;
import com.belrevex.magic.view.settings.SettingsUserInfoActivityV2;

import java.io.File;

public class RegisterAvatarActivityV2 extends Activity implements View.OnClickListener {
	private ImageButton backButton;
	private Context context;
	private ImageView avatarView;
	private Button nextButton;
	private EditText nicknameInput;
	/**
	 * Fixed name of the camera output file inside Constant.PATH_IMAGE_DIR. The camera branch of
	 * onActivityResult rebuilds the same path to find the photo.
	 */
	private static String avatarFileName = "headimage.png";
	private String logTag = "RegisterAvatarActivity_V2";
	/**
	 * Stays empty until a cropped image uploads successfully. submitAvatar checks it to choose
	 * between a nickname-only update and a full profile update.
	 */
	private String portraitName = "";
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_avatar_v2);
		this.context = this;
		initViews();
		SysApplication.getInstance().addActivity(this);
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("填写个人资料");
		backButton = (ImageButton) findViewById(R.id.back);
		// INVISIBLE still takes its layout space, so the title bar keeps its layout while offering
		// no way back.
		backButton.setVisibility(View.INVISIBLE);
		nextButton = (Button) findViewById(R.id.next_btn);
		avatarView = (ImageView) findViewById(R.id.avatar);
		nicknameInput = (EditText) findViewById(R.id.nickname);
		nextButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		// The user is dereferenced without a null check, so a User must already be stored in
		// ApplicationData before this screen opens.
		User user = ApplicationData.getInstance().getUser();
		String nickname = user.getNickname();
		String portrait = user.getPortrait();
		if (nickname != null) {
			nicknameInput.setText(nickname);
		}
		if (portrait != null) {
			TCNetWorkManage.getInstance().executeDownImage(user.getPortrait(),
					avatarView, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (1 == msg.arg1) {
								if (msg.obj instanceof Bitmap) {

								}
							}
						}
					});
		}
	}

	/**
	 * Rejects an empty nickname, then one that fails NameLengthFilter.checkNickname (the toast
	 * says 4 to 10 characters). After that it asks the server through UserMediator.verifyNickName.
	 * Only a verification that throws no MCException goes on to submitAvatar.
	 */
	private void submitNickname() {
		final String nickname = nicknameInput.getText().toString();
		if ("".equals(nickname)) {
			ToastUtil.showShortToast("昵称不能为空！", context);
			return;
		}
		if (!NameLengthFilter.checkNickname(nickname)) {
			ToastUtil.showShortToast("昵称只能4~10个字符",this);
			return;
		}
		AsyncTask<Void, String[], Boolean> task = new AsyncTask<Void, String[], Boolean>() {
			@Override
			protected void onPreExecute() {
				ProgressDialogUtil
						.showProgress("正在验证昵称...", RegisterAvatarActivityV2.this.context);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean r;
				try {
					// Returning normally counts as success. Only an MCException marks the nickname
					// as rejected, and its message is toasted from onProgressUpdate.
					UserMediator.verifyNickName(nickname);
					r = true;
				} catch (MCException e) {
					e.printStackTrace();
					this.publishProgress(new String[] { e.getMessage() });
					r = false;
				}
				return r;
			}

			@Override
			protected void onProgressUpdate(String[]... values) {
				String message = values[0][0];
				ToastUtil.showShortToast(message, context);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				ProgressDialogUtil.dismissProgress();
				if (result) {
					// The submit task is chained from onPostExecute, so the profile update starts
					// only after the verification dialog has been dismissed.
					submitAvatar(nickname);
				}
			}
		};
		task.execute();
	}

	private void submitAvatar(final String nickname) {
		AsyncTask<Void, String[], Boolean> task = new AsyncTask<Void, String[], Boolean>() {
			@Override
			protected void onPreExecute() {
				ProgressDialogUtil
						.showProgress("正在提交...", RegisterAvatarActivityV2.this.context);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean r;
				try {
					// An empty portraitName (no successful upload yet) sends only the nickname.
					// Otherwise the nickname and the uploaded image name are sent together.
					if (TextUtils.isEmpty(portraitName)) {
						UserMediator.updateNickname(nickname);
					} else {
						UserMediator.updateProfile(nickname, portraitName);
					}
					r = true;

				} catch (MCException e) {
					e.printStackTrace();
					this.publishProgress(new String[] { e.getMessage() });
					r = false;
				}
				return r;
			}

			@Override
			protected void onProgressUpdate(String[]... values) {
				String message = values[0][0];
				ToastUtil.showShortToast(message, context);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				ProgressDialogUtil.dismissProgress();
				if (result) {
					Intent intent = new Intent(RegisterAvatarActivityV2.this, SettingsUserInfoActivityV2.class);
					// FROM_REGISTER is passed as the intent's flags value. This activity is not
					// finished, so it remains on the back stack beneath the new screen.
					intent.setFlags(SettingsUserInfoActivityV2.FROM_REGISTER);
					startActivity(intent);
				}
			}
		};
		task.execute();
	}

	/**
	 * Each dialog choice dismisses the dialog and then starts its activity with
	 * startActivityForResult. The results arrive in onActivityResult under request codes 5
	 * (gallery) and 6 (camera), and the dialog title is styled below.
	 */
	private void showAvatarPicker() {
		ModifyAvatarDialog mad = new ModifyAvatarDialog(this) {
			@Override
			public void doGoToImg() {
				dismiss();
				Intent albumIntent = new Intent();
				albumIntent.setAction(Intent.ACTION_PICK);
				albumIntent.setType("image/*");
				startActivityForResult(albumIntent, 5);
			}

			@Override
			public void doGoToPhone() {
				dismiss();
				// The camera route needs mounted external storage. Otherwise, or when no camera
				// activity can be found, the dialog just closes and nothing else happens.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						File mDir = new File(Constant.PATH_IMAGE_DIR);
						if (!mDir.exists()) {
							mDir.mkdirs();
						}
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes its photo to this fixed file rather than returning it
						// in the result. That is why the request-6 branch reads the image back
						// from disk.
						Uri uri = Uri.fromFile(new File(mDir, avatarFileName));
						cameraIntent
								.putExtra("orientation", 0);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(cameraIntent, 6);
					} catch (ActivityNotFoundException anfe) {
					}
				}
			}
		};
		// Both spans cover the whole title from index 0 to its length, centring it at 25 dip,
		// since AbsoluteSizeSpan's second argument true means density-independent units.
		AlignmentSpan.Standard centerSpan = new AlignmentSpan.Standard(
				Layout.Alignment.ALIGN_CENTER);
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(25, true);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String text = getString(R.string.gl_choose_title);
		ssb.append(text);
		ssb.setSpan(centerSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(sizeSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mad.setTitle(ssb);
		mad.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			if (null != data) {
				Uri uri = data.getData();
				// A URI with an authority is resolved to a file path through the DATA column of a
				// content query. A URI without one is passed on as a path directly via getPath.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver()
							.query(uri,
									new String[] { MediaStore.Images.ImageColumns.DATA },
									null, null, null);
					// A null cursor means the query could not be served, so a short "image not
					// found" toast is shown and cropping is skipped.
					if (null == cursor) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					String path = null;
					try {
						int dataIndex = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						// getColumnIndex returns -1 for a missing column. In that case, or with an
						// empty cursor, path stays null and the same not-found toast follows.
						if (dataIndex != -1 && cursor.moveToFirst()) {
							path = cursor.getString(dataIndex);
						}
					} finally {
						// Closing in finally releases the cursor even if reading the column
						// throws.
						cursor.close();
					}
					if (null == path) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					Log.i(logTag, "path=" + path);
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, 7);
				} else {
					Log.i(logTag, "path=" + uri.getPath());
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, 7);
				}
			}
		} else if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
			// For camera results, data is ignored and the path is rebuilt from the same directory
			// and file name passed as EXTRA_OUTPUT.
			File file = new File(Constant.PATH_IMAGE_DIR, avatarFileName);
			String path = file.getAbsolutePath();
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", path);
			startActivityForResult(intent, 7);
		} else if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
			if (null != data) {
				final String path = data.getStringExtra("path");
				Log.i(logTag, "截取到的图片路径是 = " + path);
				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
					@Override
					protected void onPreExecute() {
						ProgressDialogUtil.showProgress(
								RegisterAvatarActivityV2.this.context, null,
								"正在提交...", true, false);
					}

					@Override
					protected String doInBackground(Void... params) {
						// A null name marks a failed upload.
						String name = TCNetWorkManage.uploadFile(path);
						Logger2.logInfo(logTag, "imgName--->" + name);
						return name;
					}

					@Override
					protected void onPostExecute(String imgName) {
						ProgressDialogUtil.dismissProgress();
						// Only a non-null name updates portraitName and the preview. A failed
						// upload leaves the previous portraitName as it was, so an earlier
						// successful upload still counts.
						if (null != imgName) {
							portraitName = imgName;
							Bitmap photo = BitmapFactory.decodeFile(path);
							avatarView.setImageBitmap(photo);
						} else {
							ToastUtil.showShortToast("上传失败", context);
						}
					}
				};
				task.execute();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			submitNickname();
			break;
		case R.id.avatar:
			showAvatarPicker();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed with a toast saying the profile is not filled in yet, so the back key
		// cannot leave this step. Every other key gets the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ToastUtil.showShortToast("您还没有填写个人资料", context);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
