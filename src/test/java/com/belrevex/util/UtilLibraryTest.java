/*
 * Exercises the util library through its public calls. DateTimeRange, DailyTimeRange and
 * WeeklyTimeRange are checked against fixed January 2024 dates from at. TimeUtilManager sets the
 * clock that TimeUtil and the ranges' validateCurrentDate read. H_Log4jManager sets log4j levels
 * and lists loggers, and LuceneClient stores keys and values over RAM, file and JDBC directories.
 * The clock is shared static state, so systemClock resets its source after every test; the README
 * test also swaps System.out to capture what it prints.
 */
package com.belrevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belrevex.util.date.DailyTimeRange;
import com.belrevex.util.date.DateTimeRange;
import com.belrevex.util.date.TimeRange;
import com.belrevex.util.date.WeeklyTimeRange;
import com.belrevex.util.log.H_Log4jManager;
import com.belrevex.util.lucene.LuceneClient;
import com.belrevex.util.lucene.LuceneClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.lucene.store.jdbc.JdbcDirectory;
import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.After;
import org.junit.Test;

/** The util library's four jobs (time ranges, the settable clock, log levels, Lucene key/value clients) and their rules. */
public class UtilLibraryTest {

	/** Local time; 2024-01-08 is a Monday. */
	private static Date at(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() drops the seconds and milliseconds, so each date is exact to the minute and
		// equal across calls.
		c.clear();
		// Calendar is lenient by default, so day 32 rolls over to 1 February and day 0 to 31
		// December 2023; the tests use these as dates just outside January.
		c.set(2024, Calendar.JANUARY, day, hour, minute);
		return c.getTime();
	}

	private static List<String> sorted(List<String> values) {
		// Sorts a copy so like results, whose order the tests don't rely on, compare against a
		// fixed list.
		List<String> copy = new ArrayList<String>(values);
		Collections.sort(copy);
		return copy;
	}

	@After
	public void systemClock() {
		// Clears any clock a test set, so a shifted time doesn't leak into the next test.
		TimeUtil.setSource(null);
	}

	// ---- one test per job ----

	@Test
	public void rangesValidateEveryFormOfTime() {
		// Runs from midnight on 1 January to 23:59 on 31 January.
		TimeRange january = new DateTimeRange(at(1, 0, 0), at(31, 23, 59));
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(at(15, 12, 0));
		assertTrue(january.validate(calendar));
		assertTrue(january.validate(at(15, 12, 0).getTime()));
		assertTrue(january.validate("2024-01-15", "yyyy-MM-dd"));
		// Day 32 is 1 February, outside the range.
		assertFalse(january.validate(at(32, 0, 0)));
		// The range 22:30–02:15 wraps midnight, so 23:00 on Monday 8 January lies inside it.
		assertTrue(new DailyTimeRange(22, 30, 2, 15).validate(at(8, 23, 0)));
		// Monday is day 1.
		assertTrue(new WeeklyTimeRange(1, 5).validate(at(8, 12, 0)));
	}

	@Test
	public void logLevelsAreSetAndTheProjectsLoggersListed() {
		H_Log4jManager.setLogLevel("com.belrevex.util.demo.inner", "ERROR");
		// Created only so the listing has one project logger and one outside logger to tell apart.
		Logger.getLogger("com.belrevex.util.demo");
		Logger.getLogger("org.example.other");
		assertEquals(Level.ERROR, Logger.getLogger("com.belrevex.util.demo.inner").getLevel());

		List<String> names = new ArrayList<String>();
		for (Logger logger : H_Log4jManager.getBelrevexLogs()) {
			names.add(logger.getName());
		}
		assertFalse(names.contains("org.example.other"));
		assertTrue(names.indexOf("com.belrevex.util.demo") >= 0);
		// A parent logger comes before its children in the listing.
		assertTrue(names.indexOf("com.belrevex.util.demo") < names.indexOf("com.belrevex.util.demo.inner"));

		// An empty level leaves ERROR in place, while an unknown name falls back to DEBUG.
		H_Log4jManager.setLogLevel("com.belrevex.util.demo.inner", "");
		assertEquals(Level.ERROR, Logger.getLogger("com.belrevex.util.demo.inner").getLevel());
		H_Log4jManager.setLogLevel("com.belrevex.util.demo.inner", "no-such-level");
		assertEquals(Level.DEBUG, Logger.getLogger("com.belrevex.util.demo.inner").getLevel());
	}

