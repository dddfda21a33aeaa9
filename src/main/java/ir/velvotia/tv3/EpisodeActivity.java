/*
 * Shows a grid of episodes for one program category named by the intent extras, fetched from a web
 * API by a background task. EpisodeListTask first checks the network, then parses a JSON array
 * into EpisodeEntity objects. It prefixes each title with the category title and appends the item
 * to the list the adapter was built on, posting a refresh to the UI thread after every item. A
 * missing connection or a failed fetch shows a persistent snackbar whose retry action starts a new
 * task.
 */
package ir.velvotia.tv3;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import ir.velvotia.tv3.adapter.EpisodeAdapter;
import ir.velvotia.tv3.entity.EpisodeEntity;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.NetworkUtil;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpisodeActivity extends AppCompatActivity {

    private CoordinatorLayout coordinatorLayout;
    private View pbProgressbar;
    /**
     * Vector shared with the adapter: the background thread adds to it while the adapter reads it
     * on the UI thread.
     */
    private List<EpisodeEntity> mData;
    private GridView gvData;

    private EpisodeAdapter mEpisodeAdapter;

    private String episodeCategoryID;
    private String episodeCategoryTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode);

        Global.setupActionBar(this, R.layout.actionbar_episode);

        // Both extras are required here, since getExtras() is used without a null check.
        episodeCategoryID = getIntent().getExtras().getString("episodeCategoryID");
        episodeCategoryTitle = getIntent().getExtras().getString("episodeCategoryTitle");
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvTitle)).setText(episodeCategoryTitle);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        pbProgressbar = findViewById(R.id.pbProgress);

        mData = new Vector<>();
        mEpisodeAdapter = new EpisodeAdapter(this, mData);
        gvData = (GridView) findViewById(R.id.gvData);
        gvData.setAdapter(mEpisodeAdapter);

        // An empty category ID leaves nothing to load, so the screen closes at once.
        if (!episodeCategoryID.isEmpty()) {
            new EpisodeListTask().execute();
        } else {
            onBackPressed();
        }

    }

    private class EpisodeListTask extends AsyncTask<Void, Void, Boolean> {
        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executionTime = new ExecutionTime();
            boolean hasInternet = NetworkUtil.hasNetworkConnection(EpisodeActivity.this);
            if (!hasInternet) {
                // Cancelling before the work starts keeps doInBackground from running and means
                // onPostExecute is not called, so the progress bar stays hidden and only the
                // snackbar shows.
                cancel(true);
                Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.MSG_NO_INTERNET, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // retry
                                EpisodeListTask task = new EpisodeListTask();
                                task.execute();
                            }
                        });
                View snackbarView = snackbar.getView();
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            } else {
                pbProgressbar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean success;
            try {
                // The category ID becomes the last path segment, e.g. ID 42 makes the URL end in
                // /episodes/42.
                String apiUrl = String.format("http://api.video-service.example/v2.0/programs/episodes/%s", episodeCategoryID);
                String result = WebAPIUtil.requestGet(apiUrl);
                JSONArray jsonResult = new JSONArray(result);
                for (int i = 0; i < jsonResult.length(); i++) {
                    // Any exception while building an item goes to the catch below and marks the
                    // whole load as failed; items already added stay in mData.
                    JSONObject jsonEntity = jsonResult.optJSONObject(i);
                    final EpisodeEntity episodeEntity = new EpisodeEntity(jsonEntity);
                    // For example, category "Cooking" and episode "Part 1" give the title "Cooking
                    // - Part 1".
                    final String newTitle = String.format("%s - %s", episodeCategoryTitle, episodeEntity.getTitle());
                    episodeEntity.setTitle(newTitle);
                    mData.add(episodeEntity);

                    // Each item posts its own refresh, so the grid fills in while parsing proceeds
                    // rather than once at the end.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEpisodeAdapter.notifyDataSetChanged();
                        }
                    });
                }
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // result is false only when the request or the parsing threw; an empty JSON array
            // still counts as success and leaves the grid empty.
            if (!result) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.MSG_ERROR_IN_GET_DATA, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // retry
                                EpisodeListTask task = new EpisodeListTask();
                                task.execute();
                            }
                        });
                View snackbarView = snackbar.getView();
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            }

            // Runs for both outcomes; the log line reports the time since onPreExecute created the
            // timer.
            pbProgressbar.setVisibility(View.GONE);
            executionTime.showTimeInLog("EpisodeListTask");
        }
    }

}
