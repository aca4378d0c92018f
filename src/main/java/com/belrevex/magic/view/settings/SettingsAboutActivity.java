/*
 * Presents the About screen, which shows the app version and links to a buying guide, feedback, a
 * service phone line, and the clause and privacy pages. onCreate calls initView first, because
 * verTv must be found before the version from Version.getVerName is formatted as HTML and shown.
 * Most buttons open another activity. The service button tries a direct call and, if starting it
 * throws, opens MessageDialogActivity with the number instead. The underlined clause and privacy
 * texts go to the activity's own onClick, which opens WebviewActivity with FLAG_CLAUSE or
 * FLAG_PRIVACY.
 */
package com.belrevex.magic.view.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.util.Version;
import com.belrevex.magic.view.guide.BuyingGuideActivityV2;
import com.belrevex.magic.view.register.WebviewActivity;

public class SettingsAboutActivity extends Activity implements OnClickListener  {
	private ImageButton nextButton;
	private Button feedbackButton;
	private ImageButton backButton;
	private Button conect2service;
	private TextView titleView;
	private Button learnMore;
	private TextView verTv;
	 /**
	  * The version name fills the placeholder after a fixed label, so version "1.2.0" shows as
	  * that label, then 1.2.0, then a line break.
	  */
	 public static final String TEXT_FORMAT = "版本：<font >%s</font><br/>";
	private Context context;
	boolean isBind;
	
	private TextView clauseView;	
	private TextView privacyView;
	/**
	 * These values travel as the intent's flags rather than as an extra; 0 and 1 tell the clause
	 * and privacy requests apart.
	 */
	public static final int FLAG_CLAUSE=0;
	public static final int FLAG_PRIVACY=1;
	private TextView copyrightTv;
	private String versionName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_about);
		context=this;
		initView();
		versionName = Version.getVerName(context);
		String temp = String.format(TEXT_FORMAT, versionName);
		Spanned message = Html.fromHtml(temp);
		verTv.setText(message);
	}
	
	private void initView() {
		learnMore = (Button) findViewById(R.id.btn_about);
		learnMore.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(SettingsAboutActivity.this, BuyingGuideActivityV2.class);
				startActivity(intent);
			}
		});
		verTv=(TextView)findViewById(R.id.version_tv);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		conect2service = (Button) findViewById(R.id.btn_service);
		conect2service.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					// ACTION_CALL dials without a confirmation step. If the system refuses, for
					// example because the call permission is missing, startActivity throws and the
					// catch branch runs.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-000-0000"));
					startActivity(intent);
				} catch (Exception e) {
					// The fallback reuses MessageDialogActivity with a title and the number in its
					// content, so the user can dial by hand.
					Intent dialogIntent=new Intent();
					dialogIntent.putExtra("title", "温馨提示");
					dialogIntent.putExtra("content", "系统权限不允许拨号操作，请手动拨打"+"400-000-0000"+"!");
					dialogIntent.setClass(SettingsAboutActivity.this, MessageDialogActivity.class);
					startActivity(dialogIntent);
					Log.e("SampleApp", "Failed to invoke call", e);
				}
			}
		});
		nextButton = (ImageButton) findViewById(R.id.next);
		// INVISIBLE hides the unused next button while keeping its space in the layout, unlike
		// GONE.
		nextButton.setVisibility(View.INVISIBLE);
		feedbackButton = (Button) findViewById(R.id.btn_feedback);
		feedbackButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				startActivity(new Intent().setClass(SettingsAboutActivity.this, SettingsFeedbackActivity.class));
			}
		});
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("关于");
		
		clauseView = (TextView) findViewById(R.id.clause);
		privacyView = (TextView) findViewById(R.id.privacy);
		
		//添加下划线
		clauseView.getPaint().setFlags(clauseView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG );
		// The existing paint flags are kept and the underline flag is added to them.
		privacyView.getPaint().setFlags(privacyView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG );
		
		clauseView.setOnClickListener(this);
		privacyView.setOnClickListener(this);
		
		copyrightTv =(TextView) findViewById(R.id.copyright_tips);
	}

	/**
	 * Only the clause and privacy views are registered with this listener; any other id falls
	 * through the switch and does nothing.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.clause:
			Intent clauseIntent = new Intent(context,WebviewActivity.class);
			// setFlags replaces the intent's flags with this value, so WebviewActivity receives 0
			// or 1 as the whole flag set.
			clauseIntent.setFlags(FLAG_CLAUSE);
			startActivity(clauseIntent);
			break;
		case R.id.privacy:
			Intent privacyIntent = new Intent(context,WebviewActivity.class);
			privacyIntent.setFlags(FLAG_PRIVACY);
			startActivity(privacyIntent);
			break;
		}
	}

	
}
