/*
 * Drives the episode grid, the download screen and the offline library under Robolectric against
 * the backend, and checks the files the downloader leaves in the TV3 folder of external storage: a
 * .vid with the video's bytes, a .inf with its title and a .tmb thumbnail, all sharing one name.
 * Tests that must act before a download starts first block AsyncTask's serial executor with
 * holdBackgroundTasks, press a control, then open the gate and let the work run. Once per class, a
 * content handler is installed so that URL.getContent returns the raw body stream. Each test
 * starts with storage mounted.
 */
package ir.velvotia.tv3;

import static ir.velvotia.tv3.ProgramsTest.click;
import static ir.velvotia.tv3.ProgramsTest.fa;
import static ir.velvotia.tv3.ProgramsTest.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** Part B: episodes, the downloader and the offline library (J12-J14). */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends BackendTest {
    /**
     * Its last path segment without the extension, episode-101-2, is the name file() uses for all
     * three files; the tests expect 152000 bytes from it.
     */
    private static final String VIDEO = "http://media.example/media/videos/episode-101-2.mp4";
    /**
     * Shown on the episode card and the download rows, and written as UTF-8 text into the .inf
     * file, which the pause test compares byte for byte.
     */
    private static final String TITLE = "فصل 1 - خانه ما - قسمت 2";

    /**
     * Installed before any test, so the app's reads through URL.getContent get an InputStream, as
     * they would on a device.
     */
    @BeforeClass
    public static void contentHandler() throws Exception {
        contentAsStream();
    }

    @Before
    public void mounted() {
        // Each test starts with external storage mounted, where file() looks for the downloads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    // J12
    @Test
    public void episodesFlipToTheirSizeAndDownload() throws Exception {
        // Read access to external storage is granted up front for the episode screen and the
        // download it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Opens the program from home and taps the last view showing the season label, which leads
        // to the episode grid.
        click(last(ProgramsTest.openFromHome("خانه ما"), "فصل 1"));
        Activity episodes = App.follow();
        GridView grid = (GridView) episodes.findViewById(R.id.gvData);
        // Three episodes in this season; the card at position 1 is the one whose title matches
        // TITLE.
        assertEquals(3, grid.getAdapter().getCount());
        View card = grid.getChildAt(1);
        assertEquals(fa(TITLE), ((TextView) card.findViewById(R.id.tvTitle)).getText().toString());
        click(card);
        // 600 ms on the main looper clock runs the flip to its end, so the alphas checked next are
        // final: front hidden, back fully shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0f, card.findViewById(R.id.card_front).getAlpha(), 0);
        assertEquals(1f, card.findViewById(R.id.card_back).getAlpha(), 0);
        // The back shows the file size, and this 152000-byte file, under one megabyte, appears as
        // 0Mb.
        assertEquals(fa("0Mb"), ((TextView) card.findViewById(R.id.tvFileSize)).getText().toString());
        click(card.findViewById(R.id.tvDownload));
        // The length check below relies on the download having run to its end by the time follow
        // returns.
        Activity download = App.follow();
        assertTrue(download instanceof DownloadActivity);
        assertTrue(App.visibleTexts(download).contains(fa(TITLE)));
        assertEquals(152000, file(".vid").length());
    }

    @Test
    public void unknownCategoryShowsTheError() throws Exception {
        // Category 999 has no episodes on the backend, so the load fails and the snackbar shows
        // the generic data error.
        Activity episodes = App.open(new Intent(RuntimeEnvironment.getApplication(), EpisodeActivity.class)
                .putExtra("episodeCategoryID", "999").putExtra("episodeCategoryTitle", "فصل"));
        assertEquals(episodes.getString(R.string.MSG_ERROR_IN_GET_DATA), ProgramsTest.snackbarText(episodes));
    }

    // J13
    @Test
    public void downloaderPausesResumesAndWritesTheFiles() throws Exception {
        // The gate keeps the download task queued behind a blocked task, so Pause is pressed
        // before any byte is fetched.
        CountDownLatch gate = holdBackgroundTasks();
        Activity download = Robolectric.buildActivity(DownloadActivity.class, episode()).setup().get();
        download.findViewById(R.id.tvPause).performClick();
        // Opening the gate lets the queued task run on its own thread; the sleep gives it real
        // time to see the pause, and the idle delivers its results to the screen.
        gate.countDown();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // A paused download shows 0% and leaves the .vid with no bytes; length() is also 0 when
        // the file is absent.
        assertEquals(fa("0%"), ((TextView) download.findViewById(R.id.tvPercent)).getText().toString());
        assertEquals(0, file(".vid").length());

        // Play resumes the download. Afterwards the .vid equals the body fetched straight from
        // VIDEO, the .inf holds the title, a thumbnail is saved and the finished row has no Pause
        // control.
        click(download.findViewById(R.id.tvPlay));
        assertArrayEquals(bytes(VIDEO), Files.readAllBytes(file(".vid").toPath()));
        assertEquals(TITLE, new String(Files.readAllBytes(file(".inf").toPath()), StandardCharsets.UTF_8));
        assertTrue(file(".tmb").length() > 0);
        assertEquals(null, download.findViewById(R.id.tvPause));
        assertTrue(App.visibleTexts(download).contains(fa(TITLE)));
    }

    @Test
    public void deletedDownloadWritesNothing() throws Exception {
        CountDownLatch gate = holdBackgroundTasks();
        Activity download = Robolectric.buildActivity(DownloadActivity.class, episode()).setup().get();
        // Delete is pressed while the task is still held, so the download is removed before it
        // starts writing.
        download.findViewById(R.id.tvDelete).performClick();
        gate.countDown();
        App.settle();
        // No row is left for the deleted download, and neither file is created.
        assertEquals(0, ((ViewGroup) download.findViewById(R.id.llData)).getChildCount());
        assertFalse(file(".vid").exists() || file(".inf").exists());
    }

    @Test
    public void failedDownloadIsNotListed() throws Exception {
        // This /gone/ path makes the download fail: no .inf is written, so nothing is listed, and
        // the row keeps its Pause control.
        Activity download = App.open(episode().putExtra("videoUrl", "http://media.example/gone/episode-101-2.mp4"));
        assertFalse(file(".inf").exists());
        assertTrue(download.findViewById(R.id.tvPause).isShown());
    }

    @Test
    public void urlWithoutExtensionNamesTheFiles() throws Exception {
        // Without .mp4 the files still take the name episode-101-2. The body here is expected to
        // be 65536 bytes, not the 152000 of the .mp4 path.
        App.open(episode().putExtra("videoUrl", VIDEO.replace(".mp4", "")));
        assertEquals(64 * 1024, file(".vid").length());
        assertTrue(file(".inf").exists());
    }

    @Test
    public void turnedDownloadScreenKeepsOneDownloader() throws Exception {
        CountDownLatch gate = holdBackgroundTasks();
        ActivityController<DownloadActivity> download = Robolectric.buildActivity(DownloadActivity.class, episode()).setup();
        download.recreate();
        // The fragments are counted right after recreate(), while the download is still held and
        // cannot have ended. The screen must hold exactly one downloader, not one per activity
        // instance.
        int downloaders = download.get().getFragmentManager().getFragments().size();
        gate.countDown();
        App.settle();
        assertEquals(1, downloaders);
    }

    @Test
    public void offlineDownloadStartsOnRetry() throws Exception {
        // With the network off the download does not start, and the snackbar offers a retry.
        ProgramsTest.offline();
        Activity download = App.open(episode());
        assertEquals(download.getString(R.string.MSG_NO_INTERNET), ProgramsTest.snackbarText(download));
        ProgramsTest.online();
        // The snackbar's action starts the download again now that the network is back, and it
        // runs to the full 152000 bytes.
        click(download.findViewById(R.id.snackbar_action));
        assertEquals(152000, file(".vid").length());
        assertTrue(file(".inf").exists());
    }

    @Test
    public void deleteAfterRetryStopsTheRetriedDownload() throws Exception {
        ProgramsTest.offline();
        Activity download = App.open(episode());
        ProgramsTest.online();
        // The gate is set after going online, so the retried task queues behind it and Delete
        // reaches it before it runs.
        CountDownLatch gate = holdBackgroundTasks();
        download.findViewById(R.id.snackbar_action).performClick();
        download.findViewById(R.id.tvDelete).performClick();
        gate.countDown();
        App.settle();
        assertFalse(file(".vid").exists() || file(".inf").exists());
    }

    // J14
    @Test
    public void libraryListsPlaysAndDeletesAfterConfirm() throws Exception {
        // A finished download first, so the library has one entry.
        App.open(episode());
        // Opened with no extras, the download screen lists the stored episodes instead of
        // downloading.
        Activity library = App.open(new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class));
        assertTrue(App.visibleTexts(library).contains(fa(TITLE)));

        click(library.findViewById(R.id.ivThumbnail));
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(file(".vid")), play.getData());
        assertEquals("video/*", play.getType());

        click(library.findViewById(R.id.tvDelete));
        // The negative button cancels, so the file stays.
        click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(file(".vid").exists());
        click(library.findViewById(R.id.tvDelete));
        // The positive button removes all three files and the row.
        click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(file(".vid").exists() || file(".inf").exists() || file(".tmb").exists());
        assertEquals(0, ((ViewGroup) library.findViewById(R.id.llData)).getChildCount());
    }

    private static Intent episode() {
        // The extras the download screen reads to start a download; the total size is passed as a
        // string.
        return new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class).putExtra("videoUrl", VIDEO)
                .putExtra("videoTitle", TITLE).putExtra("videoTotalSize", "152000")
                .putExtra("videoThumbUrl", "http://media.example/media/images/episode-101-2.jpg");
    }

    private static File file(String extension) {
        // Where the downloader keeps the files for VIDEO: one name in the TV3 folder of external
        // storage, with three extensions.
        return new File(Environment.getExternalStorageDirectory(), "TV3/episode-101-2" + extension);
    }

    /** Keeps the app's background tasks waiting in line until the gate opens. */
    static CountDownLatch holdBackgroundTasks() {
        final CountDownLatch gate = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so this blocking runnable holds every
        // AsyncTask started with execute() after it. The caller must count the gate down, or those
        // tasks never run.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    // An interrupt restores the flag and ends the wait, which also releases the
                    // queue.
                    Thread.currentThread().interrupt();
                }
            }
        });
        return gate;
    }

    private static byte[] bytes(String url) throws Exception {
        // Reads the body through the same host mapping the app uses, to compare the .vid byte for
        // byte.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** URL.getContent() gives the body's stream, as on Android (the desktop JVM turns images into AWT sources). */
    private static void contentAsStream() {
        try {
            // A content handler factory can be set only once per JVM, and a second call throws an
            // Error. It is caught so that later test classes still load.
            URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
                @Override
                public ContentHandler createContentHandler(String mimetype) {
                    return new ContentHandler() {
                        @Override
                        public Object getContent(URLConnection connection) throws IOException {
                            // Every MIME type gets the connection's raw stream.
                            return connection.getInputStream();
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // set once per JVM
        }
    }
}
