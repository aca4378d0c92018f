/*
 * Runs the promotion SDK's calls inside Robolectric against the local AppServer. Downloader saves
 * files and sends 0 to a main-looper Handler, and Pop shows a games list that pushes a detail
 * page. FloatWindow opens its ad dialog once three downloads have landed. Each wait is a bounded
 * polling loop that idles the main looper and sleeps, because the handlers get their messages only
 * when the test drives that looper. The last test also samples pixels of the drawn dialog, times
 * the close button, and follows a DownloadManager task and its database row until both show state
 * 5.
 */
package com.king.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import appserver.AppServer;

/** The promotion SDK, through the README's example (verbatim), its files from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KingCloudTest {
    /** Where the stand-in serves the SDK's files (icons, ad images). */
    static final String FILES = "http://app-server.example/sdk/";
    /** A file the stand-in serves: the app's newest package. */
    static final String PACKAGE = "http://app-server.example/magic/s/v1/setting/download/app-1.apk";

    /**
     * The plain Activity that hosts the SDK in each test; setUp builds a new one every time.
     */
    Activity activity;

    @Before
    public void setUp() {
        // Makes sure the local AppServer is running before any download.
        AppServer.ensureStarted();
        // Reports external storage as mounted, so the SDK sees the same storage state as on a
        // device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The README's download: new Downloader().download(url, path, handler); the handler hears 0. */
    private static int[] download(String url, File target) throws Exception {
        // A one-element array lets the anonymous Handler write back; −1 remains if no message
        // arrives.
        final int[] heard = {-1};
        new Downloader().download(url, target.getPath(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard[0] = msg.what;
            }
        });
        // Each of up to 100 rounds idles 50 ms of looper time and sleeps 20 ms: the Handler runs
        // only while the looper is idled, and the sleep leaves time for work off the main thread.
        for (int i = 0; i < 100 && heard[0] == -1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return heard;
    }

    private Pop openGamesList(AppRecord... records) {
        Pop.show(activity, Arrays.asList(records));
        // Robolectric only records the intent Pop.show starts, so the Pop screen is built from it
        // here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        Pop pop = Robolectric.buildActivity(Pop.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pop;
    }

    private static View content(Activity activity) {
        // The first child under android.R.id.content is the view the screen set as its content,
        // which tells the tests which page is showing.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void downloaderFetchesAFileFromTheServerAndSignalsZeroOnlyOnSuccess() throws Exception {
        File target = new File(activity.getCacheDir(), "dl/package.apk");
        assertEquals(0, download(PACKAGE, target)[0]);
        InputStream served = new URL(PACKAGE).openStream();
        // The saved file must match, byte for byte, what the server returns for the same URL.
        assertArrayEquals(served.readAllBytes(), Files.readAllBytes(target.toPath()));
        served.close();

        File missing = new File(activity.getCacheDir(), "dl/none.png");
        // A missing file sends no message, so heard stays −1 for the full wait, and no partial
        // file is left behind.
        assertEquals("no message for a failed download", -1, download(FILES + "no-such-file.png", missing)[0]);
        assertFalse(missing.exists());
    }

    @Test
    public void tappedGamePushesItsDetailPageAndBackPopsIt() throws Exception {
        Pop pop = openGamesList(new AppRecord(51, FILES + "icon.png", "Game C", "About C", 3));
        GridView grid = (GridView) content(pop);

        // Tapping the first tile pushes the detail page as the new content view.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(pop) instanceof SharePresenter.PageView);
        // pop.adapterB.item.minVersion holds 51, the first argument of the tapped AppRecord.
        assertEquals(51, pop.adapterB.item.minVersion);

        pop.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back restores the very same GridView instance and keeps the screen open; only a Back on
        // the list finishes it.
        assertSame(grid, content(pop));
        assertFalse(pop.isFinishing());
        pop.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Back on the games list closes the screen", pop.isFinishing());
    }

    /** The README's example, as written, then what it should have done (drawn as on a device). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hostShowsTheAdWindowOnceBothImagesAreSavedAndOpensTheGamesList() throws Exception {
        String server = "http://app-server.example";   // the host's server (here the server stand-in)
        final AppRecord game = new AppRecord(12, server + "/sdk/icon.png", "Game", "About it", 5); // id, icon URL, name, text, seconds
        AppRecord other = new AppRecord(13, server + "/sdk/icon.png", "Other game", "About that", 5);
        Handler ready = new Handler(Looper.getMainLooper()) {   // the Downloader sends 0 for each file it saved
            // Counts the 0 messages across all three downloads; any other what value is ignored.
            int saved;

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0 && ++saved == 3)      // the art and both images saved: the ad window; close button and Back work after 5 s
                    FloatWindow.getInstance(activity).show(game, 0);
            }
        };
        Downloader images = new Downloader();           // the SDK's packed art (buttons, dots, fallback icon) where it reads it
        images.download(server + "/sdk/art.pack", Environment.getExternalStorageDirectory() + "/" + StringConstants.stringConstant5 + "/"
                + StringConstants.stringConstant135 + StringConstants.stringConstant134, ready);
        // Both ad images go to the AppUtils.getFile paths for frontImageKey and backImageKey with
        // id 12, the game's id.
        images.download(server + "/sdk/ad-front.png", AppUtils.getFile(activity, StringConstants.frontImageKey, 12).getPath(), ready);
        images.download(server + "/sdk/ad-back.png", AppUtils.getFile(activity, StringConstants.backImageKey, 12).getPath(), ready);
        Pop.show(activity, Arrays.asList(game, other)); // games list; a tap pushes the game's page, Back pops it

        // Polls, for up to 100 rounds, until a dialog appears.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue("the ad window opens once the art and both images are saved", window.isShowing());
        assertTrue(AppUtils.getFile(activity, StringConstants.frontImageKey, 12).isFile());
        assertTrue(AppUtils.getFile(activity, StringConstants.backImageKey, 12).isFile());
        CloudAdView view = (CloudAdView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        // Inside the view's first child, index 1 is the close button and index 0 holds the page
        // whose first child is sampled below.
        View close = ((ViewGroup) view.getChildAt(0)).getChildAt(1);
        assertEquals(View.GONE, close.getVisibility());
        View page = ((ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).getChildAt(0);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        View screen = window.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The pixel sits one in from the page's left and two up from its bottom, in window
        // coordinates, so it falls on the image rather than on an edge; either accepted colour
        // counts.
        int shown = shot.getPixel(at[0] + 1, at[1] + page.getHeight() - 2);
        assertTrue("the page shows an ad image: " + Integer.toHexString(shown), shown == 0xFF1565C0 || shown == 0xFFEF6C00);
        // After 3 s, Back changes nothing; after 3 s more, 6 s in all and past the record's 5 s,
        // the close button shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        window.onBackPressed();
        assertTrue("Back is ignored before the seconds pass", window.isShowing());
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue("the close button shows its packed art", close.getWidth() > 0 && close.getHeight() > 0);
        close.performClick();
        assertFalse(window.isShowing());
        Activity later = Robolectric.buildActivity(Activity.class).setup().get();
        // getInstance with another Activity returns a window whose dialog uses that Activity as
        // its context.
        assertSame("a later screen's ad window opens on it", later, FloatWindow.getInstance(later).show(game, 0).getContext());

        // The games list that Pop.show started earlier in this test is still the next started
        // intent, and it is built only now.
        Pop pop = Robolectric.buildActivity(Pop.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) content(pop);
        assertEquals(2, grid.getAdapter().getCount());
        ItemView row = (ItemView) grid.getChildAt(1);
        assertEquals("Other game", row.titleView.getText().toString());
        assertEquals("About that", row.subtitleView.getText().toString());
        assertNotNull("a row whose icon is not saved shows the packed fallback icon", row.icon.getDrawable());
        File icon = AppUtils.getFile(pop, StringConstants.stringConstant31, 12);
        DownloadTask queued = null;
        // Finds, among DownloadManager's tasks, the one whose URL equals game.startTime and whose
        // file is the stringConstant31 path for id 12.
        for (Object task : DownloadManager.getInstance().getTasks())
            if (((DownloadTask) task).getUrl().equals(game.startTime) && ((DownloadTask) task).getFile().equals(icon))
                queued = (DownloadTask) task;
        // Waits up to 100 × 50 ms of real time for the task to reach state 5; this does not need
        // the looper.
        for (int i = 0; i < 100 && queued.getState() != 5; i++)
            Thread.sleep(50);
        assertEquals("the icon download is retried and ends failed", 5, queued.getState());
        // The task takes its state before the manager writes it to the row.
        int recorded = -1;
        for (int i = 0; i < 100 && recorded != 5; i++) {
            // Opens the database each round and reads the state column of the row keyed by the
            // icon path, repeating until it also shows 5.
            Cursor saved = SQLiteDatabase.openDatabase(pop.getDatabasePath(StringConstants.stringConstant15).getPath(), null, 0).query(
                    StringConstants.stringConstant16, new String[] {StringConstants.stringConstant22}, StringConstants.stringConstant19 + "=?",
                    new String[] {icon.getPath()}, null, null, null);
            assertTrue(saved.moveToFirst());
            recorded = saved.getInt(0);
            saved.close();
            Thread.sleep(recorded == 5 ? 0 : 50);
        }
        assertEquals("and so it is recorded", 5, recorded);
    }
}
