/*
 * Renders program comments in a list, one row per CommentObject.Comments entry. Each row shows the
 * author, a Persian-calendar date with the time, the content and an avatar that is loaded
 * asynchronously. All text views use the YEKAN typeface.
 */
package ir.velvotia.tv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velvotia.karinautils.date.PersianCalendar;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.karinautils.image.ImageDownloader;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.models.network.CommentObject;

import java.util.ArrayList;

public class CommentProgramAdapter extends BaseAdapter {
    ArrayList<CommentObject.Comments> cms = new ArrayList<>();
    LayoutInflater li;

    Context ctx;

    public CommentProgramAdapter(ArrayList<CommentObject.Comments> cms, Context ctx) {
        // The adapter keeps the caller's list, so changes to that list show up after the list view
        // is refreshed.
        this.cms = cms;
        this.ctx = ctx;
        li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cms.size();
    }

    @Override
    public Object getItem(int position) {
        return cms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The comment's own id serves as the row id.
        return cms.get(position).getComment_ID();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View v = li.inflate(R.layout.list_item_comments, parent, false);

        TextView tvName = (TextView) v.findViewById(R.id.tvName);
        TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
        TextView tvComment = (TextView) v.findViewById(R.id.tvContent);

        tvName.setTypeface(FontFace.getInstance(ctx).getYEKAN());
        tvDate.setTypeface(FontFace.getInstance(ctx).getYEKAN());
        tvComment.setTypeface(FontFace.getInstance(ctx).getYEKAN());

        // A null or blank author leaves the name view with its layout default text.
        if (cms.get(position).getComment_author() != null && cms.get(position).getComment_author().trim().length() > 0)
            tvName.setText(cms.get(position).getComment_author());

        String date = PersianCalendar.dateCnverterWithOutWroteAt(ctx, cms.get(position).getComment_date());

        // The time is the part after the first space in comment_date, so a value with no space
        // throws ArrayIndexOutOfBoundsException here.
        tvDate.setText((date + " - " + cms.get(position).getComment_date().split(" ")[1]));
        tvComment.setText(cms.get(position).getComment_content());


        final ImageView imgAvatar = (ImageView) v.findViewById(R.id.imgAvatar);

        String uri = cms.get(position).getUser_avatar();
        // Rows without an avatar URI keep the layout's default image, and load errors are only
        // logged.
        if (uri!=null)
        try {

            ImageDownloader.load(ctx, uri, imgAvatar);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

}
