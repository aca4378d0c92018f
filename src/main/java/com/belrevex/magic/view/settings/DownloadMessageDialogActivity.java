/*
 * Shows an update prompt built from an AppVersion passed in the starting intent, listing each
 * update description as one HTML line. onCreate reads the extra, copies the version name, download
 * URL and descriptions into fields, and then calls initView before filling the content view,
 * because contentTextView is only looked up there. The positive button starts UpdateService with
 * the download URL and returns RESULT_CODE_DOWNLOAD_NOW to the caller. The negative button returns
 * RESULT_CODE_NEXT_TIME. Back key presses are consumed, so only the buttons end the prompt from
 * here.
 */
package com.belrevex.magic.view.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.model.settings.AppVersion;
import com.belrevex.magic.model.settings.UpdateDesc;
import com.belrevex.magic.service.UpdateService;

import java.util.ArrayList;
import java.util.List;

public class DownloadMessageDialogActivity extends Activity {
	private final static String TAG = "DownloadMessageDialogActivity";
	/**
	 * These two result codes reach the starting activity through setResult and tell it whether the
	 * user chose to download now or later.
	 */
	public static final int RESULT_CODE_DOWNLOAD_NOW = 10;
	public static final int RESULT_CODE_NEXT_TIME = 11;
	private Button positiveButton;
	private Button negativeButton;
	private LinearLayout button_wrap;

	private String title;
	private String content;
	private TextView titleTextView;
	private TextView contentTextView;
	private String newVerName = "";
	private String newfeatrueContent = "";
	private String updateUrl = "";

	Context context;
	boolean isBind;
	
	private AppVersion appVersion;
	List<UpdateDesc> updateDescList = new ArrayList<UpdateDesc>();
	/**
	 * Each description is wrapped in a font element followed by a line break, so descriptions "A"
	 * and "B" become two font elements, each ending in br, and render as two lines.
	 */
	public static final String TEXT_FORMAT = "<font >%s</font><br/>";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog_vertical);
		Intent it = getIntent();
		context=this;
		// The starting intent must carry an AppVersion under the "appVersion" key, because the
		// following lines call its getters directly.
		appVersion = (AppVersion) it.getSerializableExtra("appVersion");
		newVerName =appVersion.getNewVersion();
		updateUrl = appVersion.getUpdateUrl();
		Logger2.logInfo(TAG, updateUrl);
		updateDescList = appVersion.getUpdateDescList();
		initView();		
		
		// The HTML is built by string concatenation; an empty description list leaves it empty and
		// the content view shows no text.
		String temp = "";
		for(UpdateDesc updateDesc : updateDescList){
			temp += String.format(TEXT_FORMAT, updateDesc.getDesc());
		}
		Spanned message = Html.fromHtml(temp);	
		contentTextView.setText(message);
	}

	private void initView() {
		positiveButton = (Button) findViewById(R.id.positive_btn);
		positiveButton.setText("立即下载");
		positiveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The URL goes to UpdateService as the "url" extra together with a "NAME" label,
				// so the download runs in the service after this activity finishes.
				Intent i = new Intent(context, UpdateService.class);
				i.putExtra("url", updateUrl);
				i.putExtra("NAME", "下载新版本");
				startService(i);
			
				setResult(RESULT_CODE_DOWNLOAD_NOW);
				finish();
			}
		});
		negativeButton = (Button) findViewById(R.id.negative_btn);
		negativeButton.setText("下次再说");
		negativeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_CODE_NEXT_TIME);
				finish();
			}
		});
		titleTextView=(TextView)findViewById(R.id.dialog_title);
		contentTextView=(TextView)findViewById(R.id.dialog_content);
		
		titleTextView.setText("更新提示");

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {

		// Returning true consumes the key, so the default back handling, which would finish the
		// activity without a result code, does not run.
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	

}
