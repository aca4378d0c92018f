/*
 * Takes an image path, decodes the image at a reduced size, cuts out the centre square and shows
 * it above cancel and confirm buttons. Decoding happens once, in onCreate. The resulting bitmap is
 * the only state and is shared by the preview, save and onDestroy. Confirm compresses the bitmap
 * into a new PNG file and returns its path; every other outcome returns RESULT_CANCELED.
 */
package com.belrevex.magic.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrevex.magic.core.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image in extra "path" to its centre square (at most OUTPUT_SIZE pixels a side) and
 * shows it. Confirm (view id ID_CONFIRM) writes it as PNG into Constant.PATH_IMAGE_DIR and returns
 * RESULT_OK with extra "path" of that file; cancel (ID_CANCEL) or back returns RESULT_CANCELED.
 * An unreadable source returns RESULT_CANCELED at once. Views are built in code.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "CropImageActivity";

	public static final String EXTRA_PATH = "path";
	public static final int ID_CONFIRM = 1;
	public static final int ID_CANCEL = 2;
	public static final int OUTPUT_SIZE = 480;

	/**
	 * Owned by this activity: shown in the preview, written by save and recycled in onDestroy.
	 */
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String source = getIntent().getStringExtra(EXTRA_PATH);
		cropped = source == null ? null : cropCenterSquare(source, OUTPUT_SIZE);
		// On failure the activity finishes before any view is set; the return stops onCreate from
		// building views around a null bitmap.
		if (cropped == null) {
			Logger2.logError(TAG, "cannot read image: " + source);
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setContentView(buildViews());
	}

	private View buildViews() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		ImageView preview = new ImageView(this);
		preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		preview.setImageBitmap(cropped);
		// Height 0 with weight 1 lets the preview fill whatever space the button bar leaves.
		root.addView(preview, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);

		Button cancel = new Button(this);
		cancel.setId(ID_CANCEL);
		cancel.setText("取消");
		cancel.setOnClickListener(this);
		// Width 0 with equal weights gives each button half of the bar.
		bar.addView(cancel, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		Button confirm = new Button(this);
		confirm.setId(ID_CONFIRM);
		confirm.setText("确定");
		confirm.setOnClickListener(this);
		bar.addView(confirm, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		root.addView(bar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ID_CONFIRM) {
			String path = save(cropped);
			// A failed save also finishes, with a toast and RESULT_CANCELED.
			if (path == null) {
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			} else {
				Intent data = new Intent();
				data.putExtra(EXTRA_PATH, path);
				setResult(RESULT_OK, data);
			}
			finish();
		} else if (v.getId() == ID_CANCEL) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/** The centre square of the image file, scaled down to at most maxSize; null if unreadable. */
	static Bitmap cropCenterSquare(String path, int maxSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// The first pass reads only the dimensions and uses no pixel memory; an unreadable file
		// leaves outWidth or outHeight non-positive.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int side = Math.min(bounds.outWidth, bounds.outHeight);
		int sample = 1;
		// Doubles the sample while the halved side still reaches maxSize, so the decoded short
		// side stays at least maxSize whenever the source's does. For 3000x2000 with 480:
		// 2000/2=1000 and 2000/4=500 pass, 2000/8=250 stops, so the sample is 4 and decoding gives
		// about 750x500.
		while (side / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap full = BitmapFactory.decodeFile(path, opts);
		if (full == null) {
			return null;
		}
		int w = full.getWidth();
		int h = full.getHeight();
		int s = Math.min(w, h);
		// Centre crop: for 750x500 the square starts at x=(750-500)/2=125, y=0 and is 500 pixels a
		// side.
		Bitmap square = Bitmap.createBitmap(full, (w - s) / 2, (h - s) / 2, s, s);
		// Only shrinks: a 500 square is scaled to 480, while a square already smaller than maxSize
		// keeps its size.
		if (s > maxSize) {
			Bitmap scaled = Bitmap.createScaledBitmap(square, maxSize, maxSize, true);
			// Recycles the intermediate square only when a distinct scaled copy was made.
			if (scaled != square) {
				square.recycle();
			}
			square = scaled;
		}
		// createBitmap can return the source itself when the crop covers all of it, as with a
		// square image, so full is recycled only when it is not the result.
		if (square != full) {
			full.recycle();
		}
		return square;
	}

	private String save(Bitmap bitmap) {
		File dir = new File(Constant.PATH_IMAGE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The timestamped name means each confirm writes a new file rather than overwriting an
		// earlier crop.
		File out = new File(dir, "crop_" + System.currentTimeMillis() + ".png");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			// A false return from compress yields null, the same as a write error.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				return null;
			}
			fos.flush();
			return out.getAbsolutePath();
		} catch (IOException e) {
			Logger2.logError(TAG, "cannot write " + out + ": " + e);
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is kept during a configuration change; on a real finish its pixels are freed
		// and the field is cleared.
		if (cropped != null && !isChangingConfigurations()) {
			cropped.recycle();
			cropped = null;
		}
	}
}
