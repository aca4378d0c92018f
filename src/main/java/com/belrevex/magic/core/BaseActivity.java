package com.belrevex.magic.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of plain activities: registers with ActivityStack while alive.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.push(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.pop(this);
		super.onDestroy();
	}
}
