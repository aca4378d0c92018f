/*
 * Runs the live screen of a personal workout: a one-page pager with distance, calorie and speed
 * readouts and a circular target bar, plus pause, finish, music, map and screen-lock controls.
 * Session state lives in the ApplicationData singleton; the activity reads the counter and
 * distance from it and writes the running, step and reset values. On a resume with no session
 * running it marks one as running and opens TimerGoActivity, whose return calls restoreSportState
 * to start TimerService and bind LocationService. TIMER broadcasts refresh the clock, target bar
 * and target alert, and LOCATION broadcasts refresh the stats. finishSport records the session,
 * clears the shared state and opens the result screen.
 */
package com.belrevex.magic.view.personalSport;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.SportRecorder;
import com.belrevex.magic.component.SlidableButton;
import com.belrevex.magic.component.progressBar.CircleProgressBarV2;
import com.belrevex.magic.core.ActivityStack;
import com.belrevex.magic.core.BaseFragmentActivity;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.model.sports.PersonalSport;
import com.belrevex.magic.receiver.PendingNotificationReceiver;
import com.belrevex.magic.service.LocationService;
import com.belrevex.magic.service.TimerService;
import com.belrevex.magic.util.InitDataUtil;
import com.belrevex.magic.util.MyAnimationsUtil;
import com.belrevex.magic.util.SportDataTransferUtil;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.view.home.TimerGoActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the click listener for every control and as the pager's page listener, though its
 * page callbacks do nothing.
 */
