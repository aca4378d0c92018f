/*
 * Holds the app's shared in-memory state as one lazily created instance: the signed-in user, app
 * version, training programmes with a lookup by type, schedule, sync results, device settings,
 * live step and distance counters, the location trail and hobbies. Screens and services read and
 * write it through plain getters and setters. reset discards the instance and reruns
 * MainApplication.initAll, which calls getInstance at once and so builds a fresh object, while its
 * background asset load refills programmes and hobbies later.
 */
package com.belrevex.magic;

import com.baidu.location.BDLocation;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.entity.personalTraining.Programme;
import com.belrevex.magic.entity.personalTraining.Schedule;
import com.belrevex.magic.model.Hobby;
import com.belrevex.magic.model.settings.AppVersion;
import com.belrevex.magic.service.SyncResultObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序的全部信息都保存在这里
 */
public class ApplicationData {
    /**
     * Null until the first getInstance call, and again right after reset.
     */
    private static ApplicationData instance = null;

    //------------MAIN
    private User user;
    private AppVersion appVersion;

    private List<Programme> programmes;
    private Schedule schedule;

    private SyncResultObject syncResult;
    private Date date;
    private List<Date> dates;
    private boolean enabled;

    //----------DEVICE
    private String account;
    private String deviceName;
    private String deviceAddress;
    private double calibration;
    private int mode;

    /**
     * counter and count are separate: counter has incrementCounter, while count has incrementCount
     * and is added to baseCount in getTotalCount.
     */
    private int counter = 0;
    private double distance = 0.0d;
    private boolean running = false;
    private boolean stepEnabled = true;
    private List<Double> distances = new ArrayList<Double>();
    private List<Integer> steps = new ArrayList<Integer>();
    private List<Double> calories = new ArrayList<Double>();
    /**
     * Grows through addLocation and is never trimmed by this class.
     */
    private List<BDLocation> locations = new ArrayList<>();
    /**
     * Filled by setProgrammes and keyed by each programme's type.
     */
    private Map<String, Programme> programmeMap = new HashMap<>();
    private List<Hobby> hobbies = new ArrayList<>();

    private double progress = 0;
    private int restMinutes;
    private int baseCount = 0;
    private int count = 0;
    /**
     * defaultSteps and defaultSpeed have getters only, so they keep these starting values;
     * stepUnit can be changed through its setter.
     */
    private int defaultSteps = 8000;
    private int stepUnit = 400;
    private double defaultSpeed = 4.5d;

    private long syncTime;

    /** 今日手环数据（同步后写入） */
    private double todayDistance;
    private int todaySteps;
    private int todayCalories;

    /**
     * Creates the instance on the first call; every later call, until reset, returns that same
     * object.
     */
    public static ApplicationData getInstance() {
        if (instance == null) {
            instance = new ApplicationData();
        }
        return instance;
    }

    private ApplicationData() {
    }

    /**
     * The instance is dropped first so that code run by initAll that calls getInstance gets the
     * new object rather than the old one.
     */
    public static void reset() {
        instance = null;
        //重新初始化了
        MainApplication.getInstance().initAll();
    }

    //----------------setters & getters
    public User getUser() {
        // A missing user triggers an automatic login attempt before the field is read again, so
        // the result is whatever that attempt left in user.
        if (user == null) {
            Logger2.logError("ApplicationData.getUser", "user is null!");
            boolean checked = UserMediator.autoLogin();
            Logger2.logInfo("ApplicationData.getUser", "checked = " + checked);
        }
        return user;
    }

    public List<BDLocation> getLocations() {
        // Returns the stored list itself, so changes made by the caller change the trail kept
        // here.
        return locations;
    }

    public void addLocation(BDLocation location) {
        locations.add(location);
    }

    public List<Programme> getProgrammes() {
        return programmes;
    }

    public void setProgrammes(List<Programme> programmes) {
        this.programmes = programmes;
        // A programme whose type repeats replaces the earlier map entry, and the map is not
        // cleared first, so entries from a previous list stay unless overwritten. A null list
        // throws NullPointerException.
        for (Programme p : programmes) {
            this.programmeMap.put(p.getType(), p);
        }
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public SyncResultObject getSyncResult() {
        return syncResult;
    }

    public void setSyncResult(SyncResultObject syncResult) {
        this.syncResult = syncResult;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void incrementCounter() {
        this.counter++;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void addDistance(double epsilon) {
        // Adds a small increment to the running distance, e.g. 1200.0 plus 0.8 gives 1200.8.
        this.distance += epsilon;
    }

    public void setTodayDistance(double todayDistance) {
        this.todayDistance = todayDistance;
    }

    public void setTodaySteps(int todaySteps) {
        this.todaySteps = todaySteps;
    }

    public void setTodayCalories(int todayCalories) {
        this.todayCalories = todayCalories;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isStepEnabled() {
        return stepEnabled;
    }

    public void setStepEnabled(boolean stepEnabled) {
        this.stepEnabled = stepEnabled;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public double getCalibration() {
        return calibration;
    }

    public void setCalibration(double calibration) {
        this.calibration = calibration;
    }


    public int getRestMinutes() {
        return restMinutes;
    }

    public void setRestMinutes(int restMinutes) {
        this.restMinutes = restMinutes;
    }

    public List<Hobby> getHobbies() {
        return hobbies;
    }

    public void setHobbies(List<Hobby> hobbies) {
        // Stores the given list as is, replacing the one loaded from assets at startup.
        this.hobbies = hobbies;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getSyncTime() {

        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }


    public void setDistances(List<Double> distances) {
        // Replaces the list reference; the passed list is stored as is.
        this.distances = distances;
    }

    public void setSteps(List<Integer> steps) {
        this.steps = steps;
    }

    public void setCalories(List<Double> calories) {
        this.calories = calories;
    }

    public int getDefaultSteps() {
        return defaultSteps;
    }

    public int getStepUnit() {
        return stepUnit;
    }

    public void setStepUnit(int stepUnit) {
        this.stepUnit = stepUnit;
    }

    public double getDefaultSpeed() {
        return defaultSpeed;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setBaseCount(int baseCount) {
        this.baseCount = baseCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void incrementCount() {
        this.count++;
    }

    public int getTotalCount() {
        // For example baseCount 5000 and count 120 give 5120; getCount alone leaves out the base.
        return this.count + this.baseCount;
    }

    public List<Date> getDates() {
        return dates;
    }

    public void setDates(List<Date> dates) {
        this.dates = dates;
    }

    public void setUser(User user) {
        // Setting this stops getUser from starting an automatic login.
        this.user = user;
    }

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(AppVersion appVersion) {
        this.appVersion = appVersion;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Set at startup from the stored step-status preference.
        this.enabled = enabled;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
