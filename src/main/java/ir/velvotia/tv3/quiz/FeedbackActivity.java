/*
 * Collects feedback on one quiz and posts it to the quiz backend. onCreate parses the quizContent
 * extra into quizEntity and starts FeedbackOptionsTask, which fetches the options and writes each
 * option's text and id onto one of four radio buttons. Selecting a button copies its id tag into
 * state. The submit button runs SendFeedbackTask with the typed text and that id, but only when
 * state is not empty. SendFeedbackTask posts both, offers a retry snackbar on status 0, shows the
 * server's message on any other non-201 status, and on 201 clears the task's activities and opens
 * MainActivity.
 */
package ir.velvotia.tv3.quiz;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.tv3.MainActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.QuizEntity;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.util.HashMap;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user send feedback about a quiz.
 */
public class FeedbackActivity extends AppCompatActivity {
    // Content Data
    private QuizEntity quizEntity;

    /* Views */
    private CoordinatorLayout coordinator;

    /* other */
    private String state = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        /* Bind Views */
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);

        // If the quizContent extra is missing, isEmpty throws and the catch below only logs it, so
        // quizEntity stays null and no options are fetched; an empty string also skips the fetch.
        try {
            String quizContent = getIntent().getStringExtra("quizContent");
            if (!quizContent.isEmpty()) {
                // quizEntity must be set before either task runs, because both tasks build their
                // request URL from its ID.
                quizEntity = new QuizEntity(new JSONObject(quizContent));
                new FeedbackOptionsTask().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((RadioGroup) findViewById(R.id.status_container)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag is the option id that FeedbackOptionsTask stores on each radio button,
                // so state holds the id sent as optionId. Before the options load there is no tag,
                // and state is left empty so that submit asks for an option.
                Object tag = findViewById(checkedId).getTag();
                state = tag == null ? "" : tag.toString();
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text may be empty; only an option choice is required before sending.
                String msg_body = ((EditText) findViewById(R.id.msg_body)).getText().toString();

                if (state.isEmpty()) {
                    Toast.makeText(FeedbackActivity.this ,R.string.msg_select_item ,Toast.LENGTH_SHORT).show();
                    return;
                }
                // Argument order matters: SendFeedbackTask reads the text from index 0 and the
                // option id from index 1.
                new SendFeedbackTask().execute(msg_body,state);
            }
        });
    }

    /**
     * FeedbackOptionsTask fetches comment options
     */
    private class FeedbackOptionsTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {
        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executionTime = new ExecutionTime();
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... params) {
            WebAPIUtil.RestResult restResult;
            // Any exception, including a null quizEntity, becomes a RestResult with status 0 and
            // the exception message, so onPostExecute always receives a non-null result.
            try {
                // Request URL
                String apiUrl = String.format("https://api.quiz-backend.example/v2.0/quizzes/%s/feedbackoptions", quizEntity.getID());
                restResult = WebAPIUtil.requestGetRest(apiUrl);

            } catch (Exception e) {
                e.printStackTrace();
                restResult = new WebAPIUtil.RestResult(0, e.getMessage());
            }

            return restResult;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult result) {
            super.onPostExecute(result);
            try {
                // Only a 200 response fills the buttons; any other status leaves the radio buttons
                // as they are.
                if (result.getStatusCode() == 200) {
                    // Array indexes 0 to 3 map to the four radio buttons in order. If the array
                    // has fewer than four entries, get throws for the first missing index, the
                    // catch ends the filling, and the remaining buttons stay unchanged; entries
                    // past index 3 are ignored.
                    JSONArray jsonOptions = new JSONArray(result.getResultContent());

                    // Status 1
                    if (jsonOptions.get(0)!= null) {
                        // The id string becomes the button's tag, which the change listener copies
                        // into state and which is later sent as optionId.
                        String id = jsonOptions.getJSONObject(0).getString("id");
                        String text = jsonOptions.getJSONObject(0).getString("text");
                        ((RadioButton) findViewById(R.id.status_1_radio)).setText(text);
                        findViewById(R.id.status_1_radio).setTag(id);
                    }
                    // Status 2
                    if (jsonOptions.get(1)!= null) {
                        String id = jsonOptions.getJSONObject(1).getString("id");
                        String text = jsonOptions.getJSONObject(1).getString("text");
                        ((RadioButton) findViewById(R.id.status_2_radio)).setText(text);
                        findViewById(R.id.status_2_radio).setTag(id);
                    }
                    // Status 3
                    if (jsonOptions.get(2)!= null) {
                        String id = jsonOptions.getJSONObject(2).getString("id");
                        String text = jsonOptions.getJSONObject(2).getString("text");
                        ((RadioButton) findViewById(R.id.status_3_radio)).setText(text);
                        findViewById(R.id.status_3_radio).setTag(id);
                    }
                    // Status 4
                    if (jsonOptions.get(3)!= null) {
                        String id = jsonOptions.getJSONObject(3).getString("id");
                        String text = jsonOptions.getJSONObject(3).getString("text");
                        ((RadioButton) findViewById(R.id.status_4_radio)).setText(text);
                        findViewById(R.id.status_4_radio).setTag(id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * SendFeedbackTask sends the selected option and comment
     */
    private class SendFeedbackTask extends AsyncTask<String, Void, WebAPIUtil.RestResult> {
        private ExecutionTime execution_time;
        /**
         * Keeps the arguments of this run so that the retry action can resubmit the same text and
         * option.
         */
        private String[] cache_params;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            execution_time = new ExecutionTime();
            // The progress indicator replaces the submit button while the request is in flight, so
            // the button cannot start a second submission meanwhile.
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            findViewById(R.id.submit).setVisibility(View.GONE);
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(String... params) {
            WebAPIUtil.RestResult restResult;
            try {
                cache_params = params;
                HashMap<String, String> parameters = new HashMap<>();
                // Example: text "Nice" with option "3" gives a map with optionId=3 and text=Nice,
                // which getEncodedJsonParameter encodes and which is then sent as UTF-8 bytes.
                parameters.put("optionId", cache_params[1]);
                parameters.put("text", cache_params[0]);
                String encodedParam = WebAPIUtil.getEncodedJsonParameter(parameters, false);
                ByteArrayEntity bufferParameters = new ByteArrayEntity(encodedParam.getBytes("UTF-8"));

                String apiUrl = String.format("https://api.quiz-backend.example/v2.0/quizzes/%s/feedback", quizEntity.getID());
                restResult = WebAPIUtil.requestPost(apiUrl, bufferParameters);

            } catch (Exception e) {
                e.printStackTrace();
                // Status 0 marks a failure on this side; onPostExecute treats it as retryable.
                restResult = new WebAPIUtil.RestResult(0, e.getMessage());
            }

            return restResult;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult result) {
            super.onPostExecute(result);
            try {
                // An indefinite snackbar lets the user resend cache_params. The resend uses a
                // fresh task because an AsyncTask instance can execute only once.
                if (result.getStatusCode() == 0) {
                    Snackbar snackbar = Snackbar.make(coordinator,
                            R.string.msg_exception, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new SendFeedbackTask().execute(cache_params);
                                }
                            });
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                            .setTextColor(Color.YELLOW);
                    snackbar.show();
                    return;
                }

                // Any other non-201 status is expected to carry a JSON body with a message field;
                // if it does not, getString throws and the catch only logs it, with no toast.
                if (result.getStatusCode() != 201) {
                    String msg = new JSONObject(result.getResultContent()).getString("message");
                    Toast.makeText(FeedbackActivity.this , msg ,Toast.LENGTH_SHORT).show();
                    return;
                }

                Toast.makeText(FeedbackActivity.this , R.string.msg_submit_complete ,Toast.LENGTH_SHORT).show();
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so MainActivity starts as the new screen and back does not lead
                // into the finished quiz.
                FeedbackActivity.this.finishAffinity();

                FeedbackActivity.this.startActivity(new Intent(FeedbackActivity.this, MainActivity.class));

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every outcome, including success and the snackbar path, so the submit
                // button comes back after each attempt.
                findViewById(R.id.progress).setVisibility(View.GONE);
                findViewById(R.id.submit).setVisibility(View.VISIBLE);
                execution_time.showTimeInLog(SendFeedbackTask.class.getSimpleName());
            }
        }
    }
}
