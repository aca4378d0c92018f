/*
 * Changes log4j logger levels at runtime by logger name. It also lists the loggers already created
 * whose names begin with com.belrevex, shortest name first.
 */
package com.belrevex.util.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class H_Log4jManager {

	// 更新log4j的日志级别
	public static void setLogLevel(String loggerName, String level) {
		// A blank logger name or level leaves every logger unchanged.
		if (StringUtils.isNotBlank(level) && StringUtils.isNotBlank(loggerName)) {
			Logger logger = Logger.getLogger(loggerName);
			// Level.toLevel falls back to DEBUG for a level name it does not recognize.
			logger.setLevel(Level.toLevel(level));
		}
	}

	// 返回com.hoolai下的logger
	@SuppressWarnings("unchecked")
	public static List<Logger> getBelrevexLogs() {
		List<Logger> allControl = new ArrayList<Logger>();
		Enumeration<Logger> log4jLogs = Logger.getRootLogger().getLoggerRepository().getCurrentLoggers();
		while (log4jLogs.hasMoreElements()) {
			Logger log = log4jLogs.nextElement();
			if (log.getName().startsWith("com.belrevex")) {
				allControl.add(log);
			}
			// Sorting by name length puts a package logger ahead of loggers below it. The sort
			// reruns on every loop pass, so the order is final after the last element.
			Collections.sort(allControl, new Comparator<Logger>() {

				public int compare(Logger o1, Logger o2) {
					return o1.getName().length() - o2.getName().length();
				}

			});
		}
		return allControl;
	}
}
