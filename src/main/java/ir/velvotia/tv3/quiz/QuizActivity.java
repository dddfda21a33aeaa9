/*
 * Runs one quiz or survey on screen. The quiz JSON from the starting intent is parsed, then
 * AllQuestionTask posts to the quiz service for the questions and remaining time, and
 * showNextQuestion walks the question list one by one. Each answer (the chosen option, or empty
 * when nothing is picked or a question's countdown ends) is sent by AnswerQuestionTask in the
 * background, and the next question is shown at once without waiting for the reply. Two TimerTasks
 * tick once a second on Timer threads, one for the whole quiz and one for the current question,
 * and post their display updates to the UI thread. Passing the last question, the quiz countdown
 * reaching zero, or leaving through the close dialog cancels both timers and opens the finish or
 * detail screen.
 */
package ir.velvotia.tv3.quiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.layer_net.stepindicator.StepIndicator;

import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.MainActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.adapter.QuestionOptionAdapter;
import ir.velvotia.tv3.entity.QuestionEntity;
import ir.velvotia.tv3.entity.QuestionOptionEntity;
import ir.velvotia.tv3.entity.QuizEntity;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state is kept in fields shared by the UI thread, the two timer threads and the task
 * callbacks, so the order in which onCreate, AllQuestionTask and showNextQuestion run matters.
 */
public class QuizActivity extends AppCompatActivity {

    private QuizEntity quizEntity;
    /**
     * Whole-quiz time left, set from remainingDuration by AllQuestionTask and then lowered by
     * quiz_timer_task on its timer thread.
     */
    private int minute, second;
    /**
     * questionIndex starts at -1 so the first showNextQuestion call lands on 0;
     * questionIndicatorIndex is the step shown on the StepIndicator, which counts downwards.
     */
    private int questionIndex = -1, questionIndicatorIndex = 0;
    /**
     * Raw quiz JSON, kept so it can be passed on unchanged to FinishActivity.
     */
    private String quizContent;

    private QuestionEntity questionEntity;
    /**
     * Seconds left on the current question; 0 means the question has no countdown.
     */
    private int questionRemainTime;

    private List<QuestionEntity> questionList;
    private List<QuestionOptionEntity> optionList;
    private QuestionOptionAdapter optionAdapter;


    private TextView remainTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        Global.setupActionBar(this, R.layout.actionbar_quiz);

        // Held under a plain name so the nested listener classes below can refer to the activity.
        AppCompatActivity mActivity = this;

