/*
 * Fetches the full quiz list and shows it, or an empty state. onCreate binds a QuizAdapter to a
 * Vector the activity keeps, then starts QuizTask. On a 200 reply the task appends a QuizEntity
 * for each array element to that same Vector and notifies the adapter. Failures show either a
 * retry snackbar or the server's message, in the same way as the detail screen.
 */
package ir.velvotia.tv3.quiz;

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
import ir.velvotia.tv3.adapter.QuizAdapter;
import ir.velvotia.tv3.entity.QuizEntity;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizListActivity extends AppCompatActivity
{
    private CoordinatorLayout coordinator;
    private List<QuizEntity> quiz_list;
    private QuizAdapter quiz_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_list);
        Global.setupActionBar(this, R.layout.actionbar_simple);
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        ActionBar action_bar = getSupportActionBar();
        if(action_bar != null) {
            ((TextView) action_bar.getCustomView().findViewById(R.id.title)).setText(R.string.quiz_list);
        }
        // The adapter is given this same list instance, so entries added later show up once
        // notifyDataSetChanged is called.
        quiz_list = new Vector<>();
        quiz_adapter = new QuizAdapter(this, quiz_list);
        ((ListView) findViewById(R.id.list_item)).setAdapter(quiz_adapter);

        new QuizTask().execute();
    }

    private class QuizTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult>
    {
        private ExecutionTime execution_time;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            execution_time = new ExecutionTime();
            // List and empty state start hidden, and only a 200 reply makes one of them visible.
            // On status 0 or another error, both stay hidden after the spinner goes away.
            findViewById(R.id.list_item).setVisibility(View.GONE);
            findViewById(R.id.empty_state).setVisibility(View.GONE);
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... voids) {
            try {
                String apiUrl = "https://api.tv3.example/v2.0/quizzes";
                return WebAPIUtil.requestGetRest(apiUrl);
            } catch (Exception e) {
                e.printStackTrace();
                // Status 0 stands for a request that threw locally and marks the case the snackbar
                // retry handles.
                return new WebAPIUtil.RestResult(0, e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult restResult) {
            super.onPostExecute(restResult);
            try {
                // A retry runs a new QuizTask, because each AsyncTask instance can only execute
                // once.
                if(restResult.getStatusCode() == 0) {
                    Snackbar snackbar = Snackbar.make(coordinator,
                            R.string.msg_exception, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new QuizTask().execute();
                                }
                            });
                    TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.YELLOW);
                    snackbar.show();
                }
                else if(restResult.getStatusCode() != 200) {
                    JSONObject jsonResult = new JSONObject(restResult.getResultContent());
                    String msg = jsonResult.getString("message");
                    Toast.makeText(QuizListActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                else {
                    // The body must be a JSON array of quiz objects. If an element fails to parse,
                    // the exception goes to the catch and stops the loop at that element.
                    JSONArray jsonResult = new JSONArray(restResult.getResultContent());
                    for(int i=0; i<jsonResult.length(); i++)
                    {
                        QuizEntity entity = new QuizEntity(jsonResult.getJSONObject(i));
                        quiz_list.add(entity);
                    }
                    quiz_adapter.notifyDataSetChanged();
                    // An empty array shows the empty-state view instead of the list.
                    if(quiz_list.size() > 0)
                        findViewById(R.id.list_item).setVisibility(View.VISIBLE);
                    else
                        findViewById(R.id.empty_state).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // Runs on every path, exceptions included, so the spinner is always removed.
                findViewById(R.id.progress).setVisibility(View.GONE);
                execution_time.showTimeInLog("QuizTask");
            }
        }
    }
}
