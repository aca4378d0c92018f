/*
 * Shows numbered instructions for putting the bracelet chip into debug mode, using a vertical
 * two-button layout. The negative button is hidden, so only the confirm button remains to close
 * the dialog. Back is consumed, so the dialog can only be left through that button.
 */
package com.belrevex.magic.view.sync;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.happyrun.R;

public class DebugModeDialogActivity extends Activity {

    private Activity activity = this;

    private Button positiveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_dialog_vertical);
        bindViews();
    }

    /**
     * The layout has two buttons; here only the positive one is relabelled and wired to finish.
     */
    private void bindViews() {
        TextView title = (TextView) findViewById(R.id.dialog_title);
        title.setText("进入调试模式");
        TextView content = (TextView) findViewById(R.id.dialog_content);
        content.setText("请按照以下步骤进行操作：\n" +
                "1.将芯片切换至睡眠状态\n" +
                "2.双击芯片\n" +
                "3.当看到芯片1、5灯亮起后，将芯片插入手机进行同步\n" +
                "4.在同步过程中，看到芯片2、4灯亮时，即说明已经成功进入调试模式\n" +
                "5.该模式会持续1分钟，请在此时间内尝试不断插拔芯片，直至同步成功\n" +
                "6.如果尝试多次依然无法解决问题，请将手机型号及问题发送至邮箱： support@mail.example");
        positiveButton = (Button) findViewById(R.id.positive_btn);
        positiveButton.setText("确定");
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button negativeButton = (Button) findViewById(R.id.negative_btn);
        negativeButton.setVisibility(View.GONE);
    }

    /**
     * Back and Home are consumed so they cannot dismiss the instructions early.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }



}
