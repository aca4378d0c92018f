/*
 * Shows one day's activity summary (steps, kilometres and calories by day; light and deep sleep by
 * night) in a circular header above a paged list of timeline events, and lets the user move
 * between days. A one-second timer posts to `handler`, whose refreshDailyMoment saves pending
 * pedometer counts through SportService and reloads the day's DailyMovement; StepService callbacks
 * arrive through mHandler and redraw the header in day mode. The ApplicationData singleton holds
 * the shared progress, base count and pending count that syncStep, refreshDailyMoment and
 * updateProgressView read and write. onCreate builds the views, starts location and the timer;
 * onResume binds StepService and reloads events; onPause unbinds; onDestroy stops the timer and
 * location, uploads app sport data and unregisters receivers.
 */
package com.belrevex.magic.view.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belrevex.happyrun.R;
import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.EventMediator;
import com.belrevex.magic.bracelet.SyncMediator;
import com.belrevex.magic.bracelet.SyncMediator2;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.component.progressBar.CircleProgressBar;
import com.belrevex.magic.component.sensor.BlobCodec;
import com.belrevex.magic.component.sensor.PedometerSettings;
import com.belrevex.magic.component.sensor.StepService;
import com.belrevex.magic.component.sliding.SlidingMenuManager;
import com.belrevex.magic.component.timeLine.view.ExtendedListView;
import com.belrevex.magic.core.ActivityStack;
import com.belrevex.magic.core.BaseFragmentActivity;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.RetryCounter;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.entity.braceletdata.BRDailyData;
import com.belrevex.magic.entity.social.MagicEvent;
import com.belrevex.magic.model.sports.DailyGoal;
import com.belrevex.magic.model.sports.DailyMovement;
import com.belrevex.magic.receiver.AudioControler;
import com.belrevex.magic.receiver.HeadsetPlugReceiver;
import com.belrevex.magic.receiver.PendingNotificationReceiver;
import com.belrevex.magic.service.SportService;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.MyAnimationsUtil;
import com.belrevex.magic.util.SportDataTransferUtil;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.util.Utils;
import com.belrevex.magic.view.personalSport.PersonalSportActivityV2;
import com.belrevex.magic.view.personalSport.StartPersonalSportActivityV2;
import com.belrevex.magic.view.sleep.SleepGraphActivity;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own click, list-scroll and pull-to-refresh listener: onClick handles every button
 * with an 800 ms debounce, onScroll toggles the header shadow, and onRefresh/onLoadMore page
 * through timeline events.
 */
public class HomepageActivity extends BaseFragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener, ExtendedListView.RefreshListener {

    protected static final String TAG = "HomepageActivity";
    /**
     * 步数
     */
    private static final int STEPS_MSG = 1;

    /**
     * 步频
     */
    private static final int PACE_MSG = 2;

    /**
     * 距离
     */
    private static final int DISTANCE_MSG = 3;

    /**
     * 速度
     */
    private static final int SPEED_MSG = 4;

    /**
     * 消耗的卡路里
     */
    private static final int CALORIES_MSG = 5;

    /**
     * Backing list shared with magicAdapter; getData appends to it and the adapter only redraws
     * after notifyDataSetChanged, so every change here must be followed by that call.
     */
    private List<MagicEvent> myMagicevents = new ArrayList<MagicEvent>();

    /**
     * The day being shown. The left and right buttons change it in place through setTime, while
     * the title and today buttons replace it with a new Date for now.
     */
    public Date currentDate;

    private ExtendedListView dataListView;

    /**
     * Reloaded by refreshDailyMoment on every timer tick and on every date change; its DailyGoal
     * is replaced on each reload, so goal values never persist between reloads.
     */
    private DailyMovement dailyMovement;

    private SportService sportService;

    private Timer timer;

    private TimerTask timerTask;

    private View progressView;

    private TextView title;

    /**
     * Paging state passed to EventMediator.loadEvents; reset on resume and on pull-to-refresh,
     * advanced by nextPage in onLoadMore only while hasMore reports true.
     */
    private RetryCounter page;

    private MagicEventAdapter magicAdapter;

    private ImageButton menuView, leftView, rightView, personalSportView, todayButton;

    private Activity context;

    private ImageView circleImageView, sleepView, iconLeft, iconRight;

    private CircleProgressBar circleProgressBar;

    private TextView tabTextViewLeft;

    private TextView tabTextViewRight;

    private TextView tipLeft;

    private TextView tipRight;

    private TextView unitLeft;

    private TextView unitRight;

    private HeadsetPlugReceiver headsetPlugReceiver;

    private AvatarAndNicknameUpdatedReceiver avatarAndNicknameUpdatedReceiver;

    private ImageView shadow;

    private RelativeLayout circleLayout;

    private RelativeLayout topLayout;

    private RelativeLayout newGuide;

    private SlidingMenuManager magicSlidingMenu;

    private SlidingMenu slidingMenu;

