/*
 * Shows a 3-2-1-GO countdown, then closes the screen with result code 2. A worker thread sends
 * handler one Message per second carrying recLen (3, 2, 1, 0, -1), and handler swaps the image on
 * the main thread. Values 0 and -1 both show GO. After the fifth message and its one-second sleep,
 * the thread sets the result and finishes the activity.
 */
package com.belrevex.magic.view.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.belrevex.happyrun.R;

public class TimerGoActivity extends Activity {

	private int recLen = 3;
	private Context context;
	private ImageView timerIv;
	private Thread timerThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.timer_dialog);

		timerIv = (ImageView) findViewById(R.id.dialog_timer);

		MyThread myThread = new MyThread();
		timerThread = new Thread(myThread);
		timerThread.start();
	}

	@Override
	protected void onDestroy() {
		// Interrupting wakes the sleeping thread, which then returns without setting a result or
		// finishing. Clearing the handler stops any queued image updates.
		timerThread.interrupt();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public class MyThread implements Runnable {

		// 每隔1s修改一次图片
		@Override
		public void run() {
			while (recLen > -1) {
				try {
					Message msg = new Message();
					msg.what = recLen;
					recLen--;
					handler.sendMessage(msg);
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
				}
			}
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			setResult(2);
			TimerGoActivity.this.finish();// 结束当前Activity
		}
	}

	// 通过Handler更新图片
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				timerIv.setImageResource(R.drawable.number_go);
				break;
			case 0:
				timerIv.setImageResource(R.drawable.number_go);
				break;
			case 1:
				timerIv.setImageResource(R.drawable.number_1);
				break;
			case 2:
				timerIv.setImageResource(R.drawable.number_2);
				break;

			default:
				timerIv.setImageResource(R.drawable.number_3);
			}
			super.handleMessage(msg);
		}
	};
}
