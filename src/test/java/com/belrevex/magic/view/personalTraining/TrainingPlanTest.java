/*
 * Drives the personal training plan screens end to end under Robolectric, then checks the results
 * in three places: the schedule held by ApplicationData, the rows in AlarmDao and
 * ScheduleRepository, and the alarms registered with AlarmManager. The screens run from the home
 * menu through the plan list, preview, calendar, sync, detail, time keeper, result, feedback and
 * alarm dialog. Private helpers play the user's part (tapping list rows, calendar cells, time
 * pickers and dialog buttons) and the system's part (which task is on top, firing a registered
 * alarm). Most tests first build a plan with planFromMenu and then read the schedule it leaves in
 * ApplicationData. Because those singletons and a static flag outlive a single test, setUp resets
 * them before each test.
 */
package com.belrevex.magic.view.personalTraining;

import static com.belrevex.magic.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.PersonalTrainingMediator;
import com.belrevex.magic.dao.AlarmDao;
import com.belrevex.magic.dao.ExcutionDao;
import com.belrevex.magic.dao.ScheduleRepository;
import com.belrevex.magic.entity.personalTraining.Alarm;
import com.belrevex.magic.entity.personalTraining.Excution;
import com.belrevex.magic.entity.personalTraining.Programme;
import com.belrevex.magic.entity.personalTraining.Schedule;
import com.belrevex.magic.entity.personalTraining.TrainingDay;
import com.belrevex.magic.util.Constant;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.view.home.HomepageActivity;
import com.belrevex.magic.view.home.SplashActivity;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Personal training plans, from sliding-menu item 0 of a logged-in user's home screen. */
@RunWith(RobolectricTestRunner.class)
public class TrainingPlanTest {

    /**
     * Shared by every test; the AlarmManager below is the one the shadow inspects in scheduled()
     * and fire().
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void setUp() throws Exception {
        device();
        // The alarm table is the app's, not the user's: each test starts without alarms.
        AlarmDao.getInstance().deleteAllAlarms();
        // Drops any schedule an earlier test left in memory; planFromMenu installs the new one.
        ApplicationData.getInstance().setSchedule(null);
        // A static field keeps its value across tests in the same JVM, so it is reset here along
        // with the rest.
        PTPlanDetailActivity.alarmHandled = false;
        // Default is outside the app, so a fired alarm takes the notification path unless a test
        // calls inApp(true).
        inApp(false);
    }

    // ------------------------------------------------------------------ the host's part

    /** Clicks the home screen's sliding-menu item 0 ("my plan") and opens what it starts. */
    private Activity menuItem0(Activity home) throws Exception {
        ListView menu = (ListView) home.getWindow().getDecorView().findViewById(R.id.menuList);
        // A ListView creates its row views only during measure and layout, so without this
        // getChildAt(0) would return null.
        layout(menu);
        menu.getChildAt(0).findViewById(R.id.sliding_menu_item_layout).performClick();
        return open(next(home, 1));
    }

    /** Whether the user is inside the app (the top task's package) when an alarm fires. */
    private void inApp(boolean inside) {
        // Inside means the top task is the app's own HomepageActivity; outside means it is a
        // component of an unrelated package.
        topTask(inside ? new ComponentName(app, HomepageActivity.class)
                : new ComponentName("com.other.app", "com.other.app.Main"));
    }

