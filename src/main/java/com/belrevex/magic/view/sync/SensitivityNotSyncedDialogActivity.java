/*
 * Warns that tap-sensitivity changes have not been synced to the bracelet and asks whether to
 * leave without saving. The positive button only closes the dialog. The negative button, labelled
 * exit, sets result 21 before closing; any other exit leaves the default result. The activity is
 * the click listener for both buttons and tells them apart by view id.
 */
package com.belrevex.magic.view.sync;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.happyrun.R;

public class SensitivityNotSyncedDialogActivity extends Activity implements View.OnClickListener {

    private Button positiveButton;
    private Button negativeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_dialog_horizontal);
        bindViews();
        setClickListeners();
    }

    private void bindViews() {
        TextView title = (TextView) findViewById(R.id.dialog_title);
        title.setText("温馨提示");
        TextView content = (TextView) findViewById(R.id.dialog_content);
        content.setText("您的手环敲击灵敏度已修改，尚未同步到手环。不保存更改就退出吗？");
        positiveButton = (Button) findViewById(R.id.positive_btn);
        negativeButton = (Button) findViewById(R.id.negative_btn);
        // Only the negative label is set here; the positive button keeps the text from the layout.
        negativeButton.setText("退出");
    }

    private void setClickListeners() {
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    /**
     * Dispatches by view id; a click from any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_btn:
                finish();
                break;
            case R.id.negative_btn:
                setResult(21);
                finish();
                break;
        }
    }

}
