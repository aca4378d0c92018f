package com.belrevex.magic.util;

import android.content.Context;

import com.belrevex.magic.core.Logger2;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

/**
 * Reads JSON arrays (assets or files) into lists through Gson.
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	/** The JSON array in an asset file, or null when the asset is missing or unreadable. */
	public static <T> List<T> readArrayFromAssets(Context context, String assetPath, Class<T> clazz) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			return parseArray(in, clazz);
		} catch (IOException e) {
			Logger2.logError(TAG, "asset not readable: " + assetPath + " " + e);
			return null;
		} catch (JsonParseException e) {
			Logger2.logError(TAG, "asset not a JSON array: " + assetPath + " " + e);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/** The JSON array in a file, or null when the file is missing or unreadable. */
	public static <T> List<T> readArrayFromFile(String path, Class<T> clazz) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return parseArray(in, clazz);
		} catch (IOException e) {
			Logger2.logError(TAG, "file not readable: " + path + " " + e);
			return null;
		} catch (JsonParseException e) {
			Logger2.logError(TAG, "file not a JSON array: " + path + " " + e);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/** Writes the list as a JSON array (read back by readArrayFromFile); false when not writable. */
	public static boolean writeArrayToFile(String path, List<?> list) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			new Gson().toJson(list, writer);
			return true;
		} catch (IOException e) {
			Logger2.logError(TAG, "file not writable: " + path + " " + e);
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> parseArray(InputStream in, Class<T> clazz) throws IOException {
		Reader reader = new InputStreamReader(in, "UTF-8");
		return (List<T>) new Gson().fromJson(reader,
				TypeToken.getParameterized(List.class, clazz).getType());
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
