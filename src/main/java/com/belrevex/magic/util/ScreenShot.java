/*
 * Captures the current activity's window as a bitmap, optionally stacks a footer drawable above
 * it, and writes the result as a PNG, returning the path on success or null on failure.
 * takeScreenShot renders the decor view through its drawing cache and crops off the status-bar
 * strip, and savePic does the file write. shoot, shootLepao and makeShareImage combine the two.
 * shootLepao and makeShareImage build the same composite and differ only in whether the lower
 * image is a fresh capture or a bitmap the caller passes in.
 */
package com.belrevex.magic.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.belrevex.happyrun.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {
	// 获取指定Activity的截屏
	public static Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		
		// The drawing cache has to be enabled and built before getDrawingCache can hand back the
		// rendered window.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();
		
		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame sits just below the status bar, so its offset
		// serves as the bar's height.
		int statusBarHeight = frame.top;
		
		Log.i("TAG", "" + statusBarHeight);
		
		/*获取屏幕长和高*/
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		// The crop starts at y = statusBarHeight and is height - statusBarHeight tall, so a
		// 1920-pixel display with a 75-pixel bar yields a 1845-pixel-tall bitmap.
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		
		/*去掉状态栏*/
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
											- statusBarHeight);
		// Runs only after the crop has been read from b1, which belongs to this cache.
		view.destroyDrawingCache();
		return b;
	}

	/**
	 * Returns true only if compress, flush and close all finish without an IOException. A missing
	 * directory shows up as FileNotFoundException and gives false. The quality argument 90 is
	 * ignored for PNG, which is lossless.
	 */
	private static boolean savePic(Bitmap bb, String strFileName) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				bb.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
				return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// On the success path the stream was already closed above. On the failure paths this
			// is the only close.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	/**
	 * Returns the fixed path only when the write succeeds, otherwise null.
	 */
	public static String shoot(Activity activity) {
		// 保存到sdcard/magic/images目录下，文件名为screenshot.png
		if (ScreenShot.savePic(ScreenShot.takeScreenShot(activity),
				"sdcard/magic/images/screenshot.png")) {
			return "sdcard/magic/images/screenshot.png";
		} else {
			return null;
		}
	}

	public static String shootLepao(Activity activity) {
		String imgPath = "";
		// With external storage mounted the Constant path is used; otherwise screenshot.png goes
		// under the external storage directory.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			imgPath = Constant.PATH_IMAGE_SCREENSHOT;
		}else {
			imgPath = Environment.getExternalStorageDirectory().getPath() + "/screenshot.png";
		}
		Bitmap bottomExport = ScreenShot.takeScreenShot(activity); 
		Bitmap logoBottom = BitmapUtil.readBitmap(activity, R.drawable.shoot_foot);
		// The footer is stretched to the screenshot's width and to 90% of its own height, so a
		// 400-pixel-tall drawable becomes 360 pixels.
		Bitmap logoBottom2 = Bitmap.createScaledBitmap(logoBottom, bottomExport.getWidth(), (int) (logoBottom.getHeight() * 0.9), true);
		// The canvas is as tall as both images together. The footer is drawn at y = 0 and the
		// screenshot directly below it, starting at the footer's height.
		Bitmap compositeImg = Bitmap.createBitmap(bottomExport.getWidth(), bottomExport.getHeight() + logoBottom2.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas drawCanvas = new Canvas(compositeImg);
		drawCanvas.drawBitmap(logoBottom2, 0, 0, null);
		drawCanvas.drawBitmap(bottomExport, 0, (float) logoBottom2.getHeight(), null);
		if(ScreenShot.savePic(compositeImg,
				imgPath)){
			return imgPath;
		}else {
			return null;
		}
	}
	
	/**
	 * Builds the same footer-over-image composite as shootLepao and saves it to the same path
	 * choice, but uses the caller's bitmap in place of a capture.
	 */
	public static String makeShareImage(Bitmap bottomExport,Context context){
		String imgPath = "";
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			imgPath = Constant.PATH_IMAGE_SCREENSHOT;
		}else {
			imgPath = Environment.getExternalStorageDirectory().getPath() + "/screenshot.png";
		}
		
		Bitmap logoBottom = BitmapUtil.readBitmap(context, R.drawable.shoot_foot);
		Bitmap logoBottom2 = Bitmap.createScaledBitmap(logoBottom, bottomExport.getWidth(), (int) (logoBottom.getHeight() * 0.9), true);
		Bitmap compositeImg = Bitmap.createBitmap(bottomExport.getWidth(), bottomExport.getHeight() + logoBottom2.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas drawCanvas = new Canvas(compositeImg);
		drawCanvas.drawBitmap(logoBottom2, 0, 0, null);
		drawCanvas.drawBitmap(bottomExport, 0, (float) logoBottom2.getHeight(), null);
		if(ScreenShot.savePic(compositeImg,
				imgPath)){
			return imgPath;
		}else {
			return null;
		}
	}
}
