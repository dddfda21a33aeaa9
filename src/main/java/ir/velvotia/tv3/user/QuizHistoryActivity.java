/*
 * Lists the signed-in user's quiz history, fetched once in the background when the screen is
 * created. While the request runs only the progress view is shown; afterwards either the list or
 * the empty-state view is made visible, depending on whether any entries arrived. A local failure
 * offers a retry snackbar, and a reply with a status other than 200 shows the server's message as
 * a toast.
 */
package ir.velvotia.tv3.user;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.adapter.UserQuizAdapter;
import ir.velvotia.tv3.entity.UserQuizEntity;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizHistoryActivity extends AppCompatActivity {
    private UserQuizAdapter quiz_adapter;
    /**
     * Vector backing the adapter; the task appends to it and then notifies the adapter.
     */
    private List<UserQuizEntity> quiz_list;
    private CoordinatorLayout coordinator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_history);
        Global.setupActionBar(this, R.layout.actionbar_simple);
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        ActionBar action_bar = getSupportActionBar();
        if (action_bar != null) {
            final TextView title = (TextView) action_bar.getCustomView().findViewById(R.id.title);
            title.setText(R.string.quiz_list);
        }
        quiz_list = new Vector<>();
        quiz_adapter = new UserQuizAdapter(this, quiz_list);
        ListView list_item = (ListView) findViewById(R.id.list_item);
        list_item.setAdapter(quiz_adapter);
        new QuizHistoryTask().execute();
    }

    private class QuizHistoryTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {
        private ExecutionTime execution_time;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            execution_time = new ExecutionTime();
            // Hides both the list and the empty state so that each run, retries included, starts
            // from the loading view alone.
            findViewById(R.id.list_item).setVisibility(View.GONE);
            findViewById(R.id.empty_state).setVisibility(View.GONE);
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... params) {
            try {
                String user_id = Global.getUserID();
                final String web_api_url =
                        String.format("https://api.service.example/v2.0/users/%s/quizzes", user_id);
                return WebAPIUtil.requestGetRest(web_api_url);
            } catch (Exception e) {
                e.printStackTrace();
                // Status 0 marks a local failure, which onPostExecute answers with the retry
                // snackbar.
                return new WebAPIUtil.RestResult(0, e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(final WebAPIUtil.RestResult result) {
            super.onPostExecute(result);
            try {
                if (result.getStatusCode() == 0)//Error
                {
                    Snackbar snack_bar = Snackbar.make(coordinator, R.string.msg_exception,
                            Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry appends to the existing list; a failed run adds
                                    // nothing, so entries are not duplicated.
                                    new QuizHistoryTask().execute();
                                }
                            });
                    View sbView = snack_bar.getView();
                    TextView tv = (TextView) sbView.findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.YELLOW);
                    snack_bar.show();
                }
                //StatusCode =200, dorost
                else if (result.getStatusCode() != 200)//Khata
                {
                    // Any status other than 0 and 200 is read as a JSON object with a message
                    // field; if that parsing fails the exception is only logged, and neither the
                    // list nor the empty state is shown again.
                    JSONObject json = new JSONObject(result.getResultContent());
                    String msg = json.getString("message");
                    Toast.makeText(QuizHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray json_result = new JSONArray(result.getResultContent());

                    for (int i = 0; i < json_result.length(); i++) {
                        UserQuizEntity entity = new UserQuizEntity(json_result.getJSONObject(i));
                        quiz_list.add(entity);
                    }
                    quiz_adapter.notifyDataSetChanged();
                    // An empty array shows the empty-state view instead of a blank list.
                    if (quiz_list.size() > 0) {
                        findViewById(R.id.list_item).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.empty_state).setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Hidden in every outcome, errors included, so the spinner does not stay up after
                // the task ends.
                findViewById(R.id.progress).setVisibility(View.GONE);
                execution_time.showTimeInLog("QuizHistoryTask");
            }
        }
    }
}
