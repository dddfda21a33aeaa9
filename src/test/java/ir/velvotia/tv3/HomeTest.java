/*
 * Runs the app's start and its home screen under Robolectric against the backend. Covered are the
 * start's version report, user refresh and push-token registration, the image slider, the schedule
 * strip, the quiz teaser and countdown, the program groups, pull to refresh, the drawer, the date,
 * the live button, and the offline and failure paths. Each test sets a device id and clears the
 * stored live address, reads the backend's state as JSON to see what the app sent, and drives time
 * through the main looper's clock. Failing network calls come from pointing the https proxy at a
 * closed local port, which tearDown clears again.
 */
package ir.velvotia.tv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.icu.util.ULocale;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import ir.velvotia.tv3.quiz.QuizDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/** The start and the home screen (J1-J8) on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends BackendTest {
    /**
     * Given to the telephony service in setUp; the backend files the push token under this id.
     */
    private static final String DEVICE = "356938035643809";
    /**
     * The app's Application object; tests call its onCreate again to replay a start.
     */
    private final Global app = (Global) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // No live address is kept between tests, so a live tap must load it from the backend
        // first.
        Global.setLiveStreamURL("");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
    }

    @After
    public void tearDown() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private static JSONObject state() throws Exception {
        return new JSONObject(Backend.state());
    }

    private static MainActivity home() throws Exception {
        return (MainActivity) App.launch();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the clock frame by frame with the scroll step each drawn frame takes (Robolectric draws none). */
    private static void frames(View scrolling, long millis) {
        // One step per 16 ms of clock: 1000 ms gives 63 steps, each followed by the scroll move a
        // drawn frame would make.
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            scrolling.computeScroll();
        }
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int count(Activity activity, int id) {
        return ((ViewGroup) activity.findViewById(id)).getChildCount();
    }

    private static String snackbar(Activity activity) {
        return text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
    }

    /** Pulls to refresh, as the swipe gesture does, without waiting for the loads. */
    private static void refresh(MainActivity main) throws Exception {
        // The listener is a private field, so it is read by reflection. Calling onRefresh runs the
        // app's reload as the end of the gesture would, without the spinner being set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_refresh))).onRefresh();
    }

    private static void retry(Activity activity) throws Exception {
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // A second of clock for delayed work after the tap, then settle for the loads.
        idle(1000);
        App.settle();
    }

    private static void assertOpensProgram(String programId) throws Exception {
        Activity detail = App.follow();
        assertTrue(detail instanceof ProgramDetailActivity);
        assertEquals(programId, detail.getIntent().getStringExtra("ProgramID"));
    }

    private void assertPlaysLive() throws Exception {
        Intent live = started();
        assertEquals(Intent.ACTION_VIEW, live.getAction());
        assertEquals("video/*", live.getType());
        // The expected address is the liveUrl in the backend's own home data, read from its JSON
        // file.
        assertEquals(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/home.json")), "UTF-8"))
                .getString("liveUrl"), live.getDataString());
    }

    // J1
    @Test
    public void theFirstStartReportsTheVersion() {
        // Robolectric's start of the app, before the test, already sent the version report and
        // stored 42.
        assertEquals("42", Global.getLastCheckVersion());
    }

    @Test
    public void startReportsTheVersionOnceRefreshesTheUserAndRegistersThePushToken() throws Exception {
        // Creates a signed-in user on the backend and stores its id and token, as an earlier
        // sign-in would.
        JSONObject user = new JSONObject(Backend.control("POST", "users?phone=09121110001"));
        Global.setUserID(user.getString("id"));
        Global.setAccessToken(user.getString("accessToken"));
        // 41 differs from the app's 42, so the next start must report.
        Global.setLastCheckVersion("41");
        app.onCreate();
        App.settle();
        // Exactly one report, carrying the new version and the user's id.
        JSONArray reports = state().getJSONArray("reports");
        assertEquals(1, reports.length());
        assertEquals("42", reports.getJSONObject(0).getString("appVersion"));
        assertEquals(user.getString("id"), reports.getJSONObject(0).getString("user"));
        assertEquals("42", Global.getLastCheckVersion());
        // The user refresh stored status 3 from the backend.
        assertEquals("3", Global.getUserStatus());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), state().getJSONObject("push_tokens").getString(DEVICE));

        // A second start finds 42 stored and reports nothing more.
        app.onCreate();
        App.settle();
        assertEquals(1, state().getJSONArray("reports").length());
    }

    @Test
    public void startWithAnExpiredTokenSignsOut() throws Exception {
        Global.setUserID("1001");
        // The backend rejects this token, so the start clears the id and token and registers no
        // push token.
        Global.setAccessToken("expired");
        app.onCreate();
        App.settle();
        assertEquals("", Global.getUserID());
        assertEquals("", Global.getAccessToken());
        assertEquals(0, state().getJSONObject("push_tokens").length());
    }

    @Test
    public void aFailedReportIsSentAgainAtTheNextStart() throws Exception {
        Global.setLastCheckVersion("41");
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // With the phone-state permission withdrawn the report is not sent. The permission is
        // restored in finally, so the second start and later tests have it.
        telephony.setReadPhoneStatePermission(false);
        try {
            app.onCreate();
            App.settle();
        } finally {
            telephony.setReadPhoneStatePermission(true);
        }
        // After a failure the stored version stays 41, so the next start tries again and then
        // stores 42.
        assertEquals("41", Global.getLastCheckVersion());
        assertEquals(0, state().getJSONArray("reports").length());
        app.onCreate();
        App.settle();
        assertEquals("42", Global.getLastCheckVersion());
    }

    // J2
    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        Activity screen = App.launch();
        assertTrue(screen instanceof MainActivity);
    }

    // J3
    @Test
    public void sliderShowsProgramsAdvancesAndOpensTheTappedProgram() throws Exception {
        MainActivity main = home();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpImageSlider);
        // Three slides with one indicator view each, and the slider starts on the middle page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, count(main, R.id.llSliderIndicator));
        assertEquals(1, pager.getCurrentItem());
        // Loops until the slider timer has moved to page 2. Once it is there, it also waits for an
        // image in Picasso's cache, for at most six seconds. Thread.sleep gives the timer and
        // loaders real time, and idle runs what they post to the main thread.
        for (long end = System.currentTimeMillis() + 6000; pager.getCurrentItem() != 2 || Global.mPicasso.getSnapshot().size == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle(50);
        }
        // Lets the page change's scroll finish before the checks.
        frames(pager, 1000);
        assertEquals(2, pager.getCurrentItem());
        // Indicators are tagged with their page index; the one for page 2 takes the selected
        // color.
        TextView indicator = (TextView) main.findViewById(R.id.llSliderIndicator).findViewWithTag(2);
        assertEquals(main.getResources().getColor(R.color.slider_indicator_selected), indicator.getCurrentTextColor());

        // Pages are found by their title, since the pager's children need not be in page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.title).equals("مستند طبیعت")) {
                pager.getChildAt(i).findViewById(R.id.ivSlide).performClick();
            }
        }
        assertOpensProgram("3");
    }

    @Test
    public void sliderItemsReachThePagerTogetherWithTheirNotice() throws Exception {
        MainActivity main = home();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpImageSlider);
        refresh(main);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Busy-waits on the AsyncTask pool instead of idling, so the loads end while their results
        // are still queued for the main thread.
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            Thread.sleep(20); // the loads end while the main thread is busy
        }
        pager.setCurrentItem(2); // as the slider's timer does every four seconds
        App.settle();
        // Moved before those results arrive, the pager must still see three items after they do.
        // ViewPager throws if an adapter's count changes without its notice.
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void leavingHomeStopsTheSliderTimer() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        App.settle();
        home.pause().stop().destroy();
        // After destroy the activity's slider Timer must be cancelled, and scheduling on a
        // cancelled java.util.Timer throws IllegalStateException.
        final Timer slider = ReflectionHelpers.getField(home.get(), "sliderTimer");
        assertThrows(IllegalStateException.class, () -> slider.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    // J4
    @Test
    public void scheduleStripMarksTheRowInPlayAndOpensItsRows() throws Exception {
        MainActivity main = home();
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.llConductor);
        // The backend's schedule gives 24 rows.
        assertEquals(24, rows.getChildCount());
        View inPlay = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.in_play).getVisibility() == View.VISIBLE) {
                // Fails if a second row is marked in play.
                assertNull(inPlay);
                inPlay = rows.getChildAt(i);
            }
        }
        assertEquals(main.getString(R.string.inplay), text(inPlay, R.id.type));
        // The strip scrolls the row in play to the middle of the screen, as far as its ends allow.
        View strip = main.findViewById(R.id.scroll_conductor);
        frames(strip, 1000);
        // The expected scroll puts the row's middle at the screen's middle, clamped between 0 and
        // the strip's last position, within a pixel. Example: a row at left 1000, 200 wide, on a
        // 720-pixel screen gives 1000 + 100 - 360 = 740. With rows 4800 wide and the strip 720 the
        // limit is 4080, so 740 stands.
        int middle = inPlay.getLeft() + inPlay.getWidth() / 2 - main.getResources().getDisplayMetrics().widthPixels / 2;
        assertEquals(Math.max(0, Math.min(middle, rows.getWidth() - strip.getWidth())), strip.getScrollX(), 1);
        // The in-play row's own play control starts the live stream.
        inPlay.findViewById(R.id.play_live).performClick();
        App.settle();
        assertPlaysLive();

        // Row 0 has no details, so its tap opens a dialog with the not-available message, and its
        // close button dismisses it.
        rows.getChildAt(0).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals(main.getString(R.string.msg_detail_not_available), text(detail.getWindow().getDecorView(), R.id.detail));
        detail.findViewById(R.id.close).performClick();
        assertFalse(detail.isShowing());

        // Row 1 is tied to program 2 and opens its page.
        rows.getChildAt(1).performClick();
        assertOpensProgram("2");
    }

    // J5
    @Test
    public void quizTeaserOpensTheQuiz() throws Exception {
        MainActivity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.quiz_preview_container).getVisibility());
        assertEquals("مسابقه خانه ما", text(main.getWindow().getDecorView(), R.id.quiz_preview_title));
        main.findViewById(R.id.start_quiz).performClick();
        Activity quiz = App.follow();
        assertTrue(quiz instanceof QuizDetailActivity);
        assertEquals("1", quiz.getIntent().getStringExtra("quizID"));
        // The default is true, so the teaser must pass false explicitly.
        assertFalse(quiz.getIntent().getBooleanExtra("quizStarted", true));
    }

    @Test
    public void quizCountdownShowsTheTimeLeftInDaysHoursMinutesAndSeconds() throws Exception {
        JSONArray quizzes = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/quizzes.json")), "UTF-8"))
                .getJSONArray("quizzes");
        // Seconds until the preview quiz starts, from the backend's quiz file; with several
        // preview quizzes the last one counts.
        int expected = 0;
        for (int i = 0; i < quizzes.length(); i++) {
            if (quizzes.getJSONObject(i).getBoolean("preview")) {
                expected = quizzes.getJSONObject(i).getInt("startOffsetMinutes") * 60;
            }
        }
        MainActivity main = home();
        // The four bars give days, hours, minutes and seconds; for example 0, 1, 29 and 45 make
        // 3600 + 1740 + 45 = 5385 seconds.
        int shown = ((ProgressBar) main.findViewById(R.id.remainDayProgress)).getProgress() * 86400
                + ((ProgressBar) main.findViewById(R.id.remainHourProgress)).getProgress() * 3600
                + ((ProgressBar) main.findViewById(R.id.remainMinuteProgress)).getProgress() * 60
                + ((ProgressBar) main.findViewById(R.id.remainSecondProgress)).getProgress();
        // The time shown may fall short of the offset by up to two minutes, covering the time
        // since the backend set the start, but may never exceed it.
        assertTrue(shown + " of " + expected, shown <= expected && shown > expected - 120);
    }

    // J6
    @Test
    public void programGroupsShowOneFragmentPerGroupAndOpenTheProgram() throws Exception {
        MainActivity main = home();
        // Two groups, each shown in its own fragment; the sports group is found by the tag GP-1.
        assertEquals(2, count(main, R.id.section_container));
        Fragment sports = main.getFragmentManager().findFragmentByTag("GP-1");
        assertEquals("ورزشی", text(sports.getView(), R.id.title));
        ViewGroup programs = (ViewGroup) sports.getView().findViewById(R.id.program_list);
        assertEquals(2, programs.getChildCount());
        programs.getChildAt(0).performClick();
        assertOpensProgram("2");
    }

    // J7
    @Test
    public void pullToRefreshReloadsWithoutDuplicates() throws Exception {
        MainActivity main = home();
        idle(1000); // the scroll to the row in play, half a second after the load
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Sets the spinner as the gesture does, then runs the listener. After the reload the
        // spinner must be off, and every list must keep the counts it had at first, not doubled.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        App.settle();
        assertFalse(swipe.isRefreshing());
        assertEquals(24, count(main, R.id.llConductor));
        assertEquals(3, count(main, R.id.llSliderIndicator));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vpImageSlider)).getAdapter().getCount());
        assertEquals(2, count(main, R.id.section_container));
    }

    @Test
    public void aFailedRefreshAfterTheRowInPlayKeepsHome() throws Exception {
        MainActivity main = home();
        idle(1000);
        // Port 1 on the local host refuses the proxy connection, so the refresh's https calls
        // fail.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        refresh(main);
        App.settle();
        idle(1000);
        // After the failed reload the schedule's container is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.conductor_container).getVisibility());
    }

    @Test
    public void leavingHomeEndsTheThreadsOfItsCountdowns() throws Exception {
        // Threads alive before the screen starts; only newer Timer threads are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        App.settle();
        // A refresh starts the countdowns a second time, so timers from both loads must end.
        refresh(home.get());
        App.settle();
        home.pause().stop().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads Timer-N by default; each new one must end within a
            // second of the screen's destruction.
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                thread.join(1000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = home();
        main.onBackPressed();
        // The first press only warns with a toast.
        assertEquals(main.getString(R.string.msg_double_to_exit), ShadowToast.getTextOfLatestToast());
        // After two seconds the window has passed, so the next press counts as a first press
        // again; a third press right after it exits.
        idle(2000);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerSwitchOpensAndClosesTheDrawerWhoseLogoOpensTheWebsite() throws Exception {
        MainActivity main = home();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View toggle = main.getSupportActionBar().getCustomView().findViewById(R.id.tvDrawerSwitch);
        toggle.performClick();
        // The drawer's slide runs over 500 ms of frames.
        frames(drawer, 500);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        ListView list = (ListView) main.findViewById(R.id.lvDrawer);
        // One drawer row for each entry of drawerItems.
        assertEquals(main.getResources().getStringArray(R.array.drawerItems).length, list.getAdapter().getCount());
        // The logo image in the first row opens the channel website in a browser.
        list.getChildAt(0).findViewById(R.id.img_drawer_item).performClick();
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.channel-site.example", web.getDataString());
        toggle.performClick();
        frames(drawer, 500);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void homeShowsTodaysPersianDate() throws Exception {
        MainActivity main = home();
        // ICU formats today in the Persian calendar with weekday, day, month and year, as the home
        // header must show it.
        SimpleDateFormat persian = new SimpleDateFormat("EEEE d MMMM y", new ULocale("fa_IR@calendar=persian"));
        assertEquals(persian.format(new Date()), text(main.getWindow().getDecorView(), R.id.tvDate));
    }

    // J8
    @Test
    public void liveButtonPlaysTheLiveStream() throws Exception {
        MainActivity main = home();
        View live = main.getSupportActionBar().getCustomView().findViewById(R.id.tvLivePlay);
        // The first tap loads the address and plays it, and a second tap plays the same address
        // again.
        live.performClick();
        App.settle();
        assertPlaysLive();
        live.performClick();
        assertPlaysLive();
    }

    @Test
    public void aSecondLiveTapWhileTheAddressLoadsOpensNothing() throws Exception {
        MainActivity main = home();
        View live = main.getSupportActionBar().getCustomView().findViewById(R.id.tvLivePlay);
        // Holding background tasks keeps the address load from finishing, so both taps happen
        // while it is pending.
        CountDownLatch gate = DownloadsTest.holdBackgroundTasks();
        live.performClick();
        live.performClick();
        Intent second = started();
        gate.countDown();
        App.settle();
        // Nothing started while the load was held, and once it finished the live stream was
        // played.
        assertNull(second);
        assertPlaysLive();
    }

    // Error paths
    @Test
    public void offlineHomeOffersRetryAndLoadsOnceOnline() throws Exception {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network is kept so it can be restored after the offline part.
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        MainActivity main = home();
        assertEquals(main.getString(R.string.MSG_NO_INTERNET), snackbar(main));
        // Offline, the slider stays empty and the schedule is hidden until the retry.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vpImageSlider)).getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.llConductor).getVisibility());

        connectivity.setActiveNetworkInfo(network);
        retry(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llConductor).getVisibility());
        assertEquals(24, count(main, R.id.llConductor));
    }

    @Test
    public void aFailedScheduleCallOffersRetry() throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        MainActivity main = home();
        assertEquals(main.getString(R.string.MSG_ERROR_IN_GET_DATA), snackbar(main));
        assertEquals(View.GONE, main.findViewById(R.id.conductor_container).getVisibility());

        // Clears the proxy so the retry's calls reach the backend.
        tearDown();
        retry(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.conductor_container).getVisibility());
        assertEquals(24, count(main, R.id.llConductor));
    }
}