    /**
     * True shows the step, distance and calorie view, false the sleep view. Only the sleep button
     * flips it, and changeView, updateSport, onScroll and the circle click all branch on it.
     */
    private boolean isDay = true;

    /**
     * Created in initBaiduMapSDK during onCreate; onDestroy calls it without a null check, so that
     * setup must keep running before the activity can be destroyed.
     */
    private LocationClient mLocClient = null;

    private BDLocationListener myListener = new MyLocationListener();

    /**
     * Receives the timer's what 0 messages on the thread that created the activity; the message
     * content is ignored and each tick only reloads the day's data.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // refreshDailyMoment saves the pending steps first.
            refreshDailyMoment();
        }
    };

    /**
     * Time in milliseconds of the last accepted click. With clicks at 1000, 1500 and 1900 ms, the
     * one at 1500 is dropped (500 < 800) and the one at 1900 is accepted (900 ≥ 800 after 1000).
     */
    private long lastClickTime;

    /**
     * The setup order matters: currentDate and sportService must exist before initHeadView reads
     * the day's data, and initView must run first because changeView uses topLayout and title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.homepage_layout);
        context = this;

        // mUtils must be set here because onResume calls setSpeak on it before any other use.
        mStepValue = 0;
        mPaceValue = 0;
        mUtils = BlobCodec.getInstance();

        magicSlidingMenu = new SlidingMenuManager();
        slidingMenu = magicSlidingMenu.createMenu(this, 2);

        newGuide = (RelativeLayout) findViewById(R.id.new_guide);
        newGuide.setOnClickListener(this);
        // The guide overlay shows on first run because "isNew" defaults to true; tapping it stores
        // false so it stays hidden from then on.
        if (MCSharePreference.getBoolean("isNew", true)) {
            newGuide.setVisibility(View.VISIBLE);
        } else {
            newGuide.setVisibility(View.GONE);
        }

        // Set before initHeadView, whose refreshDailyMoment and initProgressbar both read this
        // date.
        currentDate = new Date();
        sportService = new SportService(this);
        EventMediator.addTimelineTip();

        // Location starts here; MyLocationListener later reports the first accepted fix through
        // UserMediator.
        initView();
        initBaiduMapSDK();

        registerAvatarAndNicknameUpdatedReceiver();
        registerHeadsetPlugReceiver();

        dataListView = (ExtendedListView) findViewById(R.id.list_view);
        dataListView.setRefreshListener(this);
        page = new RetryCounter();
        magicAdapter = new MagicEventAdapter(context, myMagicevents);

        // Inflates progressView and builds the circle header, so it has to come before
        // addHeaderView below.
        initHeadView();

        // The header is added before setAdapter, which ListView requires on older Android
        // versions.
        dataListView.addHeaderView(progressView);

        dataListView.setAdapter(magicAdapter);
        dataListView.setOnScrollListener(this);

        // Runs refreshDailyMoment and changeView again and replaces the date title set in initView
        // with the today label.
        reFreshAll();
    }

    /**
     * The one-second sleep runs on the calling thread before the check thread starts, so the
     * foreground state is read at least one second after onStop began; the result is stored under
     * "isForeground".
     */
    @Override
    protected void onStop() {
        Logger2.logInfo(TAG, "onStop");
        super.onStop();
        try {
            Thread.sleep(1000);
            new Thread() {
                public void run() {
                    boolean isForeground = isForeground();
                    Logger2.logInfo(TAG, "isForeground = " + isForeground);
                    MCSharePreference.put("isForeground", isForeground);
                };
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取一个进程是否在前台运行
    private boolean isForeground() {
        // Scans the running processes for the entry whose name equals the package name and returns
        // true only when its importance is IMPORTANCE_FOREGROUND.
        Logger2.logInfo(TAG, "isForeground");
        Context context = this.getApplicationContext();
        // 获取Activity管理器
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 获取所有运行的进程
        List<RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        Iterator<RunningAppProcessInfo> it = procList.iterator();
        while (it.hasNext()) {
            RunningAppProcessInfo info = it.next();
            if (info.processName.equals(context.getPackageName())) {
                // 获取当前进程的状态
                int state = info.importance;
                // importance 为 100 表示进程在前台
                if (state == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Logger2.logInfo(TAG, "不是进入后台");
                    // 当前运行在前台
                    return true;
                } else {
                    Logger2.logInfo(TAG, "进入后台");
                }
                return false;
            }
        }
        // Reached only when no process entry matches the package name; that case counts as
        // foreground.
        return true;
    }

    /**
     * refreshDailyMoment must run before initProgressbar because the progress bar reads
     * dailyMovement's steps and goal calories.
     */
    private void initHeadView() {
        progressView = LayoutInflater.from(context).inflate(R.layout.feed_circle_bg_v2, null);

        refreshDailyMoment();

        initProgressbar();

        // Draws the ApplicationData totals into the header only when currentDate is today, which
        // it is at this point in onCreate.
        updateProgressView(1);

        /** 每秒同步一次步数 **/
        ApplicationData.getInstance().setProgress(dailyMovement.getSport().getMileage());
        // Seeds the shared counters from today's stored record and clears the pending count, so
        // steps counted from here start from the saved total.
        ApplicationData.getInstance().setBaseCount(dailyMovement.getSport().getSteps());
        ApplicationData.getInstance().setCount(0);
        // The task runs on the Timer's own thread, so it only posts a message and lets `handler`
        // do the reload on the main thread.
        timerTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        };
        timer = new Timer();
        // A delay of 0 runs the first tick at once, then one every 1000 ms until onDestroy cancels
        // the timer.
        timer.schedule(timerTask, 0, 1 * 1000);
    }

    /**
     * Redraws the header for the current mode and date, then fades the circle in from transparent
     * over 500 ms.
     */
    private void changeView() {
        // Day branch: steps and mileage come from dailyMovement, not ApplicationData, so for today
        // they match the stored record as of the last timer tick.
        if (isDay) {
            // 白天模式：显示步数与公里
            topLayout.setBackgroundResource(R.drawable.top_day);
            circleLayout.setBackgroundResource(R.drawable.home_circle_bg_day);
            sleepView.setImageResource(R.drawable.sel_home_btn_sleep);
            iconLeft.setImageResource(R.drawable.home_icon_kilometres);
            iconRight.setImageResource(R.drawable.home_icon_step);
            tipLeft.setText("步数");
            tipRight.setText("公里");
            unitLeft.setText("步");
            unitRight.setText("km");

            int steps = dailyMovement.getSport().getSteps();
            // Mileage is in metres; 2350 becomes 2.35 before Utils.format renders it.
            double km = dailyMovement.getSport().getMileage() / 1000.0;

            tabTextViewLeft.setText(String.valueOf(steps));
            tabTextViewRight.setText(Utils.format(km));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            circleProgressBar.setTitle("消  耗");
            circleProgressBar.setSubtitle("卡路里");
            // Calories are derived from the step count by getCaByStep and drawn against the goal
            // calories set in refreshDailyMoment; the same call is made in initProgressbar and
            // updateProgressView so all three draw alike.
            circleProgressBar.setProgress(200, SportDataTransferUtil.getCaByStep(dailyMovement.getSport().getSteps()), dailyMovement.getDailyGoal().getCalories());
        } else {
            topLayout.setBackgroundResource(R.drawable.top_night);
            circleLayout.setBackgroundResource(R.drawable.home_circle_bg_night);
            sleepView.setImageResource(R.drawable.sel_home_btn_step);
            iconLeft.setImageResource(R.drawable.home_icon_sleep_shallow);
            iconRight.setImageResource(R.drawable.home_icon_sleep_deep);
            tipLeft.setText("浅睡");
            tipRight.setText("深睡");
            unitLeft.setText("");
            unitRight.setText("");
            int tempLightSleepHours = 0;
            int tempDeepSleepHours = 0;
            // Sleep data is looked up by the day count since 1970 of currentDate. When none exists
            // both labels show 0 and the sleep hour and minute already on the progress bar are
            // left unchanged.
            BRDailyData dailyData = SyncMediator.getDailyData(TimeUtil.getDayCountFrom1970(currentDate.getTime()));
            if (dailyData != null) {
                tempLightSleepHours = TimeUtil.getHour(dailyData.getLightSleepTime());
                tempDeepSleepHours = TimeUtil.getHour(dailyData.getDeepSleepTime());
                int sleepHour = TimeUtil.getHour(dailyData.getSleepTimeCount());
                int sleepMinute = TimeUtil.getMinute(dailyData.getSleepTimeCount());
                circleProgressBar.setSleepHour(sleepHour);
                circleProgressBar.setSleepMinute(sleepMinute);
            }
            tabTextViewLeft.setText(tempLightSleepHours + "小时");
            tabTextViewRight.setText(tempDeepSleepHours + "小时");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (TimeUtil.isSameDate(currentDate, new Date())) {
                circleProgressBar.setTitle("睡眠时长");
            } else {
                circleProgressBar.setTitle("睡眠时长");
            }
            circleProgressBar.setSubtitle("");
            circleProgressBar.invalidate();
            // Passes equal value and goal of 100, so the ring is drawn against a fixed goal in
            // night mode.
            circleProgressBar.setProgress(0, 100.0f, 100.0f);
        }

        // onClick动画
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);// 实例化AlphaAnimation
        animation.setDuration(500); // 设定完成时常
        animation.setFillAfter(true);

        // sleepView stays unclickable for the 500 ms fade so the mode cannot be toggled again
        // mid-animation.
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                sleepView.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sleepView.setClickable(true);
            }
        });

        circleProgressBar.startAnimation(animation);
    }

    /**
     * All views here are looked up in progressView, the inflated list header, not in the activity
     * layout.
     */
    private void initProgressbar() {
        circleImageView = (ImageView) progressView.findViewById(R.id.circle_image_progress_bg);
        circleImageView.setOnClickListener(this);
        circleLayout = (RelativeLayout) progressView.findViewById(R.id.homepage_layout);
        iconLeft = (ImageView) progressView.findViewById(R.id.icon1);
        iconRight = (ImageView) progressView.findViewById(R.id.icon2);
        tipLeft = (TextView) progressView.findViewById(R.id.tip1);
        tipRight = (TextView) progressView.findViewById(R.id.tip2);
        unitLeft = (TextView) progressView.findViewById(R.id.unit1);
        unitRight = (TextView) progressView.findViewById(R.id.unit2);
        sleepView = (ImageView) progressView.findViewById(R.id.sleep_btn);
        tabTextViewLeft = (TextView) progressView.findViewById(R.id.tab1_textView);
        tabTextViewRight = (TextView) progressView.findViewById(R.id.tab2_textView);

        sleepView.setOnClickListener(this);

        /** 增加中间进度圈 **/
        circleProgressBar = new CircleProgressBar(context, null, circleImageView);
        // The diameter comes from the layout height of the background image, so that height has to
        // be a fixed size in the layout.
        circleProgressBar.setDiameter(circleImageView.getLayoutParams().height);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The date title for past days is set here, but changeView at the end of this method sets
        // the day-mode title again.
        if (TimeUtil.isSameDate(currentDate, new Date())) {
            circleProgressBar.setTitle("消  耗");
        } else {
            circleProgressBar.setTitle(month + "月" + day + "日");
        }
        circleProgressBar.setSubtitle("卡路里");
        circleProgressBar.setProgress(200, SportDataTransferUtil.getCaByStep(dailyMovement.getSport().getSteps()), dailyMovement.getDailyGoal().getCalories());
        circleLayout.addView(circleProgressBar);

        // Applies the current mode (day at startup) to the icons, labels and numbers just found.
        changeView();
    }

    /**
     * Redraws only in day mode, and the drawn numbers come from ApplicationData's total count
     * rather than from the argument.
     */
    public void updateSport(int stepValue) {
        if (isDay) {
            updateProgressView(1);
        }
    }

    /**
     * Folds pending pedometer steps into the database. With the pedometer enabled and a pending
     * count of 45, a 45-step record is created for the user, the base count becomes the total
     * count and the pending count goes back to 0.
     */
    private void syncStep() {
        if (ApplicationData.getInstance().isEnabled()) { // 是否启动计步器
            if (ApplicationData.getInstance().getCount() > 0) {
                User user = ApplicationData.getInstance().getUser();
                sportService.createDailyMovement(ApplicationData.getInstance().getCount(), user.getId());
                ApplicationData.getInstance().setBaseCount(ApplicationData.getInstance().getTotalCount());
                ApplicationData.getInstance().setCount(0);
            }
        } else {
            // With the pedometer disabled the pending count is cleared without being saved.
            ApplicationData.getInstance().setCount(0);
        }
    }

    /**
     * Saves pending steps, then reloads the record for currentDate and rebuilds its goal from
     * ApplicationData, so a changed goal setting shows within one timer tick.
     */
    private void refreshDailyMoment() {
        syncStep();
        User user = ApplicationData.getInstance().getUser();
        dailyMovement = sportService.getDailyMovementByDay(currentDate, user.getId());
        // The goal takes calories from getStepUnit, mileage from getDefaultSpeed truncated to an
        // int, and steps from getDefaultSteps.
        DailyGoal dg = new DailyGoal();
        dg.setCalories(ApplicationData.getInstance().getStepUnit());
        dg.setMileage((int) ApplicationData.getInstance().getDefaultSpeed());
        dg.setSteps(ApplicationData.getInstance().getDefaultSteps());
        dailyMovement.setDailyGoal(dg);
        // syncStep above saves any pending count first, so for today the base count is the stored
        // steps and the count is cleared. For example, 3000 stored plus 45 pending are saved as
        // 3045, which becomes the base, with a count of 0.
        if (TimeUtil.isSameDate(currentDate, new Date())) {
            ApplicationData.getInstance().setProgress(dailyMovement.getSport().getMileage());
            ApplicationData.getInstance().setBaseCount(dailyMovement.getSport().getSteps() + ApplicationData.getInstance().getCount());
            ApplicationData.getInstance().setCount(0);
        }
    }

    /**
     * Only acts when currentDate is today. With startAngle 1 it writes steps, kilometres and
     * calories from ApplicationData; any other value only invalidates the three views.
     */
    private void updateProgressView(int startAngle) {
        if (TimeUtil.isSameDate(currentDate, new Date())) {
            int steps = ApplicationData.getInstance().getTotalCount();
            double km = ApplicationData.getInstance().getProgress() / 1000.0;
            // Total count 1200 and progress 850 m show as 1200 steps and 0.85 km, with calories
            // from getCaByStep(1200).
            if (startAngle == 1) {
                circleProgressBar.setProgress(200, SportDataTransferUtil.getCaByStep(steps), dailyMovement.getDailyGoal().getCalories());
                tabTextViewLeft.setText(String.valueOf(steps));
                tabTextViewRight.setText(Utils.format(km));
            }
            circleProgressBar.invalidate();
            tabTextViewLeft.invalidate();
            tabTextViewRight.invalidate();
        }
    }

    /**
     * The receiver is unregistered in onDestroy; since headset plug is a sticky broadcast, it can
     * receive the current state right after registering.
     */
    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, filter);
    }

    /**
     * Stops the one-second ticks and location updates, starts the sport data upload, then
     * unregisters both receivers registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("MC", "destory");
        // After cancel no more ticks reach `handler`, so the day data is no longer reloaded.
        timer.cancel();
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        // Starts its AsyncTask and returns at once; the upload continues in the background.
        uploadAppSportDataToCloud();
        unregisterReceiver(headsetPlugReceiver);
        unregisterReceiver(avatarAndNicknameUpdatedReceiver);
        LepaoProtocol.release();
        AudioControler.getInstance(this).abandonAudioFocus(new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        });
    }

    /**
     * Reloads preferences on each resume, so a change to the "speak" setting made elsewhere takes
     * effect on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        dataListView.setClickable(true);

        // mPedometerSettings is created here, and onPause depends on it.
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        mPedometerSettings = new PedometerSettings(mSettings);

        mUtils.setSpeak(mSettings.getBoolean("speak", false));

        dataListView.setClickable(true);
        personalSportView.startAnimation(MyAnimationsUtil.getVisibleAnimation(0));

        // Paired with unbindStepService in onPause, one bind per visible period.
        bindStepService();
        // Load-more is re-enabled before reloading page one; getData disables it again if that
        // page holds fewer than 10 events.
        dataListView.setLoadMoreEnabled(true);
        page.reset();
        myMagicevents.clear();
        getData();
        magicAdapter.notifyDataSetChanged();
    }

    /**
     * Stops list clicks and unbinds the step service started in onResume, then saves mIsRunning
     * through PedometerSettings.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dataListView.setClickable(false);
        unbindStepService();
        mPedometerSettings.setServiceRunning(mIsRunning);
    }

    /**
     * Uploads app-recorded sport data since the last "app" sync time in the background, skipping
     * users with id 0 and users who turned the "appStepStatus" preference off (default on).
     */
    private void uploadAppSportDataToCloud() {
        if (ApplicationData.getInstance().getUser().getId() == 0) {
            return;
        }
        boolean appStepStatus = MCSharePreference.getBoolean("appStepStatus", true);
        if (!appStepStatus) {
            return;
        }
        new AsyncTask<Object, String, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... arg0) {
                try {
                    // Reads the last sync time under the "app" key and uploads everything recorded
                    // after it.
                    long lastSyncTime = SyncMediator2.getLastSyncTime().get("app");
                    SyncMediator2.uploadAppSportData(lastSyncTime);
                    return true;
                } catch (MCException e) {
                    e.printStackTrace();
                    // publishProgress moves the error message to the main thread, where
                    // onProgressUpdate shows it as a short toast.
                    this.publishProgress(e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                ToastUtil.showShortToast(progress[0], context);
            }

            @Override
            protected void onPostExecute(Boolean result) {
            }
        }.execute();
    }

    /**
     * Binds the top bar; title and today both return to today in onClick, and menu toggles the
     * sliding menu.
     */
    private void initView() {
        shadow = (ImageView) findViewById(R.id.shadow);
        title = (TextView) findViewById(R.id.title);
        // Temporary text; reFreshAll at the end of onCreate replaces it with the today label.
        title.setText(TimeUtil.formatDateMD(new Date()));
        topLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
        menuView = (ImageButton) findViewById(R.id.menu);
        leftView = (ImageButton) findViewById(R.id.left_button);
        rightView = (ImageButton) findViewById(R.id.right_button);
        todayButton = (ImageButton) findViewById(R.id.today);
        personalSportView = (ImageButton) findViewById(R.id.personal_sport_entrance);

        menuView.setOnClickListener(this);
        todayButton.setOnClickListener(this);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        personalSportView.setOnClickListener(this);
        title.setOnClickListener(this);
    }

    /**
     * The screen change waits for the button animation to end; a running session opens
     * StartPersonalSportActivityV2, otherwise PersonalSportActivityV2 opens.
     */
    private void setPSBtn() {
        Animation anim = MyAnimationsUtil.getMaxAnimation(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent();
                if (ApplicationData.getInstance().isRunning()) {
                    intent.setClass(HomepageActivity.this, StartPersonalSportActivityV2.class);
                } else {
                    intent.setClass(HomepageActivity.this, PersonalSportActivityV2.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
            }
        });
        personalSportView.startAnimation(anim);
    }

    /**
     * Slides the top bar down from one bar height above into place over 500 ms and makes it
     * visible at the end.
     */
    public void playTipAnimIn() {
        // Height is read at call time, so before the first layout it is 0 and the bar does not
        // move.
        int height = topLayout.getHeight();
        Animation anim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -height, TranslateAnimation.ABSOLUTE, 0);
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topLayout.setVisibility(View.VISIBLE);
            }
        });
        topLayout.startAnimation(anim);
    }

    /**
     * Waits 2000 ms, slides the top bar up by its height over 500 ms, then hides it, about 2.5 s
     * in total.
     */
    public void playTipAnimOut() {
        int height = topLayout.getHeight();
        TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -height);
        trans.setStartOffset(2000);
        trans.setDuration(500);
        trans.setFillAfter(true);
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topLayout.setVisibility(View.GONE);
            }
        });
        topLayout.startAnimation(trans);
    }

    /**
     * Menu and back are both consumed (return true), so back shows the dialog instead of finishing
     * the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            // performClick goes through onClick, so the 800 ms debounce applies to the menu key
            // too.
            menuView.performClick();
            break;
        case KeyEvent.KEYCODE_BACK:
            // superme is used as the dialog's context; it is not declared in this class.
            AlertDialog.Builder b = new AlertDialog.Builder(superme);
            b.setTitle("温馨提示");
            b.setMessage("建议您后台运行，以便及时记录您的运动数据");
            // Full exit closes all activities through ActivityStack and schedules the reminder
            // before the process is killed, so the alarm is already set when the process ends.
            b.setPositiveButton("完全退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityStack.finishAll();
                    // Must run before killProcess below.
                    setPendingNotification();
                    android.os.Process.killProcess(android.os.Process.myPid()); // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                    ActivityManager manger = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    manger.killBackgroundProcesses(getPackageName());
                    System.exit(0);
                }
            });
            // Running in the background shows the home screen without finishing anything, so the
            // timer and the step service binding stay as they are.
            b.setNegativeButton("后台运行", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                }
            });
            b.show();
            break;
        default:
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Configures a location client that uses GPS, returns address information, uses bd09ll
     * coordinates, scans every 5000 ms without cached fixes, and requests a first fix at once.
     */
    private void initBaiduMapSDK() {
        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        // The listener is registered before start so the first fix is not missed.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
        option.disableCache(true);// 禁止启用缓存定位
        mLocClient.setLocOption(option);
        mLocClient.start();
        // mLocClient was just assigned, so isStarted alone decides whether a fix is requested
        // here.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.requestLocation();
        } else {
            Logger2.logDebug(TAG, "locClient is null or not started");
        }
    }

    /** 三天后上午10点发送提醒通知 **/
    private void setPendingNotification() {
        // Schedules the reminder for 10:00:00.000 local time on the date TimeUtil.afterDate
        // returns for three days after now, e.g. a call at 22:30 on day D targets 10:00 on day
        // D+3.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeUtil.afterDate(new Date(), 3));
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Request code 3 with FLAG_CANCEL_CURRENT replaces any earlier reminder with that code, so
        // only the latest one stays scheduled.
        PendingIntent sender = PendingIntent.getBroadcast(this, 3, new Intent(this, PendingNotificationReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    /**
     * Every view shares one debounce, so two different buttons tapped within 800 ms count as one
     * click.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();

        long clickTime = System.currentTimeMillis();

        // Clicks under 800 ms after the last accepted one return without updating lastClickTime.
        if (clickTime - lastClickTime < 800) {
            return;
        }

        lastClickTime = clickTime;

        switch (id) {
        case R.id.new_guide:
            newGuide.setVisibility(View.GONE);
            MCSharePreference.put("isNew", false);
            break;

        case R.id.menu:
            slidingMenu.toggle();
            break;

        // Stops when currentDate is already on the date of the user's first record; otherwise it
        // moves back one day.
        case R.id.left_button:
            User user = ApplicationData.getInstance().getUser();
            Calendar calendar = Calendar.getInstance();
            // getFirstRecordTime is looked up on every tap and compared by calendar date only.
            calendar.setTime(sportService.getFirstRecordTime(user.getId()));
            if (TimeUtil.isSameDate(new Date(calendar.getTimeInMillis()), currentDate)) {
                ToastUtil.showShortToast("没有更早的数据", context);
                return;
            }
            calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            calendar.add(Calendar.DATE, -1);

            // Changes the shared Date object in place, so any holder of the same reference sees
            // the new day.
            currentDate.setTime(calendar.getTimeInMillis());

            reFreshAll();
            break;
        // 日期右移
        case R.id.right_button:

            // Forward moves stop at today, so future days are never shown.
            if (TimeUtil.isToday(currentDate)) {
                ToastUtil.showShortToast("请耐心等待明天的到来", context);
                return;
            }

            calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            calendar.add(Calendar.DATE, +1);

            currentDate.setTime(calendar.getTimeInMillis());
            reFreshAll();
            break;

        case R.id.personal_sport_entrance:
            setPSBtn();
            break;

        // Title and today both jump to now, with a fresh Date object.
        case R.id.title:
        case R.id.today:
            currentDate = new Date();
            reFreshAll();
            break;

        // Opens the detail graph for the current mode with slide-in animations.
        case R.id.circle_image_progress_bg:
            // Pending steps are saved first so the graph screen reads up-to-date records.
            syncStep();
            if (isDay) {
                Intent i = new Intent(context, SportGraphActivityV2.class);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                i.putExtra("sportType", 1);
                i.putExtra("progress", circleProgressBar.getProgress());
                i.putExtra("currentTime", TimeUtil.formatData(currentDate));
                startActivity(i);
                overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
            } else {
                Intent i = new Intent(context, SleepGraphActivity.class);
                // The Date is passed as a Serializable extra, while the sport graph receives a
                // formatted string.
                i.putExtra("currentTime", currentDate);
                startActivity(i);
                overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
            }
            break;

        case R.id.sleep_btn:
            // Until a sync has been recorded under "hasSyncData", the button opens the sleep graph
            // instead of switching modes.
            boolean hasSyncData = MCSharePreference.getBoolean("hasSyncData", false);
            if (!hasSyncData) {
                Intent i = new Intent(context, SleepGraphActivity.class);
                i.putExtra("currentTime", currentDate);
                context.startActivity(i);
                context.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
                return;
            }

            // Flipped before the animation so changeView, called at animation start, draws the new
            // mode.
            isDay = !isDay;

            // onClick动画
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0f);// 实例化AlphaAnimation
            animation.setDuration(500); // 设定完成时常
            animation.setFillAfter(true);
            // changeView in onAnimationStart starts its own 0-to-1 fade on the same view,
            // replacing this fade-out, so the circle redraws in the new mode and fades in.
            circleProgressBar.startAnimation(animation);
            // Attached right after startAnimation; the animation only begins on the next drawn
            // frame, which is when onAnimationStart fires.
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    sleepView.setClickable(false);
                    changeView();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    sleepView.setClickable(true);

                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * Appends one page of events for the current page state and redraws the list.
     */
    private void getData() {
        List<MagicEvent> events = EventMediator.loadEvents(page);
        myMagicevents.addAll(events);
        magicAdapter.notifyDataSetChanged();

        // A page with fewer than 10 events ends paging: 7 events disable load-more at once, while
        // 10 keep it on, and the next load may return 0, which then disables it.
        if (events.size() < 10) {
            dataListView.setLoadMoreEnabled(false);
            dataListView.stopLoadMore();
        }
    }

    /**
     * Stops both the refresh and load-more indicators and sets the refresh time label.
     */
    private void onLoad() {
        dataListView.stopRefresh();
        dataListView.stopLoadMore();
        dataListView.setRefreshTime("刚刚");
    }

    /**
     * Posted through mHandler with a 100 ms delay, so the reload runs on the main thread after the
     * refresh gesture finishes.
     */
    @Override
    public void onRefresh() {
        // Resets paging and the list before loading page one again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dataListView.setLoadMoreEnabled(true);
                page.reset();
                myMagicevents.clear();
                getData();
                onLoad();
            }
        }, 100);
    }

    /**
     * Advances the page only while hasMore reports true; onLoad always runs so the indicator stops
     * either way.
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no more pages nothing is fetched.
                if (page.hasMore()) {
                    page.nextPage();
                    getData();
                }

                onLoad();
            }
        }, 100);

    }

    /**
     * Receives step service values posted by mCallback. Only STEPS_MSG redraws the header; the
     * others are just stored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case STEPS_MSG:
                mStepValue = msg.arg1;
                updateSport(mStepValue);
                break;
            case PACE_MSG:
                mPaceValue = msg.arg1;
                break;
            case DISTANCE_MSG:
                // Distance and speed arrive as thousandths in arg1: 1.2345 is sent as 1234 and
                // restored as 1.234.
                mDistanceValue = msg.arg1 / 1000f;
                break;
            case SPEED_MSG:
                mSpeedValue = msg.arg1 / 1000f;
                break;
            case CALORIES_MSG:
                mCaloriesValue = msg.arg1;
                break;
            default:
                super.handleMessage(msg);
            }
        }

    };

    /**
     * Saved to PedometerSettings in onPause.
     */
    private boolean mIsRunning;

    private StepService mService;

    private PedometerSettings mPedometerSettings;

    private SharedPreferences mSettings;

    private BlobCodec mUtils;

    private int mStepValue;

    private int mPaceValue;

    private float mDistanceValue;

    private float mSpeedValue;

    private int mCaloriesValue;

    /**
     * On connect it registers mCallback and asks the service to refresh; on disconnect it only
     * drops the reference.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = ((StepService.LocalBinder) service).getService();

            // The callback posts to mHandler, so values reach the main thread whichever thread the
            // service calls from.
            mService.registerCallback(mCallback);
            mService.refresh();
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * Hides the header shadow while the list sits at the top with at most three visible rows, the
     * header included; otherwise shows it with the drawable for the current mode.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount <= 3 && firstVisibleItem == 0) {
            shadow.setVisibility(View.INVISIBLE);
        } else {
            shadow.setVisibility(View.VISIBLE);

            if (isDay) {
                shadow.setBackgroundResource(R.drawable.home_shadow_day);
            } else {
                shadow.setBackgroundResource(R.drawable.home_shadow_night);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Converts service callbacks into mHandler messages; floats are packed into the int arg1
     * field.
     */
    private StepService.StepListener mCallback = new StepService.StepListener() {
        public void stepsChanged(int value) {
            mHandler.sendMessage(mHandler.obtainMessage(STEPS_MSG, value, 0));
        }

        public void paceChanged(int value) {
            mHandler.sendMessage(mHandler.obtainMessage(PACE_MSG, value, 0));
        }

        public void distanceChanged(float value) {
            // Distance is scaled by 1000 and truncated: 2.5006 becomes 2500.
            mHandler.sendMessage(mHandler.obtainMessage(DISTANCE_MSG, (int) (value * 1000), 0));
        }

        public void speedChanged(float value) {
            mHandler.sendMessage(mHandler.obtainMessage(SPEED_MSG, (int) (value * 1000), 0));
        }

        public void caloriesChanged(float value) {
            // Calories are only truncated, so 3.9 becomes 3.
            mHandler.sendMessage(mHandler.obtainMessage(CALORIES_MSG, (int) (value), 0));
        }
    };

    /**
     * Binds to StepService in this process; the LocalBinder cast in mConnection depends on that.
     */
    private void bindStepService() {
        Intent serviceIntent = new Intent(this, StepService.class);
        // The two flags are distinct bits, so adding them gives the same value as OR-ing them;
        // BIND_AUTO_CREATE creates the service if it is not running.
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
    }

    private void unbindStepService() {
        unbindService(mConnection);
    }

    /**
     * Listens for the app's own avatar and nickname update action; unregistered in onDestroy.
     */
    private void registerAvatarAndNicknameUpdatedReceiver() {
        avatarAndNicknameUpdatedReceiver = new AvatarAndNicknameUpdatedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belrevex.magic.action.AVATAR_AND_NICKNAME_UPDATED");
        registerReceiver(avatarAndNicknameUpdatedReceiver, filter);
    }

    /**
     * receive AVATAR_AND_NICKNAME_UPDATED broadcasts
     *
     */
    private class AvatarAndNicknameUpdatedReceiver extends BroadcastReceiver {
        /**
         * Refreshes only the user area of the sliding menu; the rest of the screen is not
         * reloaded.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            magicSlidingMenu.refreshUser();
        }
    }

    /**
     * Reloads the record for currentDate, redraws the header for the current mode and sets the
     * title to the today label or the month and day.
     */
    public void reFreshAll() {
        refreshDailyMoment();
        changeView();
        if (TimeUtil.isSameDate(new Date(), currentDate)) {
            title.setText("今天");
        } else {
            title.setText(TimeUtil.formatDateMD(currentDate));
        }
    }

    /**
     * Stores the last accepted fix and reports it in the background through
     * UserMediator.reportLoginInfo.
     */
    public class MyLocationListener implements BDLocationListener {
        /**
         * These fields are written on the location callback and read by the background task in
         * sendLoginInfo.
         */
        private double latitude;

        private double longitude;

        private String city;

        private String province;

        @Override
        public void onReceiveLocation(BDLocation location) {
            Logger2.logInfo(TAG, "onReceiveLocation");
            if (location == null) {
                return;
            }
            // Only TypeNetWorkLocation (161) is accepted. It stops further scans and reports the
            // position once. Any other type keeps the client scanning every 5000 ms.
            int code = location.getLocType();
            if (code == BDLocation.TypeNetWorkLocation) {
                mLocClient.stop();
            } else {
                return;
            }

            // Assigned before sendLoginInfo so the task reads this fix.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            city = location.getCity();
            province = location.getProvince();

            sendLoginInfo();
        }

        /**
         * The report runs off the main thread and its Boolean result is not used.
         */
        private void sendLoginInfo() {
            new AsyncTask<Object, String, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... arg0) {
                    // Passes the activity's context field along with longitude before latitude,
                    // the order reportLoginInfo takes.
                    return UserMediator.reportLoginInfo(context, longitude, latitude, city, province);
                }
            }.execute();
        }

        /**
         * POI results are not used, so this callback does nothing.
         */
        @Override
        public void onReceivePoi(BDLocation arg0) {

        }
    }
}
