/*
 * Shows the signed-in user's notifications in a paged list, fetched in the background from a REST
 * endpoint with count and offset parameters. Loads start on creation, on pull-to-refresh and on
 * scrolling to the list's end. The shared offset, the is_loading and is_reloading flags and the
 * list view's tag coordinate these loads so that overlapping requests and loads past the last page
 * are skipped. Each page's JSON array is appended to the list behind the adapter. After each
 * fetch, if the first item is unread, a second task posts its id as the last notification seen,
 * and a 401 reply signs the user out and relaunches the app.
 */
package ir.velvotia.tv3.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.tv3.Config;
import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.adapter.NotificationAdapter;
import ir.velvotia.tv3.entity.NotificationEntity;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Backing list shared with the adapter; tasks append to it and refresh clears it, each
     * followed by notifyDataSetChanged so the view stays in step.
     */
    private ArrayList<NotificationEntity> data_list;
    private ListView list_view;
    private NotificationAdapter adapter;
    /**
     * Number of items already loaded, sent as the offset query parameter; reset to "0" on refresh
     * and set to data_list.size() after every fetch.
     */
    private String offset = "0";
    /**
     * Set by the scroll listener before a page load and cleared when the task finishes, so
     * reaching the end of the list repeatedly while a page is in flight starts one request.
     */
    private boolean is_loading = false;
    /**
     * Guards pull-to-refresh the same way; cleared together with is_loading when any fetch
     * finishes.
     */
    private boolean is_reloading = false;
    private CoordinatorLayout coordinator_layout;
    private SwipeRefreshLayout swipe_refresh;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Global.setupActionBar(this, R.layout.actionbar_simple);
        if (getSupportActionBar() != null) {
            TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title);
            title.setText(R.string.notifications);
        }
        data_list = new ArrayList<>();
        adapter = new NotificationAdapter(this, data_list);
        coordinator_layout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        progress=findViewById(R.id.progress);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipe_refresh.setColorSchemeColors(getResources().getColor(R.color.violet_red));
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is ignored while a previous one is still in flight; otherwise it
                // clears the list and resets both the offset and the tag counter to 0, which also
                // undoes a -1 end marker, so loading starts again from the first page.
                if (!is_reloading) {
                    offset = "0";
                    is_reloading = true;
                    data_list.clear();
                    adapter.notifyDataSetChanged();
                    list_view.setTag(0);
                    loadData();
                }
            }
        });
        list_view = (ListView) findViewById(R.id.list_item);
        list_view.setAdapter(adapter);
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page only when the last row is visible and the list holds at
                // least one full page. If the page size were 20, 15 items means the last page was
                // short, so nothing more is asked for; 20 items with 8 rows visible from index 12
                // gives 12 + 8 >= 20 and starts a load.
                if (totalItemCount > 0) {
                    boolean load_more = totalItemCount >= Integer.valueOf(Config.DEFAULT_PAGE_SIZE);
                    boolean end = firstVisibleItem + visibleItemCount >= totalItemCount;
                    if (!is_loading && load_more && end) {
                        is_loading = true;
                        loadData();
                    }
                }
            }
        });
        // First page, requested with offset "0".
        loadData();
    }

    /**
     * Starts a NotificationTask unless the tag marks the end of the data or the progress view is
     * showing. The tag holds the running count of loaded items and is created as 0 on first use,
     * so the int cast below always sees an Integer.
     */
    private void loadData() {
        try {
            if(list_view.getTag() == null){
                list_view.setTag(0);
            }
            // a tag of -1 marks that there is nothing more to load
            if ((int) list_view.getTag() == -1) {
                progress.setVisibility(View.GONE);
            } else {
                if (progress.getVisibility() != View.VISIBLE) {
                    new NotificationTask().execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page on a background thread and merges it into the list on the UI thread.
     */
    private class NotificationTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {
        private ExecutionTime execution_time;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            execution_time = new ExecutionTime();
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... params) {
            try {
                String count = Config.DEFAULT_PAGE_SIZE;
                String user_id = Global.getUserID();
                // Reads the shared offset when the request is built, so it must already reflect
                // the items loaded by the previous task.
                final String web_api_url = String.format("https://api.service.example/v2.0/users/%s/notification?count=%s&offset=%s", user_id, count, offset);
                return WebAPIUtil.requestGetRest(web_api_url);
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions become a result with status 0, which onPostExecute treats as a
                // failure and answers with the retry snackbar.
                return new WebAPIUtil.RestResult(0, e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(final WebAPIUtil.RestResult result) {
            super.onPostExecute(result);
            try {
                if (result.getStatusCode() == 0)//Error
                {
                    // Retry reruns the request with the unchanged offset; the snackbar stays until
                    // it is dismissed or its action is used.
                    Snackbar snack_bar = Snackbar
                            .make(coordinator_layout, R.string.msg_try_again, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new NotificationTask().execute();
                                }
                            });
                    View sbView = snack_bar.getView();
                    TextView tv = (TextView) sbView.findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.YELLOW);
                    snack_bar.show();
                } else if (result.getStatusCode() == 401) {
                    // An unauthorized reply clears the session and starts the app's launch
                    // activity, clearing any activities above it in the task.
                    Global.signOut();
                    Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mStartActivity);
                } else {
                    // A JSON object body is read as an error object and its message shown; every
                    // other body must be a JSON array of notifications, appended in order.
                    if (result.getResultContent().trim().startsWith("{")) {
                        JSONObject json = new JSONObject(result.getResultContent());
                        String msg = json.getString("message");
                        Toast.makeText(NotificationActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray jsonArray = new JSONArray(result.getResultContent());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            NotificationEntity entity = new NotificationEntity(jsonArray.getJSONObject(i));
                            data_list.add(entity);
                        }
                        adapter.notifyDataSetChanged();
                        // A non-empty page adds its size to the tag count, e.g. 20 already loaded
                        // plus 20 new gives 40; an empty page sets -1, after which loadData stops
                        // requesting.
                        if (jsonArray.length() > 0) {
                            int count = (int) list_view.getTag() + jsonArray.length();
                            list_view.setTag(count);
                        } else {
                            list_view.setTag(-1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every outcome, errors included, so the next request continues from the
                // number of items actually held and the flags allow further loads.
                offset = String.valueOf(data_list.size());
                execution_time.showTimeInLog("NotificationTask");
                if (swipe_refresh.isRefreshing()) {
                    swipe_refresh.setRefreshing(false);
                }
                is_loading = false;
                is_reloading = false;
                // Only the first item is checked; if its read flag text contains "false" it is
                // reported as read. This runs after every page, and the first item stays the same
                // until a refresh clears the list.
                if (data_list.size() > 0) {
                    NotificationEntity entity = data_list.get(0);
                    if (entity.getIsRead().contains("false")) {
                        new UpdateNotificationReadTask().execute(entity.getId());
                    }
                }
            }
        }
    }

    /**
     * Posts the given notification id as the user's last seen notification and shows any message
     * in the reply as a toast.
     */
    public class UpdateNotificationReadTask extends AsyncTask<String, Void, WebAPIUtil.RestResult> {
        private String notificationID;
        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executionTime = new ExecutionTime();
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(String... strings) {
            try {
                // Kept in a field so that the retry action can resend the same id.
                notificationID = strings[0];
                String user_id = Global.getUserID();
                HashMap<String, String> params = new HashMap<>();
                params.put("notificationId", notificationID);
                // Quotes in the encoded parameters are swapped for '|', any quote standing between
                // ':' and '{' or between '}' and ',' is dropped, and the rest are restored, so a
                // quoted nested object written as "a":"{...}", becomes "a":{...},.
                String data = WebAPIUtil.getEncodedJsonParameter(params, false)
                        .replace('"', '|').replace(":|{", ":{")
                        .replace("}|,", "},").replace('|', '"');
                ByteArrayEntity entity = new ByteArrayEntity(data.getBytes("UTF-8"));
                String web_api_url = String.format("https://api.service.example/v2.0/users/%s/lastNotification", user_id);
                return WebAPIUtil.requestPost(web_api_url, entity);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult result) {
            super.onPostExecute(result);
            try {
                // Status 0 shows a retry snackbar that resends the same notification id.
                if (result.getStatusCode() == 0)//Error
                {
                    Snackbar snack_bar = Snackbar
                            .make(coordinator_layout, R.string.msg_try_again, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new UpdateNotificationReadTask().execute(notificationID);
                                }
                            });
                    View sbView = snack_bar.getView();
                    TextView tv = (TextView) sbView.findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.YELLOW);
                    snack_bar.show();
                } else if (result.getStatusCode() == 401) {
                    Global.signOut();
                    Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mStartActivity);
                } else {
                    // Any other reply is only checked for a message to show; a body without the
                    // word "message" is ignored.
                    if (result.getResultContent().contains("message")) {
                        JSONObject json = new JSONObject(result.getResultContent());
                        String msg = json.getString("message");
                        Toast.makeText(NotificationActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                executionTime.showTimeInLog("UpdateNotificationReadTask");
            }
        }
    }
}
