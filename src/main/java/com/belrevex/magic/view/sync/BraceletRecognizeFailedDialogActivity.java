/*
 * Shows a fixed notice that the bracelet could not be recognised, with advice to unplug and
 * reconnect it. Its single button closes the dialog, and because Back is consumed, that button is
 * the only way out.
 */
package com.belrevex.magic.view.sync;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.happyrun.R;

public class BraceletRecognizeFailedDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_tip_dialog);
        initViews();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.dialog_title);
        title.setText("设备识别失败");
        TextView content = (TextView) findViewById(R.id.dialog_content);
        content.setText("请尝试拔掉并重新连接您的手环");
        Button confirm = (Button) findViewById(R.id.confirm_btn);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returning true keeps Back from reaching the default handling, which would otherwise finish
     * the activity.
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
