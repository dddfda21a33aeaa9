/*
 * Shows a paged grid of archive programs that the user filters by a search term, a kind spinner
 * and a category spinner, and loads more pages as the surrounding scroll view nears its bottom.
 * The first load, a search and each filter change clear the list, set the grid's tag to null and
 * call loadMoreData. loadMoreData turns the tag, term and spinner positions into the parameters
 * for GetArchiveListTask, which appends results on the UI thread and moves the tag to the next
 * offset or to -1. GetCategoryTask fills the category spinner behind a leading "all" entry. Failed
 * requests and missing connectivity show an indefinite Snackbar whose retry action reruns the same
 * request.
 */
package ir.velvotia.tv3;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import ir.velvotia.tv3.adapter.ArchiveAdapter;
import ir.velvotia.tv3.adapter.CategoryAdapter;
import ir.velvotia.tv3.adapter.KindAdapter;
import ir.velvotia.tv3.entity.ArchiveEntity;
import ir.velvotia.tv3.entity.CategoryEntity;
import ir.velvotia.tv3.util.ExecutionTime;
import ir.velvotia.tv3.util.NetworkUtil;
import ir.velvotia.tv3.util.WebAPIUtil;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramArchiveActivity extends AppCompatActivity {

    /**
     * Backs the category spinner. GetCategoryTask adds an "all" entry here before posting any
     * fetched category, so that entry sits at index 0, and loadMoreData maps position 0 to no
     * category filter.
     */
    private List<CategoryEntity> mCategoryData;
    private CategoryAdapter mCategoryAdapter;
    /**
     * Shared by the grid adapter and GetArchiveListTask. It is changed only on the UI thread, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<ArchiveEntity> mArchiveData;
    private ArchiveAdapter mArchiveAdapter;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Its visibility doubles as the in-flight flag. GetArchiveListTask shows it in onPreExecute
     * and hides it in onPostExecute, and neither loadMoreData nor the scroll listener starts a
     * request while it is shown.
     */
    private View pbProgress;
    private GridView gvData;
    /**
     * Parameters of the last request in the order offset, term, categoryID, kind, which
     * GetArchiveListTask reads as params[0] to params[3]. The retry actions resend it, so they
     * repeat the same page and filters.
     */
    private String[] cacheParameter;
    /**
     * Selected spinner positions. Position 0 means no filter, because loadMoreData sends an empty
     * parameter for it.
     */
    private int kindPosition;
    private int categoryPosition;
    /**
     * Latest archive request, kept so that starting over can cancel it. Each site that executes a
     * GetArchiveListTask assigns it here.
     */
    private GetArchiveListTask archiveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_archive);

        Global.setupActionBar(this, R.layout.actionbar_program_archive);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        pbProgress = findViewById(R.id.pbProgress);

        mArchiveData = new Vector<>();
        mArchiveAdapter = new ArchiveAdapter(this, mArchiveData);
        gvData = (GridView) findViewById(R.id.gvData);
        gvData.setAdapter(mArchiveAdapter);

        mCategoryData = new Vector<>();
        mCategoryAdapter = new CategoryAdapter(getApplicationContext(), mCategoryData);
        ((Spinner) findViewById(R.id.spCategory)).setAdapter(mCategoryAdapter);
        // Categories are fetched once here. The retry actions create a new task, since an
        // AsyncTask instance can be executed only once.
        new GetCategoryTask().execute();

        final ScrollView baseView = (ScrollView) findViewById(R.id.svBaseLayout);
        if (baseView != null) {
            baseView.post(new Runnable() {
                @Override
                public void run() {
                    ViewTreeObserver viewTreeObserver = baseView.getViewTreeObserver();
                    // Load the next page when the user scrolls near the bottom
                    viewTreeObserver.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            // The child's height minus the viewport height is the largest scroll
                            // offset, and loading starts within 10 px of it. For example, a 2000
                            // px child in an 800 px view gives 1200, so a scrollY of 1190 or more
                            // triggers a load.
                            int height = baseView.getChildAt(0).getHeight();
                            height = height - baseView.getMeasuredHeight();
                            int currentHeight = baseView.getScrollY();
                            if (currentHeight >= (height - 10)) {
                                // Nothing is requested before a load has set a tag, after the last
                                // page (-1), or while a request is still running.
                                if (gvData.getTag() != null && (int) gvData.getTag() != -1 && !pbProgress.isShown()) {
                                    loadMoreData();
                                }
                            }
                        }
                    });
                }
            });
        }

        findViewById(R.id.tvSearch)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the list and nulling the tag makes loadMoreData restart at
                        // offset 0 and cancel any running request, so results for the old term
                        // don't mix in.
                        mArchiveData.clear();
                        mArchiveAdapter.notifyDataSetChanged();
                        gvData.setTag(null);
                        loadMoreData();
                    }
                });

        // Cancel only empties the term field; the grid keeps its results until the next search or
        // filter change.
        findViewById(R.id.tvCancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((EditText) findViewById(R.id.etTerm)).setText("");
                    }
                });

        ((EditText) findViewById(R.id.etTerm))
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        boolean handled = false;
                        // The keyboard's search action goes through the search button, so both
                        // paths clear and reload the same way. Returning true consumes the event;
                        // other actions are left unhandled.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            findViewById(R.id.tvSearch).performClick();
                            handled = true;
                        }
                        return handled;
                    }
                });

        // The kind entries come from a string array resource. loadMoreData sends the position
        // minus one as the kind, so entry 0 stands for no kind filter.
        String[] kindType = getResources().getStringArray(R.array.kindType);
        KindAdapter kindTypeAdapter = new KindAdapter(getApplicationContext(), kindType);

        ((Spinner) findViewById(R.id.spKindType)).setAdapter(kindTypeAdapter);
        ((Spinner) findViewById(R.id.spKindType)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                kindPosition = position;

                // Any kind change restarts paging from offset 0 with the new kind.
                mArchiveData.clear();
                mArchiveAdapter.notifyDataSetChanged();
                gvData.setTag(null);
                loadMoreData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ((Spinner) findViewById(R.id.spCategory)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                categoryPosition = position;

                // Any category change restarts paging from offset 0 with the new category.
                mArchiveData.clear();
                mArchiveAdapter.notifyDataSetChanged();
                gvData.setTag(null);
                loadMoreData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The initial load uses an empty term and both spinners at position 0. The tag is still
        // null here, so paging starts at offset 0.
        loadMoreData();
    }

    /**
     * Requests the next page for the current term, kind and category. The progress bar doubles as
     * the in-flight flag: while it shows, no second request is started, unless the filters start over.
     */
    private void loadMoreData() {
        try {
            // Hides the soft keyboard of whichever view has focus before loading.
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }

            // The grid's tag holds the next offset, or -1 once every page has been loaded. A null tag
            // starts over, so a request still running for the previous filters is dropped.
            if (gvData.getTag() == null) {
                gvData.setTag(0);
                // Cancelling only marks the old task. Its pending UI posts check isCancelled and
                // skip their items, and a cancelled AsyncTask gets no onPostExecute, so it won't
                // move the tag. Hiding the bar clears the in-flight flag so that the new request
                // below can start.
                if (archiveTask != null) {
                    archiveTask.cancel(true);
                    pbProgress.setVisibility(View.GONE);
                }
            }
            int lastOffSet = (int) gvData.getTag();
            // -1 means every page is loaded, so no request is made and the bar is hidden.
            if (lastOffSet == -1) {
                pbProgress.setVisibility(View.GONE);
            } else if (!pbProgress.isShown()) {
                String offset = String.valueOf(lastOffSet),
                        term = ((EditText) findViewById(R.id.etTerm)).getText().toString(),
                        kind, categoryID;
                // The kind sent is the spinner position minus one; for example, position 3 sends
                // "2" and position 0 sends an empty kind.
                if (kindPosition == 0) {
                    kind = "";
                } else {
                    kind = String.valueOf(kindPosition - 1);
                }
                if (categoryPosition == 0) {
                    categoryID = "";
                } else {
                    // The ID is taken from the adapter item at the spinner's position, so the
                    // adapter's order must match the spinner's order.
                    categoryID = mCategoryAdapter.getItem(categoryPosition).getID();
                }
                // Saved before the connectivity check, so the retry action below resends exactly
                // this request.
                cacheParameter = new String[]{offset, term, categoryID, kind};

                String hasMessage = NetworkUtil.hasInternetConnection(ProgramArchiveActivity.this);
                // An empty message means connected. Otherwise the message itself is shown, and
                // nothing is sent until the user taps retry.
                if (!hasMessage.isEmpty()) {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, hasMessage, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.RED)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    (archiveTask = new GetArchiveListTask()).execute(cacheParameter);
                                }
                            });
                    // The Snackbar's text view is looked up by the support library's snackbar_text
                    // ID so it can be recolored.
                    TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    snackbarTextView.setTextColor(Color.YELLOW);
                    snackbar.show();
                } else {
                    (archiveTask = new GetArchiveListTask()).execute(cacheParameter);
                }
            }
        } catch (Exception ex) {
            // Any exception while building the request is only printed, and no request is started.
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the category list and appends each category to the spinner. doInBackground returns
     * true after parsing, false on an empty response and null on any exception.
     */
    private class GetCategoryTask extends AsyncTask<Void, Void, Boolean> {

        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            executionTime = new ExecutionTime();

            boolean hasInternet = NetworkUtil.hasNetworkConnection(ProgramArchiveActivity.this);
            if (!hasInternet) {
                // With no network the task cancels itself, so onPostExecute won't run and no "all"
                // entry is added. Retry starts a fresh task.
                this.cancel(true);
                Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.MSG_NO_INTERNET, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new GetCategoryTask().execute();
                            }
                        });
                TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarTextView.setTextColor(Color.YELLOW);
                snackbar.show();
            } else {
                // Added before doInBackground posts any category, which puts it at index 0.
                // loadMoreData treats index 0 as no filter, so this entry's "-1" ID is never sent.
                CategoryEntity defaultCategoryEntity = new CategoryEntity();
                defaultCategoryEntity.setTitle(getString(R.string.all_category));
                defaultCategoryEntity.setID("-1");
                mCategoryData.add(defaultCategoryEntity);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean returnValue = null;
            try {
                String apiUrl = "http://api.archive.example/v2.0/categories";

                String resultContent = WebAPIUtil.requestGet(apiUrl);
                if (resultContent.isEmpty()) {
                    returnValue = false;
                } else {
                    JSONArray jsonResult = new JSONArray(resultContent);
                    for (int i = 0; i < jsonResult.length(); i++) {
                        JSONObject jsonCategory = jsonResult.getJSONObject(i);

                        final CategoryEntity categoryEntity = new CategoryEntity(jsonCategory);
                        // Each entry is posted to the UI thread because the list and adapter are
                        // only touched there. The posts run in order, so the spinner keeps the
                        // JSON order.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCategoryData.add(categoryEntity);
                                mCategoryAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    returnValue = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // null comes from an exception and false from an empty response; both show the same
            // retry Snackbar.
            if (result == null || !result) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.MSG_ERROR_IN_GET_DATA, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new GetCategoryTask().execute();
                            }
                        });
                TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarTextView.setTextColor(Color.YELLOW);
                snackbar.show();
            }

            executionTime.showTimeInLog("GetArchiveListTask");
        }

    }

    /**
     * Fetches one page of programs for the given parameters and appends it to the grid.
     * doInBackground returns the page's item count, 0 for an empty response and -1 on any
     * exception, and onPostExecute uses that count to advance the grid's tag.
     */
    private class GetArchiveListTask extends AsyncTask<String, Void, Integer> {

        private ExecutionTime executionTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            executionTime = new ExecutionTime();

            boolean hasInternet = NetworkUtil.hasNetworkConnection(ProgramArchiveActivity.this);
            if (!hasInternet) {
                // Cancelling here keeps the bar hidden. Because a cancelled task gets no
                // onPostExecute, the tag is left unchanged and retry resends the same offset.
                this.cancel(true);
                Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.MSG_NO_INTERNET, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                (archiveTask = new GetArchiveListTask()).execute(cacheParameter);
                            }
                        });
                TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarTextView.setTextColor(Color.YELLOW);
                snackbar.show();
            } else {
                // Showing the bar marks the request as in flight for loadMoreData and the scroll
                // listener.
                pbProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer returnValue = 0;
            try {
                // Only the term is URL-encoded. The offset and kind come from integers or are
                // empty, and the category ID is passed as given.
                String offset = params[0],
                        pageSize = Config.DEFAULT_PAGE_SIZE,
                        term = WebAPIUtil.getEncodedParameter(params[1]),
                        categoryID = params[2],
                        kind = params[3];

                String apiUrl = String.format("http://api.archive.example/v2.0/programs?offset=%s&pageSize=%s&term=%s&categoryId=%s&kind=%s",
                        offset, pageSize, term, categoryID, kind);

                String resultContent = WebAPIUtil.requestGet(apiUrl);
                if (!resultContent.isEmpty()) {
                    JSONArray jsonResult = new JSONArray(resultContent);

                    // The grid is made visible as soon as a non-empty response parses, before its
                    // items arrive.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gvData.setVisibility(View.VISIBLE);
                        }
                    });

                    for (int i = 0; i < jsonResult.length(); i++) {
                        JSONObject jsonArchive = jsonResult.getJSONObject(i);

                        final ArchiveEntity archiveEntity = new ArchiveEntity(jsonArchive);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Items whose post runs after cancellation are skipped, so a
                                // request dropped by a restart cannot add to the new list.
                                if (!isCancelled()) {
                                    mArchiveData.add(archiveEntity);
                                    mArchiveAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    // This is the item count of this page, not the list size; onPostExecute adds
                    // it to the offset.
                    returnValue = jsonResult.length();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // -1 marks a failure and is kept distinct from 0, which means an empty response.
                returnValue = -1;
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // On failure the tag is kept, so retry resends the same offset from cacheParameter.
            if (result == -1) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.MSG_ERROR_IN_GET_DATA, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.RED)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                (archiveTask = new GetArchiveListTask()).execute(cacheParameter);
                            }
                        });
                TextView snackbarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarTextView.setTextColor(Color.YELLOW);
                snackbar.show();
            } else if (mArchiveData.size() <= 0) {
                gvData.setVisibility(View.GONE);
                findViewById(R.id.rlNotFound).setVisibility(View.VISIBLE);
            } else {
                gvData.setVisibility(View.VISIBLE);
                findViewById(R.id.rlNotFound).setVisibility(View.GONE);

                // A non-empty page moves the offset by its count; for example, tag 20 plus 20
                // items gives 40. An empty page sets -1, which stops further requests.
                if (result > 0) {
                    int lastOffset = (int) gvData.getTag();
                    lastOffset = lastOffset + result;
                    gvData.setTag(lastOffset);
                } else {
                    gvData.setTag(-1);
                }
            }
            // Hiding the bar clears the in-flight flag on every outcome that reaches
            // onPostExecute.
            pbProgress.setVisibility(View.GONE);

            executionTime.showTimeInLog("GetArchiveListTask");
        }

    }
}
