/*
 * Shows the entries returned by the conductor API for one day, picked on a Jalali (Shamsi)
 * calendar, and loads today's entries on start. getConductorData turns the Jalali date string into
 * a Gregorian Date and starts an EpisodeConductorTask. That task first fetches the server's
 * allowed date range, then fetches that day's entries and appends each one to the screen as it is
 * parsed. The task writes minDate and maxDate, and getConductorData reads them on later calls, so
 * the range check only takes effect after one load has finished. mDataList is shared with the
 * adapter and is changed only through runOnUiThread or in onPreExecute.
 */
package ir.velvotia.tv3;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.velvotia.tv3.adapter.ConductorSimpleAdapter;
import ir.velvotia.tv3.entity.ConductorEntity;
import ir.velvotia.tv3.fragment.DatePickerFragment;
import ir.velvotia.tv3.util.CalendarUtil;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.NetworkUtil;
import ir.velvotia.tv3.util.PersianCalendar;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entries are not shown in an AdapterView; each entry's view is built by the adapter and added to
 * llConductor by hand.
 */
public class ConductorActivity extends AppCompatActivity {
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout llConductor;
    private TextView tvDate;
    private View pbProgress;
    private View rlNotFound;

    /**
     * A Vector shared by reference with mConductorAdapter, so entries added here are what the
     * adapter's getCount and getView see.
     */
    private List<ConductorEntity> mDataList;
    private ConductorSimpleAdapter mConductorAdapter;
    /**
     * Both stay null until a domain request succeeds. While either is null, every date is
     * requested; once both are set, dates outside the range go straight to the not-found view
     * without a request.
     */
    private Date minDate;
    private Date maxDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conductor);
        Global.setupActionBar(this, R.layout.actionbar_conductor);

        mDataList = new Vector<>();
        // The adapter gets the same list object rather than a copy, which is why the task can add
        // to mDataList and then read the new count from the adapter.
        mConductorAdapter = new ConductorSimpleAdapter(ConductorActivity.this, mDataList);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        tvDate = (TextView) findViewById(R.id.tvDate);
        pbProgress = findViewById(R.id.pbProgressConductor);
        llConductor = (LinearLayout) findViewById(R.id.llConductor);
        rlNotFound= findViewById(R.id.rlNotFound);

        findViewById(R.id.show_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeConductorDate();
            }
        });

        //load data
        String today = CalendarUtil.getShortShamsidate();
        // On this first call minDate and maxDate are still null, so today's request is always
        // sent.
        getConductorData(today);
    }

    
    /**
     * Opens DatePickerFragment as a dialog without a title, built from newInstance with the
     * argument 5 and tagged with REQUEST_CODE_CONDUCTOR_DATE.
     */
    public void changeConductorDate() {
        DialogFragment newFragment = DatePickerFragment.newInstance(5);
        newFragment.setCancelable(true);
        newFragment.setShowsDialog(true);
        newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogTheme);
        newFragment.setTargetFragment(newFragment, Config.REQUEST_CODE_CONDUCTOR_DATE);
        newFragment.show(getSupportFragmentManager(), "dialogDatePicker");
    }

    public void getConductorData(String jalaliDate) {
        // An empty string is ignored, which leaves the screen and the date label unchanged.
        if (!jalaliDate.isEmpty()) {
            PersianCalendar persianCalendar = new PersianCalendar();
            Date gregorianDate = persianCalendar.getGregorianDate(jalaliDate);
            tvDate.setText(CalendarUtil.getFullShamsidate(gregorianDate));

            // The bounds are exclusive, because after and before are strict. A date equal to
            // minDate or maxDate fails both tests and shows the not-found view.
            if (minDate == null || maxDate == null || (gregorianDate.after(minDate) && gregorianDate.before(maxDate))) {
                EpisodeConductorTask episodeConductorTask = new EpisodeConductorTask(gregorianDate);
                episodeConductorTask.execute();
            } else {
                pbProgress.setVisibility(View.GONE);
                llConductor.setVisibility(View.GONE);
                rlNotFound.setVisibility(View.VISIBLE);
            }
        }
    }


    private class EpisodeConductorTask extends AsyncTask<Void, Void, JSONArray> {
        private ExecutionTime executionTime;
        private Date mGregorianDate;
        private String dateParam;

        /**
         * Builds the yyyy-MM-dd path segment for the request. Calendar.MONTH is zero-based, hence
         * the +1: MONTH 2 and DAY_OF_MONTH 5 give "03" and "05". A four-digit year is unaffected
         * by %02d.
         */
        public EpisodeConductorTask(Date gregorianDate) {
            mGregorianDate = gregorianDate;
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(gregorianDate);
            // A fixed Locale is used so the digits do not depend on the device's default locale.
            Locale mLocale = new Locale("en_US");
            dateParam = String.format("%s-%s-%s", String.format(mLocale, "%02d", mCalendar.get(Calendar.YEAR)), String.format(mLocale, "%02d", mCalendar.get(Calendar.MONTH) + 1), String.format(mLocale, "%02d", mCalendar.get(Calendar.DAY_OF_MONTH)));
        }

        @Override
        protected void onPreExecute() {
            // With no network the task cancels itself here, so it ends through onCancelled and
            // onPostExecute never runs. The Snackbar's retry then starts a new task for the same
            // date, since an AsyncTask instance can execute only once.
            super.onPreExecute();
            executionTime = new ExecutionTime();

            boolean hasInternet = NetworkUtil.hasNetworkConnection(ConductorActivity.this);
            if (!hasInternet) {
                pbProgress.setVisibility(View.GONE);
                llConductor.setVisibility(View.GONE);
                rlNotFound.setVisibility(View.GONE);
                cancel(true);

                Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.MSG_NO_INTERNET, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.RED).setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EpisodeConductorTask episodeConductorTask = new EpisodeConductorTask(mGregorianDate);
                                episodeConductorTask.execute();
                            }
                        });
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.YELLOW);
                snackbar.show();
            } else {
                // Clearing the list and the added views first keeps entries from an earlier date
                // from mixing with this load.
                mDataList.clear();
                mConductorAdapter.notifyDataSetChanged();
                llConductor.removeAllViews();
                llConductor.setVisibility(View.GONE);
                rlNotFound.setVisibility(View.GONE);
                pbProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            JSONArray jsonConductorArray = null;
            try {
                String apiUrl = Config.API_URL_DOMAIN;
                String resultDomain = WebAPIUtil.requestGet(apiUrl);
                JSONObject jsonDomain = new JSONObject(resultDomain);
                Locale locale = new Locale("en_US");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
                // These fields are written on the background thread and read later on the UI
                // thread in getConductorData.
                minDate = dateFormat.parse(jsonDomain.getString("min"));
                maxDate = dateFormat.parse(jsonDomain.getString("max"));
                String result = WebAPIUtil.requestGet(String.format(Config.API_URL_GET_CONDUCTOR, dateParam));
                if (!result.isEmpty()) {
                    // The list container is made visible before parsing, so entries appear as each
                    // one is posted.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pbProgress.setVisibility(View.GONE);
                            rlNotFound.setVisibility(View.GONE);
                            llConductor.setVisibility(View.VISIBLE);
                        }
                    });
                    jsonConductorArray = new JSONArray(result);
                    for (int i = 0; i < jsonConductorArray.length(); i++) {
                        JSONObject jsonConductor = jsonConductorArray.getJSONObject(i);
                        // The entity is final so the Runnable can capture it, and a new one is
                        // built per iteration.
                        final ConductorEntity conductorEntity = new ConductorEntity(jsonConductor);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDataList.add(conductorEntity);
                                mConductorAdapter.notifyDataSetChanged();
                                // getCount() - 1 is the position of the entity just added. With
                                // null convertView and parent, each call asks the adapter for a
                                // fresh view.
                                llConductor.addView(mConductorAdapter.getView(mConductorAdapter.getCount() - 1, null, null));
                            }
                        });
                        // Paces the posts so entries appear one by one. Ten entries add about one
                        // second to the task.
                        Thread.sleep(100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                jsonConductorArray = null;
            }
            return jsonConductorArray;
        }

        @Override
        protected void onPostExecute(JSONArray jsonResult) {
            super.onPostExecute(jsonResult);
            // A non-null result needs no work here, because doInBackground already filled the list
            // through runOnUiThread.
            if (jsonResult == null) {
                pbProgress.setVisibility(View.GONE);
                llConductor.setVisibility(View.GONE);
                rlNotFound.setVisibility(View.VISIBLE);
            }
            // The timer was started in onPreExecute, so the time logged covers both requests and
            // the paced posting.
            executionTime.showTimeInLog("EpisodeConductorTask");
        }
    }
}
