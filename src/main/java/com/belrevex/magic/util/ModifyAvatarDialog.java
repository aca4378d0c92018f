package com.belrevex.magic.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Avatar source chooser with two buttons: album (doGoToImg) and camera (doGoToPhone). The
 * subclass decides what each does (and dismisses the dialog itself). Views are built in code.
 */
public abstract class ModifyAvatarDialog extends Dialog implements View.OnClickListener {

	private Button albumButton;
	private Button cameraButton;

	public ModifyAvatarDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		albumButton = new Button(context);
		albumButton.setText("从相册选择");
		albumButton.setOnClickListener(this);
		root.addView(albumButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		cameraButton = new Button(context);
		cameraButton.setText("拍照");
		cameraButton.setOnClickListener(this);
		root.addView(cameraButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		if (v == albumButton) {
			doGoToImg();
		} else if (v == cameraButton) {
			doGoToPhone();
		}
	}

	/** Pick the avatar from the album. */
	public abstract void doGoToImg();

	/** Take the avatar with the camera. */
	public abstract void doGoToPhone();
}
