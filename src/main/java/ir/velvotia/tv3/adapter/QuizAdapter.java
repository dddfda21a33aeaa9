/*
 * Lists quizzes with title, summary, lock state and logo, reusing row views through a ViewHolder.
 * Tapping a row opens QuizDetailActivity for that quiz, passing its id as the "quizID" extra.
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
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.QuizEntity;
import ir.velvotia.tv3.quiz.QuizDetailActivity;

import java.util.List;

public class QuizAdapter extends BaseAdapter {

    private Context mContext;
    private List<QuizEntity> mDataList;

    public QuizAdapter(Context context, List<QuizEntity> data_List) {
        mContext = context;
        mDataList = data_List;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public QuizEntity getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convert_view, ViewGroup viewGroup) {

        ViewHolder vHolder;
        if (convert_view == null) {
            convert_view = LayoutInflater.from(mContext).inflate(R.layout.item_quiz, null);
            vHolder = new ViewHolder();
            vHolder.Lock = (ImageView) convert_view.findViewById(R.id.lock);
            vHolder.Summary = (TextView) convert_view.findViewById(R.id.summary);
            vHolder.Title = (TextView) convert_view.findViewById(R.id.title);
            vHolder.Logo = (ImageView) convert_view.findViewById(R.id.logo);
            convert_view.setTag(vHolder);
        } else vHolder = (ViewHolder) convert_view.getTag();
        final QuizEntity itemEntity = getItem(position);
        vHolder.Title.setText(itemEntity.getTitle());
        vHolder.Summary.setText(itemEntity.getSummary());
        // A survey clears the lock image entirely. Other quizzes show the lock icon only when the
        // lock string is exactly "true", and the unlock icon otherwise.
        if(itemEntity.getIsSurvey()){
            vHolder.Lock.setImageBitmap(null);
        }
        else if (itemEntity.getLock().equals("true"))
            vHolder.Lock.setImageResource(R.mipmap.lock);
        else vHolder.Lock.setImageResource(R.mipmap.unlock);
        // An empty logo URL skips loading. Otherwise default_quiz shows until Picasso delivers the
        // image, scaled to fit inside 512x512.
        if (!itemEntity.getLogo().isEmpty())
            Global.mPicasso.load(itemEntity.getLogo()).placeholder(R.mipmap.default_quiz).resize(512, 512).centerInside().into(vHolder.Logo);
        // The listener captures this row's entity, and each rebind of a recycled view replaces the
        // listener with one for the current quiz.
        convert_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detail_intent = new Intent(mContext, QuizDetailActivity.class);
                // The detail screen receives only the quiz id, under the "quizID" key.
                detail_intent.putExtra("quizID", itemEntity.getID());
                mContext.startActivity(detail_intent);
            }
        });

        return convert_view;
    }

    private class ViewHolder {
        private ImageView Logo;
        private ImageView Lock;
        private TextView Title;
        private TextView Summary;
    }
}
