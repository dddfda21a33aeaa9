/*
 * Shows a dialog listing the current user's packages, fetched from the quiz backend. onCreateView
 * builds the list around mDataList and starts PackageListTask, which clears the list, GETs the
 * packages for Global.getUserID(), fills mDataList and notifies mAdapter. A status 0 result is
 * fetched again after a delay, and other non-200 results show the server's message. When exactly
 * one package comes back, the dialog closes and that package's row is clicked on the user's
 * behalf. Cancel dismisses the dialog and, inside QuizDetailActivity, asks the activity to show
 * its detail again.
 */
package ir.velvotia.tv3.quiz;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.adapter.PackageAdapter;
import ir.velvotia.tv3.entity.PackageEntity;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageFragment extends DialogFragment {
    private ArrayList<PackageEntity> mDataList;
    private PackageAdapter mAdapter;
    private View masterView;
    private View mProgress;
    private ListView mListItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created here, before onCreateView, so the adapter and every task share this
        // one instance.
        mDataList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        masterView = inflater.inflate(R.layout.fragment_package, container, false);
        mProgress = masterView.findViewById(R.id.progress);

        // ListView Configuration
        mAdapter =  new PackageAdapter(mDataList, getActivity());
        mListItem = (ListView) masterView.findViewById(R.id.list_item);
        mListItem.setAdapter(mAdapter);

        masterView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Only a QuizDetailActivity host is told to show its detail again; with any other
                // host the dialog simply closes.
                if(getActivity() instanceof  QuizDetailActivity){
                    ((QuizDetailActivity)getActivity()).showDetail();
                }
            }
        });

        new PackageListTask().execute();

        return masterView;
    }

    /**
     * PackageListTask is for get all packages from Web API
     */
    public class PackageListTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {
        private ExecutionTime executionTime;
        // Fetches made so far: a failed fetch is made again a second later, three fetches at most.
        private int attempt = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            mListItem.setVisibility(View.GONE);
            // Clearing here keeps a retry from appending a second copy of the packages.
            mDataList.clear();
            mAdapter.notifyDataSetChanged();
            executionTime = new ExecutionTime();
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... params) {
            WebAPIUtil.RestResult restResult = null;
            try {
                String apiUrl = String.format("https://api.quiz-backend.example/v2.0/users/%s/packages", Global.getUserID());
                restResult = WebAPIUtil.requestGetRest(apiUrl);
            } catch (Exception e) {
                // On an exception the result stays null. getStatusCode then throws in
                // onPostExecute, the catch logs it, and finally still hides the progress and shows
                // the empty list.
                e.printStackTrace();
            }

            return restResult;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult result) {
            super.onPostExecute(result);
            try {
                // Status 0 starts a new task a second later, while the dialog is still shown, up to
                // three fetches in all.
                if (result.getStatusCode() == 0 && attempt < 3) {
                    final PackageListTask retry = new PackageListTask();
                    // Example: the first task has attempt 1, its retry has 2 and the next has 3; a
                    // status 0 on the third falls through to the non-200 branch.
                    retry.attempt = attempt + 1;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isAdded skips the retry if the fragment was dismissed or detached
                            // during the one-second wait.
                            if (isAdded()) retry.execute();
                        }
                    }, 1000);
                    return;
                }

                if (result.getStatusCode() != 200) {
                    //server error
                    String error = new JSONObject(result.getResultContent()).getString("message");
                    Toast.makeText(getActivity() , error  ,Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONArray jsonArray = new JSONArray(result.getResultContent());
                for (int item = 0; item < jsonArray.length(); item++) {
                    mDataList.add(new PackageEntity(jsonArray.getJSONObject(item)));
                }
                mAdapter.notifyDataSetChanged();

                // Only one package: select it directly
                if(mAdapter.getCount() == 1){
                    dismiss();
                    // getView with no recycled view and no parent builds a fresh row for position
                    // 0, and performClick fires whatever click handling that row carries, as if
                    // the user had tapped it.
                    mAdapter.getView(0, null, null).performClick();

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // These steps run after every outcome. After a scheduled retry, the new task's
                // onPreExecute hides the list and shows the progress again.
                executionTime.showTimeInLog(PackageListTask.class.getSimpleName());
                mProgress.setVisibility(View.GONE);
                mListItem.setVisibility(View.VISIBLE);
            }
        }
    }

}
