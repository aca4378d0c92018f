package com.belrevex.magic.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of fragment activities: registers with ActivityStack while alive. superme is this
 * activity, for use inside inner classes.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected Activity superme = this;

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
