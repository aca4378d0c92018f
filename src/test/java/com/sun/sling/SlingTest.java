package com.sun.sling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.sling.constants.AppEnv;
import com.sun.sling.constants.NetworkUtil;
import com.sun.sling.constants.StringConstants;
import com.sun.sling.model.DownloadItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import appserver.AppServer;

/** The app-download SDK, through the README's example (verbatim), its icons from the server stand-in. */
@RunWith(SunRunner.class)
public class SlingTest {
    /** Where the stand-in serves the SDK's files (icons, APKs). */
    static final String FILES = "http://app-server.example/sdk/";

    Application app;

    @Before
    public void setUp() {
        AppServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices(); // the host app's own
    }

    /** The README's call: BaActivity.show(context, items), then the screen it starts. */
    private ListView openScreen(DownloadItem... items) {
        BaActivity.show(app, Arrays.asList(items));
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(BaActivity.class, started).setup().get();
        return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ViewGroup row(ListView list, int position) {
        return (ViewGroup) list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** The README's example, as written, then what it should have done. */
    @Test
    public void promotedRowShowsItsServerIconAndATapStartsItsDownloadWithProgressShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String server = "http://app-server.example";         // the host's server (here the server stand-in)
        String checksum = "9e107d9d372bb6826bd81d3542a419d6"; // the host's MD5 of the APK: kept with the download, checked by nothing
        BaActivity.show(activity, Arrays.asList(new DownloadItem(server + "/sdk/game.apk", "com.example.game", 7, checksum,
                server + "/sdk/icon.png")));   // APK URL, package, index, checksum, icon URL

        Intent started = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(BaActivity.class, started).setup().get();
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 200 && NetworkUtil.getCachedBitmap(7) == null; i++)
            Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView icon = (ImageView) row(list, 4).getChildAt(0);
        assertNotNull("the icon came from the server", NetworkUtil.getCachedBitmap(7));
        assertSame(NetworkUtil.getCachedBitmap(7), ((BitmapDrawable) icon.getDrawable()).getBitmap());

        String apk = server + "/sdk/game.apk";
        View bar = (View) AppEnv.entryCache.get(apk);
        assertEquals(View.GONE, bar.getVisibility());
        tap(list, 4);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, ((View) AppEnv.mapCache.get(apk)).getVisibility());
        assertEquals(View.GONE, ((View) AppEnv.listCache.get(apk)).getVisibility());
        assertEquals(1, ProgressStore.getInstance().getStatus(7));

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(apk, service.getStringExtra(StringConstants.EXTRA_URL));
        assertEquals(1, service.getIntExtra(StringConstants.EXTRA_MODE, 0));
        assertEquals("com.example.game", service.getStringExtra(StringConstants.EXTRA_PACKAGE_NAME));
        assertEquals(7, service.getIntExtra(StringConstants.KEY_INDEX, 0));
        assertEquals(checksum, service.getStringExtra(StringConstants.KEY_CHECKSUM));
    }

    @Test
    public void launcherAppsFillTheFirstRowsAndInstalledOrCachedAppsOpenInsteadOfDownloading() throws Exception {
        String self = app.getPackageName();
        DownloadItem installed = new DownloadItem(FILES + "self.apk", self, 8, "c8", null);
        DownloadItem cached = new DownloadItem(FILES + "cached-9.apk", "com.example.cached", 9, "c9", null);
        AppEnv.cacheFolder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(AppEnv.cacheFolder, "cached-9.apk"));
        out.write(new byte[] {80, 75, 3, 4});
        out.close();
        ListView list = openScreen(installed, cached);

        ResolveInfo first = (ResolveInfo) BaActivity.notices.get(0);
        assertEquals(self, first.activityInfo.packageName);
        assertEquals(first.loadLabel(app.getPackageManager()), ((TextView) row(list, 0).getChildAt(1)).getText());
        tap(list, 0);
        assertEquals(self, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        tap(list, 4);
        assertEquals("an installed app is opened", self, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        tap(list, 5);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(AppEnv.cacheFolder + "/cached-9.apk")), install.getData());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