        if (getSupportActionBar() != null) {
            remainTime = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.remain_time);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().getCustomView().findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is not cancelable, so only its two buttons close it.
                    new AlertDialog.Builder(mActivity, R.style.CustomDialogTheme)
                            .setTitle(R.string.exit_from_survey)
                            .setMessage(R.string.msg_exit_from_quiz)
                            .setCancelable(false)
                            .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Both countdowns are stopped before leaving, or their timer
                                    // threads would keep ticking and could still open
                                    // FinishActivity.
                                    quiz_timer_task.cancel();
                                    question_timer_task.cancel();
                                    finishAffinity();
                                    Intent intentQuizDetail = new Intent(mActivity, QuizDetailActivity.class);
                                    intentQuizDetail.putExtra("quizID", quizEntity.getID());
                                    startActivity(intentQuizDetail);

                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                }
            });
        }

        // The adapter keeps this same list instance, so showNextQuestion must clear and refill it
        // rather than assign a new list.
        optionList = new Vector<>();
        optionAdapter = new QuestionOptionAdapter(this, optionList);
        ((ListView) findViewById(R.id.option_list)).setAdapter(optionAdapter);


        quizContent = getIntent().getStringExtra("quizContent");
        // Without quiz content nothing can be shown, so the task stack is cleared and the main
        // screen opened instead.
        if (quizContent == null || quizContent.isEmpty()) {
            finishAffinity();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }

        try {
            quizEntity = new QuizEntity(new JSONObject(quizContent));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (quizEntity.getIsSurvey()) {
            getSupportActionBar().getCustomView().findViewById(R.id.remain_time).setVisibility(View.GONE);
            getSupportActionBar().getCustomView().findViewById(R.id.remain_time_icon).setVisibility(View.GONE);
        }

        if (quizEntity.getQuestionCount() > 1) {
            ((StepIndicator) findViewById(R.id.step_indicator)).setStepsCount(quizEntity.getQuestionCount());
            // The indicator starts on the last step; showNextQuestion lowers it by one per
            // question. For 5 questions it starts at 4.
            questionIndicatorIndex = quizEntity.getQuestionCount() - 1;
            ((StepIndicator) findViewById(R.id.step_indicator)).setCurrentStepPosition(questionIndicatorIndex);
        } else {
            findViewById(R.id.step_indicator).setVisibility(View.GONE);
        }

        findViewById(R.id.next_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected_position of -1 means no option is picked, and the empty id becomes a
                // null optionId in answerQuestion.
                if (optionAdapter.selected_position == -1) {
                    answerQuestion("");
                } else {
                    answerQuestion(optionAdapter.getItem(optionAdapter.selected_position).getId());
                }
            }
        });

        // The question list is empty until this task's onPostExecute fills it and calls
        // showNextQuestion for the first time.
        new QuizActivity.AllQuestionTask().execute();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the close button, so it raises the same exit dialog instead of leaving
        // the quiz directly.
        if (getSupportActionBar() != null) getSupportActionBar().getCustomView().findViewById(R.id.close).performClick();
    }

    /**
     * An empty option id is sent as null. The send and the move to the next question happen
     * together, so the UI never waits for the server's reply.
     */
    public void answerQuestion(String option_id) {
        new AnswerQuestionTask().execute(questionEntity.getID(), (option_id.isEmpty()) ? null : option_id);
        showNextQuestion();
    }

    private void showNextQuestion() {
        questionIndex++;
        // Passing the last question finishes with finishState 1; the whole-quiz timeout uses 0.
        if (questionIndex >= questionList.size()) {

            question_timer_task.cancel();
            quiz_timer_task.cancel();

            Intent finish_intent = new Intent(this, FinishActivity.class);
            finish_intent.putExtra("finishState", 1);
            finish_intent.putExtra("quizContent", quizContent);
            startActivity(finish_intent);

        } else {

            if (quizEntity.getQuestionCount() > 1) {
                questionIndicatorIndex--;
                ((StepIndicator) findViewById(R.id.step_indicator)).setCurrentStepPosition(questionIndicatorIndex);
            }

            questionEntity = questionList.get(questionIndex);

            if (!quizEntity.getIsSurvey()) {
                String question_point = getString(R.string.point) + " " + questionEntity.getPoint();
                ((TextView) findViewById(R.id.question_point)).setText(question_point);
            } else {
                findViewById(R.id.question_point).setVisibility(View.GONE);
            }


            // Duration is a string; an empty value or "0" means the question is untimed, as are
            // all survey questions.
            if (quizEntity.getIsSurvey() || questionEntity.getDuration().isEmpty() || questionEntity.getDuration().equals("0")) {
                findViewById(R.id.question_time).setVisibility(View.GONE);
                questionRemainTime = 0;
            } else {
                findViewById(R.id.question_time).setVisibility(View.VISIBLE);

                questionRemainTime = Integer.valueOf(questionEntity.getDuration());
                ((ProgressBar) findViewById(R.id.question_remain_progress)).setMax(questionRemainTime);
                ((ProgressBar) findViewById(R.id.question_remain_progress)).setProgress(questionRemainTime);
                ((TextView) findViewById(R.id.question_remain_time)).setText(String.valueOf(questionRemainTime));
            }

            // Surveys and questions without a duration have questionRemainTime 0 here, so no
            // question countdown runs.
            if (questionRemainTime <= 0) {
                // The previous question's countdown is cancelled in both branches, so at most one
                // question countdown ticks at a time.
                if (question_timer_task != null) question_timer_task.cancel();
            } else {
                if (question_timer_task != null) question_timer_task.cancel();

                // Counts down the current question and skips it when time runs out
                question_timer_task = new TimerTask() {
                    @Override
                    public void run() {
                        questionRemainTime--;
                        if (questionRemainTime <= 0) {
                            cancel();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread, so answering and showing the next
                                    // question never touch views from the timer thread.
                                    answerQuestion("");
                                }
                            });
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ProgressBar) findViewById(R.id.question_remain_progress)).setProgress(questionRemainTime);
                                ((TextView) findViewById(R.id.question_remain_time)).setText(String.valueOf(questionRemainTime));
                            }
                        });
                    }
                };

                // The first run is immediate, so a 30-second question shows 29 right away and is
                // skipped on the 30th tick.
                new Timer().schedule(question_timer_task, 0, 1000);
            }

            ((TextView) findViewById(R.id.question_title)).setText(questionEntity.getText());
            // Resetting selected_position keeps the previous question's choice from carrying over
            // to the new options.
            optionList.clear();
            optionList.addAll(questionEntity.getQuestionOption());
            optionAdapter.selected_position = -1;
            optionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Whole-quiz countdown, scheduled only by AllQuestionTask. Minutes borrow into seconds: from
     * 1:00 one tick gives second -1, which wraps to 0:59. From 0:01 the next tick reaches 0:00 and
     * ends the quiz.
     */
    private TimerTask quiz_timer_task = new TimerTask() {
        @Override
        public void run() {
            second--;
            if (second < 0 && minute > 0) {
                second = 59;
                if (minute > 0) {
                    minute--;
                }
            }

            // Reaching zero clears the task stack and opens FinishActivity with finishState 0,
            // carrying the same quiz content.
            if (minute <= 0 && second <= 0) {
                cancel();
                // The question's countdown ends too, or it would answer and finish the quiz again.
                question_timer_task.cancel();

                finishAffinity();

                Intent finish_intent = new Intent(QuizActivity.this, FinishActivity.class);
                finish_intent.putExtra("finishState", 0);
                finish_intent.putExtra("quizContent", quizContent);
                startActivity(finish_intent);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // minute and second are each padded to two digits, so 125 seconds left shows
                    // 02:04 after the first immediate tick.
                    remainTime.setText(String.format("%s:%s",
                            String.format(Locale.getDefault(), "%02d", minute),
                            String.format(Locale.getDefault(), "%02d", second)));
                }
            });
        }
    };

    /**
     * Initial question countdown, which showNextQuestion cancels and replaces before scheduling
     * its own task; having it here gives the cancel calls a non-null task before the first
     * question.
     */
    private TimerTask question_timer_task = new TimerTask() {
        @Override
        public void run() {
            questionRemainTime--;
            if (questionRemainTime <= 0) {
                cancel();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ProgressBar) findViewById(R.id.question_remain_progress)).setProgress(questionRemainTime);
                    ((TextView) findViewById(R.id.question_remain_time)).setText(String.valueOf(questionRemainTime));
                }
            });
        }
    };

    /**
     * Fetches the quiz's questions and remaining time. The content is hidden behind the progress
     * view until a 200 reply has been handled.
     */
    private class AllQuestionTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {

        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executionTime = new ExecutionTime();

            // A fresh list per run, so showNextQuestion reads only the questions from this reply.
            questionList = new Vector<>();
            findViewById(R.id.container).setVisibility(View.GONE);
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(final Void... voids) {
            try {
                String api_url = String.format("https://api.quizservice.example/v2.0/quizzes/%s", quizEntity.getID());
                // The request body is null, and the quiz ID taken from the parsed intent content
                // is placed in the URL path.
                return WebAPIUtil.requestPost(api_url, null);

            } catch (Exception e) {
                e.printStackTrace();
                return new WebAPIUtil.RestResult(0, e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult restResult) {
            super.onPostExecute(restResult);
            try {
                if (restResult.getStatusCode() == 200) {
                    JSONObject jsonQuiz = new JSONObject(restResult.getResultContent());
                    // Surveys never start the quiz countdown, and neither does a reply without
                    // remainingDuration. For example, a remainingDuration of 125 gives minute 2
                    // and second 5.
                    if (!quizEntity.getIsSurvey() && jsonQuiz.has("remainingDuration")) {
                        int duration = jsonQuiz.getInt("remainingDuration");
                        minute = (duration / 60);
                        second = (duration % 60);

                        new Timer().schedule(quiz_timer_task, 0, 1000);
                    }

                    if (jsonQuiz.has("questions")) {
                        JSONArray json_question = jsonQuiz.getJSONArray("questions");
                        for (int i = 0; i < json_question.length(); i++) {
                            questionList.add(new QuestionEntity(json_question.getJSONObject(i)));
                        }

                        // Move the indicator past questions that are no longer returned
                        questionIndicatorIndex = (questionIndicatorIndex) - (quizEntity.getQuestionCount() - questionList.size());
                        // Shows questionList[0], since questionIndex moves from -1 to 0.
                        showNextQuestion();
                    } else {
                        // A reply without a questions array has nothing to show, so the stack is
                        // cleared and the main screen opened.
                        finishAffinity();
                        startActivity(new Intent(QuizActivity.this, MainActivity.class));
                    }

                    findViewById(R.id.container).setVisibility(View.VISIBLE);
                    findViewById(R.id.progress).setVisibility(View.GONE);

                } else if (restResult.getStatusCode() == 406) {
                    JSONObject jsonResult = new JSONObject(restResult.getResultContent());
                    // A 406 reply shows the server's message when the body carries one, and the
                    // time_out text otherwise.
                    String msg = getString(R.string.time_out);
                    if (jsonResult.has("message")) {
                        msg = jsonResult.getString("message");
                    }

                    Toast.makeText(QuizActivity.this, msg, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Any other status, a failed request included, closes the screen with the
                    // error, so the quiz can be started again.
                    Toast.makeText(QuizActivity.this, R.string.msg_exception, Toast.LENGTH_SHORT).show();
                    finish();
                }

            } catch (Exception e) {
                // A parse error is only logged, so the screen may stay on the progress view.
                e.printStackTrace();
            } finally {
                // The elapsed time is logged whether the reply was handled or threw.
                executionTime.showTimeInLog("AllQuestionTask");
            }
        }
    }

    /**
     * Sends one answer in the background. Its parameters are the question id and the option id,
     * which is null for an unanswered question.
     */
    private class AnswerQuestionTask extends AsyncTask<String, Void, WebAPIUtil.RestResult> {

        private ExecutionTime execution_time;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            execution_time = new ExecutionTime();
        }

        /**
         * The parameters are kept so a retry can send the same ids.
         */
        private String[] cache_params;
        // Sends made so far: a failed send is made again a second later, three sends at most.
        private int attempt = 1;

        @Override
        protected WebAPIUtil.RestResult doInBackground(final String... strings) {
            try {
                cache_params = strings;
                String quiz_id = quizEntity.getID();
                String question_id = strings[0];
                String option_id = strings[1];
                String api_url = String.format("https://api.quizservice.example/v2.0/quizzes/%s/questions/%s", quiz_id, question_id);

                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("optionId", option_id);

                // Unquote nested JSON objects that were serialized as strings
                String encoded_parameter = WebAPIUtil.getEncodedJsonParameter(parameters)
                        .replace('"', '|')
                        .replace(":|{", ":{")
                        .replace("}|,", "},")
                        .replace('|', '"');
                // The body is sent as UTF-8 bytes of the JSON text.
                ByteArrayEntity buffer_entity = new ByteArrayEntity(encoded_parameter.getBytes("UTF-8"));
                return WebAPIUtil.requestPost(api_url, buffer_entity);

            } catch (Exception e) {
                e.printStackTrace();
                return new WebAPIUtil.RestResult(0, e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult restResult) {
            super.onPostExecute(restResult);
            try {
                // Retry until the server accepts or rejects the answer, or three sends have failed
                if (restResult.getStatusCode() != 204 && restResult.getStatusCode() != 406 && attempt < 3) {
                    // Any other status re-sends the same question and option ids a second later.
                    // This includes the status 0 built from a caught exception.
                    final AnswerQuestionTask retry = new AnswerQuestionTask();
                    // Attempt 1 fails, so a retry runs as attempt 2; if that fails, attempt 3
                    // runs; if that fails too, 3 < 3 is false and the answer is dropped.
                    retry.attempt = attempt + 1;
                    // onPostExecute runs on the UI thread, so this Handler posts there, and
                    // execute is then called from the UI thread as AsyncTask requires.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A new task instance is needed because an AsyncTask can be executed
                            // only once.
                            retry.execute(cache_params);
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each attempt logs its own elapsed time, including attempts that triggered a
                // retry.
                execution_time.showTimeInLog("AnswerQuestionTask");
            }
        }
    }
}
