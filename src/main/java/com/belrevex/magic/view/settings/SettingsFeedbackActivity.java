/*
 * Collects free-text feedback and sends it to the server. The confirm button and the top-bar next
 * button both call performFeedBack. It trims the text, rejects empty input, and calls
 * SettingMediator.saveFeedback on an AsyncTask. On success a dialog is shown whose only button
 * closes the screen; on failure the error message is shown as a toast, and the user can retry.
 */
package com.belrevex.magic.view.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.bracelet.SettingMediator;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;

public class SettingsFeedbackActivity extends Activity implements View.OnClickListener {
	private ImageButton backButton;
	private ImageButton nextButton;
	private TextView titleView;
	private EditText contentText;
	private Button confirmView;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_feedback);
		initView();
		// context is assigned after initView, which is fine because it is first read inside click
		// handlers and the async task.
		context = this;
	}

	private void initView() {
		confirmView = (Button) findViewById(R.id.confirm);
		confirmView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("反馈");
		contentText = (EditText)findViewById(R.id.content);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		nextButton = (ImageButton) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		// Both buttons submit the same way, so either one triggers the same validation and save.
		case R.id.next:
		case R.id.confirm:
			performFeedBack();
			break;
		}
	}
	
	private void performFeedBack(){
		// Trimming means text made only of whitespace counts as empty and is never sent.
		final String contentString = contentText.getText().toString().trim();
		if(contentString.equals("")){
			ToastUtil.showShortToast("反馈为空！", context);
		}else {
			new AsyncTask<Object, String, Boolean>(){

				@Override
				protected void onPreExecute() {
					ProgressDialogUtil.showProgress("正在提交...", context);
				}
				
				@Override
				protected Boolean doInBackground(Object... params) {
					boolean success = false;
					try {
						SettingMediator.saveFeedback(contentString, String.valueOf(1));
						success =  true;
					} catch (MCException e) {
						e.printStackTrace();
						// The exception message goes through publishProgress so that its toast is
						// shown on the UI thread in onProgressUpdate.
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
					// The activity closes only when the user taps the dialog button; a failed save
					// leaves the form open with its text intact.
					if(result){
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("温馨提示").setMessage("感谢您的反馈，我们会越来越好！").setPositiveButton("返回上一页", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
							
						}).create().show();
					}
				}
				
			}.execute();
		}
	}
}
