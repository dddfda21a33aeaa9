/*
 * Loads one quiz by the id in the launching intent, shows its details, and sends the user on to
 * start it or buy a package. onCreate wires both buttons and runs QuizDetailTask through
 * showDetail. On a 200 reply the task keeps the raw JSON in quiz_content and the parsed
 * quizEntity, fills the views, sets which button shows, and calls preparingRemainTime to start a
 * countdown to the quiz's end date. The start button reads both fields, which only a successful
 * load sets. The countdown's Timer is a shared field, cancelled on a reload or when the screen is
 * destroyed.
 */
package ir.velvotia.tv3.quiz;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.QuizEntity;
import ir.velvotia.tv3.registration.RegistrationActivity;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class QuizDetailActivity extends AppCompatActivity
{
    private CoordinatorLayout coordinator;
    private QuizEntity quizEntity;
    private String quiz_content;
    private String quiz_id;
    public PackageFragment mPackageFragment;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_detail);
        Global.setupActionBar(this, R.layout.actionbar_simple);
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        findViewById(R.id.start_quiz).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only a user with a non-empty access token and status "3" may go on; anyone else
                // is sent to registration. A survey skips StartQuizActivity and opens QuizActivity
                // directly. Either way the raw quiz JSON travels as "quizContent".
                if(!Global.getAccessToken().isEmpty() && Global.getUserStatus().equals("3")) {
                    Intent startIntent = new Intent(QuizDetailActivity.this, StartQuizActivity.class);
                    if (quizEntity.getIsSurvey()) {
                        startIntent = new Intent(QuizDetailActivity.this, QuizActivity.class);
                    }
                    startIntent.putExtra("quizContent", quiz_content);
                    startActivity(startIntent);
                }
                else
                    startActivity(new Intent(QuizDetailActivity.this,RegistrationActivity.class));
            }
        });
        findViewById(R.id.buy_package).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new dialog fragment and stores it in the public field, so
                // the field holds the most recent one.
                mPackageFragment = new PackageFragment();
                mPackageFragment.setShowsDialog(true);
                mPackageFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                mPackageFragment.show(getSupportFragmentManager(), "dialog");
            }
        });
        // The id is appended to the quiz endpoint in doInBackground, which runs only after this
        // line because showDetail comes later.
        quiz_id = getIntent().getStringExtra("quizID");
        // Hides both buttons before any data arrives; onPostExecute reads the same extra, so the
        // buttons stay hidden after the load too.
        if(getIntent().getBooleanExtra("quizStarted", false))
        {
            findViewById(R.id.buy_package).setVisibility(View.GONE);
            findViewById(R.id.start_quiz).setVisibility(View.GONE);
        }
        showDetail();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The countdown's timer thread holds the views, so it ends with the screen.
        if (timer != null) timer.cancel();
    }

    public void showDetail()
    {
        new QuizDetailTask().execute();
    }

    /**
     * Works out the milliseconds from the server's current time to the quiz end date. If parsing
     * fails or the end has passed, showTime stays 0 and the whole timer block is hidden. Example:
     * a 90061000 ms gap splits into 1 day, 1 hour, 1 minute and 1 second.
     */
    private void preparingRemainTime()
    {
        long showTime = 0;
        try {
            // Both strings are parsed with one pattern and the default time zone, so the zone
            // cancels out in the difference. Locale.ENGLISH keeps the digit parsing independent of
            // the device language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            long serverTime = dateFormat.parse(Global.getServerTime()).getTime();
            long endTime = dateFormat.parse(quizEntity.getEndDate()).getTime();
            if(endTime > serverTime)
                showTime = endTime - serverTime;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if(showTime > 0) {
            // The remaining milliseconds are split into day, hour, minute and second fields.
            final int day = (int) (showTime / 86400000);
            // The modulo keeps each unit inside its own range: hours 0–23, minutes and seconds
            // 0–59.
            final int hour = (int) (showTime / 3600000 % 24);
            final int minute = (int) (showTime / 60000 % 60);
            final int second = (int) (showTime / 1000 % 60);
            final TextView remainDayText = (TextView) findViewById(R.id.remainDayText);
            final TextView remainHourText =(TextView) findViewById(R.id.remainHourText);
            final TextView remainMinuteText = (TextView) findViewById(R.id.remainMinuteText);
            final TextView remainSecondText = (TextView) findViewById(R.id.remainSecondText);
            remainDayText.setText(String.valueOf(day));
            remainHourText.setText(String.valueOf(hour));
            remainMinuteText.setText(String.valueOf(minute));
            remainSecondText.setText(String.valueOf(second));

            final ProgressBar remainDayProgress = (ProgressBar) findViewById(R.id.remainDayProgress);
            final ProgressBar remainHourProgress = (ProgressBar) findViewById(R.id.remainHourProgress);
            final ProgressBar remainMinuteProgress = (ProgressBar) findViewById(R.id.remainMinuteProgress);
            final ProgressBar remainSecondProgress = (ProgressBar) findViewById(R.id.remainSecondProgress);
            // From here on, the progress bars hold the countdown state rather than the ints above.
            // The timer task decrements the bars, and the handler copies their values back into
            // the text views.
            remainDayProgress.setProgress(day);
            remainHourProgress.setProgress(hour);
            remainMinuteProgress.setProgress(minute);
            remainSecondProgress.setProgress(second);

            // This Handler is created on the UI thread in onPostExecute, so handleMessage runs
            // there. That lets the Timer thread trigger text updates without touching the
            // TextViews itself.
            final Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    remainSecondText.setText(String.valueOf(remainSecondProgress.getProgress()));
                    remainMinuteText.setText(String.valueOf(remainMinuteProgress.getProgress()));
                    remainHourText.setText(String.valueOf(remainHourProgress.getProgress()));
                    remainDayText.setText(String.valueOf(remainDayProgress.getProgress()));
                }
            };

            // Counts down one second per tick, borrowing from the next larger unit when one runs out;
            // a reload replaces the running countdown.
            if (timer != null) timer.cancel();
            timer = new Timer();
            // With a delay of 0 the first tick fires at once, so one second comes off immediately.
            // Later ticks follow every 1000 ms.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Example: 0d 2h 0m 0s goes to 0d 1h 59m 59s on one tick. Once all four units
                    // reach zero, no branch matches, so the values stay at zero. The tick still
                    // sends a message every second until the timer is cancelled.
                    if (remainSecondProgress.getProgress() > 0)
                        remainSecondProgress.setProgress(remainSecondProgress.getProgress()-1);
                    else if (remainMinuteProgress.getProgress() > 0) {
                        remainSecondProgress.setProgress(59);
                        remainMinuteProgress.setProgress(remainMinuteProgress.getProgress() - 1);
                    } else if (remainHourProgress.getProgress() > 0) {
                        remainMinuteProgress.setProgress(59);
                        remainSecondProgress.setProgress(59);
                        remainHourProgress.setProgress(remainHourProgress.getProgress()-1);
                    } else if (remainDayProgress.getProgress() > 0)  {
                        remainHourProgress.setProgress(23);
                        remainMinuteProgress.setProgress(59);
                        remainSecondProgress.setProgress(59);
                        remainDayProgress.setProgress(remainDayProgress.getProgress()-1);
                    }
                    mHandler.obtainMessage(1).sendToTarget();
                }
            }, 0, 1000);
        }
        else
            findViewById(R.id.timer_container).setVisibility(View.GONE);
    }

    /**
     * Fetches the quiz JSON off the UI thread and applies it on the UI thread. Every run is a
     * fresh instance, because an AsyncTask can execute only once.
     */
    private class QuizDetailTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult>
    {
        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner replaces the content until the finally block in onPostExecute swaps them
            // back.
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            findViewById(R.id.container).setVisibility(View.GONE);
            executionTime = new ExecutionTime();
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... voids) {
            try {
                String apiUrl = "https://api.tv3.example/v2.0/quizzes/" + quiz_id;
                return WebAPIUtil.requestGetRest(apiUrl);
            } catch (Exception e) {
                e.printStackTrace();
                 // Status 0 marks a local failure such as no connection, carrying the exception
                 // message as the content. onPostExecute treats it as retryable.
                 return new WebAPIUtil.RestResult(0,e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult restResult) {
            super.onPostExecute(restResult);
            try {
                // There are three outcomes. Status 0 shows an indefinite snackbar whose retry
                // starts a new task. Any other non-200 status toasts the server's "message" field.
                // A 200 reply is parsed. A body that is not JSON, or that lacks "message", throws
                // into the catch, and nothing is shown.
                if(restResult.getStatusCode() == 0) {
                    Snackbar snackbar = Snackbar.make(coordinator,
                            R.string.msg_exception, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new QuizDetailTask().execute();
                                }
                            });
                    // snackbar_text is the design library's id for the snackbar's message view,
                    // used here to recolour the text.
                    TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.YELLOW);
                    snackbar.show();
                }
                else if(restResult.getStatusCode() != 200) {
                    JSONObject jsonResult = new JSONObject(restResult.getResultContent());
                    String msg = jsonResult.getString("message");
                    Toast.makeText(QuizDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                else {
                    // The unparsed body is kept so the start button can forward it unchanged to
                    // the next activity.
                    quiz_content = restResult.getResultContent();
                    JSONObject jsonResult = new JSONObject(quiz_content);
                    quizEntity = new QuizEntity(jsonResult);

                    ((TextView) findViewById(R.id.title)).setText(quizEntity.getTitle());
                    ((TextView) findViewById(R.id.summary)).setText(quizEntity.getSummary());
                    // The logo is scaled to fit within 512×512 with its aspect ratio kept, and the
                    // default quiz image shows until it loads.
                    Global.mPicasso.load(quizEntity.getLogo())
                            .resize(512, 512)
                            .centerInside()
                            .placeholder(R.mipmap.default_quiz)
                            .into((ImageView) findViewById(R.id.logo));
                    // A survey shows the start button and hides the logo. For a quiz, a lock value
                    // of "true" replaces the start button with the buy button. One already started
                    // keeps both hidden, as onCreate left them.
                    int shown = getIntent().getBooleanExtra("quizStarted", false) ? View.GONE : View.VISIBLE;
                    if(quizEntity.getIsSurvey()) {
                        ((Button) findViewById(R.id.start_quiz)).setText(R.string.start_vote);
                        findViewById(R.id.start_quiz).setVisibility(shown);
                        findViewById(R.id.logo).setVisibility(View.GONE);
                    }
                    else {
                        ((Button) findViewById(R.id.start_quiz)).setText(R.string.start_quiz);
                        findViewById(R.id.logo).setVisibility(View.VISIBLE);
                        // The lock is compared as a string, so any value other than exactly "true"
                        // counts as unlocked.
                        if(quizEntity.getLock().equals("true")) {
                            findViewById(R.id.start_quiz).setVisibility(View.GONE);
                            findViewById(R.id.buy_package).setVisibility(shown);
                        }
                         else {
                            findViewById(R.id.start_quiz).setVisibility(shown);
                            findViewById(R.id.buy_package).setVisibility(View.GONE);
                        }
                    }

                    // The custom action bar view installed by Global.setupActionBar carries its
                    // own title TextView, which gets the quiz title.
                    ActionBar action_bar = getSupportActionBar();
                    if (action_bar != null) {
                        ((TextView) action_bar.getCustomView().findViewById(R.id.title))
                                .setText(quizEntity.getTitle());
                    }
                    // Called last because the countdown reads quizEntity's end date, which is only
                    // set at this point.
                    preparingRemainTime();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // Runs on every outcome, including exceptions, so the spinner never stays up. The
                // content is shown even after a failed load.
                findViewById(R.id.progress).setVisibility(View.GONE);
                findViewById(R.id.container).setVisibility(View.VISIBLE);
                // Logs the time elapsed since onPreExecute under this task's name.
                executionTime.showTimeInLog("QuizDetailTask");
            }
        }
    }
}
