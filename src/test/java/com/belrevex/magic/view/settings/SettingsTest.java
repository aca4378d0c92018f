/*
 * Robolectric tests that drive the settings, profile, body-info, avatar, update, feedback, help
 * and guide screens through clicks and check the activities, services, dialogs, toasts and stored
 * values that result. Each test usually starts from loggedInHome() and moves on through the
 * settingsFrom or profileFrom helpers, which click a home-screen control and open the activity
 * that the click started. ApplicationData's singleton and MCSharePreference carry state between
 * the screens, and the assertions read it there. The update tests drive the server through the
 * appserver.newestVersion system property, which tearDown clears so that a later test starts with
 * no newer version.
 */
package com.belrevex.magic.view.settings;

import static com.belrevex.magic.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.SettingMediator;
import com.belrevex.magic.component.sensor.StepService;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.model.settings.AppVersion;
import com.belrevex.magic.service.TimerService;
import com.belrevex.magic.service.UpdateService;
import com.belrevex.magic.util.Constant;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.view.guide.AdaptationActivity;
import com.belrevex.magic.view.guide.BraceletDebugActivity;
import com.belrevex.magic.view.guide.BraceletDebugHelpActivity;
import com.belrevex.magic.view.guide.BraceletNewGuideActivity;
import com.belrevex.magic.view.guide.BuyingGuideActivityV2;
import com.belrevex.magic.view.guide.HelpActivity;
import com.belrevex.magic.view.register.WebviewActivity;
import com.belrevex.magic.view.shop.ShopBraceletDetailActivity;
import com.belrevex.magic.view.sleep.BraceletDataListActivity;
import com.belrevex.magic.view.welcome.QQLoginAuthActivity;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/** Settings, profile, body info, avatar, app update, feedback, help and guide pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application, used to build intents, get the notification manager and read
     * activities started from a service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the same device setup.
        device();
    }

    @After
    public void tearDown() {
        // Only the version property is cleared here, because the update test clears the
        // description property itself in a finally block.
        System.clearProperty("appserver.newestVersion");
    }

    // ------------------------------------------------------------------ helpers

    private static Activity settingsFrom(Activity home) throws Exception {
        // drain(home) is called before the click, as it is in profileFrom and before every
        // home-screen click in helpLages... in helpPagesFromTheMenu.
        drain(home);
        click(home, R.id.sliding_settings_button);
        // Checks that the click started exactly the settings activity, then opens it so the caller
        // can click its items.
        return open(expect(SettingsActivityV2.class, next(home, 1)));
    }

    private static Activity profileFrom(Activity home) throws Exception {
        drain(home);
        click(home, R.id.head_img);
        return open(expect(SettingsProfileActivityV2.class, next(home, 1)));
    }

    /** Three seconds of walking (2 steps a second) fed to a step counter's accelerometer. */
    private static void walk(StepService counter) {
        // Builds a shadow accelerometer, because SensorEventBuilder needs a Sensor to attach to
        // each event.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Timestamps start one second after the current elapsed realtime, so they lie ahead of the
        // clock the counter may compare against.
        long t0 = SystemClock.elapsedRealtimeNanos() + 1000000000L;
        // 150 samples at 20 ms apart (50 Hz) make 3 s of input. The sine term 2π·2·i/50 goes
        // through 2 cycles per second, so about 6 peaks arrive. The z value swings between 5.8 and
        // 13.8 around 9.8.
        for (int i = 0; i < 150; i++) {
            float m = (float) (9.8 + 4 * Math.sin(2 * Math.PI * 2 * i / 50.0));
            counter.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[] { 0, 0, m }).setTimestamp(t0 + i * 20000000L).build());
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void settingsSwitchesAndItems() throws Exception {
        Activity home = loggedInHome();
        Activity settings = settingsFrom(home);

        // The app step switch: the step counter counts only while it is on.
        View stepSwitch = settings.findViewById(R.id.switch_app_step);
        // The switch starts checked, which matches the true default read back for appStepStatus
        // below.
        assertTrue(((android.widget.ToggleButton) stepSwitch).isChecked());
        ApplicationData data = ApplicationData.getInstance();
        // A fresh StepService is set up for each walk, so the only thing that changes between the
        // two walks is the switch state.
        walk(Robolectric.setupService(StepService.class));
        int counted = data.getTotalCount();
        assertTrue("steps counted while on", counted > 0);
        stepSwitch.performClick();
        // Turning the switch off is stored under appStepStatus. The second walk must then leave
        // the total equal to the count from the first walk.
        assertFalse(MCSharePreference.getBoolean("appStepStatus", true));
        walk(Robolectric.setupService(StepService.class));
        assertEquals(counted, data.getTotalCount());
        stepSwitch.performClick();
        // Turning the switch back on is checked through ApplicationData.isEnabled, not through the
        // preference.
        assertTrue(data.isEnabled());

        settings.findViewById(R.id.switch_auto_mode).performClick();
        assertTrue(MCSharePreference.getBoolean("autoModeStatus", false));

        click(settings, R.id.settings_item_bracelet_data);
        open(expect(BraceletDataListActivity.class, next(settings, 1)));
        click(settings, R.id.settings_item_about);
        expect(SettingsAboutActivity.class, next(settings, 1));
        click(settings, R.id.settings_item_target);
        // The target item opens the user-info activity with FROM_TARGET_CALORIE in its intent
        // flags, which tells that activity which page to show.
        assertEquals(SettingsUserInfoActivityV2.FROM_TARGET_CALORIE,
                expect(SettingsUserInfoActivityV2.class, next(settings, 1)).getFlags());

        // Bind QQ through the authorization page (no QQ app on the device).
        click(settings, R.id.settings_item_bind_qq);
        // The bind item uses startActivityForResult, so the intent is read from the for-result
        // queue, not from next().
        Intent auth = expect(QQLoginAuthActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent);
        // Sends back request code 10 with a token and an openid, both made unique by nanoTime, and
        // an expires_in of 7776000 seconds (90 days).
        shadowOf(settings).receiveResult(auth, 10, new Intent().putExtra("access_token", "T" + System.nanoTime())
                .putExtra("expires_in", "7776000").putExtra("openid", "O" + System.nanoTime()));
        // The bind finishes asynchronously, so the test polls up to 100 rounds of settle(50) until
        // the status view shows the bound text.
        for (int i = 0; i < 100 && !"已绑定".equals(text(settings, R.id.qq_bind_status)); i++) {
            settle(50);
        }
        assertEquals("已绑定", text(settings, R.id.qq_bind_status));
        assertEquals("QQ", data.getUser().getPlatformType());
    }

    @Test
    public void appUpdateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        Activity settings = settingsFrom(loggedInHome());
        click(settings, R.id.settings_item_check_update);
        // With no newestVersion property set, the check finds nothing newer and shows the plain
        // message dialog.
        Intent none = expect(MessageDialogActivity.class, next(settings, 10));
        assertEquals("已经是最新版本了!", text(open(none), R.id.dialog_content));

        System.setProperty("appserver.newestVersion", "2");
        // The description uses '|' between items. The dialog shows each item on its own line,
        // which the trimmed assertion below checks.
        System.setProperty("appserver.newestVersionDesc", "新的同步方式|修复已知问题");
        try {
            click(settings, R.id.settings_item_check_update);
            Intent offer = expect(DownloadMessageDialogActivity.class, next(settings, 10));
            // The update URL is read from the intent extra before the dialog opens. It is later
            // compared with the downloaded file's name.
            String url = ((AppVersion) offer.getSerializableExtra("appVersion")).getUpdateUrl();
            Activity dialog = open(offer);
            assertEquals("新的同步方式\n修复已知问题", text(dialog, R.id.dialog_content).trim());
            click(dialog, R.id.positive_btn);
            // Confirming sets RESULT_CODE_DOWNLOAD_NOW as the dialog result and also starts the
            // download service.
            assertEquals(DownloadMessageDialogActivity.RESULT_CODE_DOWNLOAD_NOW, shadowOf(dialog).getResultCode());
            Intent download = shadowOf(dialog).getNextStartedService();
            // StepService starts may be queued ahead of the download, so they are skipped until
            // another service turns up.
            while (download.getComponent().getClassName().equals(StepService.class.getName())) {
                download = shadowOf(dialog).getNextStartedService();
            }
            assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());

            // The captured intent is run through a real UpdateService, with flags 0 and startId 1.
            Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 1 carries the progress-bar layout while the download runs.
            Notification shown = shadowOf(nm).getNotification(1);
            assertEquals(R.layout.mynotification_progressbar, shown.contentView.getLayoutId());
            Intent install = null;
            // The install intent comes from the service through the application, so the
            // application's queue is polled for up to 200 rounds of settle(50).
            for (int i = 0; i < 200 && install == null; i++) {
                settle(50);
                install = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull("the installer is asked", install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(install.getData().getPath());
            // The file is named after the last path segment of the update URL, for example
            // ".../app-2.apk" gives "app-2.apk". A non-zero length shows that bytes were written.
            assertEquals(url.substring(url.lastIndexOf('/') + 1), apk.getName());
            assertTrue(apk.length() > 0);
        } finally {
            System.clearProperty("appserver.newestVersionDesc");
        }
    }

    @Test
    public void profileShowsTheUserAndLogsOut() throws Exception {
        Activity home = loggedInHome();
        User user = ApplicationData.getInstance().getUser();
        Activity profile = profileFrom(home);
        assertEquals(user.getNickname(), text(profile, R.id.nickname));
        assertEquals(user.getEmail(), text(profile, R.id.email));

        click(profile, R.id.settings_basic_info);
        expect(SettingsAvatarActivityV2.class, next(profile, 1));
        click(profile, R.id.settings_detail_info);
        // The detail-info item opens the user-info activity with FROM_SETTING, unlike the target
        // item in the settings test.
        assertEquals(SettingsUserInfoActivityV2.FROM_SETTING,
                expect(SettingsUserInfoActivityV2.class, next(profile, 1)).getFlags());

        click(profile, R.id.exit);
        Activity confirm = open(expect(ExitMessageDialogActivity.class, next(profile, 1)));
        click(confirm, R.id.positive_btn);
        expect(WelcomeActivityV2.class, next(confirm, 1));
        // After logout the stored user has id 0 and the token preference is empty, the same id a
        // visitor gets.
        assertEquals(0, ApplicationData.getInstance().getUser().getId());
        assertEquals("", MCSharePreference.getString("token", ""));

        // With a sport session running, the profile asks first.
        profile = profileFrom(loggedInHome());
        // With running set and a non-zero counter, exit shows an AlertDialog on the profile page
        // and no ExitMessageDialogActivity opens.
        ApplicationData.getInstance().setRunning(true);
        ApplicationData.getInstance().setCounter(3);
        click(profile, R.id.exit);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的运动正在进行中，确定退出吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        expect(WelcomeActivityV2.class, next(profile, 1));
        // Confirming clears the running flag, stops TimerService and goes to the welcome screen.
        assertFalse(ApplicationData.getInstance().isRunning());
        assertEquals(TimerService.class.getName(), shadowOf(profile).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bodyInfoWizardSavesTheBodyDataAndTheTarget() throws Exception {
        loggedInHome();
        Intent intent = new Intent(app, SettingsUserInfoActivityV2.class).setFlags(SettingsUserInfoActivityV2.FROM_SETTING);
        Activity info = open(SettingsUserInfoActivityV2.class, intent);
        View male = info.findViewById(R.id.male_body);
        // A down and then an up touch on the male figure picks the gender and moves to the weight
        // page, whose default value is 70.
        touch(male, MotionEvent.ACTION_DOWN, 10);
        touch(male, MotionEvent.ACTION_UP, 10);
        assertEquals("体 重", text(info, R.id.title));
        assertEquals("70", text(info, R.id.text_value_male));
        click(info, R.id.btn_next);
        click(info, R.id.btn_next);
        // Two next clicks pass weight and height without changes, which is why the height later
        // reads 175, and show the birthday wheels.
        assertEquals(View.VISIBLE, info.findViewById(R.id.birthday_container).getVisibility());
        ((kankan.wheel.widget.WheelView) info.findViewById(R.id.year)).setCurrentItem(1990 - 1901);
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        click(info, R.id.btn_next);
        click(info, R.id.btn_next);
        // Three more next clicks reach the daily target page.
        click(info, R.id.btn_next);
        assertEquals("每日运动目标", text(info, R.id.title));

        // The row of the calorie scale follows the age; the middle value is shown, and saved.
        int[] row = Constant.CALORIE_SCALE[age <= 40 ? 2 : 1];
        assertEquals(String.valueOf(row[0]), text(info, R.id.calorie_scale_0));
        assertEquals(String.valueOf(row[3]), text(info, R.id.calorie_bubble_value));

        click(info, R.id.btn_next);
        // Saving is asynchronous, so the test polls until the activity finishes with RESULT_OK.
        for (int i = 0; i < 100 && !info.isFinishing(); i++) {
            settle(50);
        }
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals(row[3], MCSharePreference.getInt("appTarget", 0));
        User user = ApplicationData.getInstance().getUser();
        assertEquals(70, user.getWeight());
        assertEquals(175, user.getHeight());
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(user.getBirthday());
        assertEquals(1990, born.get(Calendar.YEAR));
    }

    @Test
    public void avatarAndNicknameAreSavedAndTheMenuRefreshes() throws Exception {
        Activity home = loggedInHome();
        Activity profile = profileFrom(home);
        click(profile, R.id.settings_basic_info);
        Activity avatar = open(expect(SettingsAvatarActivityV2.class, next(profile, 1)));

        pickAvatar(avatar, png("settings-photo.png", 40, 30, 0xFF996633));
        // Lets the picked photo's processing run before the nickname is typed and saved.
        settle(1000);

        // A sequence number keeps each run's nickname distinct, so the home menu check can only
        // pass after a refresh.
        String nickname = "new" + seq();
        type(avatar, R.id.nickname, nickname);
        click(avatar, R.id.next_btn);
        for (int i = 0; i < 100 && !avatar.isFinishing(); i++) {
            settle(50);
        }
        assertTrue("saved; last toast: " + ShadowToast.getTextOfLatestToast(), avatar.isFinishing());
        assertNotNull(ApplicationData.getInstance().getUser().getPortrait());
        // The home screen's sliding menu shows the new nickname, so saving the avatar page updates
        // the activity that opened it.
        assertEquals(nickname, text(home, R.id.head_nickname));
    }

    @Test
    public void feedbackAndAboutPage() throws Exception {
        Activity settings = settingsFrom(loggedInHome());
        click(settings, R.id.settings_item_about);
        Activity about = open(expect(SettingsAboutActivity.class, next(settings, 1)));
        assertTrue(text(about, R.id.version_tv).contains("1.0"));
        click(about, R.id.btn_about);
        expect(BuyingGuideActivityV2.class, next(about, 1));
        click(about, R.id.btn_service);
        Intent call = next(about, 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The service button starts ACTION_CALL on a tel: URI, not a dialer view.
        assertEquals("tel:400-000-0000", call.getData().toString());
        click(about, R.id.clause);
        // Both links open WebviewActivity and differ only in their intent flags, 0 for the clause
        // and 1 for privacy.
        assertEquals(0, expect(WebviewActivity.class, next(about, 1)).getFlags());
        click(about, R.id.privacy);
        assertEquals(1, expect(WebviewActivity.class, next(about, 1)).getFlags());

        click(about, R.id.btn_feedback);
        Activity feedback = open(expect(SettingsFeedbackActivity.class, next(about, 1)));
        type(feedback, R.id.content, "同步后步数显示正确，谢谢");
        click(feedback, R.id.confirm);
        AlertDialog thanks = null;
        // Sending is asynchronous. The test polls the latest AlertDialog until its message starts
        // with the thanks text, for up to 100 rounds.
        for (int i = 0; i < 100 && (thanks == null || !String.valueOf(shadowOf(thanks).getMessage()).startsWith("感谢")); i++) {
            settle(50);
            thanks = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals("the stand-in took it; last toast: " + ShadowToast.getTextOfLatestToast(),
                "感谢您的反馈，我们会越来越好！", String.valueOf(shadowOf(thanks).getMessage()));
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the thanks dialog finishes the feedback page once the main looper has run.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void helpPagesFromTheMenu() throws Exception {
        Activity home = loggedInHome();
        drain(home);
        ListView menu = (ListView) home.getWindow().getDecorView().findViewById(R.id.menuList);
        // The help entry is menu row 3. Its row view is built through the adapter and its inner
        // layout is clicked, since that layout takes the click.
        menu.getAdapter().getView(3, null, menu).findViewById(R.id.sliding_menu_item_layout).performClick();
        Activity help = open(expect(HelpActivity.class, next(home, 1)));

        click(help, R.id.new_guide);
        open(expect(BraceletNewGuideActivity.class, next(help, 1)));
        // Sleeps 810 ms on the real clock before the next help-page click. The same pause comes
        // before the two later clicks.
        Thread.sleep(810);
        click(help, R.id.debug_guide);
        Activity debugHelp = open(expect(BraceletDebugHelpActivity.class, next(help, 1)));
        ViewPager pages = (ViewPager) debugHelp.findViewById(R.id.viewpager);
        // Clicks next once for each page after the first, so a pager of n pages takes n − 1 clicks
        // to reach its last page, whose button reads finish.
        for (int i = 1; i < pages.getAdapter().getCount(); i++) {
            click(debugHelp, R.id.next);
        }
        assertEquals("完成", text(debugHelp, R.id.next));
        // The entrance view is looked for in the last child first and then in every child, because
        // the pager's child order need not match its page order.
        View entrance = pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.entrance);
        for (int i = 0; entrance == null && i < pages.getChildCount(); i++) {
            entrance = pages.getChildAt(i).findViewById(R.id.entrance);
        }
        assertTrue(entrance.performClick());
        open(expect(BraceletDebugActivity.class, next(debugHelp, 1)));
        // On the last page, next finishes the debug help activity and starts no further activity.
        click(debugHelp, R.id.next);
        assertTrue(debugHelp.isFinishing());

        Thread.sleep(810);
        click(help, R.id.faq_guide);
        WebView faq = (WebView) open(expect(FAQActivity.class, next(help, 1))).findViewById(R.id.webview);
        assertEquals("http://app.example/faq-mobile.html", shadowOf(faq).getLastLoadedUrl());
        Thread.sleep(810);
        click(help, R.id.adaptation_guide);
        WebView adaptation = (WebView) open(expect(AdaptationActivity.class, next(help, 1))).findViewById(R.id.webview);
        assertEquals("http://app.example/adaptation-mobile.html", shadowOf(adaptation).getLastLoadedUrl());

        drain(home);
        click(home, R.id.sliding_buyingguide_button);
        Activity guide = open(expect(BuyingGuideActivityV2.class, next(home, 1)));
        ViewPager guidePages = (ViewPager) guide.findViewById(R.id.buyingguide);
        assertEquals(4, guidePages.getAdapter().getCount());
        // Page 3 is the last of the 4 pages. Its buy-now button leads to the bracelet shop detail
        // page.
        guidePages.setCurrentItem(3);
        click(guide, R.id.btn_rightnow);
        expect(ShopBraceletDetailActivity.class, next(guide, 1));
    }

    @Test
    public void visitorDialogClosesOrLeadsToTheLoginScreen() throws Exception {
        Activity welcome = open(WelcomeActivityV2.class, new Intent());
        click(welcome, R.id.visitor_login);
        // Visitor login leaves the user id at 0, which is what makes binding QQ show the visitor
        // dialog.
        assertEquals(0, ApplicationData.getInstance().getUser().getId());
        Activity settings = open(SettingsActivityV2.class);
        click(settings, R.id.settings_item_bind_qq);
        Intent visitor = expect(VisitorMessageDialogActivity.class, next(settings, 1));

        // The same intent is opened twice, so each button is tested on a fresh dialog.
        Activity dialog = open(visitor);
        click(dialog, R.id.positive_btn);
        assertTrue(dialog.isFinishing());

        dialog = open(visitor);
        click(dialog, R.id.negative_btn);
        // The negative button goes to the welcome screen, stops TimerService and finishes the
        // dialog.
        expect(WelcomeActivityV2.class, next(dialog, 1));
        assertEquals(TimerService.class.getName(), shadowOf(dialog).getNextStoppedService().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void calorieScaleRowFollowsTheAge() throws Exception {
        loggedInHome();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Pairs of age and expected first scale value. The ages 15, 30, 41, 60 and 8 cover both
        // sides of the age rules.
        int[][] ageAndFirst = { { 15, 150 }, { 30, 250 }, { 41, 150 }, { 60, 50 }, { 8, 50 } };
        for (int[] c : ageAndFirst) {
            Calendar born = Calendar.getInstance();
            // Born on 1 January of the current year minus the age, so the age counted by year is
            // exactly c[0].
            born.set(year - c[0], Calendar.JANUARY, 1);
            ApplicationData.getInstance().getUser().setBirthday(born.getTimeInMillis());
            // The stored target is set to the first value plus 100. The bubble must show this
            // saved value, not the row's default.
            MCSharePreference.put("appTarget", c[1] + 100);
            Activity target = open(SettingsUserInfoActivityV2.class, new Intent(app, SettingsUserInfoActivityV2.class)
                    .setFlags(SettingsUserInfoActivityV2.FROM_TARGET_CALORIE));
            assertEquals("age " + c[0], String.valueOf(c[1]), text(target, R.id.calorie_scale_0));
            assertEquals(String.valueOf(c[1] + 100), text(target, R.id.calorie_bubble_value));
        }
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersion() throws Exception {
        // No property means no newer version, so the check returns false and throws nothing.
        assertFalse(SettingMediator.checkAppUpdate(app));
        System.setProperty("appserver.newestVersion", "2");
        assertTrue(SettingMediator.checkAppUpdate(app));
        AppVersion held = ApplicationData.getInstance().getAppVersion();
        // A newer version is kept in ApplicationData with its version code and an update URL
        // ending in .apk.
        assertEquals(2, held.getVersionCode());
        assertTrue(held.getUpdateUrl().endsWith(".apk"));
        System.setProperty("appserver.newestVersion", "0");
        try {
            // A version of 0 makes the check throw MCException with the no-version-info message,
            // not return false.
            SettingMediator.checkAppUpdate(app);
            fail("no version held is an error");
        } catch (MCException e) {
            assertEquals("暂无版本信息", e.getMessage());
        }
    }

    @Test
    public void inputChecksRefuseEmptyOrBadText() throws Exception {
        loggedInHome();
        Activity avatar = open(SettingsAvatarActivityV2.class);
        // Each nickname case gives its toast, and none of them lets the page finish.
        String[][] nickCases = { { "", "昵称不能为空！" }, { "abc", "昵称只能4~10个字符" }, { "十一个字符的名字", "昵称只能4~10个字符" } };
        for (String[] c : nickCases) {
            type(avatar, R.id.nickname, c[0]);
            click(avatar, R.id.next_btn);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(avatar.isFinishing());

        Activity feedback = open(SettingsFeedbackActivity.class);
        // Text with only spaces counts as empty feedback.
        type(feedback, R.id.content, "   ");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(feedback, R.id.confirm);
        assertEquals("反馈为空！", ShadowToast.getTextOfLatestToast());
        settle(200);
        // The latest AlertDialog is still the same object after 200 ms, so no thanks dialog
        // appeared and the empty feedback was not sent.
        assertTrue("nothing is sent", before == ShadowAlertDialog.getLatestAlertDialog());
    }
}
