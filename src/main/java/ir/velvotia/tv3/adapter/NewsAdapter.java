/*
 * Binds NewsEntity items to list rows that show a date converted by
 * CalendarUtil.getShortShamsidate, a title, a summary and a rounded thumbnail. Tapping a row opens
 * NewsDetailActivity with the item's id. Row views are reused through a ViewHolder stored as the
 * view's tag.
 */
package ir.velvotia.tv3.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.NewsDetailActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.NewsEntity;
import ir.velvotia.tv3.util.CalendarUtil;
import ir.velvotia.tv3.util.RoundedTransformation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsAdapter extends BaseAdapter {
  private Context mContext;
  private LayoutInflater mInflater;
  private List<NewsEntity> mData;

  public NewsAdapter(Context context, List<NewsEntity> data) {
    mContext = context;
    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mData = data;
  }

  @Override public int getCount() {
    return mData.size();
  }

  @Override public NewsEntity getItem(int position) {
    return mData.get(position);
  }

  /**
   * Every row reports id 0.
   */
  @Override public long getItemId(int i) {
    return 0;
  }

  @Override public View getView(int position, View convertView, ViewGroup viewGroup) {
    ViewHolder vHolder;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.item_news, null);
      vHolder = new ViewHolder();
      vHolder.Date  = (TextView) convertView.findViewById(R.id.tvDate);
      vHolder.Title = (TextView) convertView.findViewById(R.id.tvTitle);
      vHolder.Summary = (TextView) convertView.findViewById(R.id.tvSummary);
      vHolder.Thumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
      convertView.setTag(vHolder);
    } else {
      vHolder = (ViewHolder) convertView.getTag();
    }
    NewsEntity newsEntity = getItem(position);
    final String newsID = newsEntity.getId();
    // Starts empty, so a date that cannot be read leaves the row's date blank instead of keeping
    // the text of a recycled row.
    String newsDate = "";
    try {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      // Only the text before the first "T" is parsed, as yyyy-MM-dd with a fixed English locale. A
      // null date or a mismatched format throws, and the exception is caught below.
      Date date = format.parse(newsEntity.getDate().split("T")[0]);
      newsDate = CalendarUtil.getShortShamsidate(date);
    } catch (Exception e) {
      e.printStackTrace();
    }
    vHolder.Date.setText(newsDate);
    vHolder.Title.setText(newsEntity.getTitle());
    vHolder.Summary.setText(newsEntity.getSummery());
    int radius = mContext.getResources().getDimensionPixelSize(R.dimen.default_round_corner);
    // fit() sizes the image to the ImageView's measured bounds, and centerCrop fills those bounds
    // by cropping the overflow.
    Global.mPicasso.load(newsEntity.getImage())
        .transform(new RoundedTransformation(radius, false, true, false, true, 0))
        .centerCrop()
        .fit()
        .into(vHolder.Thumbnail);
    // Set on every bind, so the listener captures the newsID of the row now shown and not the item
    // the recycled view held before.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent intent = new Intent(mContext, NewsDetailActivity.class);
        intent.putExtra("newsID", newsID);
        mContext.startActivity(intent);
      }
    });
    return convertView;
  }

  private class ViewHolder {
    private TextView Date;
    private TextView Title;
    private TextView Summary;
    private ImageView Thumbnail;
  }
}