    private static void layout(View view) {
        // Exact 480 by 8000 px is tall enough for a long list to create all its rows at once. For
        // example, the preview's day list must reach the row reading "第十一天".
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 8000);
    }

    /** Taps the list row (laid out as on screen) whose texts contain text. */
    private static void tapRow(ListView list, String text) {
        layout(list);
        // The child index is passed as the adapter position. The two agree here because the list
        // was just laid out from its first item. The first matching row wins, so text found in two
        // rows taps the upper one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // Goes through the list's OnItemClickListener as a real tap would, unlike clicking
                // the row view itself.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // The message carries every visible text of the list, so a failure shows which rows did
        // exist.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        // Only visible TextViews count, Buttons included since they are TextViews. Each text is
        // followed by '|', so a test can match adjacent texts in walk order, as with "第一周|第一天|".
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            b.append(((TextView) view).getText()).append('|');
        }
        // Depth-first walk in child order. For a view that is not a ViewGroup the loop condition
        // fails at once and nothing is added.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    private static void answer(String button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive and negative buttons are tried, compared by their label; a neutral
        // button is never found.
        for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
            Button b = dialog.getButton(which);
            if (b != null && button.equals(b.getText().toString())) {
                b.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    /** On the calendar: taps the start day in the month grid, then picks both alarm times. */
    private static void pickStartAndTimes(Activity calendar, Date start, String time) {
        CaldroidFragment fragment = (CaldroidFragment) ((FragmentActivity) calendar).getSupportFragmentManager()
                .findFragmentById(R.id.calendar1);
        int position = -1;
        // Keeps the last index whose shown date falls on the start day; -1 means the grid does not
        // show that day.
        for (int i = 0; i < fragment.getShownDates().size(); i++) {
            if (TimeUtil.isSameDate(fragment.getShownDates().get(i), start)) {
                position = i;
            }
        }
        // The first GridView found in the fragment's view is taken as the month grid.
        GridView grid = (GridView) find(fragment.getView(), GridView.class::isInstance);
        if (position == -1) { // next month: the header's ">" button
            ((ViewGroup) ((ViewGroup) grid.getParent()).getChildAt(0)).getChildAt(2).performClick();
            pickStartAndTimes(calendar, start, time);
            return;
        }
        layout(grid);
        // The cell view is built fresh from the adapter, and the position is passed both as the
        // position and as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // The time must be "H:mm", e.g. "7:30" gives hour 7 and minute 30; nowHM produces the same
        // form.
        String[] hm = time.split(":");
        // The workday and weekend alarm buttons each get the same time. Each click is expected to
        // open a TimePickerDialog, which the cast below requires.
        for (int id : new int[] { R.id.workday, R.id.weekend }) {
            calendar.findViewById(id).performClick();
            idle();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    /** Job 2's path: list → preview → calendar (start day, times) → sync "创建" → the detail's intent. */
    private Intent createPlan(Activity list, String type, Date start, String time) throws Exception {
        // Each step opens the activity started by the previous screen, so the order of the screens
        // is fixed.
        tapRow((ListView) list.findViewById(R.id.pt_list), type);
        Activity preview = open(next(list, 1));
        preview.findViewById(R.id.next).performClick();
        Activity calendar = open(next(preview, 1));
        pickStartAndTimes(calendar, start, time);
        calendar.findViewById(R.id.next).performClick();
        Activity sync = open(next(calendar, 1));
        // On the sync screen a new plan shows "创建" on its next button before it is pressed.
        assertEquals("创建", text(sync, R.id.next));
        sync.findViewById(R.id.next).performClick();
        idle();
        assertTrue("SCHEDULE_CREATED closes the preview", preview.isFinishing());
        assertTrue("and the calendar", calendar.isFinishing());
        // Returns the intent rather than an activity, so callers can check its target with expect
        // or open it themselves.
        return next(sync, 1);
    }

    /** A plan of type "减肥" made by a fresh user from the menu; returns its detail screen. */
    private Activity planFromMenu(Date start, String time) throws Exception {
        // Starts from a freshly logged-in home screen each time and always picks the "减肥" plan.
        Activity list = menuItem0(loggedInHome());
        Intent detail = createPlan(list, "减肥", start, time);
        return opened(detail, PTPlanDetailActivity.class);
    }

    private static String nowHM() {
        // Hour without a leading zero, e.g. 9:05 gives "9:05". A plan built with this time has
        // today's on-time alarm due this minute.
        return new SimpleDateFormat("H:mm").format(new Date());
    }

    private static int day(long time) {
        // Compares by calendar day rather than instant, so alarm times and begin times on the same
        // day match.
        return TimeUtil.getDayCountFrom1970(time);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        // Alarms actually registered with AlarmManager, as opposed to the rows AlarmDao stores;
        // tests compare the two counts.
        return shadowOf(alarms).getScheduledAlarms();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void planListPreviewTrainingAndFeedback() throws Exception {
        Activity list = menuItem0(loggedInHome());
        assertTrue(list instanceof PTPlanListActivityV2);
        ListView rows = (ListView) list.findViewById(R.id.pt_list);
        // Six rows, one of them the "我希望的计划！" feedback entry; the remaining five match the five
        // programmes counted in the last test.
        assertEquals(6, rows.getAdapter().getCount());
        assertTrue(texts(rows).contains("我希望的计划！"));

        tapRow(rows, "增肌");
        Activity preview = open(next(list, 1));
        assertEquals("增肌", text(preview, R.id.title));
        // The "增肌" preview has exactly one diagram page.
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.programme_diagram_viewpager)).getAdapter().getCount());
        ListView days = (ListView) preview.findViewById(R.id.trainingday_list);
        layout(days);
        assertTrue(texts(days), texts(days).contains("第一周|第一天|"));
        assertTrue(texts(days), texts(days).contains("第十一天|"));

        tapRow(days, "俯卧撑");
        Activity training = open(next(preview, 1));
        assertTrue(training instanceof PTPlanTrainingActivity);
        assertTrue(((ViewPager) training.findViewById(R.id.training_diagram_viewpager)).getAdapter().getCount() >= 1);
        assertFalse(text(training, R.id.diagram_name).isEmpty());
        assertFalse(text(training, R.id.diagram_content).isEmpty());

        // Reuses the rows of the list screen, which stays alive behind the preview and training
        // screens.
        tapRow(rows, "我希望的计划！");
        Activity feedback = open(next(list, 1));
        assertTrue(feedback instanceof PTPlanFeedbackActivity);
        feedback.findViewById(R.id.confirm).performClick();
        assertEquals("貌似什么都没写呢~", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.content, "游泳的计划");
        feedback.findViewById(R.id.confirm).performClick();
        // Polls while the spinner message is still shown, up to 100 rounds. Each round advances
        // the main looper 100 ms and sleeps 20 ms of real time so the background submit can
        // finish, about 10 s of looper time at most.
        for (int i = 0; i < 100 && "正在提交...".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("感谢您的反馈，我们会继续努力的！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Left while sending: the spinner closes and no result dialog comes up on the gone screen.
        List<Runnable> sending = new ArrayList<>();
        // Queues AsyncTask work in sending instead of running it, so the submit can be finished
        // after the screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(sending::add);
        ActivityController<PTPlanFeedbackActivity> left = Robolectric.buildActivity(PTPlanFeedbackActivity.class).setup();
        type(left.get(), R.id.content, "跑步的计划");
        click(left.get(), R.id.confirm);
        AlertDialog spinner = ShadowAlertDialog.getLatestAlertDialog();
        // The activity is destroyed before the queued send runs.
        left.pause().stop().destroy();
        sending.forEach(Runnable::run);
        idle();
        assertFalse(spinner.isShowing());
        // Still being the latest dialog means the finished send opened no new alert dialog.
        assertSame(spinner, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startingAPlanSchedulesTheChosenDays() throws Exception {
        // Starting two days ahead checks that the alarms follow the chosen start day rather than
        // today.
        Date start = TimeUtil.afterDate(new Date(), 2);
        Activity detail = planFromMenu(start, "7:30");

        Schedule schedule = ApplicationData.getInstance().getSchedule();
        assertEquals(day(start.getTime()), day(schedule.getBeginTime()));
        int userId = ApplicationData.getInstance().getUser().getId();
        assertEquals(schedule.getId(), ScheduleRepository.getInstance().getScheduleByUserId(userId).getId());
        // Twelve alarms, one hour before and on time, on the start day and every second day after.
        assertEquals(12, scheduled().size());
        assertEquals(12, AlarmDao.getInstance().getAllAlarms().size());
        for (Alarm alarm : AlarmDao.getInstance().getAllAlarms()) {
            // For type 0 an hour is added before taking the day; for type 1 nothing is added. For
            // example, an alarm with num 3 must land on start day plus 6.
            assertEquals(day(start.getTime()) + 2 * alarm.getNum(), day(alarm.getAlertTime() + 3600000L * (1 - alarm.getType())));
        }
        // The detail list shows the start day in the app's Chinese year-month-day form.
        assertTrue(texts(detail.findViewById(R.id.lv)).contains(TimeUtil.parseDateByZHAndYMD(start)));
    }

    @Test
    public void planDetailStartsTodaysTrainingAbandonsAndChangesPlan() throws Exception {
        Activity detail = planFromMenu(new Date(), "7:30");
        assertEquals("0%", text(detail, R.id.progress_tile));
        assertEquals("立即开始", text(detail, R.id.next));

        detail.findViewById(R.id.btn_left).performClick();
        Intent change = next(detail, 1);
        expect(PTPlanListActivityV2.class, change);
        // The change intent's flags must equal exactly 1.
        assertEquals(1, change.getFlags());

        detail.findViewById(R.id.next).performClick();
        Intent keeper = next(detail, 1);
        expect(PTPlanTimeKeeperActivity.class, keeper);
        // The time keeper is handed the training day whose days value is 0, the first one.
        assertEquals(0, ((TrainingDay) keeper.getSerializableExtra("starTrainingDay")).getDays());
        // From 12 to 10: both of today's alarms go when training starts.
        assertEquals("today's two alarms are cancelled", 10, scheduled().size());

        // 更换计划 → another plan: it ends the held one, and only its own alarms are kept.
        expect(PTPlanDetailActivity.class, createPlan(open(change), "增肌", new Date(), "7:30"));
        int userId = ApplicationData.getInstance().getUser().getId();
        // The stored schedule for the user is now the new plan, not the one just ended.
        assertEquals(ApplicationData.getInstance().getSchedule().getId(), ScheduleRepository.getInstance().getScheduleByUserId(userId).getId());
        // Back to 12: the old plan's 10 remaining alarms are gone and the new plan's 12 are
        // stored.
        assertEquals(12, AlarmDao.getInstance().getAllAlarms().size());

        Activity again = open(PTPlanDetailActivity.class, new Intent());
        // Kept before giving up, because ApplicationData's schedule is null afterwards; its status
        // is checked below.
        Schedule schedule = ApplicationData.getInstance().getSchedule();
        again.findViewById(R.id.btn_right).performClick();
        expect(PTPlanListActivityV2.class, next(again, 1));
        assertNull(ApplicationData.getInstance().getSchedule());
        assertNull(ScheduleRepository.getInstance().getScheduleByUserId(userId));
        assertEquals(1, schedule.getStatus());
        assertTrue(AlarmDao.getInstance().getAllAlarms().isEmpty());
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void trainingFinishesWithTheResultOrIsPostponed() throws Exception {
        Activity detail = planFromMenu(new Date(), "7:30");
        detail.findViewById(R.id.next).performClick();
        Activity keeper = open(next(detail, 1));
        Schedule schedule = ApplicationData.getInstance().getSchedule();
        // A new plan starts with three postpones, shown in the button label.
        assertEquals("下次再来3", text(keeper, R.id.btn_right));
        // Real time passes, so the timer no longer ends in "00" when checked.
        Thread.sleep(2200);
        idle();
        assertFalse(text(keeper, R.id.timerTextView), text(keeper, R.id.timerTextView).endsWith("00"));
        keeper.findViewById(R.id.btn_left2).performClick();
        Intent resultIntent = next(keeper, 1);
        expect(PTPlanResultActivity.class, resultIntent);
        List<Excution> stored = ExcutionDao.getInstance().queryExcutionsBySchedule(Integer.parseInt(schedule.getId()));
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).getIsDone());
        assertTrue(stored.get(0).getUsedMinutes() >= 2);
        Activity result = open(resultIntent);
        // 16% fits one finished day out of six (twelve alarms, two per day): 100 / 6 ≈ 16.7, shown
        // as 16.
        assertEquals("您已经完成总体进度的16%。", text(result, R.id.pt_plan_result_tv));
        assertEquals(2, ((ListView) result.findViewById(R.id.lv_result)).getAdapter().getCount());

        // Postpone: "下次再来3" → confirm → two left, in memory and stored; the alarms move on.
        Intent next = new Intent().putExtra("starTrainingDay",
                ApplicationData.getInstance().getProgrammes().get(0).getTrainingDayList().get(1));
        // The programme's second training day, opened as a later session.
        Activity second = open(PTPlanTimeKeeperActivity.class, next);
        second.findViewById(R.id.btn_right).performClick();
        answer("确定");
        expect(PTPlanDetailActivity.class, next(second, 1));
        int userId = ApplicationData.getInstance().getUser().getId();
        // One postpone used: 3 becomes 2, and the stored schedule matches.
        assertEquals(2, ScheduleRepository.getInstance().getScheduleByUserId(userId).getRemainPostponeTimes());
    }

    @Test
    public void planAlarmNotifiesOutsideAndOpensTheDialogInside() throws Exception {
        // The plan starts today at this minute, so today's on-time alarm is due.
        planFromMenu(new Date(), nowHM());
        MCSharePreference.put("isFirst", false);
        // Num 0 with TIME_UP is today's on-time alarm, due now because of nowHM above.
        Alarm due = AlarmDao.getInstance().getAlarmByNumAndType(0, Alarm.TIME_UP);

        // Outside the app, here with no task running at all: a notification whose tap opens the
        // splash, then the detail and the dialog.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        PendingIntent timeUp = fire(due);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(R.string.app_name);
        assertNotNull(notification);
        // Showing the notification sets the alarm's notification status to 2; dismissing it later
        // sets 3.
        assertEquals(2, AlarmDao.getInstance().getAlarmByNumAndType(0, Alarm.TIME_UP).getNotificationStatus());
        Activity splash = opened(shadowOf(notification.contentIntent).getSavedIntent(), SplashActivity.class);
        Activity detail = opened(next(splash, 20), PTPlanDetailActivity.class);
        Intent dialogIntent = next(detail, 1);
        expect(PTPlanAlarmDialogActivity.class, dialogIntent);
        // userStatus 0 matches training status 0, no training yet.
        assertEquals(0, dialogIntent.getIntExtra("userStatus", -1));
        Activity dialog = open(dialogIntent);
        assertEquals("立即开始", text(dialog, R.id.btn_start_or_restart));
        dialog.findViewById(R.id.btn_start_or_restart).performClick();
        expect(PTPlanTimeKeeperActivity.class, next(dialog, 1));

        // Dismissing the notification marks the alarm.
        timeUp.send();
        idle();
        shadowOf(nm).getNotification(R.string.app_name).deleteIntent.send();
        idle();
        assertEquals(3, AlarmDao.getInstance().getAlarmByNumAndType(0, Alarm.TIME_UP).getNotificationStatus());

        // Inside the app the dialog opens at once.
        inApp(true);
        timeUp.send();
        idle();
        // Inside the app no notification is posted; the dialog activity is started directly.
        Activity inside = open(expect(PTPlanAlarmDialogActivity.class, shadowOf(app).getNextStartedActivity()));

        // 延后30分钟 on a later plan day (as if begun two days ago), an hour after the plan's time:
        // 30 minutes from now (to the minute).
        Schedule schedule = ApplicationData.getInstance().getSchedule();
        // Both alarm times move back two days and an hour: the plan looks begun two days ago, and
        // today's time was an hour ago.
        schedule.setAlermTimeInWorkingDay(schedule.getAlermTimeInWorkingDay() - 2 * 86400000L - 3600000L);
        schedule.setAlermTimeInWeekend(schedule.getAlermTimeInWeekend() - 2 * 86400000L - 3600000L);
        long pressed = System.currentTimeMillis();
        inside.findViewById(R.id.btn_delay30_or_restart).performClick();
        long delayed = AlarmDao.getInstance().getAlarmByNumAndType(0, Alarm.TIME_UP).getAlertTime();
        String toast = ShadowToast.getTextOfLatestToast();
        // Delay is to the minute. Pressed at 10:00:45, the alarm goes to 10:30:00, which is over
        // 29 minutes after the press and within 30 minutes of now.
        assertTrue("from 21:30 nothing is delayed: " + toast, "貌似太晚了，您早点休息吧！".equals(toast)
                || (delayed > pressed + 1740000L && delayed <= System.currentTimeMillis() + 1800000L));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void postponeCountsFromTheDialogTheTimeKeeperAndAMissedDay() throws Exception {
        planFromMenu(new Date(), nowHM());
        Schedule schedule = ApplicationData.getInstance().getSchedule();
        int userId = ApplicationData.getInstance().getUser().getId();
        // Today's on-time alarm, the reference for checking how far postpones move it.
        long firstDay = AlarmDao.getInstance().getAlarmByNumAndType(0, Alarm.TIME_UP).getAlertTime();

        // The alarm dialog's "下次再来3": two left, today's alarms move two days on.
        Activity dialog = open(PTPlanAlarmDialogActivity.class, new Intent().putExtra("userStatus", 0));
        assertEquals("下次再来3", text(dialog, R.id.btn_retry_tomorrow_or_giveup));
        dialog.findViewById(R.id.btn_retry_tomorrow_or_giveup).performClick();
        assertEquals(2, ScheduleRepository.getInstance().getScheduleByUserId(userId).getRemainPostponeTimes());
        // Postponing moves the alarm two days on, so its day is first day plus 2.
        assertEquals(day(firstDay) + 2, day(AlarmDao.getInstance().getAlarmByNumAndType(0, Alarm.TIME_UP).getAlertTime()));
        // Still 12: the alarms are moved, not removed.
        assertEquals(12, scheduled().size());

        // A day missed by more than a day: the splash postpones by itself and goes home.
        AlarmDao.getInstance().updateAlertTime(Alarm.timeUpIds[0], firstDay - 2 * 86400000L);
        MCSharePreference.put("isFirst", false);
        Activity splash = open(SplashActivity.class, new Intent());
        expect(HomepageActivity.class, next(splash, 20));
        // The splash used one more postpone: 2 becomes 1.
        assertEquals(1, ScheduleRepository.getInstance().getScheduleByUserId(userId).getRemainPostponeTimes());

        // The detail dates move two days with each postpone used.
        Activity detail = open(PTPlanDetailActivity.class, new Intent());
        // Two postpones used, two days each, so the begin date plus 4 appears in the detail list.
        assertTrue(texts(detail.findViewById(R.id.lv)).contains(
                TimeUtil.parseDateByZHAndYMD(TimeUtil.afterDate(new Date(schedule.getBeginTime()), 4))));

        // Time keeper: "下次再来1" uses the last one; then the button gives the plan up.
        TrainingDay first = ApplicationData.getInstance().getProgrammes().get(0).getTrainingDayList().get(0);
        Activity keeper = open(PTPlanTimeKeeperActivity.class, new Intent().putExtra("starTrainingDay", first));
        // One postpone left, shown in the label.
        assertEquals("下次再来1", text(keeper, R.id.btn_right));
        keeper.findViewById(R.id.btn_right).performClick();
        answer("确定");
        assertEquals(0, ScheduleRepository.getInstance().getScheduleByUserId(userId).getRemainPostponeTimes());
        keeper = open(PTPlanTimeKeeperActivity.class, new Intent().putExtra("starTrainingDay", first));
        // With no postpones left, the same button gives the plan up instead.
        assertEquals("放弃", text(keeper, R.id.btn_right));
        keeper.findViewById(R.id.btn_right).performClick();
        expect(HomepageActivity.class, next(keeper, 1));
        assertNull(ScheduleRepository.getInstance().getScheduleByUserId(userId));
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void trainingStatusFollowsTheLastTrainingThePostponesAndTheDeadline() throws Exception {
        planFromMenu(new Date(), nowHM());
        Schedule schedule = ApplicationData.getInstance().getSchedule();
        assertEquals("no training yet", 0, PersonalTrainingMediator.getTrainingStatus(app));

        // A blank execution added to the in-memory list counts as an unfinished day.
        Excution missed = new Excution();
        schedule.getExcutionList().add(missed);
        assertEquals("an unfinished day with postpones left", 1,
                PersonalTrainingMediator.getTrainingStatus(app));
        schedule.setRemainPostponeTimes(0);
        assertEquals("none left: failed", 2, PersonalTrainingMediator.getTrainingStatus(app));

        // Failed: the dialog restarts the plan on the calendar (from 1) with its programme.
        inApp(true);
        // With the app on top, the fired alarm starts the dialog directly, carrying the failed
        // status 2.
        fire(AlarmDao.getInstance().getAlarmByNumAndType(0, Alarm.TIME_UP));
        Intent failed = shadowOf(app).getNextStartedActivity();
        assertEquals(2, failed.getIntExtra("userStatus", -1));
        Activity dialog = open(failed);
        assertEquals("重新开始计划", text(dialog, R.id.btn_delay30_or_restart));
        dialog.findViewById(R.id.btn_delay30_or_restart).performClick();
        Intent restart = next(dialog, 1);
        expect(PTPlanCalendarActivity.class, restart);
        assertEquals(1, restart.getIntExtra("from", -1));
        assertEquals(schedule.getProgrammeId(), restart.getStringExtra("programmeId"));
        // Restarting marks the old schedule with status 1, the same value as giving a plan up
        // above.
        assertEquals(1, schedule.getStatus());

        // Past the last postponed day: status 3, and "关闭" from the detail gives the plan up.
        Activity list = menuItem0(loggedInHome());
        expect(PTPlanDetailActivity.class, createPlan(list, "增肌", new Date(), nowHM()));
        // Ten days back lies past the last postponed day, which gives status 3.
        AlarmDao.getInstance().updateAlertTime(Alarm.timeUpIds[0], System.currentTimeMillis() - 10 * 86400000L);
        assertEquals(3, PersonalTrainingMediator.getTrainingStatus(app));
        Activity closing = open(PTPlanAlarmDialogActivity.class,
                new Intent().putExtra("userStatus", 3).putExtra("from", 0));
        closing.findViewById(R.id.btn_retry_tomorrow_or_close).performClick();
        expect(HomepageActivity.class, next(closing, 1));
        assertNull(ApplicationData.getInstance().getSchedule());
    }

    @Test
    public void theProgrammeListFileServesScreensWhileTheAssetsLoad() throws Exception {
        planFromMenu(new Date(), "7:30");
        // Building a plan leaves the programme list on disk at this path.
        assertTrue(new File(Constant.PATH_PROGRAMMELIST).isFile());
        List<Programme> loaded = ApplicationData.getInstance().getProgrammes();
        // As at a start whose asset load has not finished yet.
        ReflectionHelpers.setField(ApplicationData.getInstance(), "programmes", null);
        try {
            // The calendar opens too; its days are marked once a start day is picked.
            assertFalse(open(PTPlanCalendarActivity.class, new Intent().putExtra("programmeId", "1").putExtra("from", 0)).isFinishing());
            Activity detail = open(PTPlanDetailActivity.class, new Intent());
            assertEquals("0%", text(detail, R.id.progress_tile));
            // The detail reloaded the five programmes from the file.
            assertEquals(5, ApplicationData.getInstance().getProgrammes().size());

            // Without the file either, the detail and the alarm dialog close instead of failing.
            ReflectionHelpers.setField(ApplicationData.getInstance(), "programmes", null);
            // The assertion also confirms the file existed before being deleted.
            assertTrue(new File(Constant.PATH_PROGRAMMELIST).delete());
            assertTrue(open(PTPlanDetailActivity.class, new Intent()).isFinishing());
            assertTrue(open(PTPlanAlarmDialogActivity.class, new Intent().putExtra("userStatus", 0)).isFinishing());
        } finally {
            // Restores the programmes so the singleton holds them again after this test.
            ApplicationData.getInstance().setProgrammes(loaded);
        }
    }

    /** AlarmManager's part: the alarm with this id goes off. */
    private PendingIntent fire(Alarm alarm) {
        for (ShadowAlarmManager.ScheduledAlarm scheduled : scheduled()) {
            Intent intent = shadowOf(scheduled.operation).getSavedIntent();
            // Matches on the "alarmId" extra of the saved intent and fires the first alarm that
            // matches.
            if (intent.getIntExtra("alarmId", -1) == alarm.getAlarmId()) {
                shadowOf(alarms).fireAlarm(scheduled);
                idle();
                // Returned so a test can send the same PendingIntent again later.
                return scheduled.operation;
            }
        }
        throw new AssertionError("no alarm " + alarm.getAlarmId());
    }
}
