/*
 * Binds a list of EpisodeEntity items to two-sided card rows in a list view: the front shows the
 * title and the poster, and the back shows the file size and a download control. Each row view
 * carries an EpisodeHolder as its tag, built once when the view is inflated and read back when the
 * list recycles that view. Tapping a row runs flipCard, which animates the visible side out and
 * the hidden side in, then toggles the holder's flag. Tapping the download control starts
 * DownloadActivity with the episode's link, title, size and poster in the intent.
 */
package ir.velvotia.tv3.adapter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velvotia.tv3.DownloadActivity;
import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.EpisodeEntity;
import ir.velvotia.tv3.util.RoundedTransformation;

import java.util.List;

public class EpisodeAdapter extends BaseAdapter {
  /**
   * Static, so every adapter instance shares one inflater, and each constructor call replaces it
   * with the inflater from its own activity.
   */
  private static LayoutInflater mLayoutInflater;
  private Activity mActivity;
  private List<EpisodeEntity> mDataList;

  public EpisodeAdapter(Activity activity, List<EpisodeEntity> dataList) {
    mActivity = activity;
    mDataList = dataList;
    mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override public int getCount() {
    return mDataList.size();
  }

  @Override public EpisodeEntity getItem(int i) {
    return mDataList.get(i);
  }

  /**
   * Every row reports id 0, whatever its position.
   */
  @Override public long getItemId(int i) {
    return 0;
  }

  @Override public View getView(int position, View convertView, ViewGroup viewGroup) {
    final EpisodeHolder vHolder;
    if (convertView == null) {
      convertView = mLayoutInflater.inflate(R.layout.item_episode, null);
      vHolder = new EpisodeHolder();
      vHolder.mCardBackLayout = convertView.findViewById(R.id.card_back);
      vHolder.mCardFrontLayout = convertView.findViewById(R.id.card_front);
      // The listener below is set only when the view is created, so it flips whichever holder
      // that view carries for its whole life.
      // Scaling by density keeps the 3D flip's perspective the same on every screen; at density 2
      // the distance is 16000. With a small camera distance the rotating card can be drawn
      // oversized and clipped.
      final int THIS_LARGE_VALUE = 8000;
      float scale = mActivity.getResources().getDisplayMetrics().density * THIS_LARGE_VALUE;
      vHolder.mCardFrontLayout.setCameraDistance(scale);
      vHolder.mCardBackLayout.setCameraDistance(scale);
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          flipCard(vHolder);
        }
      });
      convertView.setTag(vHolder);
    } else {
      vHolder = (EpisodeHolder) convertView.getTag();
    }
    final EpisodeEntity episodeEntity = getItem(position);
    ((TextView) vHolder.mCardFrontLayout.findViewById(R.id.tvTitle)).setText(
        episodeEntity.getTitle());
    int radius =
        mActivity.getResources().getDimensionPixelSize(R.dimen.default_round_corner);
    Global.mPicasso.load(episodeEntity.getPosterImage())
        .transform(new RoundedTransformation(radius, true, true, false, false, 0))
        .fit()
        .into((ImageView) vHolder.mCardFrontLayout.findViewById(R.id.ivThumbnail));
    // A length sent as the text "null" shows the not-valid message instead of a size. Any other
    // value is parsed as an int and divided by 1024 twice with integer division: 5242880 gives 5
    // and "5Mb", and anything under 1048576 gives "0Mb".
    if (!"null".equals(episodeEntity.getContentLenght())) {
      final int convertKbToMb = 1024;
      String sizeMb = Integer.valueOf(episodeEntity.getContentLenght()) / convertKbToMb / convertKbToMb + "Mb";
      ((TextView) vHolder.mCardBackLayout.findViewById(R.id.tvFileSize)).setText(sizeMb);
    } else {
      ((TextView) vHolder.mCardBackLayout.findViewById(R.id.tvFileSize)).setText(
          R.string.MSG_SIZE_NOT_VALID);
    }

    // Unlike the row's flip listener, this listener is replaced on every bind, so it always
    // captures the entity now shown in the recycled view.
    vHolder.mCardBackLayout.findViewById(R.id.tvDownload)
        .setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            Intent intent = new Intent(mActivity, DownloadActivity.class);
            intent.putExtra("videoUrl", episodeEntity.getVideoLink());
            intent.putExtra("videoTitle", episodeEntity.getTitle());
            intent.putExtra("videoTotalSize", episodeEntity.getContentLenght());
            intent.putExtra("videoThumbUrl", episodeEntity.getPosterImage());
            mActivity.startActivity(intent);
          }
        });
    return convertView;
  }

  /**
   * Loads new animator sets on each call, so each flip gets its own sets and targets. The out set
   * runs on the side now showing and the in set on the hidden one, both start together, and then
   * the flag is switched to match.
   */
  private void flipCard(EpisodeHolder episodeHolder) {
    AnimatorSet mAnimOut =
        (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.flip_out);
    AnimatorSet mAnimIn =
        (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.flip_in);
    if (!episodeHolder.mIsBackVisible) {
      mAnimOut.setTarget(episodeHolder.mCardFrontLayout);
      mAnimIn.setTarget(episodeHolder.mCardBackLayout);
      mAnimOut.start();
      mAnimIn.start();
      episodeHolder.mIsBackVisible = true;
    } else {
      mAnimOut.setTarget(episodeHolder.mCardBackLayout);
      mAnimIn.setTarget(episodeHolder.mCardFrontLayout);
      mAnimOut.start();
      mAnimIn.start();
      episodeHolder.mIsBackVisible = false;
    }
  }

  public static class EpisodeHolder {
    private View mCardBackLayout;
    private View mCardFrontLayout;
    /**
     * Tracks which face is showing. The flag belongs to the holder rather than to an episode, so
     * it stays with the view when that view is recycled for another episode.
     */
    private boolean mIsBackVisible = false;
  }
}
