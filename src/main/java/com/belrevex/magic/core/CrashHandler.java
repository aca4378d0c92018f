/*
 * Installs itself as the process-wide default handler in init and remembers the handler it
 * replaced. When a thread dies, it builds a text report of time, thread name and stack trace,
 * writes it to the log, and appends it to a file under the files directory. It then passes the
 * crash on to that replaced handler. init must be called first, or no report file is written.
 */
package com.belrevex.magic.core;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler: logs the crash, appends it to files/crash.log in the app's
 * private directory, then hands it on to the previous handler (which ends the process as usual).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final String CRASH_FILE = "crash.log";

	/**
	 * Lazily created by the synchronized getInstance; a single handler exists per process.
	 */
	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Re-running init does not record this handler as its own predecessor, which would make
		// uncaughtException call itself without end.
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String report = buildReport(thread, ex);
		Logger2.logError(TAG, report);
		saveReport(report);
		// With no earlier handler, this method returns after saving and does nothing else.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private String buildReport(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
				+ " thread=" + (thread == null ? "?" : thread.getName()));
		if (ex != null) {
			ex.printStackTrace(pw);
		}
		pw.flush();
		return sw.toString();
	}

	private void saveReport(String report) {
		if (context == null) {
			return;
		}
		FileWriter writer = null;
		try {
			// Append mode: each crash is added after earlier reports, each followed by a blank
			// line.
			writer = new FileWriter(new File(context.getFilesDir(), CRASH_FILE), true);
			writer.write(report);
			writer.write("\n");
		} catch (Exception e) {
			// Write failures are only logged, so the crash still reaches the earlier handler.
			Logger2.logError(TAG, "cannot write crash log: " + e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