	/** The README's example, as written: the settable clock moves the ranges' now, a log level, a JDBC key/value client. */
	@Test
	public void callerSetsTheClockALogLevelAndKeepsKeysInAnEmbeddedDatabase() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// An autoflushing PrintStream over a byte buffer, so each println lands in printed; the
		// finally block puts the console back.
		System.setOut(new PrintStream(printed, true));
		try {
			TimeUtilManager.setCurrentTime("yyyy-MM-dd HH:mm", "2024-01-08 23:30");     // the library's clock: a Monday night
			System.out.println(new DailyTimeRange(22, 30, 2, 15).validateCurrentDate()); // true: 22:30-02:15 wraps midnight
			System.out.println(new WeeklyTimeRange(1, 5).validateCurrentDate());         // true: Monday..Friday
			H_Log4jManager.setLogLevel("com.belrevex.util", "WARN");
			JDBCDataSource ds = new JDBCDataSource();                                     // org.hsqldb.jdbc, embedded
			ds.setUrl("jdbc:hsqldb:mem:kv");
			ds.setUser("SA");
			new JdbcDirectory(ds, "kv_index").create();                                  // compass creates the index table once
			LuceneClient kv = LuceneClientFactory.getJdbc(ds, "kv_index");
			kv.createLucene();
			kv.set("run.total", "42");
			kv.set("run.best", "7");
			System.out.println(kv.like("run.*") + " " + kv.mlike("run.t*"));             // [42, 7] {run.total=42}

			System.out.flush();
			assertEquals(Arrays.asList("true", "true", "[42, 7] {run.total=42}"),
					Arrays.asList(printed.toString().trim().split("\\R")));
			// With the clock at Monday 23:30: Tuesday to Sunday excludes it, 23:00 to 00:00 on the
			// 9th holds it, and 9 to 17 excludes it.
			assertFalse(new WeeklyTimeRange(2, 7).validateCurrentDate());
			assertTrue(new DateTimeRange(at(8, 23, 0), at(9, 0, 0)).validateCurrentDate());
			assertFalse(new DailyTimeRange(9, 17).validateCurrentDate());
			assertEquals(Level.WARN, Logger.getLogger("com.belrevex.util").getLevel());

			// A second client over the same data source and table sees the overwritten run.total,
			// so the index lives in the database rather than in the client.
			kv.set("run.total", "43");
			LuceneClient again = LuceneClientFactory.getJdbc(ds, "kv_index");
			assertEquals(Arrays.asList("43", "7"), sorted(again.like("run.*")));
			assertEquals(Collections.singletonMap("run.total", "43"), again.mlike("run.t*"));
			Connection connection = ds.getConnection();
			try {
				// The index table itself holds rows after the writes.
				ResultSet rows = connection.createStatement().executeQuery("select count(*) from kv_index");
				rows.next();
				assertTrue(rows.getInt(1) > 0);
			} finally {
				connection.close();
			}
		} finally {
			System.setOut(console);
		}
	}

	// ---- the rules ----

	@Test
	public void dailyRangesAcrossMidnight() {
		DailyTimeRange night = new DailyTimeRange(22, 30, 2, 15);
		// Both ends of 22:30–02:15 count, while 22:29, 02:16 and noon fall outside.
		assertFalse(night.validate(at(8, 22, 29)));
		assertTrue(night.validate(at(8, 22, 30)));
		assertTrue(night.validate(at(8, 23, 59)));
		assertTrue(night.validate(at(9, 0, 0)));
		assertTrue(night.validate(at(9, 2, 15)));
		assertFalse(night.validate(at(9, 2, 16)));
		assertFalse(night.validate(at(9, 12, 0)));

		DailyTimeRange office = new DailyTimeRange(9, 30, 17, 15);
		assertFalse(office.validate(at(8, 9, 29)));
		assertTrue(office.validate(at(8, 12, 0)));
		assertFalse(office.validate(at(8, 17, 16)));
		// A same-day range excludes 03:00.
		assertFalse(office.validate(at(8, 3, 0)));
		// Offsets widen one end: a start of 9:30 minus 20 minutes borrows an hour, an end of 17:15 plus 50 carries one.
		assertTrue(office.valiateOffsetMinutes(-20, at(8, 9, 10)));
		// 9:30 − 20 min = 9:10, so 9:09 is one minute early; 17:15 + 50 min = 18:05, so 18:06 is
		// one minute late.
		assertFalse(office.valiateOffsetMinutes(-20, at(8, 9, 9)));
		assertTrue(office.valiateOffsetMinutes(50, at(8, 18, 5)));
		assertFalse(office.valiateOffsetMinutes(50, at(8, 18, 6)));
		// 17:16 is after 17:15, but not after the end moved an hour later to 18:15.
		assertTrue(office.isAfter(at(8, 17, 16)));
		assertFalse(office.isAfterOffset(TimeUnit.HOURS, 1, at(8, 17, 16)));
		try {
			// An equal start and end hour gives a range with no length, which is rejected.
			new DailyTimeRange(8, 8);
			fail("a range without length");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void weeklyRangesNumberMondayOneToSundaySeven() {
		WeeklyTimeRange workdays = new WeeklyTimeRange(1, 5);
		// 8 to 12 January are Monday to Friday, and the 13th and 14th are the weekend.
		for (int day = 8; day <= 12; day++) {
			assertTrue("day " + day, workdays.validate(at(day, 12, 0)));
		}
		assertFalse(workdays.validate(at(13, 12, 0)));
		assertFalse(workdays.validate(at(14, 12, 0)));
		// 14 January is Sunday, day 7, and the 15th is Monday again.
		assertTrue(new WeeklyTimeRange(7, 7).validate(at(14, 0, 0)));
		assertFalse(new WeeklyTimeRange(7, 7).validate(at(15, 0, 0)));
		try {
			// Day numbers start at 1.
			new WeeklyTimeRange(0, 5);
			fail("day 0");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void dateRangesAreInclusiveAndOffsetsWidenOneEnd() {
		DateTimeRange range = new DateTimeRange(at(1, 0, 0), at(31, 23, 59));
		// Both ends are inclusive.
		assertTrue(range.validate(at(1, 0, 0)));
		assertTrue(range.validate(at(31, 23, 59)));
		assertFalse(range.validate("2024-13-15", "yyyy-MM-dd"));
		// A string that is not a date gives false rather than an exception.
		assertFalse(range.validate("not a date", "yyyy-MM-dd"));
		// A positive day offset moves only the end, so 1 February 12:00 fits the end of 1 February
		// 23:59 while 31 December stays out. An hour offset of −24 moves the start back to 31
		// December 00:00.
		assertTrue(range.valiateOffsetDays(1, at(32, 12, 0)));
		assertFalse(range.valiateOffsetDays(1, at(0, 12, 0)));
		assertTrue(range.valiateOffsetHours(-24, at(0, 12, 0)));
		// The offset works on a copy.
		assertFalse(range.validate(at(0, 12, 0)));
	}

	@Test
	public void clockOffsets() {
		long day = TimeUnit.DAYS.toMillis(1);
		TimeUtilManager.setOffset(-day);
		assertEquals(-day, TimeUtilManager.getOffset());
		// setOffset shifts TimeUtil's clock from the system clock by that many milliseconds; the
		// one-second tolerance covers the gap between the two reads.
		assertEquals(-day, TimeUtil.currentTimeMillis() - System.currentTimeMillis(), 1000);

		// setCurrentTime stores its distance from the system clock as the offset, which reads back
		// as about two days.
		TimeUtilManager.setCurrentTime(System.currentTimeMillis() + 2 * day);
		assertEquals(2 * day, TimeUtilManager.getOffset(), 1000);
		assertEquals(2 * day, TimeUtil.currentTimeMillis() - System.currentTimeMillis(), 1000);

		// Monday 23:30 lies in 22:00–02:00; twelve hours later it is Tuesday 11:30, outside that
		// range but on day 2.
		TimeUtilManager.setCurrentTime(at(8, 23, 30));
		assertTrue(new DailyTimeRange(22, 2).validateCurrentDate());
		TimeUtilManager.setOffset(TimeUtilManager.getOffset() + TimeUnit.HOURS.toMillis(12));
		assertFalse(new DailyTimeRange(22, 2).validateCurrentDate());
		assertTrue(new WeeklyTimeRange(2, 2).validateCurrentDate());
		try {
			// An unparseable time throws a RuntimeException.
			TimeUtilManager.setCurrentTime("yyyy-MM-dd", "soon");
			fail("unparseable time");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void likeAndMlikePatterns() {
		LuceneClient kv = LuceneClientFactory.getRam();
		// Before createLucene, like returns an empty list rather than failing.
		assertEquals(Collections.emptyList(), kv.like("run.*"));
		kv.createLucene();
		kv.set("run.total", "1");
		kv.set("run.best", "2");
		kv.set("ride.total", "3");
		// Setting an existing key replaces its value, so run.total holds 4 alone.
		kv.set("run.total", "4");

		assertEquals(Arrays.asList("2", "4"), sorted(kv.like("run.*")));
		// * and ? act as wildcards, so *.total matches both totals and r?de matches ride; matching
		// ignores case.
		assertEquals(Arrays.asList("3", "4"), sorted(kv.like("*.total")));
		assertEquals(Arrays.asList("3"), kv.like("r?de.*"));
		assertEquals(Arrays.asList("4"), kv.like("RUN.TOTAL"));
		assertEquals(Arrays.asList("2", "3", "4"), sorted(kv.like("*")));
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("run.total", "4");
		expected.put("ride.total", "3");
		assertEquals(expected, kv.mlike("r*.total"));

		for (int i = 0; i < 12; i++) {
			kv.set("lap." + i, "v" + i);
		}
		// Of twelve lap keys, only ten come back: like and mlike each return at most ten.
		assertEquals(10, kv.like("lap.*").size());
		assertEquals(10, kv.mlike("lap.*").size());
	}

	@Test
	public void fileClientsKeepTheIndexOnDisk() throws Exception {
		// FS and NIO clients on the same folder, given as a File or as a path String, read and
		// overwrite one shared index.
		File folder = Files.createTempDirectory("lucene-kv").toFile();
		LuceneClient fs = LuceneClientFactory.getFS(folder);
		fs.createLucene();
		fs.set("walk.steps", "9000");
		assertEquals(Arrays.asList("9000"), LuceneClientFactory.getNIO(folder.getPath()).like("walk.*"));
		LuceneClientFactory.getNIO(folder).set("walk.steps", "9500");
		assertEquals(Collections.singletonMap("walk.steps", "9500"), LuceneClientFactory.getFS(folder.getPath()).mlike("walk.s*"));
	}
}
