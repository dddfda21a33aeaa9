/*
 * Builds the home screen: a date line, an auto-advancing image slider with dot indicators, a
 * horizontal strip of conductor entries scrolled to the one currently playing, a quiz preview with
 * a live countdown, and fragments for program groups. onCreate wires the views and starts four
 * AsyncTasks, each of which fetches JSON from a web endpoint in doInBackground and updates views
 * on the UI thread. Pull-to-refresh restarts three of them (not the program groups) only while
 * isLoading is false. The tasks share isLoading, the two lists behind the adapters, and two Timers
 * that drive the slider and the countdown until onDestroy cancels them. A failed load shows an
 * indefinite Snackbar whose retry action starts a new task of the same kind.
 */
package ir.velvotia.tv3;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.tv3.adapter.ConductorAdapter;
import ir.velvotia.tv3.adapter.DrawerAdapter;
import ir.velvotia.tv3.adapter.ImageSliderAdapter;
import ir.velvotia.tv3.component.MyTextView;
import ir.velvotia.tv3.component.MyViewPager;
import ir.velvotia.tv3.entity.ConductorEntity;
import ir.velvotia.tv3.entity.ImageSliderEntity;
import ir.velvotia.tv3.quiz.QuizDetailActivity;
import ir.velvotia.tv3.util.CalendarUtil;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.NetworkUtil;
import ir.velvotia.tv3.util.TextUtil;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private LinearLayout mTopContainer;
    private SwipeRefreshLayout mSwipeRefresh;
    private int originalHeight;

    /**
     * Conductor entries behind mConductorAdapter; DailyConductorTask clears it before a fetch and
     * adds one entry at a time on the UI thread, so index i here matches child i of llConductor.
     */
    private List<ConductorEntity> mDataList;
    private ConductorAdapter mConductorAdapter;
    private LinearLayout llConductor;
    /**
     * The progress bars hold the live countdown state that the quiz timer decrements each second;
     * these text views are only copied from them.
     */
    private TextView remainDayText, remainHourText, remainMinuteText, remainSecondText;
    private ProgressBar remainDayProgress, remainHourProgress, remainMinuteProgress, remainSecondProgress;

    private CoordinatorLayout coordinator;

    private MyViewPager vpImageSlider;
    /**
     * Slider items behind mImageSliderAdapter; entries are only added on the UI thread, and its
     * size sets both the number of indicator dots and the wrap point of the auto-advance.
     */
    private List<ImageSliderEntity> mSliderUrlList = new Vector<>();
    private ImageSliderAdapter mImageSliderAdapter;
    private LinearLayout llSliderIndicator;
    /**
     * The countdown task now scheduled on quizPreviewTimer, kept so a reload can cancel it before
     * scheduling another; otherwise two tasks would each take a second off per tick.
     */
    private TimerTask timerQuizPreview;

    /**
     * True for two seconds after a back press; a second press within that window exits.
     */
    private boolean doubleBackPressed = false;
    /**
     * Set true by the onPreExecute of the quiz, conductor and slider tasks and reset only in
     * QuizPreviewTask's finally block; while true, a swipe refresh is ignored.
     */
    private boolean isLoading = false;
    /**
     * Set true when a scroll to the playing conductor is posted and cleared one second later.
     */
    private boolean hasInPlay = false;
    /**
     * Index of the conductor whose current-program flag is "true", or -1 when none is; if several
     * match, the last one wins.
     */
    private int inPlayIndex = -1;

    /**
     * Replaced by a fresh Timer on every slider load, because a cancelled Timer refuses new tasks.
     */
    private Timer sliderTimer = new Timer();
    /**
     * Never replaced; it keeps any countdown task scheduled until onDestroy cancels it.
     */
    private Timer quizPreviewTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_main);

        // Installs the custom action bar layout, then fills the drawer list from the drawerItems
        // string array.
        Global.setupActionBar(this, R.layout.actionbar_main);
        ((ListView) findViewById(R.id.lvDrawer)).setAdapter(new DrawerAdapter(this, getResources().getStringArray(R.array.drawerItems)));

        mTopContainer = (LinearLayout) findViewById(R.id.top_container);
        originalHeight = mTopContainer.getHeight();
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setColorSchemeColors(getResources().getColor(R.color.violet_red));

        mDataList = new Vector<>();
        mConductorAdapter = new ConductorAdapter(this, mDataList);
        llConductor = (LinearLayout) findViewById(R.id.llConductor);
        llSliderIndicator = (LinearLayout) findViewById(R.id.llSliderIndicator);
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        remainDayText = (TextView) findViewById(R.id.remainDayText);
        remainHourText = (TextView) findViewById(R.id.remainHourText);
        remainMinuteText = (TextView) findViewById(R.id.remainMinuteText);
        remainSecondText = (TextView) findViewById(R.id.remainSecondText);

        remainDayProgress = (ProgressBar) findViewById(R.id.remainDayProgress);
        remainHourProgress = (ProgressBar) findViewById(R.id.remainHourProgress);
        remainMinuteProgress = (ProgressBar) findViewById(R.id.remainMinuteProgress);
        remainSecondProgress = (ProgressBar) findViewById(R.id.remainSecondProgress);

        vpImageSlider = (MyViewPager) findViewById(R.id.vpImageSlider);
        mImageSliderAdapter = new ImageSliderAdapter(this, mSliderUrlList);
        vpImageSlider.setAdapter(mImageSliderAdapter);

        // The date is set once here and is not refreshed by pull-to-refresh.
        String persianDate = CalendarUtil.getFullShamsidate();
        TextView tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setText(persianDate);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When no load is running, both lists are cleared and their adapters notified
                // before the tasks restart, so old rows and slides don't stay visible; otherwise
                // the swipe just stops the spinner.
                if (!isLoading) {

                    mDataList.clear();
                    mConductorAdapter.notifyDataSetChanged();
                    mSliderUrlList.clear();
                    mImageSliderAdapter.notifyDataSetChanged();
                    new HomePageSliderTask().execute();
                    new DailyConductorTask().execute();
                    new QuizPreviewTask().execute();
                } else
                    mSwipeRefresh.setRefreshing(false);
            }
        });

        // With the default executor these AsyncTasks run one after another on a single background
        // thread, in this order; ProgramGroupTask runs only from here, so its fragments are added
        // once.
        new HomePageSliderTask().execute();
        new DailyConductorTask().execute();
        new QuizPreviewTask().execute();
        new ProgramGroupTask().execute();
    }

    @Override
    public void onBackPressed() {
        // On a second press while the flag is still set, finishAffinity closes this activity and
        // those below it in the same task affinity.
        if (doubleBackPressed) {
            finishAffinity();
        }

        this.doubleBackPressed = true;
        Toast.makeText(getApplicationContext(), R.string.msg_double_to_exit, Toast.LENGTH_SHORT).show();

        // The Handler is made on the main thread, so the reset runs there after 2000 ms and a
        // later press starts the two-second window again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackPressed = false;
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stopping both timers ends their threads so no slider or countdown tick touches views
        // after the activity is gone.
        sliderTimer.cancel();
        quizPreviewTimer.cancel();
        super.onDestroy();
    }

    /**
     * Loads the quiz preview, keeps its container hidden until a response with a countDownTime key
     * is parsed, then fills the title, starts the countdown and wires the start button.
     */
    private class QuizPreviewTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {
        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.quiz_preview_container).setVisibility(View.GONE);
            executionTime = new ExecutionTime();
            isLoading = true;
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... voids) {
            // Any exception becomes a result with status 0 and the message, which onPostExecute
            // treats as a failure.
            WebAPIUtil.RestResult result;
            try {
                String apiUrl = "https://api.service.example/v2.0/quizpreview";
                result = WebAPIUtil.requestGetRest(apiUrl);
            } catch (Exception e) {
                e.printStackTrace();
                result = new WebAPIUtil.RestResult(0, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult restResult) {
            super.onPostExecute(restResult);
            try {
                // Only status 0 brings up the snackbar; any other status is treated as a JSON
                // body, and a parse error lands in the outer catch.
                if (restResult.getStatusCode() == 0) {
                    // The retry starts a new task object, because an AsyncTask instance can be
                    // executed only once.
                    Snackbar snackbar = Snackbar.make(coordinator, R.string.msg_exception, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                public void onClick(View v) {
                                    new QuizPreviewTask().execute();
                                }
                            });
                    View sbView = snackbar.getView();
                    // snackbar_text is the design library's id for the Snackbar's message view.
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.YELLOW);
                    snackbar.show();

                } else {
                    JSONObject jsonQuizPreview = new JSONObject(restResult.getResultContent());

                    // Without this key nothing is shown and the preview container stays hidden.
                    if (jsonQuizPreview.has("countDownTime")) {
                        // Quotes are turned to spaces and trimmed off, and the ISO "T" separator
                        // becomes a space, so a value in yyyy-MM-ddTHH:mm:ss form matches the
                        // format parsed below.
                        String countDownTime = jsonQuizPreview.getString("countDownTime").replace('"', ' ').replace("T", " ").trim();
                        String quiz_preview_title = jsonQuizPreview.getString("title");
                        ((TextView) findViewById(R.id.quiz_preview_title)).setText(quiz_preview_title);

                        // Stays 0 when either parse fails or the deadline is not after the server
                        // time, which hides the timer below.
                        long showTime = 0;
                        try {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                            // Remaining time is measured from Global.getServerTime() in the same
                            // format rather than from the device clock.
                            long serverTime = dateFormat.parse(Global.getServerTime()).getTime();
                            long endTime = dateFormat.parse(countDownTime).getTime();

                            if (endTime > serverTime)
                                showTime = endTime - serverTime;

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (showTime > 0) {
                            // Whole units are split from milliseconds, dropping the sub-second
                            // rest; for example 93,784,000 ms gives day 1, hour 26 % 24 = 2,
                            // minute 1563 % 60 = 3 and second 93784 % 60 = 4.
                            final int day = (int) (showTime / 86400000);
                            final int hour = (int) (showTime / 3600000 % 24);
                            final int minute = (int) (showTime / 60000 % 60);
                            final int second = (int) (showTime / 1000 % 60);

                            // Under one full day the day unit is hidden, though its text and bar
                            // are still set to 0.
                            if (day <= 0)
                                findViewById(R.id.remain_day_container).setVisibility(View.GONE);
                            remainDayText.setText(String.valueOf(day));
                            remainHourText.setText(String.valueOf(hour));
                            remainMinuteText.setText(String.valueOf(minute));
                            remainSecondText.setText(String.valueOf(second));

                            remainDayProgress.setProgress(day);
                            remainHourProgress.setProgress(hour);
                            remainMinuteProgress.setProgress(minute);
                            remainSecondProgress.setProgress(second);

                            // A reload would otherwise leave the old task ticking beside the new
                            // one on the shared timer.
                            if (timerQuizPreview != null)
                                timerQuizPreview.cancel();

                            // Counts down one second per tick, borrowing from the next larger unit
                            timerQuizPreview = new TimerTask() {
                                @Override
                                public void run() {

                                    // For example day 0, hour 1, minute 0, second 0 falls to the
                                    // hour branch and becomes 0:0:59:59; once every bar is 0 no
                                    // branch runs, so the display holds at zero while the task
                                    // keeps firing.
                                    if (remainSecondProgress.getProgress() > 0) {
                                        remainSecondProgress.setProgress(remainSecondProgress.getProgress() - 1);
                                    } else if (remainMinuteProgress.getProgress() > 0) {
                                        remainSecondProgress.setProgress(59);
                                        remainMinuteProgress.setProgress(remainMinuteProgress.getProgress() - 1);
                                    } else if (remainHourProgress.getProgress() > 0) {
                                        remainMinuteProgress.setProgress(59);
                                        remainSecondProgress.setProgress(59);
                                        remainHourProgress.setProgress(remainHourProgress.getProgress() - 1);
                                    } else if (remainDayProgress.getProgress() > 0) {
                                        remainHourProgress.setProgress(23);
                                        remainMinuteProgress.setProgress(59);
                                        remainSecondProgress.setProgress(59);
                                        remainDayProgress.setProgress(remainDayProgress.getProgress() - 1);
                                    }

                                    // The TimerTask runs on the Timer's own thread, so the text
                                    // views are updated through the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            remainSecondText.setText(String.valueOf(remainSecondProgress.getProgress()));
                                            remainMinuteText.setText(String.valueOf(remainMinuteProgress.getProgress()));
                                            remainHourText.setText(String.valueOf(remainHourProgress.getProgress()));
                                            remainDayText.setText(String.valueOf(remainDayProgress.getProgress()));
                                        }
                                    });
                                }
                            };
                            // A first delay of 0 makes the first tick run at once, taking one
                            // second off right away; later ticks follow every 1000 ms at a fixed
                            // rate.
                            quizPreviewTimer.scheduleAtFixedRate(timerQuizPreview, 0, 1000);
                        } else {
                            // With no time left, only the timer block is hidden; the title and
                            // start button are still shown.
                            findViewById(R.id.timer_container).setVisibility(View.GONE);
                        }

                        // These reads throw if a key is missing, which skips the line that shows
                        // the container, so a partial preview never appears.
                        final String quiz_id = jsonQuizPreview.getString("id");
                        boolean isSurvey = jsonQuizPreview.getBoolean("isSurvey");
                        final boolean quizStarted = jsonQuizPreview.getBoolean("started");

                        findViewById(R.id.quiz_preview_container).setVisibility(View.VISIBLE);
                        // Surveys relabel the start button with the vote text.
                        if (isSurvey)
                            ((Button) findViewById(R.id.start_quiz)).setText(R.string.start_vote);

                        // The id and started flag are captured as finals and sent as the "quizID"
                        // and "quizStarted" extras.
                        findViewById(R.id.start_quiz).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intentQuiz = new Intent(MainActivity.this, QuizDetailActivity.class);
                                intentQuiz.putExtra("quizID", quiz_id);
                                intentQuiz.putExtra("quizStarted", quizStarted);
                                startActivity(intentQuiz);
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on every outcome, so the spinner stops and isLoading clears even after a
                // failure.
                executionTime.showTimeInLog("QuizPreviewTask");
                isLoading = false;
                mSwipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Fetches an array of program groups and adds one ProgramGroupFragment per element to
     * section_container; only a 200 response is used, and any other result is dropped without a
     * message.
     */
    private class ProgramGroupTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... voids) {
            WebAPIUtil.RestResult result;
            try {
                String apiUrl = "https://api.service.example/v2.0/categories/homepageSlider";
                result = WebAPIUtil.requestGetRest(apiUrl);
            } catch (Exception e) {
                e.printStackTrace();
                result = new WebAPIUtil.RestResult(0, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult restResult) {
            super.onPostExecute(restResult);
            try {
                if (restResult.getStatusCode() == 200) {

                    JSONArray jsonGorup = new JSONArray(restResult.getResultContent());
                    for (int i = 0; i < jsonGorup.length(); i++) {
                        Bundle bundleArgs = new Bundle();
                        // Each fragment gets its element as a JSON string under "groupJsonContent"
                        // and parses it itself.
                        bundleArgs.putString("groupJsonContent", jsonGorup.getJSONObject(i).toString());

                        Fragment groupFragment = new ProgramGroupFragment();
                        groupFragment.setArguments(bundleArgs);

                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Fragments are tagged "GP-" plus their index and appended in array order;
                        // earlier ones are not removed first.
                        fragmentTransaction.add(R.id.section_container, groupFragment, "GP-" + i);
                        fragmentTransaction.commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DailyConductorTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {
        ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The conductor container is shown at the start of each load and hidden again only in
            // onPostExecute on status 0.
            findViewById(R.id.conductor_container).setVisibility(View.VISIBLE);
            executionTime = new ExecutionTime();
            isLoading = true;
            // When offline, cancel(true) keeps doInBackground from running and onCancelled runs in
            // place of onPostExecute, so only the no-internet snackbar appears.
            boolean hasInternet = NetworkUtil.hasNetworkConnection(MainActivity.this);
            if (!hasInternet) {
                llConductor.setVisibility(View.GONE);
                cancel(true);

                Snackbar snackbar = Snackbar.make(coordinator, R.string.MSG_NO_INTERNET, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            public void onClick(View v) {
                                new DailyConductorTask().execute();
                            }
                        });
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);

                snackbar.show();
            } else {
                // Before a fetch the in-play index, the list, the adapter and the strip's child
                // views are all reset, so rows from an earlier load are not kept.
                inPlayIndex = -1;
                mDataList.clear();
                mConductorAdapter.notifyDataSetChanged();
                llConductor.removeAllViews();
                llConductor.setVisibility(View.GONE);
            }
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... voids) {
            String apiUrl = String.format("https://api.service.example/v2.0/conductor/%s", "");
            WebAPIUtil.RestResult result = WebAPIUtil.requestGetRest(apiUrl);

            try {
                // The strip is made visible as soon as a 200 arrives, before any rows are added.
                if (result.getStatusCode() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llConductor.setVisibility(View.VISIBLE);
                        }
                    });

                    JSONArray jsonResult = new JSONArray(result.getResultContent());
                    for (int i = 0; i < jsonResult.length(); i++) {
                        JSONObject jsonConductor = jsonResult.getJSONObject(i);
                        final ConductorEntity conductorEntity = new ConductorEntity(jsonConductor);

                        // The flag is compared as the string "true"; this runs on the background
                        // thread and is read later in onPostExecute.
                        if (conductorEntity.getCurrentProgram() != null &&
                                conductorEntity.getCurrentProgram().equals("true"))
                            inPlayIndex = i;

                        // Each row is added on the UI thread: the entity joins the list, the
                        // adapter is notified, and the view for the last position is built with no
                        // convertView or parent and appended. Those posts are queued ahead of
                        // onPostExecute, so by then the strip holds every row in array order.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDataList.add(conductorEntity);
                                mConductorAdapter.notifyDataSetChanged();
                                llConductor.addView(mConductorAdapter.getView(mConductorAdapter.getCount() - 1, null, null));
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A parse failure turns a 200 result into status 0, so onPostExecute shows the
                // error snackbar.
                result = new WebAPIUtil.RestResult(0, ex.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult restResult) {
            super.onPostExecute(restResult);

            // Status 0 hides the whole conductor container after offering a retry.
            if (restResult.getStatusCode() == 0) {
                Snackbar snackbar = Snackbar.make(coordinator, R.string.MSG_ERROR_IN_GET_DATA, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            public void onClick(View v) {
                                new DailyConductorTask().execute();
                            }
                        });
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);

                snackbar.show();

                findViewById(R.id.conductor_container).setVisibility(View.GONE);
            }

            // The scroll is delayed 500 ms so the rows have been laid out. It centres the playing
            // row: a row at screen x 900 with width 200 on a 1080-px-wide display gives 900 + 100
            // - 540 = 460 px to the right, and a negative value scrolls left.
            if (inPlayIndex > -1) {
                hasInPlay = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View v = llConductor.getChildAt(inPlayIndex);
                        int location[] = new int[2];
                        v.getLocationOnScreen(location);

                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);

                        int position = location[0] + v.getWidth() / 2 - size.x / 2;
                        ((HorizontalScrollView) MainActivity.this.findViewById(R.id.scroll_conductor)).smoothScrollBy(position, 0);
                    }
                }, 500);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hasInPlay = false;
                    }
                }, 1000);
            }
            executionTime.showTimeInLog("DailyConductorTask");
        }
    }

    /**
     * Loads the slider items, then starts the four-second auto-advance and builds one indicator
     * dot per item, keeping the dot for the page on screen highlighted.
     */
    private class HomePageSliderTask extends AsyncTask<Void, Void, JSONArray> {
        ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executionTime = new ExecutionTime();
            isLoading = true;
            // Old dots are removed at the start so a reload rebuilds them from scratch.
            llSliderIndicator.removeAllViews();

            boolean hasInternet = NetworkUtil.hasNetworkConnection(MainActivity.this);
            // When offline the task is cancelled before any fetch and the pager is left as it was.
            if (!hasInternet) {
                cancel(true);

                Snackbar snackbar = Snackbar.make(coordinator, R.string.MSG_NO_INTERNET, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            public void onClick(View v) {
                                new HomePageSliderTask().execute();
                            }
                        });
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);

                snackbar.show();
            } else {
                // The spinner shows and the pager hides while items load; onPostExecute reverses
                // both.
                findViewById(R.id.pbProgressSlider).setVisibility(View.VISIBLE);

                mSliderUrlList.clear();
                vpImageSlider.setVisibility(View.GONE);
            }
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            JSONArray array = null;
            try {
                // requestGet returns the body as a string; an empty string leaves the array null
                // and adds no items.
                String apiUrl = "http://api.service.example/v2.0/homepageSliders";
                String result = WebAPIUtil.requestGet(apiUrl);
                if (!result.isEmpty()) {
                    array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonSliderItem = array.getJSONObject(i);
                        final ImageSliderEntity sliderEntity = new ImageSliderEntity(jsonSliderItem);
                        // Each item joins the pager's list on the UI thread, in the same step as
                        // the adapter's notice, so the pager never sees an unannounced count.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSliderUrlList.add(sliderEntity);
                                mImageSliderAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                array = null;
            }
            return array;
        }

        @Override
        protected void onPostExecute(JSONArray jsonResult) {
            super.onPostExecute(jsonResult);

            // With no items, no timer or dots are set up and only the spinner and pager visibility
            // change.
            if (mSliderUrlList.size() > 0) {

                // Cancelling and replacing the timer keeps exactly one auto-advance running after
                // repeated loads.
                sliderTimer.cancel();
                sliderTimer = new Timer();
                // Every 4000 ms, starting at once, the pager moves one page forward and wraps:
                // with 3 items, position 2 gives 3, which equals itemCount, so it goes back to 0.
                sliderTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        final int itemCount = mSliderUrlList.size();
                        if (itemCount > 0) {
                            int newPosition = vpImageSlider.getCurrentItem() + 1;
                            if (newPosition == itemCount)
                                newPosition = 0;

                            final int finalNewPosition = newPosition;
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vpImageSlider.setCurrentItem(finalNewPosition, true);
                                }
                            });

                        }
                    }
                }, 0, 4000);

                // The dot padding in pixels comes from indicator_padding through applyDimension as
                // a dip value, rounded.
                Resources r = getResources();
                int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        r.getDimension(R.dimen.indicator_padding),
                        r.getDisplayMetrics()));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                MyTextView mTextView = new MyTextView(MainActivity.this);
                mTextView.setText(getString(R.string.icon_record));
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
                mTextView.setPadding(px, px, px, px);
                mTextView.setTypeface(TextUtil.getTypeFace(TextUtil.MyFonts.Icons, MainActivity.this));
                // Dots are tagged with their Integer position, which findViewWithTag matches by
                // equals against the pager position.
                mTextView.setTag(0);
                mTextView.setTextColor(MainActivity.this.getResources().getColor(R.color.slider_indicator));
                llSliderIndicator.addView(mTextView, params);
                // The remaining dots are built the same way with tags 1 to size - 1, so there is
                // one dot per slider item.
                for (int i = 1; i < mSliderUrlList.size(); i++) {

                    Resources r2 = getResources();
                    int px2 = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            r2.getDimension(R.dimen.indicator_padding),
                            r2.getDisplayMetrics()));

                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    MyTextView mTextView2 = new MyTextView(MainActivity.this);
                    mTextView2.setText(getString(R.string.icon_record));
                    mTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
                    mTextView2.setPadding(px2, px2, px2, px2);
                    mTextView2.setTypeface(TextUtil.getTypeFace(TextUtil.MyFonts.Icons, MainActivity.this));
                    mTextView2.setTag(i);
                    mTextView2.setTextColor(MainActivity.this.getResources().getColor(R.color.slider_indicator));
                    llSliderIndicator.addView(mTextView2, params2);

                    mImageSliderAdapter.notifyDataSetChanged();
                }

                // setOnPageChangeListener replaces any earlier listener, so reloads don't stack
                // handlers. On each scroll frame every dot is reset to the normal colour and the
                // dot tagged with the first visible page is coloured as selected.
                vpImageSlider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        for (int i = 0; i < llSliderIndicator.getChildCount(); i++) {
                            View vIndicator = llSliderIndicator.getChildAt(i);
                            if (vIndicator instanceof MyTextView)
                                ((TextView) vIndicator).setTextColor(MainActivity.this.getResources().getColor(R.color.slider_indicator));
                        }

                        TextView curr = (TextView) llSliderIndicator.findViewWithTag(position);
                        if (curr != null)
                            curr.setTextColor(MainActivity.this.getResources().getColor(R.color.slider_indicator_selected));
                    }

                    @Override
                    public void onPageSelected(int position) { }

                    @Override
                    public void onPageScrollStateChanged(int state) { }
                });
            }

            // The spinner is hidden and the pager shown after every load, even when no items came
            // back.
            findViewById(R.id.pbProgressSlider).setVisibility(View.GONE);
            vpImageSlider.setVisibility(View.VISIBLE);

            executionTime.showTimeInLog("HomePageSliderTask");
        }
    }
}
