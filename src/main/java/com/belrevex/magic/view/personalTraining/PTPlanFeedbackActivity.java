package com.belrevex.magic.view.personalTraining;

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
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.bracelet.PersonalTrainingMediator;

/**
 * Screen where the user writes which plans they would like; it reuses the settings feedback layout
 * and only changes the title and hint.
 */
public class PTPlanFeedbackActivity extends Activity {
	private Context context;
	private TextView title;
	private ImageButton back;
	private ImageButton next;
	private Button confirm;
	private EditText content; //用户反馈内容的编辑框
	private boolean destroyed; //界面已销毁（返回或旋转），不再弹出结果框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_feedback);
		context = this; //初始化全局变量
		initViews();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
	
	private void initViews() {
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText("反馈");
		next = (ImageButton) findViewById(R.id.next);
		confirm = (Button) findViewById(R.id.confirm);
		content = (EditText) findViewById(R.id.content);
		content.setHint("在这里写下您希望的计划吧~比如：游泳的计划、跑步的计划等等~"); //提示
	}
	
	private void initListeners() {
		//按下返回键
		back.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//提交计划反馈的按钮的监听器
		confirm.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String input = content.getText().toString().trim(); //获取用户输入的反馈内容
				// The text is trimmed first, so input of only spaces counts as empty and gets the
				// toast without any request.
				if (input.equals("")) { //如果输入的内容为空，则弹出提示
					ToastUtil.showShortToast("貌似什么都没写呢~",context);
				} else { //提交反馈内容
					submitFeedback();
				}
			}
			
			//提交反馈
			private void submitFeedback() {
				// The progress dialog opens in onPreExecute and is closed in showResult, whether
				// the submission succeeded or not and whether the screen is still there.
				new AsyncTask() {
					//提交反馈，返回是否成功
					protected Boolean submit(Object... objects){
						// The text is read from the edit box again here, because execute() is
						// called without arguments.
						return PersonalTrainingMediator.submitFeedback(content.getText().toString().trim());
					}
					
					//展现提交的结果
					protected void showResult(Boolean result){ //result代表是否提交成功
						// The spinner is closed before the dialog is built, so it does not stay
						// behind the result. A screen left meanwhile has no window for the dialog.
						ProgressDialogUtil.dismissProgress();
						if (destroyed) {
							return;
						}
						String alert = result ? "感谢您的反馈，我们会继续努力的！" : "抱歉，反馈不成功，请稍后再试。";
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						dialog.setTitle("温馨提示");
						dialog.setMessage(alert);
						//返回上一页
						dialog.setPositiveButton("返回上一页", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								finish();
							}
						});
						dialog.create().show();
					}

					//显示等待框
					@Override
					protected void onPreExecute() {
						ProgressDialogUtil.showProgress("正在提交...", context);
					}

					@Override
					protected Object doInBackground(Object... params) {
						return submit(params);
					}

					@Override
					protected void onPostExecute(Object result) {
						showResult((Boolean) result);
					}
				}.execute();
			} //结束submitFeedback()
		});
	} //结束initListeners()
	
} //结束类
