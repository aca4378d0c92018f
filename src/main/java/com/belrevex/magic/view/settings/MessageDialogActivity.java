/*
 * Shows a one-button notice whose title and text come from the "title" and "content" intent
 * extras. The positive button is hidden, and the remaining button returns result 0 and finishes.
 * SettingsAboutActivity uses it to report a dial attempt that failed.
 */
package com.belrevex.magic.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;

public class MessageDialogActivity extends Activity{
	private Button positiveButton;
	private Button negativeButton;
	private LinearLayout button_wrap;

	private String title;
	private String content;
	private TextView titleTextView;
	private TextView contentTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog_vertical);
		Intent it = getIntent();
		content=it.getStringExtra("content");
		title=it.getStringExtra("title");
		initView();
	}
	
	private void initView(){
		positiveButton=(Button)findViewById(R.id.positive_btn);
		positiveButton.setVisibility(View.GONE);
		negativeButton=(Button)findViewById(R.id.negative_btn);
		negativeButton.setText("知道了");
		negativeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(0);
				finish();
			}
		});
		titleTextView=(TextView)findViewById(R.id.dialog_title);
		contentTextView=(TextView)findViewById(R.id.dialog_content);
		
		// Only an empty string brings in the default title or text; a missing extra yields null,
		// which the TextView shows as no text.
		titleTextView.setText("".equals(title) ? "温馨提示" : title);
		contentTextView.setText("".equals(content) ? "这是没东西的节奏啊！" : content);
	}
}
