package com.belrevex.magic.component.sensor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.util.SportDataTransferUtil;

/**
 * The phone pedometer. Started with the application (MainApplication) and bound by the home
 * screen, which registers a StepListener and asks for a refresh.
 *
 * Steps come from the accelerometer: the magnitude of the acceleration vector is compared with a
 * slowly following baseline (about gravity while the phone is carried). A step is counted when
 * the signal swings from below the baseline to more than {@link #SENSITIVITY} above it, with at
 * least {@link #MIN_STEP_INTERVAL_MS} since the previous step. While the pedometer is enabled
 * (ApplicationData.isEnabled) each step increments the pending count in ApplicationData, updates
 * today's distance and is reported to the listener.
 */
public class StepService extends Service implements SensorEventListener {

    private static final String TAG = "StepService";

    /** Rise above the baseline, in m/s², that makes a step. */
    static final float SENSITIVITY = 1.2f;
    /** Drop below the baseline, in m/s², that re-arms the detector after a step. */
    static final float REARM_LEVEL = 0.6f;
    /** Shortest time between two steps: faster than 4 steps a second is not walking. */
    static final long MIN_STEP_INTERVAL_MS = 250;
    /** Time constant of the baseline filter. */
    private static final float BASELINE_TAU_S = 1.0f;
    /** Baseline weight per sample when the events carry no usable time. */
    private static final float BASELINE_ALPHA_DEFAULT = 0.02f;
    /** Pace is averaged over this many step intervals. */
    private static final int PACE_WINDOW = 4;
    /** A pause longer than this restarts the pace average. */
    private static final long PACE_RESET_MS = 3000;

    /**
     * Receives the pedometer values. Distance is in km, speed in km/h, pace in steps per minute.
     */
    public interface StepListener {
        void stepsChanged(int value);

        void paceChanged(int value);

        void distanceChanged(float value);

        void speedChanged(float value);

        void caloriesChanged(float value);
    }

    public class LocalBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private StepListener mCallback;

    // detector state
    private float mBaseline = SensorManager.GRAVITY_EARTH;
    private boolean mArmed = true;
    private long mLastSampleNs = -1;
    private long mLastStepNs = -1;

    // pace state
    private final long[] mIntervalsMs = new long[PACE_WINDOW];
    private int mIntervalCount = 0;
    private int mIntervalNext = 0;
    private int mPace = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        registerDetector();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        unregisterDetector();
        mCallback = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Replaces the listener; the home screen registers again on every bind.
     */
    public void registerCallback(StepListener callback) {
        mCallback = callback;
    }

    /**
     * Sends all current values to the listener.
     */
    public void refresh() {
        notifyListener();
    }

    private void registerDetector() {
        if (mSensorManager == null) {
            Log.w(TAG, "no sensor service");
            return;
        }
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        boolean registered = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        if (!registered) {
            Log.w(TAG, "accelerometer not available, phone step counting is off");
        }
    }

    private void unregisterDetector() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null || event.values == null || event.values.length < 3) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        long timeNs = event.timestamp > 0 ? event.timestamp : SystemClock.elapsedRealtimeNanos();
        onSample(magnitude, timeNs);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * One accelerometer magnitude sample (m/s²) at timeNs.
     */
    void onSample(float magnitude, long timeNs) {
        // The baseline follows the signal slowly, so it settles on the mean (gravity).
        float alpha = BASELINE_ALPHA_DEFAULT;
        if (mLastSampleNs >= 0 && timeNs > mLastSampleNs) {
            float dt = (timeNs - mLastSampleNs) / 1e9f;
            alpha = dt / (BASELINE_TAU_S + dt);
        }
        mLastSampleNs = timeNs;
        mBaseline += (magnitude - mBaseline) * alpha;

        float deviation = magnitude - mBaseline;
        if (!mArmed) {
            if (deviation < -REARM_LEVEL) {
                mArmed = true;
            }
            return;
        }
        if (deviation > SENSITIVITY) {
            // When the events carry no advancing clock only the swing decides.
            boolean clockAdvanced = mLastStepNs < 0 || timeNs != mLastStepNs;
            if (clockAdvanced && mLastStepNs >= 0
                    && (timeNs - mLastStepNs) / 1000000L < MIN_STEP_INTERVAL_MS) {
                return;
            }
            mArmed = false;
            onStep(timeNs);
        }
    }

    private void onStep(long timeNs) {
        if (mLastStepNs >= 0 && timeNs > mLastStepNs) {
            long intervalMs = (timeNs - mLastStepNs) / 1000000L;
            if (intervalMs > PACE_RESET_MS) {
                mIntervalCount = 0;
                mIntervalNext = 0;
            } else {
                mIntervalsMs[mIntervalNext] = intervalMs;
                mIntervalNext = (mIntervalNext + 1) % PACE_WINDOW;
                if (mIntervalCount < PACE_WINDOW) {
                    mIntervalCount++;
                }
            }
        }
        mLastStepNs = timeNs;
        mPace = computePace();

        ApplicationData data = ApplicationData.getInstance();
        if (!data.isEnabled()) {
            return;
        }
        data.incrementCount();
        // Today's distance in metres (0.4 m a step, as everywhere else in the app).
        data.setProgress(SportDataTransferUtil.getDistanceByStep(data.getTotalCount()));
        notifyListener();
    }

    private int computePace() {
        if (mIntervalCount == 0) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < mIntervalCount; i++) {
            sum += mIntervalsMs[i];
        }
        long avg = sum / mIntervalCount;
        return avg > 0 ? (int) (60000L / avg) : 0;
    }

    private void notifyListener() {
        StepListener callback = mCallback;
        if (callback == null) {
            return;
        }
        ApplicationData data = ApplicationData.getInstance();
        int steps = data.getTotalCount();
        float distanceKm = (float) (data.getProgress() / 1000.0);
        // steps/min × 0.4 m × 60 min/h, in km/h
        float speedKmh = mPace * 0.4f * 60f / 1000f;
        callback.stepsChanged(steps);
        callback.paceChanged(mPace);
        callback.distanceChanged(distanceKm);
        callback.speedChanged(speedKmh);
        callback.caloriesChanged(SportDataTransferUtil.getCaByStep(steps));
    }
}
