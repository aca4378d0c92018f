/*
 * Lets the user edit their nickname and avatar, then saves both to the server. Tapping the avatar
 * opens a chooser dialog for the camera or the gallery. Either result is sent through
 * onActivityResult to CropImageActivity, and the cropped file is uploaded in the background. The
 * server's name for the uploaded file is stored in imgName. Tapping the done button checks the
 * nickname locally, then verifies it on the server, and only then calls submit. submit reads
 * imgName to decide whether an avatar is saved along with the nickname.
 */
package com.belrevex.magic.view.settings;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.service.TCNetWorkManage;
import com.belrevex.magic.util.Constant;
import com.belrevex.magic.util.CropImageActivity;
import com.belrevex.magic.util.ModifyAvatarDialog;
import com.belrevex.magic.util.NameLengthFilter;

import java.io.File;

public class SettingsAvatarActivityV2 extends Activity  implements View.OnClickListener{
	private TextView titleView;
	private ImageButton backView;
	private Button nextView;
	private ImageView avatarView;
	private EditText nicknameView;
	/**
	 * Request codes that tell onActivityResult which started activity is returning: camera capture
	 * is 6, gallery pick is 5 and the crop screen is 7.
	 */
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_MODIFY_FINISH = 7;
	private Context context;
	/**
	 * The camera is told to write to this file under Constant.PATH_IMAGE_DIR, and onActivityResult
	 * rebuilds the same path to find the photo, so both places must use this name. Each capture
	 * overwrites the previous one.
	 */
	private static String localTempImageFileName = "headimage.png";
	private String TAG = "SettingsAvatarActivity_V2";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_avatar_v2);
		context  = this;
		initView();
	}
	
	/**
	 * Fills the nickname field from the cached User and starts an asynchronous download of the
	 * existing portrait straight into avatarView. The handler passed to the download adds nothing
	 * to the default handling.
	 */
	public void initView(){
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText("修改个人资料");
		backView = (ImageButton)findViewById(R.id.back);
		nextView = (Button)findViewById(R.id.next_btn);
		nextView.setText("完成");
		avatarView = (ImageView)findViewById(R.id.avatar);
		nicknameView = (EditText) findViewById(R.id.nickname);
		backView.setOnClickListener(this);
		nextView.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		User user = ApplicationData.getInstance().getUser();
		String nickname = user.getNickname();
		String portrait = user.getPortrait();
		if(nickname != null){
			nicknameView.setText(nickname);
		}
		if(portrait != null){
			TCNetWorkManage.getInstance().executeDownImage(user.getPortrait(), avatarView, new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			});
		}
	}
	
	/**
	 * The nickname is checked in three stages: a local empty check, then NameLengthFilter, then a
	 * server check. The text is not trimmed, so a nickname made only of spaces skips the empty
	 * check and is left to the length filter.
	 */
	private void updateUserAvatar(){
		final String nickname = nicknameView.getText().toString();
		if("".equals(nickname)){
			ToastUtil.showShortToast("昵称不能为空！", context);
			return;
		}else if(!NameLengthFilter.checkNickname(nickname)){
			ToastUtil.showShortToast("昵称只能4~10个字符", this);
			return;
		}
		// The server call runs on a worker thread. An MCException message is sent through
		// publishProgress so that its toast is shown on the UI thread. submit is chained from
		// onPostExecute only when verification succeeded, so a nickname the server rejects is
		// never saved.
		new AsyncTask<Object, String, Boolean>(){

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgress("正在验证昵称...", context);
			}
			
			@Override
			protected Boolean doInBackground(Object... params) {
				boolean success = false;
				try {
					UserMediator.verifyNickName(nickname);
					success =  true;
				} catch (MCException e) {
					e.printStackTrace();
					publishProgress(e.getMessage());
					success = false;
				}
				return success;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				ToastUtil.showShortToast(values[0], context);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				ProgressDialogUtil.dismissProgress();
				if(result){
					submit(nickname);
				}
			}
			
		}.execute();
	}
	
	/**
	 * Saves the profile in the background. An empty imgName means no avatar was uploaded on this
	 * screen, so only the nickname is sent; otherwise the uploaded file name is sent with it.
	 */
	private void submit(final String nickname){
		new AsyncTask<Object, String, Boolean>(){

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgress("正在提交...", context);
			}
			
			@Override
			protected Boolean doInBackground(Object... params) {
				boolean success = false;
				try {
					if("".equals(imgName)){
						UserMediator.updateNickname(nickname);
					}else{
						UserMediator.updateProfile(nickname,imgName);
					}
					success =  true;
				} catch (MCException e) {
					e.printStackTrace();
					publishProgress(e.getMessage());
					success = false;
				}
				return success;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				ToastUtil.showShortToast(values[0], context);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				ProgressDialogUtil.dismissProgress();
				if(result){
					ToastUtil.showShortToast("更新成功", context);
					// Broadcasts the update so other screens can refresh, then closes this screen.
					// On failure the user stays here, and the error toast comes from
					// onProgressUpdate.
					sendBroadcast(new Intent("com.belrevex.magic.action.AVATAR_AND_NICKNAME_UPDATED"));
					finish();
				}
			}
			
		}.execute();
	}
	
	/**
	 * Three request codes meet here. Gallery and camera results are both turned into a file path
	 * and passed to CropImageActivity under the extra "path". The crop result then starts the
	 * upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (null == cursor) {
						ToastUtil.showShortToast("图片没找到",context);
						return;
					}
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// An empty cursor or a missing DATA column means there is no path to crop, so
					// the cursor is closed before the toast and the early return.
					if (!cursor.moveToFirst() || column < 0) {
						cursor.close();
						ToastUtil.showShortToast("图片没找到",context);
						return;
					}
					String path = cursor.getString(column);
					cursor.close();
					Log.i(TAG, "path="+path);
					Intent intent = new Intent(SettingsAvatarActivityV2.this,CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent,FLAG_MODIFY_FINISH);	
				} else {
					Log.i(TAG, "path="+uri.getPath());
					Intent intent = new Intent(SettingsAvatarActivityV2.this,CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent,FLAG_MODIFY_FINISH);
				}
				
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE&& resultCode == Activity.RESULT_OK) {
					// The camera was given EXTRA_OUTPUT, so the photo is read from the fixed temp
					// file and the returned intent is not used.
					File temp = new File(Constant.PATH_IMAGE_DIR,localTempImageFileName);
					Intent intent = new Intent(SettingsAvatarActivityV2.this,CropImageActivity.class);
					intent.putExtra("path", temp.getAbsolutePath());
					startActivityForResult(intent,FLAG_MODIFY_FINISH);
		}else if(requestCode == FLAG_MODIFY_FINISH && resultCode ==Activity.RESULT_OK){
			if(data != null){
				final String path = data.getStringExtra("path");
				Log.i(TAG, "截取到的图片路径是 = "+path);
				// Uploads the cropped file off the UI thread. A null name is treated as a failure.
				// In that case imgName keeps its earlier value, and the preview is not replaced.
				new AsyncTask<Object,String,String>(){

					@Override
					protected String doInBackground(Object... params) {
						String name = TCNetWorkManage.uploadFile(path);
						Logger2.logInfo(TAG, "imgName--->"+name);
						return name;
					}

					@Override
					protected void onPreExecute() {
						ProgressDialogUtil.showProgress(context, null,"正在提交...",true,false);
					}

					@Override
					protected void onPostExecute(String result) {
						ProgressDialogUtil.dismissProgress();
						if(result != null){
							imgName = result;
							// The preview is decoded from the local cropped file rather than
							// downloaded again.
							Bitmap bitmap = BitmapFactory.decodeFile(path);
							avatarView.setImageBitmap(bitmap);
						}else{
							ToastUtil.showShortToast("上传失败", context);
						}
					}
					
				}.execute();
			}
		}
		
	}
	
	/**
	 * Holds the name of the uploaded avatar, shared between the upload task and submit; an empty
	 * string means nothing has been uploaded yet.
	 */
	private String imgName = "";
	/**
	 * Shows the avatar source dialog, built as an anonymous subclass that starts the camera or the
	 * gallery with the request codes that onActivityResult checks.
	 */
	private void uploadImgFile() {
		ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(this) {
			
			@Override
			public void doGoToPhone() {
				this.dismiss();
				// The camera is only started when external storage is mounted, because the photo
				// is written there. Otherwise the dialog simply closes. If no app can handle the
				// capture intent, the exception is caught and nothing starts.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						File folder = new File(Constant.PATH_IMAGE_DIR);
						if (!folder.exists()) {
							folder.mkdirs();
						}
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File file = new File(folder, localTempImageFileName);
						Uri uri = Uri.fromFile(file);
						intent.putExtra("orientation", 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, FLAG_CHOOSE_PHONE);
					} catch (ActivityNotFoundException e) {
					}
				}
			}
			
			@Override
			public void doGoToImg() {
				this.dismiss();
				Intent intent = new Intent();
				 /* 开启Pictures画面Type设定为image */
			    intent.setAction(Intent.ACTION_PICK);
			    intent.setType("image/*");
			    /* 取得相片后返回本画面 */
           
             startActivityForResult(intent, FLAG_CHOOSE_IMG);
			}
		};
		
		// Both spans cover the whole title string, which centers it and sets its size to 25 with
		// the dip flag on, so the size scales with screen density.
		AlignmentSpan.Standard TITLE_ALIGN_CENTER = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
		AbsoluteSizeSpan TITLE_TEXT_SIZE = new AbsoluteSizeSpan(25, true);
		SpannableStringBuilder title = new SpannableStringBuilder();
		
		String titleStr = getString(R.string.gl_choose_title);
		title.append(titleStr);

		title.setSpan(TITLE_ALIGN_CENTER, 0, titleStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		title.setSpan(TITLE_TEXT_SIZE, 0, titleStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		modifyAvatarDialog.setTitle(title);
		modifyAvatarDialog.show();
	}

	@Override
	public void onClick(View view) {
		// Back closes without saving, next_btn saves, and tapping the avatar opens the image
		// chooser.
		switch(view.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.next_btn:
			updateUserAvatar();
			break;
		case R.id.avatar:
			uploadImgFile();
			break;
		default:
			break;
		}
	}

}
