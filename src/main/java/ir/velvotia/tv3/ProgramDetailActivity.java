/*
 * Shows one program's detail screen. onCreate reads the program id from the launching intent,
 * wires the image slider and the two lists, then starts ProgramDetailTask for the program record
 * and loadMoreEpisode for the first page of episode categories. ProgramDetailTask fills the text
 * rows, the slider and its indicator dots, the playtime rows, the related programs and the
 * subscription box, and starts a timer that turns the slider pages. Episode categories are paged:
 * the rvDataList view tag holds the next offset (null before the first request, -1 once no more
 * pages exist), and a visible progress bar means a request is already running, so scrolling or
 * searching starts only one request at a time. SubscribeProgramTask posts a subscription request
 * with the text typed in the register dialog.
 */
package ir.velvotia.tv3;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.tv3.adapter.ImageSliderAdapter;
import ir.velvotia.tv3.component.MyEditText;
import ir.velvotia.tv3.component.MyTextView;
import ir.velvotia.tv3.entity.EpisodeCategoryEntity;
import ir.velvotia.tv3.entity.ImageSliderEntity;
import ir.velvotia.tv3.entity.PlaytimeEntity;
import ir.velvotia.tv3.entity.ProgramEntity;
import ir.velvotia.tv3.entity.RelatedProgramEntity;
import ir.velvotia.tv3.registration.RegistrationActivity;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.NetworkUtil;
import ir.velvotia.tv3.util.RoundedTransformation;
import ir.velvotia.tv3.util.TextUtil;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All network work runs in the three AsyncTask inner classes, whose onPostExecute callbacks update
 * this activity's views on the UI thread; the two adapters read the Vector lists that those
 * callbacks append to.
 */
public class ProgramDetailActivity extends AppCompatActivity {

    /**
     * Taken from the "ProgramID" extra; the details and episode URLs are built from it, while the
     * subscription URL uses programEntity.getId() instead.
     */
    private String programID;
    private ViewPager vpImageSlider;
    /**
     * The same list instance is handed to mImageSliderAdapter, so adding to it and then calling
     * notifyDataSetChanged is how pages reach the pager; after a successful load, position 0 holds
     * the program thumbnail and the gallery images follow in server order.
     */
    private List<ImageSliderEntity> mSliderList;
    private ImageSliderAdapter mImageSliderAdapter;
    /**
     * Holds one dot per slider page; each dot's tag equals its page position, so onPageScrolled
     * can find the dot with findViewWithTag.
     */
    private LinearLayout llSliderIndicator;
    /**
     * Set only by a 200 details response; SubscribeProgramTask reads its id, and its button sits
     * inside subscribe_container, which is shown only from that same response.
     */
    private ProgramEntity programEntity;

    /**
     * Besides showing the categories, this view's tag is the paging state: null means not started,
     * a non-negative Integer is the next offset to request, and -1 means the end was reached.
     */
    private RecyclerView rvDataList;
    private RecyclerView.Adapter mEpisodeCategoryAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView rvRelatedProgram;
    private RecyclerView.Adapter mRelatedProgramAdapter;
    private RecyclerView.LayoutManager mLayoutManagerRelated;
    private List<EpisodeCategoryEntity> mEpisodeCategoryList;
    private List<RelatedProgramEntity> mRelatedProgramList;

    /**
     * Visible only while an EpisodeCategoryTask runs; loadMoreEpisode and the scroll listener
     * check it so that a second page request is not started in parallel.
     */
    private ProgressBar pbProgressEpisodeCategory;

    /**
     * Eight labels indexed by the playtime day value from the server, so valid day values are 0 to
     * 7; any other value throws ArrayIndexOutOfBoundsException, which onPostExecute's catch
     * absorbs, leaving the later sections unfilled.
     */
    private String[] dayOfPlaytime = new String[]{"شنبه", "یک شنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه", "هرروز"};
    /**
     * Sent URL-encoded as the term query parameter of every episode page request; it stays empty
     * until searchEpisode reads the search box.
     */
    private String filterTitle = "";
    /**
     * Anchor view for every snackbar shown by the three tasks.
     */
    private CoordinatorLayout coordinatorLayout;

    /**
     * The second argument makes the timer thread a daemon, so it does not keep the process alive;
     * onDestroy cancels it.
     */
    private Timer sliderTimer = new Timer("SliderTimer", true);

