package appserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.belrevex.magic.core.HttpUtil;
import com.belrevex.magic.core.exception.MCParamsException;
import com.belrevex.magic.util.KeyUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server stand-in's rules that the account and update jobs rest on, through core.HttpUtil
 * (the app's own client): refusals come back as the server's code and message.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {

    private static final String USER = "http://app-server.example/magic/s/v1/user/";

    @BeforeClass
    public static void start() {
        // Started once for the class; every test posts to it.
        AppServer.ensureStarted();
    }

    /**
     * Passes only when the post throws MCParamsException with this code. The AssertionError from
     * fail is not that type, so an accepted post still fails the test. The exception's message
     * becomes the assertion text.
     */
    private static void refused(int code, String url, String[] names, Object[] values) {
        try {
            HttpUtil.postWithParams(url, names, values);
            fail("accepted: " + url);
        } catch (MCParamsException e) {
            assertEquals(e.getMessage(), code, e.getCode());
        }
    }

    @Test
    public void accountPasswordAndDuplicates() throws Exception {
        // nanoTime makes the account new on each run, so the first register is not refused as a
        // duplicate.
        String mail = "t" + System.nanoTime() + "@mail.example";
        String[] names = {"account", "password"};
        HttpUtil.postWithParams(USER + "register", names, new String[] {mail, KeyUtil.getMD5("secret123")});
        // The same account with another password is still refused with 1005.
        refused(1005, USER + "register", names, new String[] {mail, KeyUtil.getMD5("other123")});

        // The login reply goes through decodeUrl before it parses as JSON, and its user.email must
        // be the account.
        JSONObject login = new JSONObject(HttpUtil.decodeUrl(HttpUtil.postWithParams(USER + "login", names,
                new String[] {mail, KeyUtil.getMD5("secret123")})));
        assertEquals(mail, login.getJSONObject("user").getString("email"));
        try {
            HttpUtil.postWithParams(USER + "login", names, new String[] {mail, KeyUtil.getMD5("wrong123")});
            fail();
        } catch (MCParamsException e) {
            assertEquals(1003, e.getCode());
            assertEquals("密码错误", e.getMessage());
        }
        // the same token reaches the https host
        HttpUtil.postWithParams("https://app.example/magic/s/v1/sports/originalDataUpload",
                new String[] {"token", "data"}, new String[] {login.getString("token"), "[]"});
        refused(1002, "https://app.example/magic/s/v1/sports/originalDataUpload",
                new String[] {"token", "data"}, new String[] {"nope", "[]"});
    }

    @Test
    public void phoneCodeIsCheckedAndUsedOnce() throws Exception {
        // 139 plus the first eight digits of nanoTime gives an eleven-digit number.
        String tel = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
        String[] names = {"telephone", "password", "telCode"};
        String pw = KeyUtil.getMD5("secret123");
        HttpUtil.postWithParams(USER + "sendTelCode", new String[] {"telephone"}, new String[] {tel});
        String code = AppServer.lastTelCode(tel);
        assertNotNull(code);
        // Picks a code that surely differs from the real one.
        String wrong = code.equals("123456") ? "654321" : "123456";
        refused(1007, USER + "register", names, new String[] {tel, pw, wrong});
        HttpUtil.postWithParams(USER + "register", names, new String[] {tel, pw, code});
        // The code already spent on register is refused here with 1008.
        refused(1008, USER + "resetPassword", new String[] {"newPassword", "account", "telephone", "telCode"},
                new String[] {"new12345", tel, tel, code});
    }

    @Test
    public void newestVersionIsTheSetting() throws Exception {
        String url = "http://api.app.example/magic/s/v1/setting/newVersion";
        JSONObject v = new JSONObject(HttpUtil.postWithParams(url, new String[] {"deviceCode"}, new String[] {"1"}));
        assertEquals(Store.newestVersionCode(), v.getJSONObject("appVersion").getInt("versionCode"));
        // With deviceCode 9 the same request is refused with 1006.
        refused(1006, url, new String[] {"deviceCode"}, new String[] {"9"});
    }
}
