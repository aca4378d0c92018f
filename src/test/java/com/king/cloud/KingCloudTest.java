package com.king.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.king.cloud.constants.AppUtils;
import com.king.cloud.constants.StringConstants;
import com.king.cloud.download.DownloadManager;
import com.king.cloud.download.DownloadTask;
import com.king.cloud.download.Downloader;
import com.king.cloud.gallery.CloudAdView;
import com.king.cloud.net.AppRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import appserver.AppServer;

/** Step 12: the promotion SDK, through the README's example calls, its files from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KingCloudTest {
    /** Where the stand-in serves the SDK's files (icons, ad images). */
    static final String FILES = "http://app-server.example/sdk/";
    /** A file the stand-in serves: the app's newest package. */
    static final String PACKAGE = "http://app-server.example/magic/s/v1/setting/download/app-1.apk";

    Activity host;

    @Before
    public void setUp() {
        AppServer.ensureStarted();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The README's download: new Downloader().download(url, path, handler); the handler hears 0. */
    private static int[] download(String url, File target) throws Exception {
        final int[] heard = {-1};
        new Downloader().download(url, target.getPath(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard[0] = msg.what;
            }
        });
        for (int i = 0; i < 100 && heard[0] == -1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return heard;
    }

    private Pop openGamesList(AppRecord... records) {
        Pop.show(host, Arrays.asList(records));
        Intent started = shadowOf(host).getNextStartedActivity();
        Pop pop = Robolectric.buildActivity(Pop.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pop;
    }

    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void downloaderFetchesAFileFromTheServerAndSignalsZeroOnlyOnSuccess() throws Exception {
        File target = new File(host.getCacheDir(), "dl/package.apk");
        assertEquals(0, download(PACKAGE, target)[0]);
        InputStream served = new URL(PACKAGE).openStream();
        assertArrayEquals(served.readAllBytes(), Files.readAllBytes(target.toPath()));
        served.close();

        File missing = new File(host.getCacheDir(), "dl/none.png");
        assertEquals("no message for a failed download", -1, download(FILES + "no-such-file.png", missing)[0]);
        assertFalse(missing.exists());
    }

    @Test
    public void gamesListShowsARowPerGameAndQueuesEachIconDownload() throws Exception {
        AppRecord game = new AppRecord(41, FILES + "icon.png", "Game A", "About A", 3);
        Pop pop = openGamesList(game, new AppRecord(42, FILES + "icon.png", "Game B", "About B", 3));

        GridView grid = (GridView) content(pop);
        assertEquals(2, grid.getAdapter().getCount());
        ItemView row = (ItemView) grid.getChildAt(1);
        assertEquals("Game B", row.titleView.getText().toString());
        assertEquals("About B", row.subtitleView.getText().toString());

        File icon = AppUtils.getFile(pop, StringConstants.stringConstant31, 41);
        boolean queued = false;
        for (Object task : DownloadManager.getInstance().getTasks())
            queued |= ((DownloadTask) task).getUrl().equals(game.startTime) && ((DownloadTask) task).getFile().equals(icon);
        assertTrue("the icon download is queued for the record's folder", queued);
    }

    @Test
    public void tappedGamePushesItsDetailPageAndBackPopsIt() throws Exception {
        Pop pop = openGamesList(new AppRecord(51, FILES + "icon.png", "Game C", "About C", 3));
        GridView grid = (GridView) content(pop);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(pop) instanceof SharePresenter.PageView);
        assertEquals(51, pop.adapterB.item.minVersion);

        pop.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(grid, content(pop));
        assertFalse(pop.isFinishing());
        pop.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Back on the games list closes the screen", pop.isFinishing());
    }

    @Test
    public void promotionWindowOffersItsCloseButtonOnlyAfterTheRecordsSeconds() throws Exception {
        final AppRecord ad = new AppRecord(61, FILES + "icon.png", "Game D", "About D", 4);
        assertEquals(0, download(FILES + "ad-front.png", AppUtils.getFile(host, StringConstants.frontImageKey, 61))[0]);
        assertEquals(0, download(FILES + "ad-back.png", AppUtils.getFile(host, StringConstants.backImageKey, 61))[0]);

        CloudAdView view = FloatWindow.getInstance(host).show(ad, 0);
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        View close = ((ViewGroup) view.getChildAt(0)).getChildAt(1);
        assertEquals(View.GONE, close.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        window.onBackPressed();
        assertTrue("Back is ignored before the seconds pass", window.isShowing());
        assertEquals(View.GONE, close.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(window.isShowing());
    }
}
