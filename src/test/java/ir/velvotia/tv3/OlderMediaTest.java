/*
 * Drives the older media screens under Robolectric against the test backend: the picture and video
 * sender, the voice competition screen, and the alarm path that starts at boot. Sender tests open
 * VideoImageSender with a kind and a comment ID of "12" and answer its camera or gallery intent
 * with a result. They then check the bitmap in R.id.img, the file the screen keeps, a dialog, or
 * the record that appears under "old_attachments" in Backend.state(). Voice tests press the
 * download, record, song and send controls and read the activity's public fields. Sign-in and the
 * main-looper wait come from OlderUserTest.
 */
package ir.velvotia.tv3;

import static android.os.Looper.getMainLooper;
import static ir.velvotia.tv3.OlderUserTest.app;
import static ir.velvotia.tv3.OlderUserTest.await;
import static ir.velvotia.tv3.OlderUserTest.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.ImageView;
import android.widget.ToggleButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;

import ir.velvotia.tv3.alarm.AlarmReceiver;
import ir.velvotia.tv3.alarm.AlarmService;

/**
 * The older media screens and handlers: VideoImageSender (J31), VoiceCompetitionActivity (J32),
 * and the alarm receivers and service (J33).
 */
@RunWith(RobolectricTestRunner.class)
public class OlderMediaTest extends BackendTest {

    /**
     * Parses the backend's whole state as JSON and returns the attachments the older API has
     * recorded; the tests read entry 0 as the one they just sent.
     */
    static JSONArray attachments() throws Exception {
        return new JSONObject(Backend.state()).getJSONArray("old_attachments");
    }

    /**
     * The kind is "pic" or "vid" in these tests. The comment ID "12" comes back as the program of
     * the sent attachment in the camera test.
     */
    static Activity sender(String kind) throws Exception {
        return App.open(new Intent(app(), VideoImageSender.class).putExtra("Image_Video_Sender", kind).putExtra("Comment_ID", "12"));
    }

