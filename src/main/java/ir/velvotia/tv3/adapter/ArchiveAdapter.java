/*
 * Binds a list of ArchiveEntity items to archive rows for an AdapterView. Each row shows a kind
 * label from the kindType string array, card and text colours chosen by that kind, a title, and a
 * thumbnail loaded through the shared Global.mPicasso instance. Rows are recycled through a
 * ViewHolder kept in the view's tag, so getView rebinds every field on each call. Tapping a row
 * opens ProgramDetailActivity with the entity's ID as the "ProgramID" extra.
 */
package ir.velvotia.tv3.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.ProgramDetailActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.ArchiveEntity;
import ir.velvotia.tv3.util.RoundedTransformation;

import java.util.List;

public class ArchiveAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ArchiveEntity> mData;
    private Context mContext;
    /**
     * The labels are read once from the kindType array resource. getView indexes this array with
     * the entity's kind plus one.
     */
    private String[] kindType;

    public ArchiveAdapter(Context context, List<ArchiveEntity> data) {
        mData = data;
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        kindType = context.getResources().getStringArray(R.array.kindType);
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ArchiveEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so rows carry no distinct ids.
        return 0;
    }


    /**
     * Holds the cached child views of one inflated row in the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolder {
        CardView KindView;
        TextView Kind;
        TextView Title;
        String ID;
        ImageView Thumbnail;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_program_archive, null);
            vHolder = new ViewHolder();
            vHolder.Kind = (TextView) convertView.findViewById(R.id.tvKind);
            vHolder.KindView = (CardView) convertView.findViewById(R.id.cvKind);
            vHolder.Title = (TextView) convertView.findViewById(R.id.tvTitle);
            vHolder.Thumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        final ArchiveEntity archiveEntity = getItem(position);

        // The kind arrives as a numeric string, and a non-numeric value throws
        // NumberFormatException here. The kind is shifted up by one before indexing, so kind "0"
        // shows kindType[1] and kind "2" shows kindType[3]. A value whose shifted index passes the
        // end of the array throws ArrayIndexOutOfBoundsException.
        int kind = Integer.valueOf(archiveEntity.getKind());
        kind++;
        String kindTitle = kindType[kind];
        vHolder.Kind.setText(kindTitle);

        switch (kind - 1) { //Deduct the kind if starts from zero
            case 0:
                vHolder.KindView.setCardBackgroundColor(mContext.getResources().getColor(R.color.kind_archive));
                vHolder.Kind.setTextColor(mContext.getResources().getColor(R.color.kind_archive_text));
                break;

            case 1:
                vHolder.KindView.setCardBackgroundColor(mContext.getResources().getColor(R.color.kind_inplay));
                vHolder.Kind.setTextColor(mContext.getResources().getColor(R.color.kind_inplay_text));
                break;

            case 2:
                vHolder.KindView.setCardBackgroundColor(mContext.getResources().getColor(R.color.kind_comming_soon));
                vHolder.Kind.setTextColor(mContext.getResources().getColor(R.color.kind_comming_soon_text));
                break;

            // Other kinds leave the colours as they are: the layout's colours on a fresh row, or
            // the colours of whatever the recycled row showed before.
            default:
                break;
        }

        vHolder.Title.setText(archiveEntity.getTitle());
        vHolder.ID = archiveEntity.getID();


        int cornerRadiusInPx = mContext.getResources().getDimensionPixelSize(R.dimen.default_round_corner);
        Global.mPicasso
                .load(archiveEntity.getThumbnailImg())
                .transform(new RoundedTransformation(cornerRadiusInPx, true,
                        true, false, false, 0))
                .fit()
                .into(vHolder.Thumbnail);

        // The listener is set again on each bind so that it captures this position's entity.
        // Without this, a recycled row would open the program of the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProgramDetailActivity.class);
                intent.putExtra("ProgramID", archiveEntity.getID());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }
}
