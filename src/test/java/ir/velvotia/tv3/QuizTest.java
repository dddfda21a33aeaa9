/*
 * Robolectric tests that take quizzes and surveys from the list or home teaser through detail,
 * intro, questions, finish, feedback and history, checking what the screens show and what
 * Backend.state records. The quiz and countdown timers run on real time, so several tests sleep
 * and then idle the main looper, and waitFor polls a condition the same way up to a deadline.
 * signIn must run before taking a quiz. take then walks detail, intro and QuizActivity in that
 * order, and answer moves one question on. steps renders the step indicator under native graphics
 * and reads filled steps from pixel colours, and secondsLeft folds the four countdown bars into
 * seconds.
 */
package ir.velvotia.tv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import ir.velvotia.tv3.quiz.FeedbackActivity;
import ir.velvotia.tv3.quiz.FinishActivity;
import ir.velvotia.tv3.quiz.QuizActivity;
import ir.velvotia.tv3.quiz.QuizDetailActivity;
import ir.velvotia.tv3.quiz.QuizListActivity;
import ir.velvotia.tv3.registration.RegistrationActivity;
import ir.velvotia.tv3.user.QuizHistoryActivity;
import ir.velvotia.tv3.util.TextUtil;

/** Quizzes and surveys (J17-J20) on the backend stand-in: list, detail, taking one, finish and feedback. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest extends BackendTest {
    /**
     * The same number goes to the backend user and to Global.setPhone, so the two agree.
     */
    static final String PHONE = "09121234567";

    // ---- J17-J20 ----

    @Test
    public void listShowsEveryQuizAndOpensTheDetailOfALockedOne() throws Exception {
        Activity list = App.open(new Intent(RuntimeEnvironment.getApplication(), QuizListActivity.class));
        ListView items = list.findViewById(R.id.list_item);
        // Five quizzes are listed. The third row (index 2) is locked, so its detail offers buying
        // a package instead of starting.
        assertEquals(5, items.getAdapter().getCount());
        assertTrue(App.visibleTexts(list).contains("مسابقه ویژه طبیعت"));
        items.getChildAt(2).performClick();
        Activity detail = App.follow();
        assertEquals("مسابقه ویژه طبیعت", text(detail, R.id.title));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buy_package).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.start_quiz).getVisibility());
    }

    @Test
    public void homeTeaserOpensTheDetailWhichSendsAGuestToRegistration() throws Exception {
        Activity home = App.launch();
        // The home teaser opens quiz detail with its countdown. A guest tapping start is sent to
        // registration instead of the quiz.
        home.findViewById(R.id.start_quiz).performClick();
        Activity detail = App.follow();
        assertTrue(detail instanceof QuizDetailActivity);
        assertEquals("مسابقه خانه ما", text(detail, R.id.title));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.timer_container).getVisibility());
        detail.findViewById(R.id.start_quiz).performClick();
        assertEquals(RegistrationActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aQuizAlreadyStartedOffersNeitherStartNorBuy() throws Exception {
        Activity detail = App.open(new Intent(RuntimeEnvironment.getApplication(), QuizDetailActivity.class)
                .putExtra("quizID", "4").putExtra("quizStarted", true));
        assertEquals("مسابقه هفتگی ورزش سه", text(detail, R.id.title));
        assertEquals(View.GONE, detail.findViewById(R.id.start_quiz).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.buy_package).getVisibility());
    }

    /**
     * Native graphics let steps read real pixel colours from the drawn indicator.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takesAQuizQuestionByQuestionAndIsScored() throws Exception {
        String user = signIn();
        Activity list = App.open(new Intent(RuntimeEnvironment.getApplication(), QuizListActivity.class));
        ((ListView) list.findViewById(R.id.list_item)).getChildAt(3).performClick();
        Activity detail = App.follow();
        detail.findViewById(R.id.start_quiz).performClick();
        Activity intro = App.follow();
        // text turns the screen's digits into English ones, so the intro is checked for a
        // two-minute duration and three questions.
        assertEquals("02:00", text(intro, R.id.quiz_duration));
        assertTrue(text(intro, R.id.question_count).endsWith(" 3"));
        intro.findViewById(R.id.start).performClick();
        Activity quiz = App.follow();

        assertEquals("برنامه ورزش سه چه روزهایی پخش می‌شود؟", text(quiz, R.id.question_title));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.question_time).getVisibility());
        // The first step is filled when the quiz opens, and each answer fills one more.
        assertEquals("x--", steps(quiz));
        answer(quiz, 0);
        assertEquals("xx-", steps(quiz));
        // -1 sends the second question with no option chosen.
        answer(quiz, -1);
        assertEquals("ساعت پخش ورزش سه کی است؟", text(quiz, R.id.question_title));
        assertEquals("xxx", steps(quiz));
        answer(quiz, 0);
        Activity finish = App.follow();
        assertEquals(finish.getString(R.string.msg_quiz_finish), text(finish, R.id.title));

        // Runs are stored by user id and then by quiz id. Two answered questions score 40, and the
        // skipped question 42 is stored as null.
        JSONObject run = new JSONObject(Backend.state()).getJSONObject("runs").getJSONObject(user).getJSONObject("4");
        assertEquals(40, run.getInt("point"));
        assertTrue(run.getJSONObject("answers").isNull("42"));
        Activity history = App.open(new Intent(finish, QuizHistoryActivity.class));
        assertTrue(App.visibleTexts(history).contains("مسابقه هفتگی ورزش سه"));
    }

    @Test
    public void surveyEndsWithFeedbackThatNeedsAnOption() throws Exception {
        String user = signIn();
        Activity detail = detail("2");
        // Quiz 2 is a survey: its start button reads start_vote and the quiz screen hides the
        // remaining time.
        assertEquals(detail.getString(R.string.start_vote), text(detail, R.id.start_quiz));
        detail.findViewById(R.id.start_quiz).performClick();
        Activity survey = App.follow();
        assertEquals(View.GONE, ((AppCompatActivity) survey).getSupportActionBar().getCustomView()
                .findViewById(R.id.remain_time).getVisibility());
        answer(survey, 1);
        answer(survey, 0);
        Activity finish = App.follow();
        assertEquals(finish.getString(R.string.msg_survey_finish), text(finish, R.id.title));
        finish.findViewById(R.id.feed_back).performClick();
        Activity feedback = App.follow();

        assertEquals("خوب بود", text(feedback, R.id.status_2_radio));
        // Submitting with no option only shows msg_select_item. With an option and a message, the
        // feedback is stored, a toast confirms it and MainActivity starts.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals(feedback.getString(R.string.msg_select_item), ShadowToast.getTextOfLatestToast());
        feedback.findViewById(R.id.status_2_radio).performClick();
        ((EditText) feedback.findViewById(R.id.msg_body)).setText("زمان پخش را بگویید");
        feedback.findViewById(R.id.submit).performClick();
        App.settle();
        assertEquals(feedback.getString(R.string.msg_submit_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // The stored entry is compared as one string, so its key order must match as well as its
        // values.
        assertEquals("{\"user\":\"" + user + "\",\"quiz\":\"2\",\"optionId\":\"2\",\"text\":\"زمان پخش را بگویید\"}",
                new JSONObject(Backend.state()).getJSONArray("feedback").get(0).toString());
    }

    @Test
    public void anOptionChosenBeforeTheFeedbackOptionsLoadIsAskedForAgain() throws Exception {
        Activity feedback = App.open(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
                .putExtra("quizContent", "{\"id\":\"99\"}")); // the options of an unknown quiz fail to load
        // The radio is tapped before any options exist, so submit must still ask for an option.
        feedback.findViewById(R.id.status_2_radio).performClick();
        feedback.findViewById(R.id.submit).performClick();
        assertEquals(feedback.getString(R.string.msg_select_item), ShadowToast.getTextOfLatestToast());
    }

    // ---- timers, refusals and failed calls ----

    @Test
    public void aQuestionWhoseTimeRunsOutIsSentWithoutAnOption() throws Exception {
        String user = signIn();
        Activity quiz = take("4");
        // The first question of quiz 4 is timed. The test waits up to 6 s for the title to move on
        // to the next question.
        waitFor(() -> text(quiz, R.id.question_title).startsWith("شب‌های فوتبال"), 6000);
        App.settle();
        JSONObject answers = new JSONObject(Backend.state()).getJSONObject("runs").getJSONObject(user)
                .getJSONObject("4").getJSONObject("answers");
        // has and isNull together require the key to be present with a JSON null value, not merely
        // absent.
        assertTrue(answers.has("41") && answers.isNull("41"));
    }

    @Test
    public void aRefusedAnswerIsSentThreeTimesAtMost() throws Exception {
        signIn();
        Activity quiz = take("4");
        Backend.start(); // the stand-in forgets the session and refuses every send
        // Each send attempt runs as one AsyncTask, so the growth of the pool's completed count
        // counts the attempts. Three one-second idles leave room for retries, and exactly three
        // must have run.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long before = pool.getCompletedTaskCount();
        answer(quiz, 0);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            App.settle();
        }
        assertEquals(3, pool.getCompletedTaskCount() - before);
    }

    @Test
    public void aQuizWhoseTimeRunsOutEndsAsTimedOut() throws Exception {
        signIn();
        take("5");
        // Quiz 5's overall clock runs out, and the first activity it starts must be the finish
        // screen showing msg_time_out.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 6000);
        Activity finish = App.follow();
        assertTrue(finish instanceof FinishActivity);
        assertEquals(finish.getString(R.string.msg_time_out), text(finish, R.id.title));
    }

    @Test
    public void aQuizWhoseTimeRunsOutDuringATimedQuestionEndsOnce() throws Exception {
        signIn();
        take("5");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 6000);
        // The finish intent is taken off the queue here, so any later null from started() proves
        // no second finish was started.
        started();
        Thread.sleep(3500); // past the end of the question's own countdown
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started());
    }

    @Test
    public void exitingAQuizReturnsToItsDetailAndStopsItsClock() throws Exception {
        signIn();
        Activity quiz = take("5");
        // Back asks for confirmation. Confirming starts the detail of quiz 5, and 3.5 s later
        // nothing else has started, so the quiz clock stopped.
        quiz.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = started();
        assertEquals(QuizDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("quizID"));
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started());
    }

    @Test
    public void aQuizThatHasNotStartedIsRefused() throws Exception {
        signIn();
        // Quiz 1 has not begun, so the quiz screen shows the server's refusal and finishes.
        Activity quiz = take("1");
        assertEquals("مسابقه هنوز شروع نشده است", ShadowToast.getTextOfLatestToast());
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void aQuizThatFailsToLoadSaysSoAndCloses() throws Exception {
        signIn();
        detail("4").findViewById(R.id.start_quiz).performClick();
        Activity intro = App.follow();
        // Restarting the backend between the intro and the start makes loading the questions fail.
        Backend.start(); // the stand-in forgets the session
        intro.findViewById(R.id.start).performClick();
        Activity quiz = App.follow();
        assertEquals(quiz.getString(R.string.msg_exception), ShadowToast.getTextOfLatestToast());
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void anUnknownQuizShowsTheServersMessage() throws Exception {
        // Quiz 99 is unknown, and the detail shows the server's message as a toast.
        detail("99");
        assertEquals("مسابقه پیدا نشد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserWhoTookNoQuizHasAnEmptyHistory() throws Exception {
        signIn();
        Activity history = App.open(new Intent(RuntimeEnvironment.getApplication(), QuizHistoryActivity.class));
        // With no runs for this user, the empty state replaces the list.
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_state).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.list_item).getVisibility());
    }

    // ---- slips mended ----

    @Test
    public void countdownShowsDaysAndHoursOfTheTimeLeft() throws Exception {
        Activity detail = detail("4");
        // Quiz 4 ends 2 days and 14 hours from now, as the backend sets it.
        assertEquals("2", text(detail, R.id.remainDayText));
        assertEquals("14", text(detail, R.id.remainHourText));
    }

    @Test
    public void countdownBorrowsADayAs24Hours() throws Exception {
        Activity detail = detail("4");
        // The bars are set to 1 day, 0 h, 0 m, 0 s. After one tick the countdown must borrow the
        // day as 24 hours, leaving 23 once a second is taken.
        int[] bars = {R.id.remainDayProgress, R.id.remainHourProgress, R.id.remainMinuteProgress, R.id.remainSecondProgress};
        for (int i = 0; i < bars.length; i++) {
            ((ProgressBar) detail.findViewById(bars[i])).setProgress(i == 0 ? 1 : 0);
        }
        Thread.sleep(1200);
        assertEquals(23, ((ProgressBar) detail.findViewById(R.id.remainHourProgress)).getProgress());
    }

    @Test
    public void countdownRunsOnceAfterTheDetailReloads() throws Exception {
        QuizDetailActivity detail = (QuizDetailActivity) detail("3");
        // Opening the package fragment and cancelling it reloads the detail. Over 3 s the
        // countdown may fall by at most 4 seconds, so a doubled countdown would show.
        detail.findViewById(R.id.buy_package).performClick();
        App.settle();
        detail.mPackageFragment.getView().findViewById(R.id.cancel).performClick();
        App.settle();
        long before = secondsLeft(detail);
        Thread.sleep(3000);
        assertTrue(before - secondsLeft(detail) <= 4);
    }

    @Test
    public void leavingTheDetailStopsItsCountdown() throws Exception {
        // Built through a controller so the test can destroy it, after which the bars must no
        // longer change.
        ActivityController<QuizDetailActivity> detail = Robolectric.buildActivity(QuizDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuizDetailActivity.class).putExtra("quizID", "4")).setup();
        App.settle();
        detail.pause().stop().destroy();
        long left = secondsLeft(detail.get());
        Thread.sleep(1500);
        assertEquals(left, secondsLeft(detail.get()));
    }

    @Test
    public void aQuestionWithoutADurationWaitsForItsAnswer() throws Exception {
        signIn();
        Activity quiz = take("4");
        // The second question of quiz 4 has no duration, so its time view hides and the question
        // stays after 1.5 s.
        answer(quiz, 0);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("شب‌های فوتبال از کدام شبکه پخش می‌شود؟", text(quiz, R.id.question_title));
        assertEquals(View.GONE, quiz.findViewById(R.id.question_time).getVisibility());
    }

    // ---- helpers ----

    /** A registered user with a complete profile, signed in as registration leaves one. */
    static String signIn() throws Exception {
        // Sets the phone as well as the user detail, matching the state registration leaves
        // behind.
        JSONObject user = new JSONObject(Backend.control("POST", "users?phone=" + PHONE));
        Global.setUserDetail(user);
        Global.setPhone(PHONE);
        return user.getString("id");
    }

    /** The detail screen as the quiz list and the home teaser open it. */
    static Activity detail(String quizId) throws Exception {
        return App.open(new Intent(RuntimeEnvironment.getApplication(), QuizDetailActivity.class).putExtra("quizID", quizId));
    }

    /** Opens a quiz's detail, starts it and passes its intro screen. */
    private static Activity take(String quizId) throws Exception {
        // The intro screen's start button leads to the questions, and the assertion fails fast if
        // any step lands elsewhere.
        detail(quizId).findViewById(R.id.start_quiz).performClick();
        App.follow().findViewById(R.id.start).performClick();
        Activity quiz = App.follow();
        assertTrue(quiz instanceof QuizActivity);
        return quiz;
    }

    /** Chooses an option (-1: none) and goes to the next question. */
    private static void answer(Activity quiz, int option) throws Exception {
        // The option index counts visible children of the ListView, not adapter positions.
        if (option >= 0) {
            ((ListView) quiz.findViewById(R.id.option_list)).getChildAt(option).performClick();
        }
        quiz.findViewById(R.id.next_question).performClick();
        App.settle();
    }

    /** The step indicator as drawn, one letter a step read from the right: x filled, - not. */
    private static String steps(Activity quiz) {
        View indicator = quiz.findViewById(R.id.step_indicator);
        // The indicator is drawn at its current laid-out size into an opaque-capable bitmap.
        Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(drawn));
        StringBuilder steps = new StringBuilder();
        boolean inStep = false;
        for (int x = drawn.getWidth() - 1; x >= 0; x--) {
            // A row a quarter down is scanned from right to left. Each run of fully opaque pixels
            // is one step: grey, with red equal to green, means not filled, and any other colour
            // means filled. "x--" thus means only the rightmost step is filled.
            int pixel = drawn.getPixel(x, drawn.getHeight() / 4); // above the line that joins the steps
            if (Color.alpha(pixel) == 255 && !inStep) {
                steps.append(Color.red(pixel) == Color.green(pixel) ? '-' : 'x');
            }
            // Remembering the previous pixel makes each opaque run count once.
            inStep = Color.alpha(pixel) == 255;
        }
        return steps.toString();
    }

    private static long secondsLeft(Activity detail) {
        // Idling first lets pending countdown updates reach the bars before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        long total = 0;
        int[] bars = {R.id.remainDayProgress, R.id.remainHourProgress, R.id.remainMinuteProgress, R.id.remainSecondProgress};
        int[] units = {24, 60, 60, 1};
        for (int i = 0; i < bars.length; i++) {
            // Folds the bars as ((days*24+hours)*60+minutes)*60+seconds. For example, 2 days and
            // 14 hours: 2*24=48, (48+14)*60=3720, 3720*60=223200, plus 0 seconds gives 223200.
            total = (total + ((ProgressBar) detail.findViewById(bars[i])).getProgress()) * units[i];
        }
        return total;
    }

    /** A text as shown, with its digits in English. */
    static String text(Activity activity, int id) {
        // Converts Persian digits to English so assertions can use ASCII digits.
        return TextUtil.persianNumberToEnglish(((TextView) activity.findViewById(id)).getText().toString());
    }

    static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one
        // and null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each round checks the condition, fails once the deadline has passed, idles the main
        // looper and sleeps 50 ms.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("waited " + millis + " ms", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
