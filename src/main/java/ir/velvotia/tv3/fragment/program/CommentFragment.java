/*
 * Shows a program's comments in a list that loads more as the user scrolls. initForm picks the
 * source once: the network when connected, otherwise the local database, and isOnline records that
 * choice so every later page comes from the same place. onScroll asks for the next page when the
 * list end is visible, gated by loadingMore, isFirst and isDone, while offset counts pages already
 * shown. setP must be called before the view is created because initForm reads the program, and
 * the hosting activity must be an ActionBarActivity because the loaders turn its progress spinner
 * off.
 */
package ir.velvotia.tv3.fragment.program;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.karinautils.main.Utils;
import ir.velvotia.karinautils.widgets.CustomButton;
import ir.velvotia.karinautils.widgets.CustomEditText;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.adapter.CommentProgramAdapter;
import ir.velvotia.tv3.db.DBHelper;
import ir.velvotia.tv3.models.network.CommentObject;
import ir.velvotia.tv3.models.network.Program;
import ir.velvotia.tv3.network.UserInfo;

import java.util.ArrayList;

public class CommentFragment extends Fragment implements AbsListView.OnScrollListener {

    ListView lvComment;
    CustomEditText etComment;
    CustomButton btSend;
    CommentProgramAdapter adapter;
    /**
     * List the adapter holds; later pages are appended to it in place so notifyDataSetChanged can
     * show them.
     */
    ArrayList<CommentObject.Comments> cms;
    Context context;
    /**
     * True while a network page request is in flight, so repeated scroll events do not start a
     * second request.
     */
    boolean loadingMore = false;
    /**
     * Stays true until the first page reaches the adapter, so scroll events before that cannot
     * start paging.
     */
    boolean isFirst = true;
    /**
     * Page index sent to getComments: 0 for the first request, then raised after each successful
     * page, so the second request asks for page 1.
     */
    private int offset = 0;
    /**
     * Set once a page returns fewer than 10 items; after that no further pages are requested.
     */
    private boolean isDone = false;
    private Program.Programs program;
    /**
     * Cleared when the first page came from the database, which sends later pages to
     * getMoreCommentsFromDB.
     */
    private boolean isOnline = true;

    public Program.Programs getP() {
        return program;
    }

    public void setP(Program.Programs program) {
        this.program = program;
    }

    private static LayoutInflater minflator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        minflator = inflater;
        View view = inflater.inflate(R.layout.fragment_program_comment, null);
        context = getActivity();
        initForm(view);
        return view;

    }

    private void initForm(View v) {
        context = getActivity();
        cms = new ArrayList<CommentObject.Comments>();

        TextView tvFirstComment = (TextView) v.findViewById(R.id.tvFirstComment);
        tvFirstComment.setTypeface(FontFace.getInstance(context).getYEKAN());
        // Hides the first-comment prompt when the program reports at least one comment.
        if (program.getComment_count() > 0) {
            tvFirstComment.setVisibility(TextView.GONE);
        }
        lvComment = (ListView) v.findViewById(R.id.lvComment);
        lvComment.setOnScrollListener(this);

        hideKeyboard();

        if (Utils.isConnected(context)) {
            getCommentsFromNet();
        } else {
            getCommentFromDB();
        }
    }

    private void getCommentsFromNet() {
        offset = 0;
        UserInfo.getComments(getActivity(), program.getID(), offset, new UserInfo.CommentListener() {
            @Override
            public void onDone(ArrayList<CommentObject.Comments> comments) {
                cms = comments;
                // A short page is taken as the last one; for example 7 comments set isDone, so
                // page 1 is never requested.
                if (cms.size() < 10) {
                    isDone = true;
                }
                adapter = new CommentProgramAdapter(cms, context);
                lvComment.setAdapter(adapter);
                isFirst = false;
                offset++;
                ((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(false);
            }

            // Only the spinner is cleared; isFirst stays true, so scrolling will not load further
            // pages.
            @Override
            public void onError(String error) {
             ((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(false);
            }
        });
    }


    private void getCommentFromDB() {
        offset = 0;
        isOnline = false;
        // Reads this program's cached comments synchronously; the same page-size rule then decides
        // whether paging ends.
        cms = DBHelper.getInstance(context).selectComments(program.getID());
        if (cms.size() < 10) {
            isDone = true;
        }
        adapter = new CommentProgramAdapter(cms, context);
        lvComment.setAdapter(adapter);
        isFirst = false;
        offset++;
        ((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(false);
    }

    private void getMoreComments() {
        loadingMore = true;
        UserInfo.getComments(context, program.getID(), offset, new UserInfo.CommentListener() {
            @Override
            public void onDone(ArrayList<CommentObject.Comments> comments) {
                if (comments.size() < 10) {
                    isDone = true;
                }
                // Appending to the list the adapter already holds, then notifying, refreshes the
                // rows without building a new adapter.
                cms.addAll(comments);
                adapter.notifyDataSetChanged();
                ((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(false);
                offset++;
                // Cleared only after offset has moved on, so the next scroll to the end asks for
                // the following page.
                loadingMore = false;
            }

            @Override
            public void onError(String error) {
                ((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(false);
                // offset is not advanced here, so the next scroll to the end requests the same
                // page again.
                loadingMore = false;
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // load the next page once the end of the list is visible
        if (((firstVisibleItem + visibleItemCount) == totalItemCount)
                && !loadingMore && !isFirst && !isDone) {
            ((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(true);
            // Only the network branch uses offset; the database branch pages by comment id
            // instead.
            if (isOnline) {
                getMoreComments();
            } else {
               // The last loaded row's comment id is the starting point for the next database
               // batch; with 10 rows loaded, totalItemCount is 10 and cms.get(9) supplies the id.
               getMoreCommentsFromDB(cms.get(totalItemCount - 1).getComment_ID());
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void hideKeyboard() {
        InputMethodManager imm =  (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(null, 0);
    }

    /**
     * Runs synchronously on the calling thread: fetches comments relative to the given id, appends
     * them to the shared list and refreshes the adapter.
     */
    private void getMoreCommentsFromDB(int id) {
        ArrayList<CommentObject.Comments> newComments = new ArrayList<>();
        newComments = DBHelper.getInstance(getActivity()).selectMoreLastComments(program.getID(), id);
        cms.addAll(newComments);
        adapter.notifyDataSetChanged();
        // Fewer than 10 rows ends paging, just as in the network path.
        if (newComments.size() < 10) {
            isDone = true;
        }
    }
}