public class StartPersonalSportActivityV2 extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Kept so anonymous listeners and the start/stop helpers can reach the activity as a Context.
     */
    private Context context = this;

    /**
     * Shared formatter; updateSportStats sets it to exactly two decimals before each use.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();
    /**
     * True while the pause button shows the pause icon, meaning the timer is meant to be running;
     * the pause click flips it.
     */
    private boolean timerRunning = false;

    /**
     * Static, so the split clock values are shared by every instance and outlive a recreated
     * activity within the process.
     */
    private static int minutes = 0;
    private static int seconds = 0;
    private static int hours = 0;

    /**
     * Non-null only between startTimer and stopTimer; stopTimer uses this to skip stopService when
     * the timer is already stopped.
     */
    private Intent timerServiceIntent = null;

    /**
     * While true, onClick ignores every tap, onKeyDown swallows home, back and menu, and onResume
     * takes the wake lock again.
     */
    private boolean isLocked = false;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    private ImageView lockedBgImage;
    private ImageView unlockedImage;
    private SlidableButton lockSlider;
    private RelativeLayout lockedLayout;

    private ViewPager viewPager;
    private ImageButton backButton;
    private ImageButton nextButton;
    private Button lockButton;
    private Button musicButton;
    private ArrayList<View> pageViews;
    private View dataView;
    private TextView timerTextView;
    private ImageButton pauseButton;
    private Button finishButton;
    private TextView kmTextView;
    private TextView calorieTextView;
    private TextView kmPerHourTextView;
    private CircleProgressBarV2 progressView;
    private Intent locationIntent;
    private ServiceConnection locationConnection;
    private LocationReceiver locationReceiver;

    private TimerReceiver timerReceiver;
    private TimerTask timerTask;
    private Timer timer;
    private SportPagerAdapter pagerAdapter;

    /**
     * Declared but not referenced by the code here.
     */
    private final String hourMinuteFormat  = "%sh%s'";
    private final String minuteFormat = "%s'";

    /**
     * Time of the last accepted tap, used by onClick to drop any tap arriving within 500 ms of it.
     */
    private long lastClickTime;

    /**
     * Public and static, so other code can rearm it; the distance alert fires only while it is
     * false, and it starts out true.
     */
    public static boolean targetReached = true;

    /**
     * Builds the views but wires only the lock button; the other listeners are attached later in
     * restoreSportState.
     */
    public void initViews(){

        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Created here but held only while the screen is locked and shown: released on unlock and
        // on pause, and taken again on resume while still locked.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");

        unlockedImage = (ImageView)findViewById(R.id.unlocked);
        lockedBgImage = (ImageView)findViewById(R.id.locked_bg);
        lockSlider = (SlidableButton)findViewById(R.id.locked);
        lockedLayout = (RelativeLayout)findViewById(R.id.locked_layout);

        backButton = (ImageButton)findViewById(R.id.back);
        backButton.setVisibility(View.INVISIBLE);
        nextButton = (ImageButton)findViewById(R.id.next);

        nextButton.setVisibility(View.VISIBLE);
        nextButton.setBackgroundResource(R.drawable.personalsport_map_btn);
        nextButton.setImageDrawable(null);
        findViewById(R.id.title).setVisibility(View.INVISIBLE);

        timerTextView = (TextView)findViewById(R.id.timerTextView);

        musicButton = (Button)findViewById(R.id.sport_music);

        lockButton = (Button)findViewById(R.id.sport_lock);
        lockButton.setOnClickListener(this);

        // The data page is inflated on its own and handed to the pager, so its buttons and
        // readouts are found on dataView rather than on the activity layout.
        dataView = LayoutInflater.from(this).inflate(R.layout.ps_start_data_v2,null);
        pageViews = new ArrayList<View>();

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        kmTextView = (TextView)dataView.findViewById(R.id.km);
        calorieTextView = (TextView)dataView.findViewById(R.id.calorie);
        kmPerHourTextView = (TextView)dataView.findViewById(R.id.km_per_hour);
        progressView = (CircleProgressBarV2)dataView.findViewById(R.id.circle);
        // The bar is scaled to 100, and TimerReceiver multiplies its 0–1 fraction by 100 to match.
        progressView.setMax(100);

        pageViews.add(dataView);

        finishButton = (Button)dataView.findViewById(R.id.btn_finish);
        pauseButton = (ImageButton)dataView.findViewById(R.id.btn_pause);


        // The adapter holds this list by reference, and the list has a single page.
        pagerAdapter = new SportPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * Turns the saved counter into hours, minutes and seconds, then starts TimerService; after
     * that, only TimerReceiver updates the clock display.
     */
    private void startTimer(){
        Log.i("StartPersonalSportActivityV2","init timer");
        int counter = ApplicationData.getInstance().getCounter();
        // Example: counter 3725 gives hours 1, minutes (3725−3600)/60 = 2, seconds 3725−3600−120 =
        // 5.
        hours = counter/3600;
        minutes = (counter - hours*3600)/60;
        seconds = (counter - hours*3600 - minutes*60);
        InitDataUtil.initTimeView(hours,seconds,minutes,timerTextView);
        timerServiceIntent = new Intent(context, TimerService.class);
        // Sets the shared step flag before the service starts; restoreSportState reads this flag
        // to tell a running timer from a paused one.
        ApplicationData.getInstance().setStepEnabled(true);
        startService(timerServiceIntent);
    }

    /**
     * Calling this twice is harmless, because the service is stopped only once, but the step flag
     * is cleared on every call.
     */
    private void stopTimer(){
        if(timerServiceIntent!=null){
            stopService(timerServiceIntent);
            timerServiceIntent = null;
        }
        ApplicationData.getInstance().setStepEnabled(false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_start_v2);

        this.initViews();

    }

    /**
     * Every result from TimerGoActivity (request code 2), whatever its result code, lands here, so
     * session restore always runs once that screen returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.restoreSportState();
        nextButton.startAnimation(MyAnimationsUtil.getPersonalSportShakeAnimation());

    }

    /**
     * Drives the lock-screen slider from touches the views leave unhandled: a move drags the knob,
     * and a release near the right end unlocks the screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ImageView slideBg = (ImageView)this.findViewById(R.id.bg);
        // Rightmost knob margin. Example: background 600 px and knob 100 px give 600−100−15 = 485.
        int maxMargin = slideBg.getWidth() - lockSlider.getWidth() -15;
        // A release only counts while the slider reports it is being dragged; any other event is
        // treated as a drag.
        if(event.getAction()==MotionEvent.ACTION_UP && lockSlider.isSliding()){
            lockSlider.setSliding(false);
            RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) lockSlider.getLayoutParams();
            Logger2.logError("move", "lockedView.getWidth()----->" + lockSlider.getWidth());
            Logger2.logError("move", "slideBg.getWidth()----->" + slideBg.getWidth());
            Logger2.logError("move", "lp.leftMargin----->" + lp.leftMargin);
            // Unlock zone: with maxMargin 485, a release margin above 470 unlocks, and 470 or less
            // springs back.
            if(lp.leftMargin>maxMargin -15){
                lockedLayout.setVisibility(View.INVISIBLE);
                unlockedImage.setVisibility(View.VISIBLE);
                isLocked = false;
                enableControls();
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                // Puts the knob back at its resting margin of 15 so the next lock starts from the
                // left.
                lp = (android.widget.RelativeLayout.LayoutParams) lockSlider.getLayoutParams();
                lp.leftMargin = 15;
                lockSlider.setLayoutParams(lp);
                return true;
            }else{
                unlockedImage.setVisibility(View.VISIBLE);
                // Slides the knob left by its current margin over 500 ms; the end listener then
                // sets the real margin back to 15, because the animation itself never moves the
                // layout.
                TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.ABSOLUTE, 0-lp.leftMargin,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.ABSOLUTE, 0.0f);

                animation.setStartOffset(0);
                animation.setDuration(500);
                animation.setFillBefore(true);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        lockSlider.setAnimating(true);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        lockSlider.setAnimating(false);
                        lockSlider.setSliding(false);
                        RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) lockSlider.getLayoutParams();
                        lp.leftMargin = 15;
                        lockSlider.setLayoutParams(lp);

                    }
                });
                lockSlider.startAnimation(animation);
            }
        }else{
            // Centres the drag about 150 px left of the finger and clamps it to 0..maxMargin.
            // Example: x = 400 with maxMargin 485 gives 250.
            lockSlider.slideTo(Math.min(maxMargin, Math.max(0, (int) event.getX() - 150)));
            unlockedImage.setVisibility(View.INVISIBLE);
        }
        // Returns false for drags and for spring-back releases, and true only after an unlock.
        return false;
    }

    /**
     * Used while locked so that pocket touches cannot trigger map, music, lock, finish or pause.
     */
    private void disableControls(){
        this.nextButton.setClickable(false);
        this.musicButton.setClickable(false);
        this.lockButton.setClickable(false);
        this.finishButton.setClickable(false);
        this.pauseButton.setClickable(false);
    }

    private void enableControls(){
        this.nextButton.setClickable(true);
        this.musicButton.setClickable(true);
        this.lockButton.setClickable(true);
        this.finishButton.setClickable(true);
        this.pauseButton.setClickable(true);
    }

    /**
     * Three cases. Running, step enabled and counter above 0: restart the timer. Running, step
     * disabled and counter above 0: show the paused time only. Counter 0: start fresh. Here
     * timerRunning true means the timer runs and the pause icon shows. Running false with a
     * nonzero counter matches no case.
     */
    private void restoreSportState(){
        // The counter is shared session time in seconds; zero is treated as a brand-new session.
        int counter = ApplicationData.getInstance().getCounter();

        if(ApplicationData.getInstance().isRunning() && ApplicationData.getInstance().isStepEnabled() && counter!=0){
            pauseButton.setImageResource(R.drawable.sel_ps_btn_pause);
            timerRunning = true;
            startTimer();
        } else if(ApplicationData.getInstance().isRunning() && !ApplicationData.getInstance().isStepEnabled() && counter!=0){
            pauseButton.setImageResource(R.drawable.ps_playbtn_selector_v2);
            timerRunning = false;
            hours = counter/3600;
            minutes = (counter - hours*3600)/60;
            seconds = (counter - hours*3600 - minutes*60);
            InitDataUtil.initTimeView(hours, seconds, minutes, timerTextView);
        } else if (counter==0){
            pauseButton.setImageResource(R.drawable.sel_ps_btn_pause);
            timerRunning = true;
            startTimer();
        }

        // Listeners are attached here and not in initViews, so the controls do nothing until
        // TimerGoActivity has returned.
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);

        // Binding with BIND_AUTO_CREATE creates LocationService if needed; the connection callback
        // is empty, and updates arrive as LOCATION broadcasts.
        locationIntent = new Intent(this, LocationService.class);
        locationConnection = new ServiceConnection(){

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // On an unexpected disconnect, the LOCATION receiver is dropped as well.
                unregisterReceiver(locationReceiver);
            }
        };
        this.bindService(locationIntent, locationConnection, Context.BIND_AUTO_CREATE);
        locationReceiver = new LocationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belrevex.magic.action.LOCATION");
        // Highest priority, so for an ordered broadcast this receiver is among the first to get
        // the LOCATION action.
        filter.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(locationReceiver, filter);
    }

    /**
     * Ends a session with a saved record, as opposed to the no-movement path in onClick, which
     * discards the session.
     */
    private void finishSport(){

        long currentTime = System.currentTimeMillis();
        // The record is taken first, while ApplicationData still holds this session's values, and
        // the same timestamp is handed to the result screen.
        PersonalSport recordSport = SportRecorder.recordSport(currentTime);
        stopTimer();
        Intent intent = new Intent(context,PersonalSportResultActivityV2.class);
        intent.putExtra("personalSport",recordSport);
        intent.putExtra("currentTime",currentTime);
        intent.putExtra("screenShot",true);

        // Must follow the record call, because it zeroes the counter, distance and lists and ends
        // the location binding and receivers.
        resetSportState();
        startActivity(intent);
        finish();
    }

    /**
     * Tears down everything restoreSportState and onResume set up and clears the shared session,
     * so the next onResume sees no running session and starts over.
     */
    private void resetSportState(){
        this.unbindService(locationConnection);
        this.stopService(locationIntent);
        this.unregisterReceiver(locationReceiver);
        // The timer receiver is null after onPause, so it is unregistered only if still
        // registered.
        if (timerReceiver != null) {
            this.unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }

        //初始化退出后的，运动状态
        ApplicationData.getInstance().setRunning(false);
        // Distance and counter go to 0, the per-session lists are set to null, and the location
        // list is emptied in place.
        ApplicationData.getInstance().setDistance(0);
        ApplicationData.getInstance().setCounter(0);
        ApplicationData.getInstance().setDistances(null);
        ApplicationData.getInstance().setCalories(null);
        ApplicationData.getInstance().setSteps(null);
        ApplicationData.getInstance().getLocations().clear();
        // Leaves the screen in its fresh-start state: the pause icon shows and the clock values
        // are zero.
        timerRunning = true;
        hours = 0;
        minutes = 0;
        seconds = 0;
    }

    /**
     * Recomputes the three readouts from the shared distance and counter; it runs on each LOCATION
     * broadcast and on each resume.
     */
    private void updateSportStats(){

        double distance = ApplicationData.getInstance().getDistance();
        int duration = ApplicationData.getInstance().getCounter();
        String currentDeviceName = ApplicationData.getInstance().getDeviceName();
        int sportType = SportDataTransferUtil.getType(currentDeviceName);
        Logger2.logInfo("StartPersonalSportActivityV2","sportType = "+currentDeviceName+", type = "+sportType);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        // Distance scaled by 1000 per shown unit and seconds scaled to hours. Example: distance
        // 3000 and duration 1200 give 3 × 3600 / 1200 = 9.00.
        double avgSpeed = distance / 1000 * 3600 / duration;
        // With no distance or no elapsed time, fixed zero strings are shown instead, so the
        // division above is never displayed when duration is 0.
        if(distance>0 && duration>0){
            kmTextView.setText(numberFormat.format(distance/1000));
            // Calories come from the sport type derived from the device name, the average speed,
            // the user's weight and the elapsed seconds.
            int calorie = (int)SportDataTransferUtil.calCalorie(sportType, avgSpeed, ApplicationData.getInstance().getUser().getWeight(), duration);
            calorieTextView.setText(calorie+"");
            int pace = (int) (duration/60.0/(distance/1000));

            kmPerHourTextView.setText(numberFormat.format(avgSpeed));
        }else{
            kmTextView.setText("0.00");
            calorieTextView.setText("0");
            kmPerHourTextView.setText("0.00");
        }
    }

    public class LocationReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            updateSportStats();
        }

    }

    /**
     * Starts a session when none is running, and resyncs the clock and the TIMER receiver on every
     * return to the screen.
     */
    @Override
    protected void onResume() {
        ApplicationData.getInstance().getDistance();
        // Marks the session running before TimerGoActivity opens, so coming back from it does not
        // open it again.
        if(!ApplicationData.getInstance().isRunning()){
            ApplicationData.getInstance().setRunning(true);
            ApplicationData.getInstance().setSyncTime(System.currentTimeMillis());
            Intent intent = new Intent().setClass(context, TimerGoActivity.class);
            this.startActivityForResult(intent, 2);
        }

        updateSportStats();
        double distance = ApplicationData.getInstance().getDistance();
        // A new receiver is registered on each resume and unregistered in onPause, which keeps at
        // most one instance registered.
        timerReceiver = new TimerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belrevex.magic.action.TIMER");
        filter.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(timerReceiver, filter);
        // Redraws the clock at once, without waiting for the next TIMER broadcast.
        int counter = ApplicationData.getInstance().getCounter();
        hours = counter/3600;
        minutes = (counter - hours*3600)/60;
        seconds = (counter - hours*3600 - minutes*60);
        InitDataUtil.initTimeView(hours,seconds,minutes,timerTextView);
        // Takes the wake lock again that onPause released, but only while the screen is still
        // locked.
        if (isLocked && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this, no TIMER updates reach the screen while it is hidden; the counter itself
        // lives in ApplicationData.
        if(timerReceiver!=null){
            this.unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Each TIMER broadcast redraws the clock, checks the target and moves the progress bar.
     */
    public class TimerReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.belrevex.magic.action.TIMER")){
                int counter = ApplicationData.getInstance().getCounter();
                hours = counter/3600;
                minutes = (counter - hours*3600)/60;
                seconds = (counter - hours*3600 - minutes*60);
                InitDataUtil.initTimeView(hours,seconds,minutes,timerTextView);
                checkTargetReached();
                // Progress is a 0–1 fraction of the target; a mode string matching neither branch
                // leaves it at 0, which empties the bar.
                double progress = 0;
                // The target mode is read from the device address field and compared with the two
                // fixed mode strings.
                String currentTargetInfo = ApplicationData.getInstance().getDeviceAddress();
                if(currentTargetInfo.equals("距离模式")){
                    // Distance target: calibration × 1000 is the target on the distance scale.
                    // Example: calibration 5 and distance 2500 give 2500/5000 = 0.5, so the bar
                    // shows 50.
                    double calibration = ApplicationData.getInstance().getCalibration()*1000;
                    progress = ApplicationData.getInstance().getDistance()/calibration;
                }else if(currentTargetInfo.equals("计时模式")){
                    // Timed target in seconds. Example: 30 rest minutes give 1800, and a counter
                    // of 900 gives 0.5.
                    int targetTime = ApplicationData.getInstance().getRestMinutes()*60;
                    progress = ApplicationData.getInstance().getCounter() * 1d / targetTime * 1d;
                }
                // Compares the fraction with the bar's maximum of 100, so it skips only values far
                // past the target; the line below caps the bar at 100, and 1.2 shows as 100.
                if(progress <= progressView.getMax()){
                    Logger2.logError("StartPersonalSportActivityV2", "progress"+progress);
                    progressView.setProgress(Math.min(progress*100, progressView.getMax()));
                }

            }
        }
    }

    /**
     * Alerts when the target is met: in distance mode it fires once, guarded by targetReached; in
     * timed mode it fires on each check where the counter equals the target.
     */
    private void checkTargetReached(){
        String recordNorm = ApplicationData.getInstance().getDeviceAddress();
        if(recordNorm.equals("距离模式")){
            double calibration = ApplicationData.getInstance().getCalibration()*1000;
            double diff = ApplicationData.getInstance().getDistance() - calibration;
            // Fires only when the distance is strictly past the target and the flag is still
            // false, then sets the flag so the alert does not repeat.
            if(diff>0 && !targetReached){
                targetReached = true;
                vibrateAndNotify();
            }
        }else if(recordNorm.equals("计时模式")){
            int targetTime = ApplicationData.getInstance().getRestMinutes()*60;
            // Uses equality, so with one check per TIMER broadcast it fires when the counter hits
            // the target and not again once the counter has passed it.
            if(ApplicationData.getInstance().getCounter() == targetTime) {
                vibrateAndNotify();
            }
        }
    }

    private void vibrateAndNotify(){
        Vibrator vibrator = (Vibrator) getApplication().getSystemService("vibrator");
        // Wait 100 ms, vibrate 10 ms, pause 100 ms, then vibrate 1000 ms; a repeat index of −1
        // plays it once.
        long[] pattern = {100,10,100,1000};
        vibrator.vibrate(pattern, -1);
        // Also tells other components, through the TARGET_REACHED action, that the target was met.
        Intent intent = new Intent("com.belrevex.magic.action.TARGET_REACHED");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // While locked, all taps are ignored, including the unlock path, which goes through
        // onTouchEvent instead.
        if(!isLocked){
            long currentTime = System.currentTimeMillis();
            // Drops a tap that comes within 500 ms of the last accepted one. Example: taps at 1000
            // and 1300 ms keep only the first.
            if(currentTime - lastClickTime<500){
                return;
            }
            lastClickTime = currentTime;
            switch(v.getId()){
                case R.id.back:{
                    closeActivity();
                    break;
                }
                case R.id.next:{
                    startActivity(new Intent(this, MapActivity.class));
                    break;
                }
                case R.id.btn_pause:{
                    // Pause and resume only act once a session is running; each accepted tap swaps
                    // the icon and starts or stops TimerService.
                    if(ApplicationData.getInstance().isRunning()){
                        // While the timer is running, this tap stops it and shows the play icon.
                        if(timerRunning){
                            pauseButton.setImageResource(R.drawable.ps_playbtn_selector_v2);
                            stopTimer();
                        }else{
                            pauseButton.setImageResource(R.drawable.sel_ps_btn_pause);
                            startTimer();
                        }
                        timerRunning = !timerRunning;
                    }
                    break;
                }
                case R.id.btn_finish:{
                    // Finishing also needs a running session; a tap before one starts does
                    // nothing.
                    if(ApplicationData.getInstance().isRunning()){
                        final Context context  =this;
                        double calibration = ApplicationData.getInstance().getCalibration() * 1000;
                        double restDuration = ApplicationData.getInstance().getRestMinutes();
                        String currentTargetInfo = ApplicationData.getInstance().getDeviceAddress();
                        // Fewer than two location fixes or a distance of 0.01 or less counts as no
                        // movement.
                        if(ApplicationData.getInstance().getLocations().size()<2 || ApplicationData.getInstance().getDistance()<=0.01){
                            new AlertDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("还未检测到运动，是否结束运动？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming here throws the session away without a
                                            // record and closes the screen.
                                            stopTimer();
                                            resetSportState();
                                            closeActivity();
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .create().show();
                        }else if((currentTargetInfo.equals("距离模式")&&calibration>ApplicationData.getInstance().getDistance()) || (currentTargetInfo.equals("计时模式")&&restDuration*60>ApplicationData.getInstance().getCounter())){
                            // The target is not yet met. Example: calibration 5 and distance 4200
                            // give 5000 > 4200; timed mode compares rest minutes × 60 with the
                            // counter.
                            new AlertDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("尚未完成目标，是否结束运动？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finishSport();
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .create().show();
                        }else {
                            // The target is met, so the session is recorded without asking.
                            finishSport();
                        }
                    }


                    break;
                }

                case R.id.sport_music:{
                    openMusicPlayer();
                    break;
                }
                // Locking disables the controls and keeps the screen on dimly; only the slider in
                // onTouchEvent undoes it.
                case R.id.sport_lock:{
                    isLocked = true;
                    this.disableControls();
                    wakeLock.acquire();
                    lockedLayout.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Tries the generic music-player launcher intent first; if starting it throws, it tries a
     * chain of fixed package names, each one only when the one before is not installed.
     */
    private void openMusicPlayer(){

        PackageManager packageManager = getPackageManager();
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.MUSIC_PLAYER");
            intent.addCategory("android.intent.category.LAUNCHER");
            startActivity(intent);
        } catch (Exception e1) {
            // fall back to known vendor music players one after another
            try {
                PackageInfo androidMusic = packageManager.getPackageInfo("com.android.music", 0);
                if (androidMusic != null) {
                    startActivity(packageManager.getLaunchIntentForPackage("com.android.music"));
                }
            } catch (PackageManager.NameNotFoundException e2) {
                e2.printStackTrace();
                // check if htc music player
                try {
                    PackageInfo htcMusic = packageManager.getPackageInfo("com.htc.music", 0);
                    if (htcMusic != null) {
                        startActivity(packageManager.getLaunchIntentForPackage("com.htc.music"));
                    }
                } catch (PackageManager.NameNotFoundException e3) {
                    e3.printStackTrace();
                    // check if sony music player
                    try {
                        PackageInfo sonyMusic = packageManager.getPackageInfo("com.sonyericsson.music", 0);
                        if (sonyMusic != null) {
                            startActivity(packageManager.getLaunchIntentForPackage("com.sonyericsson.music"));
                        }
                    } catch (PackageManager.NameNotFoundException e4) {
                        e4.printStackTrace();
                        // samsung music player
                        try {
                            // Unlike the other fallbacks, this step does not check that the
                            // package exists, so it relies on the catch when the launch intent is
                            // null.
                            startActivity(getPackageManager().getLaunchIntentForPackage("com.sec.android.app.music"));
                        } catch (Exception e5) {
                            e5.printStackTrace();
                            // check if xiaomi music player
                            try {
                                PackageInfo miuiMusic = packageManager.getPackageInfo("com.miui.player", 0);
                                if (miuiMusic != null) {
                                    startActivity(packageManager.getLaunchIntentForPackage("com.miui.player"));
                                }
                            } catch (PackageManager.NameNotFoundException e6) {
                                e6.printStackTrace();
                                // check if meizu music player
                                try {
                                    PackageInfo mzMusic = packageManager.getPackageInfo("com.meizu.media.music", 0);
                                    if (mzMusic != null) {
                                        startActivity(packageManager.getLaunchIntentForPackage("com.meizu.media.music"));
                                    }
                                } catch (PackageManager.NameNotFoundException e7) {
                                    e7.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the seconds part is saved, as a long.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("second", seconds);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the static seconds value; the hours and minutes stay as they were.
        seconds = (int)savedInstanceState.getLong("second");
    }

    /**
     * Closes with a slide-down exit animation and no enter animation.
     */
    private void closeActivity(){
        finish();
        overridePendingTransition(0, R.anim.activity_slide_out_down);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While locked, home, back and menu are consumed; other keys fall through to the default
        // handling.
        if(isLocked){
            switch(keyCode){
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:
                    return true;
            }
        } else{
            switch (keyCode) {
                // Back asks whether to exit completely or keep running in the background.
                case KeyEvent.KEYCODE_BACK: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(superme);
                    builder.setTitle("温馨提示");
                    builder.setMessage("建议您后台运行，以便及时记录您的运动数据");

                    builder.setPositiveButton("完全退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stops the timer and clears the session before the whole stack of
                            // activities is finished.
                            stopTimer();
                            resetSportState();
                            ActivityStack.finishAll();
                            // Scheduled before the process is killed, so the alarm is already set
                            // with AlarmManager when the app exits.
                            scheduleEndNotification();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                            manager.killBackgroundProcesses(getPackageName());
                            System.exit(0);
                        }
                    });
                    // Keeps the session alive by opening the home screen rather than finishing
                    // this activity.
                    builder.setNegativeButton("后台运行", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addCategory(Intent.CATEGORY_HOME);
                            startActivity(i);
                        }
                    });
                    builder.show();
                    return true;
                }
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets a one-shot wake-up alarm that sends a broadcast to PendingNotificationReceiver at
     * 10:00:00.000 local time on the date TimeUtil.afterDate returns for now and 3.
     */
    private void scheduleEndNotification() {

        Calendar calSet = Calendar.getInstance();

        calSet.setTime(TimeUtil.afterDate(new Date(),3));
        // Hour, minute, second and millisecond are overwritten, so the time of day of the exit
        // plays no part.
        calSet.set(Calendar.HOUR_OF_DAY, 10);
        calSet.set(Calendar.MINUTE, 0);
        calSet.set(Calendar.SECOND, 0);
        calSet.set(Calendar.MILLISECOND, 0);

        Intent i = new Intent(this, PendingNotificationReceiver.class);
        // Request code 3 with FLAG_CANCEL_CURRENT cancels any earlier pending broadcast with the
        // same code, so a repeated exit leaves one alarm instead of stacking them.
        PendingIntent pi = PendingIntent.getBroadcast(this, 3, i, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        long time = calSet.getTimeInMillis();
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
        mgr.set(AlarmManager.RTC_WAKEUP, time, pi);

    }
}