    /**
     * Writes a blank width by height ARGB bitmap as a JPEG at quality 90, so the screen reads a
     * real image whose size is known. Try-with-resources closes the stream before the screen opens
     * the file.
     */
    static void jpeg(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The device's media store, as far as the camera intent needs it: it scans a file and answers its URI. */
    public static class MediaIndex extends ContentProvider {
        /**
         * Ignores the method name and extras and treats every call as a scan of the path in arg,
         * answering a file URI for that path under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }
        @Override public boolean onCreate() {
            return true;
        }
        /**
         * The other operations answer nothing: no cursor, type or inserted URI, and zero rows
         * changed.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }
        @Override public String getType(Uri uri) {
            return null;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A provider whose files have no path on the device, as document pickers hand them out. */
    public static class PathlessFiles extends MediaIndex {
        /**
         * Answers every query with one row that has only a DISPLAY_NAME of "photo.jpg" and no data
         * column, so the screen can learn a name but no path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"photo.jpg"});
            return cursor;
        }
    }

    /**
     * The cast assumes the image view holds a BitmapDrawable. The video test that finds no
     * thumbnail expects the bitmap it returns to be null.
     */
    static Bitmap shown(Activity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromTheCameraIsScaledAndSentToTheProgram() throws Exception {
        signIn("sara", "sara1234");
        // Registers MediaIndex under the media store authority, so the screen's call to the media
        // store after the camera returns is answered by MediaIndex.call.
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        Activity screen = sender("pic");
        screen.findViewById(R.id.llCamera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 1000 by 2000 JPEG to the EXTRA_OUTPUT path the screen chose, the way a camera
        // app would. The result then comes back as RESULT_OK with no data intent.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1000, 2000);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // 250 by 500 is a quarter of each side of 1000 by 2000, so the 1:2 shape survives the
        // scaling.
        assertEquals(250, shown(screen).getWidth());
        assertEquals(500, shown(screen).getHeight());
        screen.findViewById(R.id.llDone).performClick();
        // Finishing the screen is the sign that the upload was answered; await idles the main
        // looper until then.
        await(screen::isFinishing);
        JSONObject sent = attachments().getJSONObject(0);
        // The program is the "12" passed as Comment_ID and the username is the signed-in "sara".
        assertEquals("12 sara", sent.getString("program") + " " + sent.getString("username"));
        // The size the backend recorded must equal the length of the file the screen kept, so that
        // file is the one that was uploaded.
        assertEquals(((VideoImageSender) screen).file.length(), sent.getLong("size"));
    }

    @Test
    public void smallPictureFromTheGalleryKeepsItsShape() throws Exception {
        Activity screen = sender("pic");
        File picture = new File(Environment.getExternalStorageDirectory(), "small.jpg");
        // At 320 by 180, this picture is expected to be shown at exactly its own size, with no
        // scaling.
        jpeg(picture, 320, 180);
        screen.findViewById(R.id.llGallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(320, shown(screen).getWidth());
        assertEquals(180, shown(screen).getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureWithoutAPathOnTheDeviceLeavesTheScreenAsItWas() throws Exception {
        Robolectric.setupContentProvider(PathlessFiles.class, "documents.example");
        Activity screen = sender("pic");
        screen.findViewById(R.id.llGallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents.example/1")));
        // With no path to resolve, the screen keeps no file.
        assertNull(((VideoImageSender) screen).file);
    }

    @Test
    public void videoWithoutAThumbnailShowsNoPicture() throws Exception {
        Activity screen = sender("vid");
        File video = new File(Environment.getExternalStorageDirectory(), "unreadable.mp4");
        // Writes 4096 zero bytes, which no metadata or frame has been registered for, so no
        // thumbnail can be taken from it.
        Files.write(video.toPath(), new byte[4096]);
        screen.findViewById(R.id.llGallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertNull(shown(screen));
    }

    @Test
    public void videoOverFiftyMegabytesIsRefused() throws Exception {
        Activity screen = sender("vid");
        File video = new File(Environment.getExternalStorageDirectory(), "big.mp4");
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // 50 * 1024 * 1024 + 1 is 52,428,801 bytes, one byte over 52,428,800.
            file.setLength(50 * 1024 * 1024 + 1);
        }
        // Size, duration and a frame at 5,000,000 microseconds (5 s of the 10,000 ms clip) make
        // the video otherwise readable, so only its size can cause the refusal.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 5000000, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        screen.findViewById(R.id.llGallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // For "vid", the gallery intent asks only for videos.
        assertEquals("video/*", pick.getType());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // The refusal comes when Done is pressed, not when the video is picked, so the dialog is
        // checked after this tap.
        screen.findViewById(R.id.llDone).performClick();
        assertEquals(app().getString(R.string.error_large_file_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void voiceIsRecordedOverTheDownloadedClipPlayedAndSent() throws Exception {
        // Sending needs a signed-in user; the profile that signIn returns is not used.
        signIn("sara", "sara1234");
        VoiceCompetitionActivity screen = (VoiceCompetitionActivity) App.open(new Intent(app(), VoiceCompetitionActivity.class));
        screen.findViewById(R.id.btDownload).performClick();
        // Settling lets the download finish before its toast is read.
        App.settle();
        assertEquals(app().getString(R.string.download_done), ShadowToast.getTextOfLatestToast());
        // Fetches the same link itself and compares the bytes with the copy saved as seda.flv
        // under tv3_videos in the screen's root.
        byte[] clip = new URL(screen.link).openStream().readAllBytes();
        assertArrayEquals(clip, Files.readAllBytes(new File(screen.root + "/tv3_videos/seda.flv").toPath()));
        // A second tap with the file already present only gives the exist_file toast.
        screen.findViewById(R.id.btDownload).performClick();
        assertEquals(app().getString(R.string.exist_file), ShadowToast.getTextOfLatestToast());

        ((ToggleButton) screen.findViewById(R.id.btRecord)).setChecked(true);
        // Writes 4096 bytes to the voice path between checking and unchecking the record toggle,
        // so the file to send has a known size. That size reappears in the sent record.
        Files.write(new File(screen.filePathVoice).toPath(), new byte[4096]);
        ((ToggleButton) screen.findViewById(R.id.btRecord)).setChecked(false);
        // ShadowMediaPlayer plays only sources with registered media info; this one lasts 3000 ms
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(screen.filePathVoice)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        screen.findViewById(R.id.tvSong).performClick();
        assertTrue(screen.mpSound.isPlaying());

        screen.findViewById(R.id.btSend).performClick();
        await(screen::isFinishing);
        JSONObject sent = attachments().getJSONObject(0);
        // Expects program "7060", file name "seda.mp4" and the 4096 bytes written above.
        assertEquals("7060 seda.mp4 4096", sent.getString("program") + " " + sent.getString("filename") + " " + sent.getLong("size"));
    }

    @Test
    public void songTappedBeforeAnyRecordingPlaysNothing() throws Exception {
        VoiceCompetitionActivity screen = (VoiceCompetitionActivity) App.open(new Intent(app(), VoiceCompetitionActivity.class));
        // Makes setting the voice path as data source fail with FileNotFoundException, as it would
        // before any recording exists.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app(), Uri.parse(screen.filePathVoice)), new FileNotFoundException(screen.filePathVoice));
        // EMULATE reports calls in a wrong state as the real player would, instead of throwing
        // inside the test, so the tap can complete and be checked.
        shadowOf(screen.mpSound).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        screen.findViewById(R.id.tvSong).performClick();
        assertFalse(screen.mpSound.isPlaying());
    }

    @Test
    public void leavingTheVoiceScreenReleasesThePlayerAndTheMicrophone() throws Exception {
        // setup() runs create, start and resume; no sign-in is done here.
        ActivityController<VoiceCompetitionActivity> voice = Robolectric.buildActivity(VoiceCompetitionActivity.class).setup();
        ((ToggleButton) voice.get().findViewById(R.id.btRecord)).setChecked(true);
        voice.pause().stop().destroy();
        // END is the player state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice.get().mpSound).getState());
        // Reads the private recorder field by reflection; it must be cleared by destroy.
        assertNull(ReflectionHelpers.getField(voice.get(), "mRecorder"));
    }

    @Test
    public void voiceSendWithoutSignInLeadsToLogin() throws Exception {
        Activity screen = App.open(new Intent(app(), VoiceCompetitionActivity.class));
        screen.findViewById(R.id.btSend).performClick();
        // Presses the dialog's positive button and idles the main looper so that whatever the
        // button posts runs before the started activity is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(App.follow() instanceof LoginRegisterActivity);
    }

    /** Hands an intent to AlarmService as Android does, and waits for its worker thread. */
    static void deliver(Intent intent) {
        // Builds the service with the intent and runs create and then startCommand with flags 0
        // and start ID 1, as the system would start it.
        AlarmService service = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
        // Idles the service's own looper, read from its private mServiceLooper field, so the work
        // it queued there is done before the caller asserts.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    @Test
    public void bootStartsTheAlarmServiceWhichCancelsTheAlarm() throws Exception {
        // Sends the boot broadcast and runs the main looper so the receiver starts AlarmService;
        // its intent must carry the CREATE action.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        Intent create = shadowOf(app()).getNextStartedService();
        assertEquals(AlarmService.CREATE, create.getAction());
        AlarmManager alarms = app().getSystemService(AlarmManager.class);
        // Schedules one RTC_WAKEUP alarm a minute ahead, with a broadcast to AlarmReceiver using
        // request code 0 and FLAG_UPDATE_CURRENT.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                PendingIntent.getBroadcast(app(), 0, new Intent(app(), AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // Handling CREATE must leave that alarm in place, so one alarm stays scheduled; handling
        // CANCEL must remove it.
        deliver(create);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        deliver(new Intent(app(), AlarmService.class).setAction(AlarmService.CANCEL));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
