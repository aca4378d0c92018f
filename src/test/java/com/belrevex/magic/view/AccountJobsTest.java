package com.belrevex.magic.view;

import static com.belrevex.magic.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.model.settings.AppVersion;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.view.home.HomepageActivity;
import com.belrevex.magic.view.home.SplashActivity;
import com.belrevex.magic.view.login.LoginPwResetActivity;
import com.belrevex.magic.view.login.PwResetActivity;
import com.belrevex.magic.view.register.RegisterActivityV2;
import com.belrevex.magic.view.register.RegisterAvatarActivityV2;
import com.belrevex.magic.view.register.ValidPhoneNumberActivity;
import com.belrevex.magic.view.register.WebviewActivity;
import com.belrevex.magic.view.settings.DownloadMessageDialogActivity;
import com.belrevex.magic.view.settings.SettingsUserInfoActivityV2;
import com.belrevex.magic.view.welcome.QQLoginAuthActivity;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import appserver.AppServer;

/** The account jobs, through the real screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        device();
    }

    /** The code the stand-in "sent" to the phone. */
    static String sentCode(String phone) {
        return AppServer.lastTelCode(phone);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void loginLeadsANewUserToAvatarThenBodyDataThenHome() throws Exception {
        String email = freshEmail();
        registered(email, open(WelcomeActivityV2.class));

        // A registered account without a nickname is sent to the avatar screen on login.
        expect(RegisterAvatarActivityV2.class, next(loginOnWelcome(email, PASSWORD), 10));

        UserMediator.updateNickname("nick" + seq());
        // With a nickname set, the same login moves on to the body-data screen. Its mode travels
        // in the intent's flags.
        Intent info = next(loginOnWelcome(email, PASSWORD), 10);
        expect(SettingsUserInfoActivityV2.class, info);
        assertEquals(SettingsUserInfoActivityV2.FROM_ADD_INFO, info.getFlags());

        // Once the body profile is filled, login reaches the home screen, and the height of 175
        // stored here is read back from the logged-in user.
        UserMediator.updateBodyProfile(1, 0L, 70, 175);
        Intent home = next(loginOnWelcome(email, PASSWORD), 10);
        expect(HomepageActivity.class, home);
        assertEquals(175, ApplicationData.getInstance().getUser().getHeight());
        open(home);
    }

    @Test
    public void registerByEmailFromTheLoginScreen() throws Exception {
        Activity welcome = open(WelcomeActivityV2.class);
        click(welcome, R.id.register_now);
        Activity register = open(next(welcome, 1));
        assertTrue(register instanceof RegisterActivityV2);

        click(register, R.id.clause);
        Intent clause = next(register, 1);
        // The terms link and the privacy link open the web screen with flags 0 and 1, so the flags
        // pick the page.
        assertEquals(0, clause.getFlags());
        WebView page = (WebView) open(clause).findViewById(R.id.webview);
        assertEquals("http://www.runapp.example/use_confer.html", shadowOf(page).getLastLoadedUrl());
        click(register, R.id.privacy);
        Intent privacy = next(register, 1);
        expect(WebviewActivity.class, privacy);
        assertEquals(1, privacy.getFlags());

        String email = freshEmail();
        type(register, R.id.account, email);
        type(register, R.id.password, PASSWORD);
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        click(register, R.id.register);
        expect(RegisterAvatarActivityV2.class, next(register, 10));
        assertEquals(email, ApplicationData.getInstance().getUser().getEmail());
        assertTrue(MCSharePreference.getString("token", "").length() > 0);
    }

    @Test
    public void registerByPhoneWithTheTextedCode() throws Exception {
        String phone = freshPhone();
        Activity reset = open(LoginPwResetActivity.class);
        // The phone entered here reaches the code screen, which shows the number back to the user.
        type(reset, R.id.reset_phone, phone);
        click(reset, R.id.next_btn);
        Intent validIntent = next(reset, 10);
        expect(ValidPhoneNumberActivity.class, validIntent);

        Activity valid = open(validIntent);
        assertTrue(((TextView) valid.findViewById(R.id.ur_phone_number)).getText().toString().contains(phone));
        type(valid, R.id.captch, sentCode(phone));
        type(valid, R.id.pwd, PASSWORD);
        // The next button sits inside the top bar. performClick returns true only when a click
        // listener is set on it.
        assertTrue(valid.findViewById(R.id.register_topbar).findViewById(R.id.next).performClick());
        expect(RegisterAvatarActivityV2.class, next(valid, 10));
        assertEquals(phone, ApplicationData.getInstance().getUser().getTelephone());
        // Its countdown stopped with it (else the next code screen would count twice as fast).
        String shown = text(valid, R.id.captcha_tv);
        // settle lets 2000 ms of time pass, so an unchanged label shows that no timer is still
        // ticking.
        settle(2000);
        assertEquals(shown, text(valid, R.id.captcha_tv));
    }

    @Test
    public void passwordResetWithThePhoneCodeChangesThePassword() throws Exception {
        String phone = freshPhone();
        UserMediator.sendTelCode(phone);
        // The account is made directly through UserMediator. The second code sent after it is the
        // one the reset screen receives in its extras.
        assertTrue(UserMediator.registerByPhone(phone, PASSWORD, sentCode(phone), open(WelcomeActivityV2.class)));
        UserMediator.sendTelCode(phone);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PwResetActivity.class);
        intent.putExtra("phoneNumber", phone).putExtra("telCode", sentCode(phone));
        Activity reset = open(PwResetActivity.class, intent);
        type(reset, R.id.account, phone);
        type(reset, R.id.pw_first, "newsecret9");
        type(reset, R.id.pw_second, "newsecret9");
        click(reset, R.id.next_btn);
        expect(WelcomeActivityV2.class, next(reset, 10));

        // The new password logs in, and the account still has no nickname, so login leads to the
        // avatar screen.
        expect(RegisterAvatarActivityV2.class, next(loginOnWelcome(phone, "newsecret9"), 10));
    }

    @Test
    public void qqLoginThroughTheQqAppCreatesTheUserOnceThenGoesHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "com.tencent.mobileqq.activity.SplashActivity";
        // Resolving the launcher intent to the QQ package makes the app appear installed, so login
        // goes through the app and not the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), qq);
        // Logging out first clears any session the SDK kept, so each click starts a fresh login.
        com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", app).logout(app);

        Activity welcome = open(WelcomeActivityV2.class);
        click(welcome, R.id.qq_login_wrap);
        expect(RegisterAvatarActivityV2.class, next(welcome, 10));
        assertEquals("QQ", ApplicationData.getInstance().getUser().getPlatformType());
        int userId = ApplicationData.getInstance().getUser().getId();

        com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", app).logout(app);
        welcome = open(WelcomeActivityV2.class);
        click(welcome, R.id.qq_login_wrap);
        // The second login finds the user the first one created and goes straight to the home
        // screen with the same id.
        expect(HomepageActivity.class, next(welcome, 10));
        assertEquals(userId, ApplicationData.getInstance().getUser().getId());
    }

    @Test
    public void qqLoginThroughTheWebPageRedirect() throws Exception {
        Activity welcome = open(WelcomeActivityV2.class);
        click(welcome, R.id.qq_login_wrap);
        // Nothing resolves the app here, so the click opens the web authorization screen instead.
        Intent authIntent = next(welcome, 1);
        expect(QQLoginAuthActivity.class, authIntent);

        Activity auth = open(authIntent);
        WebView web = (WebView) auth.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://openmobile.qq.com/oauth2.0/m_authorize?"));
        String token = "T" + System.nanoTime();
        // A redirect without ret leaves the page open, and the WebView does not load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "auth://tauth.qq.com/#access_token=" + token + "&openid=O" + token));
        assertFalse(auth.isFinishing());
        // Only a redirect that carries ret, here ret=0, finishes the screen, with result code 10.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "auth://tauth.qq.com/#access_token=" + token
                + "&expires_in=7776000&openid=O" + token + "&pay_token=p&pf=openmobile_android&pfkey=k&ret=0");
        assertTrue(auth.isFinishing());
        assertEquals(10, shadowOf(auth).getResultCode());

        // Hands the auth result back to the welcome screen, the way a result from a started
        // activity would arrive.
        shadowOf(welcome).receiveResult(authIntent, 10, shadowOf(auth).getResultIntent());
        expect(RegisterAvatarActivityV2.class, next(welcome, 10));
        // The openid comes from the redirect, with its O prefix, and is stored for the session.
        assertEquals("O" + token, MCSharePreference.getString("openid", null));
    }

    @Test
    public void visitorModeOpensTheBodyDataScreen() throws Exception {
        Activity welcome = open(WelcomeActivityV2.class);
        click(welcome, R.id.visitor_login);
        Intent info = next(welcome, 1);
        expect(SettingsUserInfoActivityV2.class, info);
        assertEquals(SettingsUserInfoActivityV2.FROM_VISITOR, info.getFlags());
        // A visitor has user id 0, so no account is created.
        assertEquals(0, ApplicationData.getInstance().getUser().getId());
        assertTrue(!open(info).isFinishing());
    }

    @Test
    public void nicknameAndAvatarFromTheAlbumAreUploadedAndSaved() throws Exception {
        registered(freshEmail(), open(WelcomeActivityV2.class));
        Activity avatar = open(RegisterAvatarActivityV2.class);
        // A 64×48 photo; pickAvatar returns the crop intent, whose path extra must name this file.
        File photo = png("photo.png", 64, 48, 0xFF336699);
        Intent crop = pickAvatar(avatar, photo);
        assertEquals(photo.getPath(), crop.getStringExtra("path"));
        ImageView view = (ImageView) avatar.findViewById(R.id.avatar);
        // The bitmap is loaded in the background, so this polls up to 100 times, 50 ms apart,
        // before the check.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            settle(50);
        }
        assertTrue("the cropped image is shown", view.getDrawable() instanceof BitmapDrawable);
        // A later upload that fails keeps the avatar uploaded before.
        shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", "/no/such.png"));
        // A path with no file makes that upload fail, so the wait ends on the failure toast.
        idleUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()), 5);
        assertEquals("上传失败", toast());

        String nickname = "pic" + seq();
        type(avatar, R.id.nickname, nickname);
        drain(avatar); // the starts already checked above
        click(avatar, R.id.next_btn);
        Intent info = next(avatar, 10);
        expect(SettingsUserInfoActivityV2.class, info);
        // Coming from registration, the body-data screen gets the FROM_REGISTER flag.
        assertEquals(SettingsUserInfoActivityV2.FROM_REGISTER, info.getFlags());
        User user = ApplicationData.getInstance().getUser();
        assertEquals(nickname, user.getNickname());
        assertNotNull(user.getPortrait());

        // The stored portrait comes back from the stand-in into a new screen's avatar view.
        ImageView again = (ImageView) open(RegisterAvatarActivityV2.class).findViewById(R.id.avatar);
        for (int i = 0; i < 100 && !(again.getDrawable() instanceof BitmapDrawable); i++) {
            settle(50);
        }
        // The stored portrait comes back 48 pixels wide, so it is the image that was uploaded and
        // not a placeholder.
        assertEquals(48, ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void splashWhenLoggedInChecksDeviceAndVersionThenOpensHome() throws Exception {
        registered(freshEmail(), open(WelcomeActivityV2.class));
        UserMediator.updateNickname("run" + seq());
        MCSharePreference.put("isFirst", false);
        AppServer.confirmDevice(android.os.Build.DEVICE, android.os.Build.MODEL, android.os.Build.PRODUCT,
                1, 0, 2, 1);

        Intent home = next(open(SplashActivity.class), 20);
        expect(HomepageActivity.class, home);
        assertEquals(2, MCSharePreference.getInt("algoType", -1));
        assertTrue(MCSharePreference.getBoolean("isCheckedWhiteList", false));
        assertTrue(!open(home).isFinishing());

        System.setProperty("appserver.newestVersion", "2");
        try {
            Intent update = next(open(SplashActivity.class), 20);
            expect(DownloadMessageDialogActivity.class, update);
            assertEquals(2, ((AppVersion) update.getSerializableExtra("appVersion")).getVersionCode());
        } finally {
            System.clearProperty("appserver.newestVersion");
        }
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    /** The toast a refusal shows, once the screen's tasks ran without opening another screen. */
    static String refusal(Activity screen) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, for the first toast. After any toast has been shown
        // in the test, the loop ends at once on later calls.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            settle(100);
        }
        // A refusal must leave the screen where it is, so no intent may have been started.
        assertNull("the screen stays", next(screen, 1));
        return toast();
    }

    @Test
    public void loginRefusesEmptyFieldsAWrongPasswordAndAnUnknownAccount() throws Exception {
        String email = freshEmail();
        registered(email, open(WelcomeActivityV2.class));
        // Spaces count as an empty password.
        assertEquals("亲！帐号或密码不能为空哦", refusal(loginOnWelcome(email, "   ")));
        assertEquals("密码错误", refusal(loginOnWelcome(email, "wrong-password")));
        assertEquals("账号不存在", refusal(loginOnWelcome(freshEmail(), PASSWORD)));
    }

    @Test
    public void aWrongPhoneCodeNeitherRegistersNorResetsAPassword() throws Exception {
        String phone = freshPhone();
        UserMediator.sendTelCode(phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValidPhoneNumberActivity.class);
        Activity valid = open(ValidPhoneNumberActivity.class, intent.putExtra("phoneNumber", phone));
        String code = sentCode(phone);
        // Picks a code that cannot match: 222222 if the sent code is 111111, otherwise 111111.
        type(valid, R.id.captch, code.equals("111111") ? "222222" : "111111");
        type(valid, R.id.pwd, PASSWORD);
        assertTrue(valid.findViewById(R.id.register_topbar).findViewById(R.id.next).performClick());
        assertEquals("验证码错误", refusal(valid));

        // The right code still registers after the refusal, so the wrong attempt did not use it
        // up.
        assertTrue(UserMediator.registerByPhone(phone, PASSWORD, code, valid));
        UserMediator.sendTelCode(phone);
        String resetCode = sentCode(phone);
        intent = new Intent(RuntimeEnvironment.getApplication(), PwResetActivity.class);
        Activity reset = open(PwResetActivity.class, intent.putExtra("phoneNumber", phone)
                .putExtra("telCode", resetCode.equals("111111") ? "222222" : "111111"));
        type(reset, R.id.account, phone);
        type(reset, R.id.pw_first, "otherpass1");
        type(reset, R.id.pw_second, "otherpass1");
        click(reset, R.id.next_btn);
        assertEquals("验证码错误", refusal(reset));
        // The reset with a wrong code left the password unchanged.
        assertTrue("the old password still works", UserMediator.login(phone, PASSWORD, reset));
    }

    @Test
    public void anAccountAlreadyTakenIsRefusedByEmailAndByPhone() throws Exception {
        String email = freshEmail();
        registered(email, open(WelcomeActivityV2.class));
        Activity register = open(RegisterActivityV2.class);
        type(register, R.id.account, email);
        type(register, R.id.password, PASSWORD);
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        click(register, R.id.register);
        // The address registered above is refused a second time.
        assertEquals("该账号已被注册", refusal(register));

        String phone = freshPhone();
        UserMediator.sendTelCode(phone);
        // The number is registered first, so a second registration with a valid code is refused.
        assertTrue(UserMediator.registerByPhone(phone, PASSWORD, sentCode(phone), register));
        UserMediator.sendTelCode(phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValidPhoneNumberActivity.class);
        Activity valid = open(ValidPhoneNumberActivity.class, intent.putExtra("phoneNumber", phone));
        type(valid, R.id.captch, sentCode(phone));
        type(valid, R.id.pwd, PASSWORD);
        assertTrue(valid.findViewById(R.id.register_topbar).findViewById(R.id.next).performClick());
        assertEquals("该手机号已注册", refusal(valid));
    }

    @Test
    public void nicknamesMustBeFourToTenUnitsAndFree() throws Exception {
        registered(freshEmail(), open(WelcomeActivityV2.class));
        Activity avatar = open(RegisterAvatarActivityV2.class);
        // Three units is below the four allowed; the next try, with eleven, is above the ten.
        type(avatar, R.id.nickname, "abc");
        click(avatar, R.id.next_btn);
        assertEquals("昵称只能4~10个字符", refusal(avatar));
        type(avatar, R.id.nickname, "abcdefghijk");
        click(avatar, R.id.next_btn);
        assertEquals("昵称只能4~10个字符", refusal(avatar));
        type(avatar, R.id.nickname, "跑步达人健身");  // six characters, counted twice each
        click(avatar, R.id.next_btn);
        assertEquals("昵称只能4~10个字符", refusal(avatar));

        String taken = "taken" + seq();
        UserMediator.updateNickname(taken);
        // A second account is registered on the same screen, so the nickname set above now belongs
        // to another user.
        registered(freshEmail(), avatar);
        type(avatar, R.id.nickname, taken);
        click(avatar, R.id.next_btn);
        assertEquals("该昵称已被使用", refusal(avatar));

        type(avatar, R.id.nickname, "跑" + seq() % 10 + "步");  // two characters twice, one digit: 5
        click(avatar, R.id.next_btn);
        // A nickname of five units that nobody uses is accepted and leads to the body-data screen.
        expect(SettingsUserInfoActivityV2.class, next(avatar, 10));
    }
}
