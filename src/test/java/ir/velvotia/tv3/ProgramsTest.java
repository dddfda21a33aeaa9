/*
 * Robolectric tests that drive the program detail, program archive and daily schedule screens
 * against Backend, which the tests reset, configure through Backend.control and read back through
 * Backend.state as JSON. Most tests open a screen with App.open or openFromHome, act on it with
 * click (which settles pending work after each tap), then assert on views found by walking the
 * view tree. The texts and last helpers compare text after fa converts its digits, so callers
 * write English digits and still match what the app shows. offline and online share the static
 * network field, so online restores exactly the network that the last offline call removed.
 */
package ir.velvotia.tv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import ir.velvotia.tv3.entity.CategoryEntity;
import ir.velvotia.tv3.registration.RegistrationActivity;
import ir.velvotia.tv3.util.CalendarUtil;
import ir.velvotia.tv3.util.PersianCalendar;
import ir.velvotia.tv3.util.TextUtil;

/** Part B: program detail, episode categories, subscription, archive and daily schedule (J9-J11, J15, J16). */
@RunWith(RobolectricTestRunner.class)
public class ProgramsTest extends BackendTest {
    // J9
    @Test
    public void detailShowsInfoGalleryPlayTimesAndRelatedPrograms() throws Exception {
        // Launches home, taps the last text view showing this title, and follows the activity that
        // tap started, so the detail tested is the one home actually links to.
        Activity detail = openFromHome("ورزش سه");
        assertTrue(App.visibleTexts(detail).containsAll(Arrays.asList("ورزش سه",
                "نویسنده ورزش سه", "کارگردان ورزش سه", "تهیه‌کننده ورزش سه")));
        // texts lists every TextView under the play-time container in tree order, so each day's
        // name is followed by its time slots. "--" marks a slot with no airing, and the times pass
        // through fa to match the Persian digits on screen.
        assertEquals(Arrays.asList("یک شنبه", fa("21:00"), "--", "سه شنبه", "--", fa("21:00")),
                texts(detail.findViewById(R.id.llPlayTime)));
        // the program's picture and all three gallery images, one indicator each
        assertEquals(4, ((ViewPager) detail.findViewById(R.id.vpImageSlider)).getAdapter().getCount());
        assertEquals(4, ((ViewGroup) detail.findViewById(R.id.llSliderIndicator)).getChildCount());
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.rvRelatedList)).getAdapter().getItemCount());
    }

    @Test
    public void leavingTheDetailStopsItsSliderTimer() throws Exception {
        // Built through a controller instead of App.open so that the test can drive pause, stop
        // and destroy itself.
        ActivityController<ProgramDetailActivity> detail = Robolectric.buildActivity(ProgramDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProgramDetailActivity.class).putExtra("ProgramID", "2")).setup();
        App.settle();
        detail.pause().stop().destroy();
        // The field is read by reflection after destroy. java.util.Timer.schedule throws
        // IllegalStateException once its timer is cancelled, so the assertion proves that
        // destroying the screen cancelled the slider timer.
        final Timer slider = ReflectionHelpers.getField(detail.get(), "sliderTimer");
        assertThrows(IllegalStateException.class, () -> slider.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void unknownProgramShowsNoPlayTimes() throws Exception {
        // Id 99 names no program on the backend, so the detail keeps its play-time title hidden
        // and its title empty.
        Activity detail = program("99");
        assertEquals(View.GONE, detail.findViewById(R.id.llPlayTimeTitle).getVisibility());
        assertEquals("", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
    }

    // J10
    @Test
    public void categoriesPageSearchAndOpenAfterThePermission() throws Exception {
        ProgramDetailActivity detail = (ProgramDetailActivity) openFromHome("خانه ما");
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.rvDataList);
        // The first page holds 10 categories, and two scrolls to the bottom load more pages up to
        // 25. A third scroll finds nothing more, and the list's tag of -1 is what the test checks
        // to see that paging stopped.
        assertEquals(10, list.getAdapter().getItemCount());
        scrollToEnd(detail);
        scrollToEnd(detail);
        assertEquals(25, list.getAdapter().getItemCount());
        scrollToEnd(detail);
        assertEquals(-1, list.getTag());

        ((EditText) detail.getSupportActionBar().getCustomView().findViewById(R.id.etSearch)).setText("2");
        click(detail.getSupportActionBar().getCustomView().findViewById(R.id.search));
        assertEquals(8, list.getAdapter().getItemCount());

        // Without the storage permission, the first tap only asks for READ_EXTERNAL_STORAGE. The
        // next started intent is taken off the queue so that App.follow later reaches the episode
        // screen instead of the permission dialog.
        click(last(detail, "فصل 12"));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once the permission is granted, the same tap opens the episodes of that season.
        click(last(detail, "فصل 12"));
        Activity episodes = App.follow();
        assertTrue(episodes instanceof EpisodeActivity);
        assertTrue(App.visibleTexts(episodes).contains(fa("فصل 12")));
    }

    @Test
    public void searchWithoutMatchShowsRelatedProgramsThatOpen() throws Exception {
        // "zzz" matches no category, so the archive section hides and the related programs take
        // its place, and they must open in turn.
        ProgramDetailActivity detail = (ProgramDetailActivity) program("1");
        ((EditText) detail.getSupportActionBar().getCustomView().findViewById(R.id.etSearch)).setText("zzz");
        click(detail.getSupportActionBar().getCustomView().findViewById(R.id.search));
        assertEquals(View.GONE, detail.findViewById(R.id.llProgramArchive).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rvRelatedList).getVisibility());
        click(last(detail, "مستند طبیعت"));
        Activity related = App.follow();
        assertEquals("مستند طبیعت", ((TextView) related.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void offlineCategoriesLoadOnRetry() throws Exception {
        // offline clears the active NetworkInfo, so the screen's connectivity check fails before
        // any request is sent and the no-internet snackbar appears.
        offline();
        Activity detail = program("1");
        assertEquals(detail.getString(R.string.MSG_NO_INTERNET), snackbarText(detail));
        online();
        // The network is restored before the retry action is tapped, so the retried load succeeds
        // and fills the first page of 10.
        click(detail.findViewById(R.id.snackbar_action));
        assertEquals(10, ((RecyclerView) detail.findViewById(R.id.rvDataList)).getAdapter().getItemCount());
    }

    // J11
    @Test
    public void signedInUserSubscribesWithDetails() throws Exception {
        // signIn creates the user on the backend and stores it in Global, so the screen treats the
        // visitor as signed in.
        JSONObject user = signIn();
        Activity detail = openFromHome("خانه ما");
        subscribe(detail, "ساعت پخش را پیامک کنید");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.subscribe_register_message).getVisibility());
        // Only one subscription is made, so the first entry of the backend's subscriptions array
        // is the one this test sent.
        JSONObject subscription = new JSONObject(Backend.state()).getJSONArray("subscriptions").getJSONObject(0);
        assertEquals("1", subscription.getString("program"));
        assertEquals(user.getString("id"), subscription.getString("user"));
        assertEquals("ساعت پخش را پیامک کنید", subscription.getString("details"));
    }

    @Test
    public void signedOutUserIsSentToRegistration() throws Exception {
        Activity detail = openFromHome("خانه ما");
        // With nobody signed in, the sign-in container shows. Tapping it finishes the detail and
        // starts registration.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.subscribe_sign_container).getVisibility());
        click(detail.findViewById(R.id.sign_in));
        assertTrue(detail.isFinishing());
        assertTrue(App.follow() instanceof RegistrationActivity);
    }

    @Test
    public void rejectedSubscriptionShowsTheMessage() throws Exception {
        signIn();
        Activity detail = program("1");
        Backend.start(); // the stand-in forgets the session
        // After Backend.start the session held by Global is unknown, so the backend rejects the
        // subscription. Its message appears as a toast and the register button stays visible for
        // another try.
        subscribe(detail, "x");
        assertEquals("برای عضویت ابتدا وارد شوید", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.subscribe_register).getVisibility());
    }

    @Test
    public void failedSubscriptionIsSentAgainOnRetry() throws Exception {
        signIn();
        Activity detail = program("1");
        // This control call makes the backend fail requests to the subscriptions path until the
        // DELETE below clears it, so the first send ends in the generic error snackbar.
        Backend.control("POST", "drops?path=subscriptions");
        subscribe(detail, "پیامک");
        assertEquals(detail.getString(R.string.msg_exception), snackbarText(detail));
        Backend.control("DELETE", "drops");
        // The retry action sends the same details again, and the backend then stores them.
        click(detail.findViewById(R.id.snackbar_action));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.subscribe_register_message).getVisibility());
        assertEquals("پیامک", new JSONObject(Backend.state()).getJSONArray("subscriptions").getJSONObject(0).getString("details"));
    }

    // J15
    @Test
    public void offlineArchiveLoadsOnRetry() throws Exception {
        offline();
        Activity archive = App.open(new Intent(RuntimeEnvironment.getApplication(), ProgramArchiveActivity.class));
        // The archive reports no network with MSG_NO_NETWORK, a different string from the detail
        // screen's MSG_NO_INTERNET.
        assertEquals(archive.getString(R.string.MSG_NO_NETWORK), snackbarText(archive));
        online();
        click(archive.findViewById(R.id.snackbar_action));
        assertEquals(6, ((GridView) archive.findViewById(R.id.gvData)).getAdapter().getCount());
    }

    @Test
    public void archivePagesFiltersSearchesAndOpensAProgram() throws Exception {
        Activity archive = App.open(new Intent(RuntimeEnvironment.getApplication(), ProgramArchiveActivity.class));
        GridView grid = (GridView) archive.findViewById(R.id.gvData);
        // All 6 archive programs fit on the first page, so scrolling to the end only marks paging
        // as done with -1 and adds no cells.
        assertEquals(6, grid.getAdapter().getCount());
        scrollToEnd(archive);
        assertEquals(-1, grid.getTag());
        assertEquals(6, grid.getAdapter().getCount());

        Spinner kind = (Spinner) archive.findViewById(R.id.spKindType);
        Spinner category = (Spinner) archive.findViewById(R.id.spCategory);
        // titles reads each CategoryEntity title from the spinner adapter, including the leading
        // all-categories entry.
        assertEquals(Arrays.asList("همه دسته‌ها", "خانواده", "ورزشی", "مستند"), titles(category));
        select(kind, 2);
        // Each grid cell shows a status label followed by a program title, so four texts stand for
        // two programs of the chosen kind.
        assertEquals(Arrays.asList("در حال پخش", "ورزش سه", "در حال پخش", "شب‌های فوتبال"), texts(grid));
        select(category, 3);
        // Kind 2 combined with category 3 matches no program, so the not-found view shows.
        assertEquals(View.VISIBLE, archive.findViewById(R.id.rlNotFound).getVisibility());

        // The kind is reset first so that only the search term filters the grid.
        select(kind, 0);
        ((EditText) archive.findViewById(R.id.etTerm)).setText("طبیعت");
        click(archive.findViewById(R.id.tvSearch));
        assertEquals(Arrays.asList("به‌زودی", "مستند طبیعت"), texts(grid));
        // The first cell is the only match, and tapping it opens that program's detail.
        click(grid.getChildAt(0));
        assertEquals("مستند طبیعت", ((TextView) App.follow().findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void archiveSearchChangedDuringALoadShowsTheNewTerm() throws Exception {
        Activity archive = App.open(new Intent(RuntimeEnvironment.getApplication(), ProgramArchiveActivity.class));
        // The returned latch holds background tasks back until it is counted down, so both
        // searches below are issued while the first load is still held.
        CountDownLatch gate = DownloadsTest.holdBackgroundTasks();
        ((EditText) archive.findViewById(R.id.etTerm)).setText("فوتبال");
        // performClick is used here instead of click, so nothing is settled between the two
        // searches.
        archive.findViewById(R.id.tvSearch).performClick();
        ((EditText) archive.findViewById(R.id.etTerm)).setText("طبیعت");
        archive.findViewById(R.id.tvSearch).performClick();
        gate.countDown();
        App.settle();
        // After release, the grid must show the results for the second term, not the first.
        assertEquals(Arrays.asList("به‌زودی", "مستند طبیعت"), texts(archive.findViewById(R.id.gvData)));
    }

    // J16
    @Test
    public void scheduleShowsTodayAndTheDayPickedInThePersianCalendar() throws Exception {
        AppCompatActivity conductor = (AppCompatActivity) App.open(new Intent(RuntimeEnvironment.getApplication(), ConductorActivity.class));
        // The schedule lists 24 rows for a day.
        assertEquals(24, ((ViewGroup) conductor.findViewById(R.id.llConductor)).getChildCount());
        assertEquals(CalendarUtil.getFullShamsidate(new Date()), ((TextView) conductor.findViewById(R.id.tvDate)).getText().toString());

        // As used here, toShamsi returns year, month and day in index 0, 1 and 2.
        int[] today = PersianCalendar.toShamsi(new Date());
        click(conductor.findViewById(R.id.show_calendar));
        View picker = ((DialogFragment) conductor.getSupportFragmentManager().findFragmentByTag("dialogDatePicker")).getView();
        // The picker's title is the month name with the year, and today's cell carries the
        // selected marker.
        assertEquals(month(today[0], today[1]), ((TextView) picker.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, cell(picker, today[2]).findViewById(R.id.ivSelectedTitle).getVisibility());
        click(picker.findViewById(R.id.tvPrevDate));
        // Going back from month 1 wraps to month 12 of the previous year. For example, year 1403
        // month 1 gives 12 and 1402. The next tap returns the picker to the current month.
        assertEquals(month(today[1] == 1 ? today[0] - 1 : today[0], today[1] == 1 ? 12 : today[1] - 1),
                ((TextView) picker.findViewById(R.id.tvTitle)).getText().toString());
        click(picker.findViewById(R.id.tvNextDate));

        // Three days ahead can fall in the next Shamsi month, in which case the picker is moved on
        // one month before the day's cell is looked up.
        Date target = new Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L);
        int[] day = PersianCalendar.toShamsi(target);
        if (day[1] != today[1]) {
            click(picker.findViewById(R.id.tvNextDate));
        }
        View cell = cell(picker, day[2]);
        GridView days = (GridView) picker.findViewById(R.id.gvData);
        // The cell's child index is passed as its position, and submitting applies the day, so the
        // date line and a fresh 24-row schedule follow.
        days.performItemClick(cell, days.indexOfChild(cell), 0);
        click(picker.findViewById(R.id.tvSubmit));
        assertEquals(CalendarUtil.getFullShamsidate(target), ((TextView) conductor.findViewById(R.id.tvDate)).getText().toString());
        assertEquals(24, ((ViewGroup) conductor.findViewById(R.id.llConductor)).getChildCount());
    }

    @Test
    public void dayOutsideTheScheduleDomainShowsNotFound() throws Exception {
        AppCompatActivity conductor = (AppCompatActivity) App.open(new Intent(RuntimeEnvironment.getApplication(), ConductorActivity.class));
        click(conductor.findViewById(R.id.show_calendar));
        View picker = ((DialogFragment) conductor.getSupportFragmentManager().findFragmentByTag("dialogDatePicker")).getView();
        // Two months ahead, day 20 lies outside the days the backend schedules, so not-found shows
        // and the schedule list hides.
        click(picker.findViewById(R.id.tvNextDate));
        click(picker.findViewById(R.id.tvNextDate));
        View cell = cell(picker, 20);
        GridView days = (GridView) picker.findViewById(R.id.gvData);
        days.performItemClick(cell, days.indexOfChild(cell), 0);
        click(picker.findViewById(R.id.tvSubmit));
        assertEquals(View.VISIBLE, conductor.findViewById(R.id.rlNotFound).getVisibility());
        assertEquals(View.GONE, conductor.findViewById(R.id.llConductor).getVisibility());
    }

    @Test
    public void aDayCellTheGridReusesShowsNoSelection() throws Exception {
        AppCompatActivity conductor = (AppCompatActivity) App.open(new Intent(RuntimeEnvironment.getApplication(), ConductorActivity.class));
        click(conductor.findViewById(R.id.show_calendar));
        View picker = ((DialogFragment) conductor.getSupportFragmentManager().findFragmentByTag("dialogDatePicker")).getView();
        int today = PersianCalendar.toShamsi(new Date())[2];
        GridView days = (GridView) picker.findViewById(R.id.gvData);
        View cell = cell(picker, today);
        // a scrolling grid hands the cell of today to another day
        View reused = days.getAdapter().getView(days.indexOfChild(cell) + (today == 1 ? 1 : -1), cell, days);
        assertEquals(View.GONE, reused.findViewById(R.id.ivSelectedTitle).getVisibility());
    }

    private static String month(int year, int month) {
        // monthName is indexed from zero, so month 12 reads monthName[11]. month(1402, 12) yields
        // that name, a space and 1402 in Persian digits.
        return fa(CalendarUtil.monthName[month - 1] + " " + year);
    }

    private static View cell(View picker, int day) {
        GridView days = (GridView) picker.findViewById(R.id.gvData);
        for (int i = 0; i < days.getChildCount(); i++) {
            // texts compares each TextView's whole text, so day 2 does not match a cell showing
            // 12. With no matching cell the helper throws AssertionError instead of returning
            // null.
            if (texts(days.getChildAt(i)).contains(fa(String.valueOf(day)))) {
                return days.getChildAt(i);
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    private static void select(Spinner spinner, int position) throws Exception {
        // Settling lets whatever the selection triggers finish before the caller asserts.
        spinner.setSelection(position);
        App.settle();
    }

    private static List<String> titles(Spinner spinner) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            titles.add(((CategoryEntity) spinner.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static void subscribe(Activity detail, String details) throws Exception {
        // Opens the subscribe dialog, writes into its first EditText and confirms. click settles
        // afterwards, so the request has completed when this returns.
        click(detail.findViewById(R.id.subscribe_register));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> inputs = new ArrayList<>();
        find(dialog.getWindow().getDecorView(), EditText.class, inputs);
        ((EditText) inputs.get(0)).setText(details);
        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static Activity openFromHome(String title) throws Exception {
        click(last(App.launch(), title));
        return App.follow();
    }

    static Activity program(String id) throws Exception {
        return App.open(new Intent(RuntimeEnvironment.getApplication(), ProgramDetailActivity.class).putExtra("ProgramID", id));
    }

    static JSONObject signIn() throws Exception {
        // The backend answers with the created user as JSON, and Global keeps it as the signed-in
        // user.
        JSONObject user = new JSONObject(Backend.control("POST", "users?phone=09121234567"));
        Global.setUserDetail(user);
        return user;
    }

    /**
     * Holds the network that offline removed. If online runs without an earlier offline, it sets
     * null.
     */
    private static NetworkInfo network;

    static void offline() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static void online() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    static String snackbarText(Activity activity) {
        View text = activity.findViewById(R.id.snackbar_text);
        // Returns null when no snackbar is showing.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** Scrolls to the bottom and lets the window's next frame tell the scroll listeners. */
    private static void scrollToEnd(Activity activity) throws Exception {
        ViewGroup scroll = (ViewGroup) activity.findViewById(R.id.svBaseLayout);
        // The scroll target is the first child's height, which is past the bottom of the content.
        // dispatchOnScrollChanged is not public on ViewTreeObserver, so it is called by reflection
        // to notify the scroll listeners at once.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        App.settle();
    }

    static String fa(String text) {
        return TextUtil.englishNumberToPersian(text);
    }

    static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        find(root, TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    static void find(View view, Class<?> type, List<View> found) {
        // The walk is depth-first and records each parent before its children, so the lists built
        // by texts and last follow on-screen tree order.
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The last text view of the window showing this text (digits as the app shows them). */
    static View last(Activity activity, String text) {
        List<View> views = new ArrayList<>();
        find(activity.getWindow().getDecorView(), TextView.class, views);
        View match = null;
        for (View view : views) {
            // Every match overwrites the previous one, so the last TextView in tree order whose
            // text equals fa(text) wins.
            match = ((TextView) view).getText().toString().equals(fa(text)) ? view : match;
        }
        // The searched text doubles as the failure message.
        assertNotNull(text, match);
        return match;
    }

    /** Clicks the view or the nearest parent that listens for clicks, then settles. */
    static void click(View view) throws Exception {
        // If no ancestor listens for clicks, the walk reaches a parent that is not a View or is
        // null and throws, instead of silently clicking nothing.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        App.settle();
    }
}
