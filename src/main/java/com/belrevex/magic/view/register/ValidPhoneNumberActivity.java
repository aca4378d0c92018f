/*
 * Second step of phone registration: it shows the number passed in the "phoneNumber" extra, runs a
 * 120-second countdown for the SMS code, then sends the code and password to register on a worker
 * thread. A Timer posts one message per second to countdownHandler, which lowers the shared static
 * counter on the UI thread. At zero the handler stops the timer, sets countdownFinished and swaps
 * the countdown label for the resend button. register checks the inputs and countdownFinished
 * before calling UserMediator.registerByPhone, and success opens RegisterAvatarActivityV2.
 * requestCaptcha asks for a new code and, once it is sent, relaunches this screen with the same
 * number so the countdown starts over.
 */
package com.belrevex.magic.view.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.util.DialogFactory;
import com.belrevex.magic.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ValidPhoneNumberActivity extends Activity {

    private Context context;
    private TextView captchaTipsView;
    private TextView captchaCountdownView;
    private ImageButton backButton;
    private RelativeLayout topBar = null;
    private Button submitButton;// 提交注册信息按钮
    private Button resendButton;// 重新发送
    private TextView phoneNumberView;// 电话号码
    private EditText captchaInput;// 手机验证码
    private EditText passwordInput;// 设置密码
    private TextView titleView;
    /**
     * Html.fromHtml template in which %s is the phone number, shown bold and coloured.
     */
    static String phoneNumberFormat = "您的手机号： <font color='#1479ad'><b>%s</b></font> ";
    /**
     * Filled with countdownSeconds on every tick, so the label shows the seconds left before a
     * resend.
     */
    static String resendFormat = "<font color='#1479ad'><b>%s</b></font>秒后重新发送……";

    /**
     * captchaCode and password are read again from the inputs on each submit, while phoneNumber
     * comes from the launching intent and is reused when a new code is requested.
     */
    private String captchaCode = "";
    private String phoneNumber = "";
    private String password = "";

    private TimerTask timerTask;
    private Timer timer;
    /**
     * This is static, so every instance shares it. It is reset to 120 when the countdown ends, on
     * success, when leaving through the back dialog and when the screen is destroyed, so the next
     * screen starts full.
     */
    static int countdownSeconds = 120;
    /**
     * Starts false on each new screen and only the handler sets it; once it is true, register
     * refuses to submit and asks for a new code.
     */
    private boolean countdownFinished;

    /**
     * Built on the main thread with no Looper argument, so handleMessage runs there; the timer
     * thread only posts messages and never touches views.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The counter drops before it is drawn, and the first tick fires at once, so the label
            // goes from 120 to 119 straight away and reaches 0 on the tick about 119 seconds
            // later.
            countdownSeconds--;
            captchaCountdownView.setText(Html.fromHtml(String.format(resendFormat, countdownSeconds)));
            if (countdownSeconds <= 0) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (timerTask != null) {
                    timerTask = null;
                }
                // Reset here so the screen that requestCaptcha relaunches counts down from the
                // full 120.
                countdownSeconds = 120;
                countdownFinished = true;
                captchaCountdownView.setVisibility(View.GONE);
                resendButton.setVisibility(View.VISIBLE);
            }
        };
    };

    public void initViews() {
        // init topbar
        topBar = (RelativeLayout) findViewById(R.id.register_topbar);
        backButton = (ImageButton) topBar.findViewById(R.id.back);
        // Context for the dialogs, toasts, progress dialogs and intents below, including those in
        // the inner classes.
        context = this;
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the confirm button stops the countdown and closes the screen; cancelling
                // leaves the timer running.
                new AlertDialog.Builder(context)
                        .setTitle("帐号注册")
                        .setMessage("亲！确定返回？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // the countdown may already have ended and released the timer
                                if (timer != null) {
                                    timer.cancel();
                                }
                                if (timerTask != null) {
                                    timerTask.cancel();
                                }
                                countdownSeconds = 120;
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null).create().show();

            }
        });
        resendButton = (Button) findViewById(R.id.next);
        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestCaptcha();
            }
        });
        captchaTipsView = (TextView) findViewById(R.id.captcha_tips);
        captchaCountdownView = (TextView) findViewById(R.id.captcha_tv);
        // Drawn before the timer starts so the full count shows at once. startCountdown comes
        // after the countdown label and resendButton are looked up because the handler writes to
        // both.
        captchaCountdownView.setText(Html.fromHtml(String.format(resendFormat, countdownSeconds)));
        startCountdown();
        submitButton = (Button) topBar.findViewById(R.id.next);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                register();
            }
        });
        titleView = (TextView) topBar.findViewById(R.id.title);
        titleView.setText("填写验证码");
        phoneNumberView = (TextView) findViewById(R.id.ur_phone_number);
        // getExtras() is null when no extras were passed; the exception is then logged and
        // phoneNumber stays the empty string.
        try {
            phoneNumber = getIntent().getExtras().getString("phoneNumber");
        } catch (Exception e) {
            LogUtil.e("ValidPhoneNumberActivity", "Get Phone Number Exception:" + e.toString());
        }
        phoneNumberView.setText(Html.fromHtml(String.format(phoneNumberFormat, phoneNumber)));
        captchaInput = (EditText) findViewById(R.id.captch);
        passwordInput = (EditText) findViewById(R.id.pwd);
        // The hint gives only a minimum, but register also rejects passwords longer than 12
        // characters.
        passwordInput.setHint("请输入8位以上密码");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.valid_phone_number);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The pending tick messages are dropped below so the handler cannot touch this screen's
        // views after it is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
            countdownSeconds = 120;
        }
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void register() {
        // The checks run in order after trimming: empty fields first, then a length of 8 to 12,
        // then expiry. A 13-character password is rejected even while the countdown runs, while
        // "abc12345" with a code goes on to the server call.
        captchaCode = captchaInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        if (password.equals("") || captchaCode.equals("")) {
            DialogFactory.ToastDialog(context, "温馨提示", "所填项不能为空！");
        } else if (password.length() < 8 || password.length() > 12) {
            DialogFactory.ToastDialog(context, "温馨提示", "请设置密码为8~12位！");
        } else if (countdownFinished) {
            DialogFactory.ToastDialog(context, "温馨提示", "短信验证码超时，重新发送一下！");
        } else {
            // An MCException's message is sent through publishProgress to the UI thread, where the
            // progress dialog is dismissed and the message is shown as a toast; the task then
            // yields false.
            new AsyncTask<Object, String, Boolean>() {

                @Override
                protected void onPreExecute() {
                    ProgressDialogUtil.showProgress(context, null, "正在注册 ...", true, false);
                }

                @Override
                protected Boolean doInBackground(Object... params) {
                    try {
                        return UserMediator.registerByPhone(phoneNumber, password, captchaCode, ValidPhoneNumberActivity.this);
                    } catch (MCException e) {
                        e.printStackTrace();
                        publishProgress(e.getMessage());
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onRegisterResult(result);
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    showErrorToast(values);
                }

                protected void showErrorToast(String[] values) {
                    ProgressDialogUtil.dismissProgress();
                    ToastUtil.showShortToast(values[0], context);
                }

                // Only a true result is acted on; on false the screen stays open with its inputs
                // and countdown.
                protected void onRegisterResult(Boolean result) {
                    if (result) {
                        ProgressDialogUtil.dismissProgress();
                        ToastUtil.showShortToast("注册成功", context);
                        // On success this moves on to the avatar step and closes this screen,
                        // its countdown stopped and reset as the back dialog does.
                        if (timer != null) {
                            timer.cancel();
                        }
                        countdownSeconds = 120;
                        Intent intent = new Intent(context, RegisterAvatarActivityV2.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }.execute();
        }
    }

    /**
     * Asks the server to send a new code to the same number, and a failure is shown as a toast the
     * same way register does it.
     */
    public void requestCaptcha() {
        new AsyncTask<Object, String, Boolean>() {

            @Override
            protected void onPreExecute() {
                ProgressDialogUtil.showProgress("正在发送请求 ...", context);
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                try {
                    UserMediator.sendTelCode(phoneNumber);
                    return true;
                } catch (MCException e) {
                    e.printStackTrace();
                    publishProgress(e.getMessage());
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onCaptchaSent(result);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                showErrorToast(values);
            }

            protected void showErrorToast(String[] values) {
                ProgressDialogUtil.dismissProgress();
                ToastUtil.showShortToast(values[0], context);
            }

            protected void onCaptchaSent(Boolean result) {
                if (result) {
                    ProgressDialogUtil.dismissProgress();
                    ToastUtil.showShortToast("请查收短信", context);
                    // The screen relaunches itself with the same number and finishes, so the new
                    // instance starts with countdownFinished false and a fresh timer.
                    Intent intent = new Intent(context, ValidPhoneNumberActivity.class);
                    intent.putExtra("phoneNumber", phoneNumber);
                    startActivity(intent);
                    finish();
                }
            }
        }.execute();

    }

    private void startCountdown() {
        // Any earlier timer is cancelled first so that two timers never tick the same counter.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // The message carries nothing, and each one stands for one elapsed second.
                countdownHandler.sendMessage(new Message());
            }
        };
        timer = new Timer();
        // With a delay of 0 and a period of 1000 ms, the first tick is immediate and then one
        // follows each second.
        timer.schedule(timerTask, 0, 1000);
    }
}
