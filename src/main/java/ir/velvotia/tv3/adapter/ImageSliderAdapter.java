/*
 * Pages a list of ImageSliderEntity items in a ViewPager, where each page is a poster image with
 * the program title over it. instantiateItem inflates the page, adds it to the container and
 * returns the view itself as the page key. isViewFromObject matches that key by identity, and
 * destroyItem removes the same view. Tapping the image opens ProgramDetailActivity with the
 * entity's program id.
 */
package ir.velvotia.tv3.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.ProgramDetailActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.component.MyImageView;
import ir.velvotia.tv3.entity.ImageSliderEntity;

import java.util.List;

public class ImageSliderAdapter extends PagerAdapter {
  private Context mContext;
  private List<ImageSliderEntity> mDataList;

  public ImageSliderAdapter(Context context, List<ImageSliderEntity> dataList) {
    mContext = context;
    mDataList = dataList;
  }

  @Override public int getCount() {
    return mDataList.size();
  }

  @Override public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override public Object instantiateItem(ViewGroup container, int position) {
    // The context must be an Activity for this cast. The page is inflated without attaching it, so
    // it is added to the container exactly once, further down.
    final View sliderItem = ((Activity) mContext).getLayoutInflater().
        inflate(R.layout.item_imageslider, container, false);
    final ImageSliderEntity  sliderEntity = mDataList.get(position);
    MyImageView ivSlider = (MyImageView) sliderItem.findViewById(R.id.ivSlide);
    Global.mPicasso.load(sliderEntity.getUrl())
        .placeholder(R.mipmap.img_placeholder)
        .into(ivSlider);
    // Inside ProgramDetailActivity the title is hidden. Both branches set visibility explicitly,
    // so a page never depends on the layout's default.
    if (mContext instanceof ProgramDetailActivity) {
      sliderItem.findViewById(R.id.title).setVisibility(View.GONE);
    } else {
      sliderItem.findViewById(R.id.title).setVisibility(View.VISIBLE);
    }
    ((TextView) sliderItem.findViewById(R.id.title)).setText(sliderEntity.getProgramTitle());
    ivSlider.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent intent = new Intent(mContext, ProgramDetailActivity.class);
        intent.putExtra("ProgramID", sliderEntity.getProgramId());
        mContext.startActivity(intent);
      }
    });
    container.addView(sliderItem);
    return sliderItem;
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}
