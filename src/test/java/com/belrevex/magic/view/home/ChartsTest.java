/*
 * Drives the home screen into its chart screens under Robolectric and checks both what they hold
 * and what they draw. It covers the hourly sport graph for phone and bracelet steps, the 35-period
 * trend pages, the night's sleep graph and the share menu, then the bucketing and axis-key rules
 * beneath them. Each test signs in a new user id and stores steps or sleep for it through
 * SportService or BraceletDataDao. It then opens home() and taps onward, reading the intent each
 * tap starts. Bar values come from the chart's stick data, and drawn positions come from drawRect
 * calls caught on a recording canvas.
 */
package com.belrevex.magic.view.home;

import static com.belrevex.magic.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.limc.androidcharts.entity.StickEntity;
import cn.limc.androidcharts.view.StickChart;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.EventMediator;
import com.belrevex.magic.bracelet.SleepMeasurementBuilder;
import com.belrevex.magic.component.charts.HorizontalListView;
import com.belrevex.magic.dao.BraceletDataDao;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.entity.braceletdata.BRSleepData;
import com.belrevex.magic.entity.braceletdata.BRSportData;
import com.belrevex.magic.model.sports.DailyMovement;
import com.belrevex.magic.model.sports.Measurement;
import com.belrevex.magic.model.sports.Sport;
import com.belrevex.magic.service.SportService;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.ShareUtil;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.view.sleep.SleepGraphActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The sport graph, the trend lines, the sleep graph and sharing, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    /**
     * Static, so it keeps counting across the tests run in one JVM: each signIn takes the next id,
     * and rows stored under an earlier test's id never show up in a later test's charts.
     */
    private static int nextUser = 7100;

    private int userId;
    /**
     * The day number as TimeUtil counts days, taken once when the test object is built; storeNight
     * and the sleep rows use it, and today - 1 for the evening before.
     */
    private final int today = TimeUtil.getCurrentDay();

    /** A fresh signed-in user (the data below is stored for it). */
    private void signIn() throws Exception {
        awaitInitialized();
        userId = nextUser++;
        User user = new User();
        user.setId(userId);
        user.setWeight(60);
        user.setNickname("runner" + userId);
        // The process-wide user must carry the same id that every store call below passes
        // explicitly, or the screens would read another user's rows.
        ApplicationData.getInstance().setUser(user);
    }

    /** The home screen, with the step service bound as Android would. */
    private Activity home() throws Exception {
        // Bound before the activity is created, so the home screen finds the step service already
        // bound when it starts.
        bindStepService();
        Activity home = open(HomepageActivity.class);
        idle();
        return home;
    }

    /** The activity that from has just started. */
    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call for the
        // same tap finds nothing.
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Taps views of the home screen, waiting out its 800 ms double-tap guard. */
    private static void tap(Activity home, int... ids) throws InterruptedException {
        for (int id : ids) {
            // 850 ms of real time clears the 800 ms guard with 50 ms to spare; it is slept before
            // every id, so three ids cost about 2.5 s.
            Thread.sleep(850);
            home.findViewById(id).performClick();
        }
    }

    /** Taps the content of the timeline row that opens the given screen. */
    private static Activity openTimelineRow(Activity home, Class<?> screen) throws Exception {
        ListView timeline = (ListView) home.findViewById(R.id.list_view);
        for (int i = 0; i < timeline.getAdapter().getCount(); i++) {
            // Each row is built afresh from the adapter with a null convertView, so rows below the
            // visible part can be tapped too; rows without a post body, or with an empty one, are
            // skipped.
            ViewGroup body = (ViewGroup) timeline.getAdapter().getView(i, null, timeline).findViewById(R.id.feed_post_body);
            if (body != null && body.getChildCount() > 0) {
                Thread.sleep(850);
                body.getChildAt(0).performClick();
                // The intent each tapped row starts is consumed here; a row that opens some other
                // screen is passed over and the search goes on to the next row.
                Intent intent = shadowOf(home).getNextStartedActivity();
                if (intent != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    return open(intent);
                }
            }
        }
        // Reached only when no row's first body child started the wanted screen.
        throw new AssertionError("no timeline row opens " + screen.getSimpleName());
    }

    /**
     * Reads the chart's data rather than its drawing: one high value per stick in order, so hours
     * with zero steps are still counted as entries.
     */
    private static List<Double> bars(Activity a) {
        List<Double> heights = new ArrayList<Double>();
        for (StickEntity e : ((StickChart) a.findViewById(R.id.stickchart)).getStickData()) {
            heights.add(e.getHigh());
        }
        return heights;
    }

    /** The sticks that the chart draws on the screen: the centre x and the height of each. */
    private static List<float[]> drawn(View chart) {
        final List<float[]> sticks = new ArrayList<float[]>();
        // The one-pixel bitmap gives the canvas a target, and only the float drawRect overload is
        // recorded. It records the centre x and the height of each call, so a rect from left 60 to
        // right 80 and from top 100 to bottom 300 becomes {70, 200}.
        chart.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                sticks.add(new float[] { (left + right) / 2, bottom - top });
            }
        });
        return sticks;
    }

    /** Whether a tapped bar's value shows whole, on the screen, just above (3 px into) the bar. */
    private static boolean shownAbove(View page, int popupId, int barId) throws InterruptedException {
        // The 100 ms settle lets the popup lay out before its bounds are read.
        settle(100);
        View popup = page.findViewById(popupId);
        Rect shown = new Rect();
        Rect bar = new Rect();
        // True only if the popup is fully shown and has a non-empty first child. Its bottom edge
        // must lie exactly 3 px below the bar's top, and it must overlap the bar horizontally.
        return shownWhole(popup) && popup.getGlobalVisibleRect(shown)
                && ((ViewGroup) popup).getChildAt(0).getWidth() > 0 && page.findViewById(barId).getGlobalVisibleRect(bar)
                && shown.bottom - bar.top == 3 && shown.left < bar.right && shown.right > bar.left;
    }

    private void storeAppSteps(Date time, int steps) {
        // Only the step count is set; the record's time decides which hour, day, week and month
        // bucket it lands in.
        DailyMovement movement = new DailyMovement();
        Sport sport = new Sport();
        sport.setSteps(steps);
        movement.setSport(sport);
        movement.setRecordTime(time);
        new SportService().createDailyMovement(movement, userId);
    }

    private static Date todayAt(int hour) {
        // Keeps today's date and the current seconds but moves to minute 10 of the given hour, so
        // todayAt(6) is 06:10 and falls in hour bucket 6.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 10);
        return c.getTime();
    }

    /** A night as a sync stores it: 23:00-01:00 light, 01:00-04:00 deep, 04:00-06:00 light (half-minute slots). */
    private void storeNight() {
        // Slots are half-minutes after midnight of the given day: 2760 / 2 = 1380 min = 23:00, 120
        // is 01:00, 480 is 04:00 and 720 is 06:00, which gives 2 + 3 + 2 = 7 hours in all.
        BraceletDataDao.getInstance().insertSleepData(Arrays.asList(
                new BRSleepData(today - 1, 2760, today, 120, BRSleepData.LIGHT_SLEEP),
                new BRSleepData(today, 120, today, 480, BRSleepData.DEEP_SLEEP),
                new BRSleepData(today, 480, today, 720, BRSleepData.LIGHT_SLEEP)), userId);
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sportGraphShowsTheHoursOfAppStepsFromTheRingAndOfBraceletStepsFromTheTimeline() throws Exception {
        signIn();
        storeAppSteps(todayAt(6), 1300);
        storeAppSteps(todayAt(21), 2100);
        // Bracelet steps for hour 14. syncBraceletEvents then turns the stored bracelet data into
        // timeline events, so a bracelet-sport row exists for openTimelineRow to find later.
        BraceletDataDao.getInstance().mergeSportData(Arrays.asList(new BRSportData(today, 14, 40, 3000, 2100)), userId);
        EventMediator.syncBraceletEvents(System.currentTimeMillis());
        Activity home = home();

        // The calorie ring opens the graph of the app's own counted steps.
        tap(home, R.id.circle_image_progress_bg);
        Activity appGraph = next(home);
        List<Double> bars = bars(appGraph);
        // 24 hourly bars. Hour 14 stays 0 here because the bracelet's 3000 steps do not enter the
        // app graph.
        assertEquals(24, bars.size());
        assertEquals(1300.0, bars.get(6), 0);
        assertEquals(0.0, bars.get(14), 0);
        // The two app records summed: 1300 + 2100 = 3400.
        assertEquals("3400", text(appGraph, R.id.detail_active_use_value));
        View chart = appGraph.findViewById(R.id.stickchart);
        List<float[]> sticks = drawn(chart);
        // Only two rectangles are drawn, because hours with no steps draw nothing even though they
        // hold a bar entry.
        assertEquals(2, sticks.size());
        // The centre x scaled to 24 hours and truncated gives the hour: a stick centred at 6.5/24
        // of the width yields 6.
        assertEquals(6, (int) (sticks.get(0)[0] * 24 / chart.getWidth()));
        assertEquals(21, (int) (sticks.get(1)[0] * 24 / chart.getWidth()));
        // Drawn heights keep the data's proportion: 1300 / 2100 ≈ 0.619, within 0.02.
        assertEquals(1300 / 2100.0, sticks.get(0)[1] / sticks.get(1)[1], 0.02);
        assertEquals(new ArrayList<String>(), unreadable(chart));

        // The bracelet graph is reached only through its timeline row, not through the ring.
        Activity braceletGraph = openTimelineRow(home, SportGraphActivityV2.class);
        assertEquals(1, braceletGraph.getIntent().getFlags());
        // The bracelet's hour-14 steps appear here, unlike in the app graph above.
        assertEquals(3000.0, bars(braceletGraph).get(14), 0);
        assertEquals("114", text(braceletGraph, R.id.graph_line_text_value1));
        assertEquals("2.10", text(braceletGraph, R.id.graph_line_text_value2));
    }

    @Test
    public void trendLinesShow35PeriodsInPagesOf7AndATappedBarsValueFor3Seconds() throws Exception {
        signIn();
        // Today's 800 steps land on the last bar of page 0, and the 5000 steps of seven days back
        // land on the last bar of page 1.
        storeAppSteps(new Date(), 800);
        storeAppSteps(TimeUtil.afterDate(new Date(), -7), 5000);
        storeNight();
        Activity home = home();

        tap(home, R.id.menu);
        // The menu list is found through the window's decor view; position 1 is the entry that
        // starts the trend screen.
        ListView menu = (ListView) home.getWindow().getDecorView().findViewById(R.id.menuList);
        menu.getAdapter().getView(1, null, menu).findViewById(R.id.sliding_menu_item_layout).performClick();
        Activity trend = next(home);
        assertTrue(trend instanceof TrendlineActivityV2);
        idle();
        HorizontalListView pages = (HorizontalListView) trend.findViewById(R.id.listview);
        // Five pages of seven bars give the 35 periods, with page 0 holding the newest.
        assertEquals(5, pages.getChildCount());
        View thisWeek = pages.getChildAt(0);
        // Bar 7 of page 0 is the current period, labelled 今天 in day mode.
        assertEquals("今天", text(thisWeek, R.id.trendline_date7_value));
        assertTrue(thisWeek.findViewById(R.id.colortext07).getLayoutParams().height > 0);

        // The last bar shows its value in the right-hand popup; the first bar further down uses
        // the left-hand one and must not be cut off at the edge.
        thisWeek.findViewById(R.id.colortext07).performClick();
        assertEquals(View.VISIBLE, thisWeek.findViewById(R.id.value_layout_right).getVisibility());
        assertEquals("运动800步", text(thisWeek, R.id.value_right));
        assertTrue("the value shows above the bar", shownAbove(thisWeek, R.id.value_layout_right, R.id.colortext07));
        thisWeek.findViewById(R.id.colortext01).performClick();
        settle(100);
        assertTrue("the first bar's value shows whole", shownWhole(thisWeek.findViewById(R.id.value_layout_left)));
        // A tap on another page is checked while page 0's popup is still within its 3 seconds.
        pages.getChildAt(1).findViewById(R.id.colortext07).performClick();
        assertEquals("运动5000步", text(pages.getChildAt(1), R.id.value_right));
        // 3300 ms outlasts the 3-second display, and idle runs whatever the main looper holds so
        // the hide can take effect; the popup turns INVISIBLE, not GONE.
        Thread.sleep(3300);
        idle();
        assertEquals(View.INVISIBLE, thisWeek.findViewById(R.id.value_layout_right).getVisibility());

        // In week mode bar 7 is this week, so colortext06 is last week, which holds the 5000 steps
        // of seven days back.
        trend.findViewById(R.id.trendline_week_textview).performClick();
        idle();
        thisWeek = pages.getChildAt(0);
        assertEquals("本周", text(thisWeek, R.id.trendline_date7_value));
        thisWeek.findViewById(R.id.colortext06).performClick();
        assertEquals("运动5000步", text(thisWeek, R.id.value_right));

        // Day mode is chosen again before sleep mode; bar 7 then holds the night from storeNight,
        // 2 + 3 + 2 = 7 hours.
        trend.findViewById(R.id.trendline_day_textview).performClick();
        trend.findViewById(R.id.trendline_sleep_textview).performClick();
        idle();
        thisWeek = pages.getChildAt(0);
        thisWeek.findViewById(R.id.colortext07).performClick();
        assertEquals("睡眠总量7小时", text(thisWeek, R.id.value_right));

        trend.findViewById(R.id.trendline_kaluli_textview).performClick();
        idle();
        thisWeek = pages.getChildAt(0);
        thisWeek.findViewById(R.id.colortext07).performClick();
        assertEquals("消耗总量30卡", text(thisWeek, R.id.value_right));  // the calories of 800 steps
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sleepGraphShowsTheNightsStagesFromTheRingInNightMode() throws Exception {
        signIn();
        storeNight();
        // With synced data, sleep_btn switches the home screen to its sleep view instead of
        // opening the graph, and the ring then opens the sleep graph.
        MCSharePreference.put(MCSharePreference.HAS_SYNC_DATA, true);
        Activity home = home();

        tap(home, R.id.sleep_btn, R.id.circle_image_progress_bg);
        Activity graph = next(home);
        assertTrue(graph instanceof SleepGraphActivity);
        // 23:00 to 06:00 is 7 h 0 min. Light sleep is 2 h before 01:00 plus 2 h after 04:00,
        // giving 4, and deep sleep is 01:00 to 04:00, giving 3.
        assertEquals("7", text(graph, R.id.sleeptime_hour));
        assertEquals("0", text(graph, R.id.sleeptime_minute));
        assertEquals("4", text(graph, R.id.light_time_hour));
        assertEquals("3", text(graph, R.id.deep_time_hour));
        // The wake-up time is the end of the last slot, 720 half-minutes, which is 06:00.
        assertEquals("06:00", text(graph, R.id.wakeup_time));
        List<Double> bars = bars(graph);
        // The chart's data holds two bar levels; the drawing check below confirms that only two
        // distinct heights reach the canvas.
        assertTrue(bars.contains(1600.0) && bars.contains(2400.0));
        List<StickEntity> sticks = ((StickChart) graph.findViewById(R.id.stickchart)).getStickData();
        assertEquals("06:00", sticks.get(sticks.size() - 1).getDate());
        // The sync prompt stays hidden because HAS_SYNC_DATA was set.
        assertEquals(View.GONE, graph.findViewById(R.id.sleep_sync).getVisibility());
        Set<Float> drawnHeights = new HashSet<Float>();
        for (float[] stick : drawn(graph.findViewById(R.id.stickchart))) {
            drawnHeights.add(stick[1]);
        }
        assertEquals(2, drawnHeights.size());  // light and deep sleep
        assertEquals(new ArrayList<String>(), unreadable(graph.findViewById(R.id.stickchart)));
    }

    @Test
    public void shareSendsTheScreenPictureToWeChatChatTimelineQQAndWeiboAfterAuthorising() throws Exception {
        signIn();
        Activity home = home();
        tap(home, R.id.circle_image_progress_bg);
        Activity graph = next(home);

        graph.findViewById(R.id.detail_top_share).performClick();
        AlertDialog menu = null;
        // Polls up to 200 times, each advancing the main looper 50 ms and sleeping 20 ms of real
        // time, until the latest dialog exists and has built its list; if none appears, menu stays
        // null and the next line fails.
        for (int i = 0; i < 200 && (menu == null || menu.getListView() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            menu = ShadowAlertDialog.getLatestAlertDialog();
        }
        // Three share targets, in the order clicked below.
        assertEquals(3, menu.getListView().getAdapter().getCount());

        shadowOf(menu).clickOnItem(0);
        SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        String picture = ((WXImageObject) chat.message.mediaObject).imagePath;
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        // The picture is a real file with content, and its path is reused for the next two
        // targets.
        assertTrue(new File(picture).length() > 0);
        shadowOf(menu).clickOnItem(1);
        SendMessageToWX.Req timeline = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertEquals(picture, ((WXImageObject) timeline.message.mediaObject).imagePath);
        shadowOf(menu).clickOnItem(2);
        // All three targets are handed the same picture path.
        assertEquals(picture, Tencent.lastShareParams.getString("imageUrl"));

        // Cleared first so the assertNull below proves nothing was posted before authorising.
        WeiboAPI.lastPic = null;
        ShareUtil.shareToWeibo(graph);
        assertNull(WeiboAPI.lastPic);
        // Without a stored token the share starts an authorising screen for result. Its result
        // code is fed back through receiveResult, and only then is the picture posted.
        Intent authorize = shadowOf(graph).getNextStartedActivityForResult().intent;
        Activity auth = open(authorize);
        shadowOf(graph).receiveResult(authorize, shadowOf(auth).getResultCode(), null);
        assertNotNull(WeiboAPI.lastPic);
        // The post uses the token the authorising step saved under ACCESS_TOKEN.
        assertEquals(Util.getSharePersistent(graph, "ACCESS_TOKEN"), WeiboAPI.lastAccessToken);
    }

    // ------------------------------------------------------------------ the rules the charts rest on

    @Test
    public void chartsBucketStepsAndSleepByHourDayWeekAndMonthWithIndexZeroNow() throws Exception {
        signIn();
        Date now = new Date();
        Date weekAgo = TimeUtil.afterDate(now, -7);
        // hours stored out of order, as a bracelet sync after app counting stores them
        storeAppSteps(todayAt(15), 300);
        storeAppSteps(todayAt(9), 100);
        storeAppSteps(weekAgo, 200);
        // Two months back, which is month index 2, and outside the day and week windows.
        storeAppSteps(TimeUtil.afterDateByMonth(now, -2), 400);
        SportService service = new SportService();

        Measurement hours = service.getMeasurementPerHour(now, userId);
        assertEquals(24, hours.getList().size());
        assertEquals(100, hours.getList().get(9).getSteps());
        assertEquals(300, hours.getList().get(15).getSteps());
        // Hours with no record hold null rather than a zero measurement.
        assertNull(hours.getList().get(16));

        Measurement days = service.getDailyMovementPerDay(userId);
        assertEquals(35, days.getList().size());
        // Index 0 is today, so the two hours sum to 300 + 100 = 400.
        assertEquals(400, days.getList().get(0).getSteps());
        assertEquals(200, days.getList().get(7).getSteps());
        Measurement weeks = service.getDailyMovementPerWeek(userId);
        // Seven days back always falls in the previous week, so this week has only today's 400 and
        // index 1 has 200.
        assertEquals(400, weeks.getList().get(0).getSteps());
        assertEquals(200, weeks.getList().get(1).getSteps());
        Measurement months = service.getDailyMovementPerMonth(userId);
        Calendar a = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        b.setTime(weekAgo);
        // Seven days back may still be this month: then month 0 is 400 + 200 = 600, otherwise 400.
        boolean weekAgoThisMonth = a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
        assertEquals(weekAgoThisMonth ? 600 : 400, months.getList().get(0).getSteps());
        assertEquals(400, months.getList().get(2).getSteps());

        // 2 h of deep sleep today and 2 h from 23:00 across midnight
        BraceletDataDao.getInstance().insertSleepData(Arrays.asList(
                new BRSleepData(today, 0, today, 240, BRSleepData.DEEP_SLEEP),
                new BRSleepData(today, 2760, today + 1, 120, BRSleepData.LIGHT_SLEEP)), userId);
        // Slots 0 to 240 give 2 h deep, and 23:00 today to 01:00 tomorrow gives 2 h light, so 4 h
        // falls in both the current week and the current month. Last week has none and reads 0.
        assertEquals(4.0f, SleepMeasurementBuilder.buildWeeklyMeasurement(userId).getList().get(0).getSleepTime(), 0);
        assertEquals(4.0f, SleepMeasurementBuilder.buildMonthlyMeasurement(userId).getList().get(0).getSleepTime(), 0);
        assertEquals(0f, SleepMeasurementBuilder.buildWeeklyMeasurement(userId).getList().get(1).getSleepTime(), 0);
    }

    @Test
    public void axisKeysRunFromTheOldestPeriodToTheCurrentOne() {
        Calendar c = Calendar.getInstance();
        Map<Integer, Map<String, String>> days = TimeUtil.get35Day();
        Map<Integer, Map<String, String>> weeks = TimeUtil.get35Week();
        Map<Integer, Map<String, String>> months = TimeUtil.get35Month();
        List<Integer> keys = new ArrayList<Integer>();
        // Keys 1 to 35 must come out in that order, so 1 is the oldest period and 35 the current
        // one, the reverse of the Measurement lists where index 0 is now.
        for (int k = 1; k <= 35; k++) {
            keys.add(k);
        }
        assertEquals(keys, new ArrayList<Integer>(days.keySet()));
        assertEquals(keys, new ArrayList<Integer>(weeks.keySet()));
        assertEquals(keys, new ArrayList<Integer>(months.keySet()));

        // Each day entry maps "month/day" to a label; the current day's label is 今天, and the
        // braces of the one-entry map are stripped before comparing.
        assertEquals((c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "=今天", days.get(35).toString().replaceAll("[{}]", ""));
        c.add(Calendar.DAY_OF_MONTH, -34);
        // Key 1 is 34 days back, the oldest of the 35.
        assertTrue(days.get(1).toString().startsWith("{" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "="));

        c = Calendar.getInstance();
        // Worked days: Sunday (1) gives (1 + 5) % 7 = 6 days back, Monday (2) gives 0, and
        // Saturday (7) gives 5.
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7)); // this week's Monday
        assertEquals("{" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "=本周}", weeks.get(35).toString());
        c.add(Calendar.DAY_OF_MONTH, -7);
        assertTrue(weeks.get(34).toString().startsWith("{" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "="));

        c = Calendar.getInstance();
        assertEquals("{" + (c.get(Calendar.MONTH) + 1) + "月=本月}", months.get(35).toString());
        // Moving to the 1st before going back 34 months keeps a date such as the 31st from rolling
        // into the next month; the oldest month is labelled with its year.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -34);
        assertEquals("{" + (c.get(Calendar.MONTH) + 1) + "月=" + c.get(Calendar.YEAR) + "}", months.get(1).toString());
    }
}
