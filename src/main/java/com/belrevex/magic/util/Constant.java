package com.belrevex.magic.util;

import android.os.Environment;

import java.io.File;

/**
 * Paths and tables shared by the app.
 */
public class Constant {

	/** App data directory on external storage; made at startup by MainApplication. */
	public static final String BASE_DATA_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/magic";

	/** Avatar camera shots and cropped avatars. */
	public static final String PATH_IMAGE_DIR = BASE_DATA_DIR + "/images";

	/** The shared screenshot (ScreenShot writes it; each share overwrites it). */
	public static final String PATH_IMAGE_SCREENSHOT = PATH_IMAGE_DIR + "/screenshot.png";

	/** The programme list as a JSON array of Programme, written by MainApplication from the assets; read while the assets load. */
	public static final String PATH_PROGRAMMELIST = BASE_DATA_DIR + "/programmeList.data";

	/**
	 * Daily calorie target scales (kcal). Each row has 7 ascending labels, column 3 is the default
	 * target. Row 0 is centred on 200 (children, elderly), row 1 on 300 (teenagers, 41-59), row 2
	 * on 400 (20-40); see Utils.getCalorieScaleFromAge.
	 */
	public static final int[][] CALORIE_SCALE = {
			{ 50, 100, 150, 200, 250, 300, 350 },
			{ 150, 200, 250, 300, 350, 400, 450 },
			{ 250, 300, 350, 400, 450, 500, 550 } };

	static {
		// The screenshot is written straight into PATH_IMAGE_DIR, so make sure it exists.
		try {
			new File(PATH_IMAGE_DIR).mkdirs();
		} catch (SecurityException e) {
			// Not writable here; the writers report the failure themselves.
		}
	}
}