    /**
     * Advances the slider one page per tick and wraps after the last page; with 3 items on page 2
     * the new position is 3, which equals itemCount, so it becomes 0.
     */
    private TimerTask timerSlider = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer thread, so it only reads the list size and the pager position here
            // and hands the page change to the UI thread.
            final int itemCount = mSliderList.size();
            // An empty list, e.g. right after onPreExecute cleared it for a reload, makes the tick
            // do nothing.
            if (itemCount > 0) {
                int newPosition = vpImageSlider.getCurrentItem() + 1;
                if (newPosition == itemCount)
                    newPosition = 0;
                final int finalNewPosition = newPosition;
                // ViewPager must be changed on the UI thread, hence the runOnUiThread; the final
                // copy lets the anonymous Runnable capture the position.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vpImageSlider.setCurrentItem(finalNewPosition, true);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_detail);

        Global.setupActionBar(this, R.layout.actionbar_program_detail);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        // Vector methods are synchronized; the timer thread calls size() on this list while UI
        // callbacks clear it and add to it.
        mSliderList = new Vector<>();
        llSliderIndicator = (LinearLayout) findViewById(R.id.llSliderIndicator);
        pbProgressEpisodeCategory = (ProgressBar) findViewById(R.id.pbProgressEpisodeCategory);

        mImageSliderAdapter = new ImageSliderAdapter(this, mSliderList);
        // The id arrives as the "ProgramID" string extra, the same key RelatedProgramAdapter uses
        // when it opens another program.
        programID = getIntent().getExtras().getString("ProgramID");

        vpImageSlider = (ViewPager) findViewById(R.id.vpImageSlider);
        vpImageSlider.setAdapter(mImageSliderAdapter);
        // On every scroll step, all dots are reset to the normal colour and then the dot for the
        // current position gets the selected colour.
        vpImageSlider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (int i = 0; i < llSliderIndicator.getChildCount(); i++) {
                    View vIndicator = llSliderIndicator.getChildAt(i);
                    // Only MyTextView children count as dots; any other child keeps its colour.
                    if (vIndicator instanceof MyTextView) {
                        ((TextView) vIndicator).setTextColor(getResources().getColor(R.color.slider_indicator));
                    }
                }
                // The int position is autoboxed and matched by equals against the Integer tags set
                // in ProgramDetailTask: 0 for the thumbnail and 1 to n for the gallery images.
                TextView curr = llSliderIndicator.findViewWithTag(position);
                if (curr != null)
                    curr.setTextColor(getResources().getColor(R.color.slider_indicator_selected));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Both lists use vertical LinearLayoutManagers; setHasFixedSize tells RecyclerView that
        // adapter changes do not change the RecyclerView's own size.
        mLayoutManager = new LinearLayoutManager(this);
        rvDataList = (RecyclerView) findViewById(R.id.rvDataList);
        rvDataList.setHasFixedSize(true);
        rvDataList.setLayoutManager(mLayoutManager);
        // The adapter keeps a reference to this list, so EpisodeCategoryTask appends to it and
        // then calls notify.
        mEpisodeCategoryList = new Vector<>();
        mEpisodeCategoryAdapter = new EpisodeCategoryAdapter(mEpisodeCategoryList);
        rvDataList.setAdapter(mEpisodeCategoryAdapter);

        mLayoutManagerRelated = new LinearLayoutManager(this);
        rvRelatedProgram = (RecyclerView) findViewById(R.id.rvRelatedList);
        rvRelatedProgram.setHasFixedSize(true);
        rvRelatedProgram.setLayoutManager(mLayoutManagerRelated);
        mRelatedProgramList = new Vector<>();
        mRelatedProgramAdapter = new RelatedProgramAdapter(mRelatedProgramList);
        rvRelatedProgram.setAdapter(mRelatedProgramAdapter);

        // A missing or empty id leaves the screen without making any request.
        if (programID != null && !programID.isEmpty())
            new ProgramDetailTask().execute();
        else
            onBackPressed();

        // The whole page scrolls as one NestedScrollView, so the end of the episode list is
        // detected from the scroll view's position rather than from the RecyclerView; the listener
        // is added in a post so that the view is laid out first.
        final NestedScrollView baseView = (NestedScrollView) findViewById(R.id.svBaseLayout);
        if (baseView != null) {
            baseView.post(new Runnable() {
                public void run() {
                    ViewTreeObserver observer = baseView.getViewTreeObserver();
                    // Load the next page of episodes when scrolled near the bottom
                    observer.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            // A tag of -1 means the last page has already been loaded, so nothing
                            // further is checked.
                            int lastOffSet = (int) rvDataList.getTag();

                            if (lastOffSet != -1) {
                                // maxScroll is the largest scrollY: content height minus viewport
                                // height; 3000 px of content in a 1200 px viewport gives 1800, so
                                // any scrollY from 1790 on counts as the bottom.
                                int maxScroll = baseView.getChildAt(0).getHeight();
                                maxScroll -= baseView.getMeasuredHeight();
                                int currentScroll = baseView.getScrollY();

                                if (currentScroll >= maxScroll - 10 && rvDataList.getTag() != null && (int) rvDataList.getTag() != -1) {
                                    // A visible progress bar means a page request is still
                                    // running, so repeated scroll events do not start duplicates.
                                    if (pbProgressEpisodeCategory.getVisibility() != View.VISIBLE)
                                        loadMoreEpisode();
                                }
                            }
                        }
                    });
                }
            });
        }

        // Sign-in and sign-up both open RegistrationActivity and finish this screen first, so Back
        // does not return here.
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSign = new Intent(ProgramDetailActivity.this, RegistrationActivity.class);
                finish();
                startActivity(intentSign);
            }
        });


        findViewById(R.id.sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSign = new Intent(ProgramDetailActivity.this, RegistrationActivity.class);
                finish();
                startActivity(intentSign);
            }
        });


        // Users with no access token, or whose status is not "3", are sent to registration; the
        // others get a dialog, and its text is sent as the subscription details.
        findViewById(R.id.subscribe_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Global.getAccessToken().isEmpty() || !Global.getUserStatus().equals("3")) {
                    startActivity(new Intent(ProgramDetailActivity.this, RegistrationActivity.class));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgramDetailActivity.this);
                    builder.setTitle(R.string.register);

                    final MyEditText input = new MyEditText(ProgramDetailActivity.this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setTextSize(getResources().getDimension(R.dimen.text_size_small));
                    input.setHint(R.string.description);
                    builder.setView(input);

                    builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The text is sent as typed, even when empty.
                            String detailBody = input.getText().toString();
                            new SubscribeProgramTask().execute(detailBody);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }
            }
        });


        findViewById(R.id.subscribe_incomplete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProgramDetailActivity.this, RegistrationActivity.class));
            }
        });

        // First page: the tag is still null here, so loadMoreEpisode sets it to 0 and requests
        // offset 0.
        loadMoreEpisode();
    }

    @Override
    protected void onDestroy() {
        // Stops the slider timer, so its task no longer posts page changes to this activity's
        // pager after it is destroyed.
        sliderTimer.cancel();
        super.onDestroy();
    }

    /**
     * Starts the next episode page request unless paging has ended or a request is already
     * running.
     */
    private void loadMoreEpisode() {
        try {
            // A null tag (first load or after a search) starts paging at offset 0.
            if (rvDataList.getTag() == null)
                rvDataList.setTag(0);

            int lastOffSet = (int) rvDataList.getTag();

            // -1 means paging has ended, so only the spinner is hidden.
            if (lastOffSet == -1)
                pbProgressEpisodeCategory.setVisibility(View.GONE);
            else if (pbProgressEpisodeCategory.getVisibility() != View.VISIBLE) {
                // The offset goes to the task as a string and is placed in the query unchanged.
                String offset = String.valueOf(lastOffSet);
                new EpisodeCategoryTask().execute(offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts paging with the term from the action bar's etSearch field: it hides the keyboard,
     * empties the list and the tag, then fetches from offset 0.
     */
    public void searchEpisode() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            try {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can be null when no view has focus; the resulting exception is
                // caught, so the search still runs.
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            filterTitle = ((EditText) actionBar.getCustomView().findViewById(R.id.etSearch)).getText().toString();
            // Setting the tag back to null makes loadMoreEpisode restart at offset 0, and also
            // clears the -1 end marker left by an earlier term.
            rvDataList.setTag(null);
            mEpisodeCategoryList.clear();
            mEpisodeCategoryAdapter.notifyDataSetChanged();
            loadMoreEpisode();
        }
    }

    /**
     * Loads the program record and builds the header rows, slider, playtimes, related list and
     * subscription box from it.
     */
    private class ProgramDetailTask extends AsyncTask<Void, Void, WebAPIUtil.RestResult> {

        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Started here and logged in onPostExecute's finally block.
            executionTime = new ExecutionTime();

            boolean hasInternet = NetworkUtil.hasNetworkConnection(ProgramDetailActivity.this);
            // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so nothing
            // is cleared or rendered; the snackbar's retry action starts a new task.
            if (!hasInternet) {
                cancel(true);
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.MSG_NO_INTERNET, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new ProgramDetailTask().execute();
                            }
                        });
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            } else {
                // Removes existing slider pages and dots so that a reload does not add new ones on
                // top of them.
                mSliderList.clear();
                mImageSliderAdapter.notifyDataSetChanged();
                llSliderIndicator.removeAllViews();
            }
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(Void... voids) {
            WebAPIUtil.RestResult result;
            try {
                String apiUrl = String.format("https://api.mediaportal.example/v2.0/programs/%s", programID);
                result = WebAPIUtil.requestGetRest(apiUrl);
            } catch (Exception e) {
                e.printStackTrace();
                result = new WebAPIUtil.RestResult(0, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult result) {
            super.onPostExecute(result);

            try {
                // Status 0 is what doInBackground's catch produces; the snackbar offers a retry
                // with a new task.
                if (result.getStatusCode() == 0) {
                    final Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.MSG_ERROR_IN_GET_DATA, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new ProgramDetailTask().execute();
                                }
                            });

                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.YELLOW);
                    snackbar.show();
                }

                // Any status other than 200, including 0, skips rendering and hides the playtime
                // section in the else branch.
                if (result.getStatusCode() == 200) {
                    JSONObject jsonResult = new JSONObject(result.getResultContent());
                    programEntity = new ProgramEntity(jsonResult);

                    ((TextView) findViewById(R.id.tvTitle)).setText(programEntity.getTitle().replace("null", "--"));
                    ((TextView) findViewById(R.id.tvSummary)).setText(programEntity.getSummery().replace("null", "--"));

                    // The title and summary above replace every "null" substring with "--". Each
                    // of the four optional rows below is hidden when its value is exactly "null";
                    // otherwise it gets the same replacement.
                    if (programEntity.getAuthor().equals("null"))
                        findViewById(R.id.trAuthor).setVisibility(View.GONE);
                    else
                        ((TextView) findViewById(R.id.tvAuthor)).setText(programEntity.getAuthor().replace("null", "--"));

                    if (programEntity.getDirector().equals("null"))
                        findViewById(R.id.trDirector).setVisibility(View.GONE);
                    else
                        ((TextView) findViewById(R.id.tvDirector)).setText(programEntity.getDirector().replace("null", "--"));

                    if (programEntity.getProducer().equals("null"))
                        findViewById(R.id.trProducer).setVisibility(View.GONE);
                    else
                        ((TextView) findViewById(R.id.tvProducer)).setText(programEntity.getProducer().replace("null", "--"));

                    if (programEntity.getWebsite().equals("null"))
                        findViewById(R.id.trWebsite).setVisibility(View.GONE);
                    else
                        ((TextView) findViewById(R.id.tvWebsite)).setText(programEntity.getWebsite().replace("null", "--"));

                    // The first slider page is the program's own thumbnail, paired with the dot
                    // whose tag is 0.
                    ImageSliderEntity defaultSliderEntity = new ImageSliderEntity();
                    defaultSliderEntity.setProgramTitle(programEntity.getTitle());
                    defaultSliderEntity.setUrl(programEntity.getThumbnailImage());


                    Resources r = getResources();
                    // Padding for each dot in whole pixels: the indicator_padding dimension is run
                    // through applyDimension with DIP units and rounded.
                    int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r.getDimension(R.dimen.indicator_padding), r.getDisplayMetrics()));

                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

                    // Each dot is a glyph from the icon font, drawn at 6 sp.
                    MyTextView tv = new MyTextView(ProgramDetailActivity.this);
                    tv.setText(getString(R.string.icon_record));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
                    tv.setPadding(padding, padding, padding, padding);
                    tv.setTypeface(TextUtil.getTypeFace(TextUtil.MyFonts.Icons, ProgramDetailActivity.this));
                    // Tag 0 matches ViewPager position 0, the thumbnail page.
                    tv.setTag(0);
                    tv.setTextColor(getResources().getColor(R.color.slider_indicator));
                    llSliderIndicator.addView(tv, llParams);

                    mSliderList.add(defaultSliderEntity);
                    mImageSliderAdapter.notifyDataSetChanged();

                    // getJSONArray throws if the key is absent; the outer catch absorbs that, and
                    // the playtime, related and subscription sections are left unset.
                    JSONArray jsonGallery = jsonResult.getJSONArray("imageGalleryList");

                    // i runs from 1 to the array length so that each dot's tag equals its pager
                    // position; a 3-image gallery gives pages and tags 1, 2 and 3 after the
                    // thumbnail at 0.
                    for (int i = 1; i <= jsonGallery.length(); i++) {
                        JSONObject jsonSliderItem = jsonGallery.getJSONObject(i - 1);
                        ImageSliderEntity sliderEntity = new ImageSliderEntity();
                        sliderEntity.setProgramTitle(jsonSliderItem.getString("title"));
                        sliderEntity.setUrl(jsonSliderItem.getString("url"));

                        r = getResources();
                        padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r.getDimension(R.dimen.indicator_padding), r.getDisplayMetrics()));

                        llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);

                        tv = new MyTextView(ProgramDetailActivity.this);
                        tv.setText(getString(R.string.icon_record));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
                        tv.setPadding(padding, padding, padding, padding);
                        tv.setTypeface(TextUtil.getTypeFace(TextUtil.MyFonts.Icons, ProgramDetailActivity.this));
                        tv.setTag(i);
                        tv.setTextColor(getResources().getColor(R.color.slider_indicator));
                        llSliderIndicator.addView(tv, llParams);

                        mSliderList.add(sliderEntity);
                        mImageSliderAdapter.notifyDataSetChanged();
                    }

                    // Kind "1" makes the playtime section visible; other kinds keep the visibility
                    // set in the layout.
                    if (programEntity.getKind().equals("1")) {
                        findViewById(R.id.llPlayTime).setVisibility(View.VISIBLE);
                        findViewById(R.id.llPlayTimeTitle).setVisibility(View.VISIBLE);
                    }

                    // One inflated item_playtime row is added to llPlayTime per entry; an empty
                    // array hides the playtime title instead.
                    JSONArray jsonPlayTimeList = jsonResult.getJSONArray("playTimesList");
                    if (jsonPlayTimeList.length() > 0) {
                        for (int i = 0; i < jsonPlayTimeList.length(); i++) {
                            JSONObject jsonPlaytime = jsonPlayTimeList.getJSONObject(i);
                            PlaytimeEntity playtimeEntity = new PlaytimeEntity(jsonPlaytime);

                            View vPlaytime = getLayoutInflater().inflate(R.layout.item_playtime, null);

                            // The day string is parsed as an int and used directly as an index
                            // into dayOfPlaytime.
                            String dayTime = dayOfPlaytime[Integer.valueOf(playtimeEntity.getDay())];
                            ((TextView) vPlaytime.findViewById(R.id.tvDayTime)).setText(dayTime);

                            String timeContent = playtimeEntity.getTime();
                            // Drops the last ":"-separated part, so "21:30:00" becomes "21:30"; a
                            // time with no ":" makes lastIndexOf return -1 and substring throw.
                            timeContent = timeContent.substring(0, timeContent.lastIndexOf(":"));
                            // Type "0" fills the first-air column and puts "--" under repeat; any
                            // other type is shown as a repeat time.
                            if (playtimeEntity.getType().equals("0")) {
                                ((TextView) vPlaytime.findViewById(R.id.tvPlaytime)).setText(timeContent);
                                ((TextView) vPlaytime.findViewById(R.id.tvRepeatTime)).setText("--");
                            } else {
                                ((TextView) vPlaytime.findViewById(R.id.tvPlaytime)).setText("--");
                                ((TextView) vPlaytime.findViewById(R.id.tvRepeatTime)).setText(timeContent);
                            }

                            ((LinearLayout) findViewById(R.id.llPlayTime)).addView(vPlaytime);
                        }
                    } else
                        findViewById(R.id.llPlayTimeTitle).setVisibility(View.GONE);

                    // Related programs are appended here, but the list is shown only when the
                    // episode list ends up empty (see EpisodeCategoryTask's finally block).
                    JSONArray jsonRelatedPrograms = jsonResult.getJSONArray("relatedPrograms");
                    if (jsonRelatedPrograms.length() > 0) {
                        for (int i = 0; i < jsonRelatedPrograms.length(); i++) {
                            mRelatedProgramList.add(new RelatedProgramEntity(jsonRelatedPrograms.getJSONObject(i)));
                        }
                        mRelatedProgramAdapter.notifyDataSetChanged();
                    }

                    // hasSubscription is compared as the text "true".
                    if (programEntity.getHasSubscription().equals("true")) {
                        findViewById(R.id.subscribe_container).setVisibility(View.VISIBLE);

                        ((TextView) findViewById(R.id.subscribe_title)).setText(programEntity.getSubscriptionTitle());
                        ((WebView) findViewById(R.id.subscribe_viewer)).getSettings().setJavaScriptEnabled(false);
                        ((WebView) findViewById(R.id.subscribe_viewer)).loadData(
                                String.format("<body dir='rtl'>%s</body>", programEntity.getSubscriptionDescription()),
                                "text/html; charset=utf-8", "UTF-8");

                        // With no access token, the sign-in box is shown and the register
                        // container is hidden; with a token, the sign-in box and its title are
                        // hidden and the register container is shown.
                        if (Global.getAccessToken().isEmpty()) {
                            findViewById(R.id.subscribe_sign_container).setVisibility(View.VISIBLE);
                            findViewById(R.id.subscribe_register_container).setVisibility(View.GONE);
                            // In the no-token branch, status "3" shows the incomplete button,
                            // which opens registration; any other status shows the register
                            // button.
                            if (!Global.getUserStatus().equals("3")) {
                                findViewById(R.id.subscribe_incomplete).setVisibility(View.GONE);
                                findViewById(R.id.subscribe_register).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.subscribe_incomplete).setVisibility(View.VISIBLE);
                                findViewById(R.id.subscribe_register).setVisibility(View.GONE);
                            }
                        } else {
                            findViewById(R.id.subscribe_sign_container).setVisibility(View.GONE);
                            findViewById(R.id.subscribe_sign_title).setVisibility(View.GONE);
                            findViewById(R.id.subscribe_register_container).setVisibility(View.VISIBLE);
                        }
                    } else
                        findViewById(R.id.subscribe_container).setVisibility(View.GONE);
                } else {
                    // Without program data, the whole playtime section stays hidden.
                    findViewById(R.id.llPlayTime).setVisibility(View.GONE);
                    findViewById(R.id.llPlayTimeTitle).setVisibility(View.GONE);
                }

                // Auto-advance starts only when the slider has pages: first tick at once, then
                // every 4000 ms.
                if (mSliderList.size() > 0)
                    sliderTimer.scheduleAtFixedRate(timerSlider, 0, 4000);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so the pager shows whatever pages were added even if parsing
                // stopped part way.
                mImageSliderAdapter.notifyDataSetChanged();
                executionTime.showTimeInLog("ProgramDetailTask");
            }
        }
    }

    /**
     * Fetches one page of episode categories at the offset passed as params[0], appends them to
     * the list and moves the offset in the rvDataList tag forward.
     */
    private class EpisodeCategoryTask extends AsyncTask<String, Void, WebAPIUtil.RestResult> {

        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executionTime = new ExecutionTime();

            boolean hasInternet = NetworkUtil.hasNetworkConnection(ProgramDetailActivity.this);
            if (!hasInternet) {
                // onPostExecute will not run, so the spinner stays hidden; the retry action reuses
                // the current tag, which still holds the offset of the failed request.
                cancel(true);
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.MSG_NO_INTERNET, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new EpisodeCategoryTask().execute(String.valueOf(rvDataList.getTag()));
                            }
                        });
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            } else
                pbProgressEpisodeCategory.setVisibility(View.VISIBLE);
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(String... params) {
            WebAPIUtil.RestResult result;
            try {
                String offset = params[0];
                // The page size comes from Config; the search term is URL-encoded before it goes
                // into the query.
                String pageSize = Config.LIMIT_FETCH_EPISODE_CATEGORY_LIST;
                String apiUrl = String.format(
                        "https://api.mediaportal.example/v2.0/programs/episodeCategories?id=%s&offset=%s&pageSize=%s&term=%s",
                        programID, offset, pageSize, WebAPIUtil.getEncodedParameter(filterTitle));
                result = WebAPIUtil.requestGetRest(apiUrl);
            } catch (Exception e) {
                e.printStackTrace();
                result = new WebAPIUtil.RestResult(0, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult result) {
            super.onPostExecute(result);

            try {
                // 404 means no more pages; -1 stops all later loads.
                if (result.getStatusCode() == 404) {
                    rvDataList.setTag(-1);
                } else if (result.getStatusCode() == 200) {
                    // A 200 body is a JSON array with one object per category.
                    JSONArray jsonResult = new JSONArray(result.getResultContent());

                    for (int i = 0; i < jsonResult.length(); i++) {
                        mEpisodeCategoryList.add(new EpisodeCategoryEntity(jsonResult.getJSONObject(i)));
                    }
                    mEpisodeCategoryAdapter.notifyDataSetChanged();
                    // The offset moves forward by the number of items received: tag 20 plus 10 new
                    // items gives 30, the next request's offset. If the list is still empty (e.g.
                    // the first page returned []), the tag becomes -1. Statuses other than 200 and
                    // 404 leave the tag unchanged, so the next scroll requests the same offset
                    // again.
                    if (mEpisodeCategoryList.size() > 0) {
                        int lastOffset = (int) rvDataList.getTag();
                        lastOffset += jsonResult.length();
                        rvDataList.setTag(lastOffset);
                    } else
                        rvDataList.setTag(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even after errors: an empty list hides the archive and shows related
                // programs instead, and a non-empty list does the reverse.
                if (mEpisodeCategoryList.size() <= 0) {
                    rvDataList.setVisibility(View.GONE);
                    findViewById(R.id.llProgramArchive).setVisibility(View.GONE);
                    findViewById(R.id.llRelatedProgram).setVisibility(View.VISIBLE);
                    rvRelatedProgram.setVisibility(View.VISIBLE);
                } else {
                    rvDataList.setVisibility(View.VISIBLE);
                    findViewById(R.id.llProgramArchive).setVisibility(View.VISIBLE);
                    findViewById(R.id.llRelatedProgram).setVisibility(View.GONE);
                    rvRelatedProgram.setVisibility(View.GONE);
                }

                // Hiding the spinner marks the request as finished, which allows the next page
                // request.
                pbProgressEpisodeCategory.setVisibility(View.GONE);
                executionTime.showTimeInLog("EpisodeCategoryTask");
            }
        }
    }

    /**
     * Posts a subscription request for the loaded program with the details typed by the user,
     * showing a progress view while it runs.
     */
    private class SubscribeProgramTask extends AsyncTask<String, Void, WebAPIUtil.RestResult> {

        private ExecutionTime executionTime;
        /**
         * Kept so that the snackbar's retry action sends the same text again.
         */
        private String details;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executionTime = new ExecutionTime();
            // The register button is hidden while the request runs and is shown again on any
            // failure.
            findViewById(R.id.subscribe_register).setVisibility(View.GONE);
            findViewById(R.id.subscribe_register_progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected WebAPIUtil.RestResult doInBackground(String... params) {
            WebAPIUtil.RestResult result;
            try {
                // Uses programEntity's id, so it needs the earlier 200 details response that set
                // programEntity.
                String apiUrl = String.format("https://api.mediaportal.example/v2.0/programs/%s/subscriptions", programEntity.getId());

                HashMap<String, String> parameter = new HashMap<>();
                // The body is a JSON object with a single "details" key, sent as UTF-8 bytes.
                parameter.put("details", details = params[0]);

                String encodedParameter = WebAPIUtil.getEncodedJsonParameter(parameter, false);
                ByteArrayEntity bufferParameter = new ByteArrayEntity(encodedParameter.getBytes("UTF-8"));
                result = WebAPIUtil.requestPost(apiUrl, bufferParameter);
            } catch (Exception e) {
                e.printStackTrace();
                result = new WebAPIUtil.RestResult(0, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WebAPIUtil.RestResult result) {
            super.onPostExecute(result);

            try {
                // Status 0 comes from the catch in doInBackground: a snackbar offers a retry, and
                // the register button is shown again.
                if (result.getStatusCode() == 0) {
                    final Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.msg_exception, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new SubscribeProgramTask().execute(details);
                                }
                            });
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.YELLOW);
                    snackbar.show();

                    findViewById(R.id.subscribe_register).setVisibility(View.VISIBLE);
                } else if (result.getStatusCode() != 201) {
                    String msg = new JSONObject(result.getResultContent()).getString("message");
                    Toast.makeText(ProgramDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    findViewById(R.id.subscribe_register).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.subscribe_register_message).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                findViewById(R.id.subscribe_register).setVisibility(View.VISIBLE);
                e.printStackTrace();
            } finally {
                // The progress view is hidden in every case.
                findViewById(R.id.subscribe_register_progress).setVisibility(View.GONE);
                executionTime.showTimeInLog("SubscribeProgramTask");
            }
        }
    }

    /**
     * Binds episode categories to rows; a tap opens EpisodeActivity for that category once
     * read-storage permission is granted.
     */
    public class EpisodeCategoryAdapter extends RecyclerView.Adapter<EpisodeCategoryAdapter.ViewHolder> {

        private List<EpisodeCategoryEntity> mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvTitle;
            public ImageView ivThumbnail;
            /**
             * Set in onBindViewHolder, so the click listener, created once per holder, uses the id
             * and title of whatever item the holder currently shows after recycling.
             */
            public String episodeID;
            public String episodeTitle;

            public ViewHolder(View v) {
                super(v);
                tvTitle = v.findViewById(R.id.tvTitle);
                ivThumbnail = v.findViewById(R.id.ivThumbnail);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Below API 16 the value stays PERMISSION_DENIED, but the next condition
                        // also requires API 16, so older devices open EpisodeActivity directly.
                        Integer permissionReadExternalStorage = PackageManager.PERMISSION_DENIED;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            permissionReadExternalStorage = ActivityCompat.checkSelfPermission(ProgramDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && permissionReadExternalStorage == PackageManager.PERMISSION_DENIED) {
                            // When permission is denied, the tap only requests it; navigation
                            // happens on a later tap once it is granted.
                            ActivityCompat.requestPermissions(ProgramDetailActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Config.REQUEST_CODE_SET_PERMISSION);
                        } else {
                            Bundle mBundle = new Bundle();
                            mBundle.putString("episodeCategoryID", episodeID);
                            mBundle.putString("episodeCategoryTitle", episodeTitle);
                            Intent mIntent = new Intent(ProgramDetailActivity.this, EpisodeActivity.class);
                            mIntent.putExtras(mBundle);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mIntent);
                        }
                    }
                });
            }
        }

        public EpisodeCategoryAdapter(List<EpisodeCategoryEntity> myDataSet) {
            mDataset = myDataSet;
        }

        @NonNull
        @Override
        public EpisodeCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode_category, parent, false);
            ViewHolder vh = new ViewHolder(v);

            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull EpisodeCategoryAdapter.ViewHolder holder, int position) {
            EpisodeCategoryEntity mEpisodeCategoryEntity = mDataset.get(position);

            String imageUrl = mEpisodeCategoryEntity.getImage();

            // Corner radius in pixels for the rounded thumbnail; the image loads through
            // Global.mPicasso with a placeholder and is fitted to the view size.
            int radius = getResources().getDimensionPixelSize(R.dimen.default_round_corner);

            Global.mPicasso.load(imageUrl)
                    .placeholder(R.mipmap.img_placeholder)
                    .transform(new RoundedTransformation(radius, false, true, false, true, 0))
                    .fit()
                    .into(holder.ivThumbnail);

            // The holder keeps the title and id so that its click listener can pass them to
            // EpisodeActivity.
            String title = mEpisodeCategoryEntity.getTitle();
            holder.tvTitle.setText(title);
            holder.episodeTitle = title;
            holder.episodeID = mEpisodeCategoryEntity.getId();
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

    /**
     * Lists related programs; a tap opens another ProgramDetailActivity for the tapped program.
     */
    public class RelatedProgramAdapter extends RecyclerView.Adapter<RelatedProgramAdapter.ViewHolder> {

        private List<RelatedProgramEntity> mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView Title;
            public ImageView Thumbnail;
            /**
             * Filled in onBindViewHolder from the entity at that position; read by the click
             * listener.
             */
            public String ProgramID;

            public ViewHolder(View v) {
                super(v);
                Title = v.findViewById(R.id.title);
                Thumbnail = v.findViewById(R.id.thumbnail);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent relatedIntent = new Intent(ProgramDetailActivity.this, ProgramDetailActivity.class);
                        // Uses the same extra key that onCreate reads, and the new screen starts
                        // in a new task because of FLAG_ACTIVITY_NEW_TASK.
                        relatedIntent.putExtra("ProgramID", ProgramID);
                        relatedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(relatedIntent);
                    }
                });
            }
        }

        public RelatedProgramAdapter(List<RelatedProgramEntity> myDataSet) {
            mDataset = myDataSet;
        }

        @NonNull
        @Override
        public RelatedProgramAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_related_program, parent, false);
            RelatedProgramAdapter.ViewHolder vh = new RelatedProgramAdapter.ViewHolder(v);

            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull RelatedProgramAdapter.ViewHolder holder, int position) {
            RelatedProgramEntity mRelatedProgramEntity = mDataset.get(position);

            // Thumbnails load with a placeholder and are fitted to the view size, without the
            // rounding used for episode categories.
            Global.mPicasso.load(mRelatedProgramEntity.getThumbnailImg())
                    .placeholder(R.mipmap.img_placeholder)
                    .fit()
                    .into(holder.Thumbnail);

            holder.Title.setText(mRelatedProgramEntity.getTitle());
            holder.ProgramID = mRelatedProgramEntity.getId();
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }
}
