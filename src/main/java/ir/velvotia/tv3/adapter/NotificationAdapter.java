/*
 * Binds NotificationEntity items to list rows with a title, a body, an optional rounded cover
 * image, and a publish date and time. Each row view keeps a ViewHolder in its tag, made on first
 * inflation and read back on reuse. Every bind rewrites the title and body texts and the cover's
 * visibility.
 */
package ir.velvotia.tv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.NotificationEntity;
import ir.velvotia.tv3.util.CalendarUtil;
import ir.velvotia.tv3.util.RoundedTransformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NotificationAdapter extends BaseAdapter {
  private Context mContext;
  private ArrayList<NotificationEntity> mDataList;
  public NotificationAdapter(Context context, ArrayList<NotificationEntity> data) {
    mContext = context;
    mDataList = data;
  }

  @Override public int getCount() {
    return mDataList.size();
  }

  @Override public NotificationEntity getItem(int position) {
    return mDataList.get(position);
  }

  @Override public long getItemId(int position) {
    // The entity's id must be a decimal number within long range, because Long.valueOf throws
    // NumberFormatException otherwise.
    return Long.valueOf(getItem(position).getId());
  }

  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup) {
    ViewHolder vHolder;
    if (convertView != null) {
      vHolder = (ViewHolder) convertView.getTag();
    } else {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notification, null);
      vHolder = new ViewHolder();
      vHolder.Body = (TextView) convertView.findViewById(R.id.body);
      vHolder.PublishDate = (TextView) convertView.findViewById(R.id.publish_date);
      vHolder.PublishTime = (TextView) convertView.findViewById(R.id.publish_time);
      vHolder.Title = (TextView) convertView.findViewById(R.id.title);
      vHolder.Cover = (ImageView) convertView.findViewById(R.id.cover);
      convertView.setTag(vHolder);
    }
    NotificationEntity entity = getItem(position);
    vHolder.Body.setText(entity.getBody());
    vHolder.Title.setText(entity.getTitle());
    // Every occurrence of "null" is removed, so a cover sent as the text "null" counts as empty,
    // no image is requested and the cover is hidden. getCover itself must not return null.
    String coverPath = entity.getCover().trim();
    coverPath = coverPath.replace("null", "");
    // Visibility is set in both branches because a recycled view may still carry the cover state
    // of another row.
    if (!coverPath.isEmpty()) {
      vHolder.Cover.setVisibility(View.VISIBLE);
      int radius = mContext.getResources().getDimensionPixelSize(R.dimen.default_round_corner);
      // The image is resized to 640 by 640 and center-cropped before the rounded transformation;
      // Picasso needs a target size before it can apply centerCrop.
      Global.mPicasso.load(coverPath)
          .resize(640, 640)
          .centerCrop()
          .transform(new RoundedTransformation(radius, true, true, true, true, 0))
          .into(vHolder.Cover);
    } else {
      vHolder.Cover.setVisibility(View.GONE);
    }
    String publishDate = "";
    String publishTime = "";
    // Both setText calls are inside the try, so if any step fails (a null value, no space, a bad
    // date or a time shorter than five characters), the exception is logged and neither text view
    // is written in this bind.
    try {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      // getPublishDate is split on spaces. The first part is the date, parsed as yyyy-MM-dd and
      // converted by CalendarUtil.getShortShamsidate. The first five characters of the second part
      // are the time, so 14:30:00 gives 14:30.
      Date date = format.parse(entity.getPublishDate().split(" ")[0]);
      publishDate = CalendarUtil.getShortShamsidate(date);
      publishTime = entity.getPublishDate().split(" ")[1].substring(0,5);
      vHolder.PublishDate.setText(publishDate);
      vHolder.PublishTime.setText(publishTime);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return convertView;
  }

  private class ViewHolder {
    private TextView Body;
    private TextView Title;
    private TextView PublishDate;
    private TextView PublishTime;
    private ImageView Cover;
  }
}
