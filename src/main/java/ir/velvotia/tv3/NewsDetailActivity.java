/*
 * A background task fetches one news item by the id passed in the intent, then fills the title,
 * summary, HTML text, image and Shamsi date views. The share fields stay empty strings until the
 * item has loaded, so sharing before then sends empty text.
 */
package ir.velvotia.tv3;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.tv3.entity.NewsEntity;
import ir.velvotia.tv3.util.CalendarUtil;
import ir.velvotia.tv3.util.WebAPIUtil;
import ir.velvotia.tv3.util.WebAPIUtil.RestResult;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shows one news item; its title and link feed the action bar's share button.
 */
public class NewsDetailActivity extends AppCompatActivity {
    public String shareTitle = "";
    public String shareBody = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        Global.setupActionBar(this, R.layout.actionbar_news_detail);
        // The request starts as soon as the layout is set; doInBackground formats the id extra
        // into the detail URL.
        new NewsDetailTask().execute(getIntent().getStringExtra(Config.BUNDLE_NEWS_ID));
    }

    private class NewsDetailTask extends AsyncTask<String, Void, RestResult> {

        @Override
        protected RestResult doInBackground(String... params) {
            return WebAPIUtil.requestGetRest(String.format(Config.API_URL_NEWS_DETAIL, params[0]));
        }

        @Override
        protected void onPostExecute(RestResult restResult) {
            super.onPostExecute(restResult);
            // Hidden first, so the spinner goes away on both success and failure.
            findViewById(R.id.progress).setVisibility(View.GONE);
            try {
                // A non-200 status becomes an exception with the response body as its message, so
                // it takes the same path as a parse error and ends in the generic toast.
                if (restResult.getStatusCode() != 200)
                    throw new Exception(restResult.getResultContent());
                NewsEntity news = new NewsEntity(new JSONObject(restResult.getResultContent()));
                shareTitle = news.getTitle();
                // Set before the views are filled, so if a later step throws, sharing still has
                // the title and link.
                shareBody = String.format(Config.FORMAT_SHARE_NEWS, news.getTitle(), String.format(Config.URL_NEWS_SHARE, news.getId()));
                ((TextView) findViewById(R.id.tvTitle)).setText(news.getTitle());
                ((TextView) findViewById(R.id.tvSummary)).setText(news.getSummery());
                ((TextView) findViewById(R.id.tvText)).setText(Html.fromHtml(news.getText()));
                Global.mPicasso.load(news.getImage())
                        .placeholder(R.mipmap.img_placeholder)
                        .into((ImageView) findViewById(R.id.ivImage));
                // Only the part before T is parsed, so a value shaped yyyy-MM-ddTHH:mm:ss is cut
                // to yyyy-MM-dd, which this format reads.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                ((TextView) findViewById(R.id.tvDate)).setText(CalendarUtil.getShortShamsidate(format.parse(news.getDate().split("T")[0])));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(NewsDetailActivity.this, R.string.msg_exception, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
