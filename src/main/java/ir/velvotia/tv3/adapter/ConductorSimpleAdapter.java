/*
 * Binds a schedule of ConductorEntity items to rows of the item_conductor layout. Each row shows
 * the start time and duration cut to hours and minutes, the title, the description, a type label
 * coloured by type, and a thumbnail with rounded corners. Unlike ConductorAdapter, it has no
 * live-play button and leaves the in-play marker as the layout sets it. Tapping a row opens
 * ProgramDetailActivity when the entry has a program id; otherwise it shows a dialog with the
 * entry's title, description, time and duration. Rows are recycled through a ConductorHolder kept
 * in each row's tag.
 */
package ir.velvotia.tv3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.ProgramDetailActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.ConductorEntity;
import ir.velvotia.tv3.util.RoundedTransformation;

import java.util.List;

public class ConductorSimpleAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This field is static, so all instances share it and each constructor call replaces it. Every
     * instance then inflates rows with the inflater of the most recently given context.
     */
    private static LayoutInflater mLayoutInflater = null;
    private List<ConductorEntity> mDataList;

    public ConductorSimpleAdapter(Context context, List<ConductorEntity> dataList) {
        mContext = context;
        mDataList = dataList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public ConductorEntity getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Holds the cached child views of one row in the row's tag, so recycled rows skip the
     * findViewById lookups. position records which item the row last showed.
     */
    public static class ConductorHolder {
        public TextView Time, Title, Duration, Type, InPlay, description;
        public ImageView Thumbnail;
        public int position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConductorSimpleAdapter.ConductorHolder vHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_conductor, null);
            vHolder = new ConductorSimpleAdapter.ConductorHolder();
            vHolder.Time = (TextView) convertView.findViewById(R.id.time);
            vHolder.InPlay = (TextView) convertView.findViewById(R.id.in_play);
            vHolder.Duration = (TextView) convertView.findViewById(R.id.duration);
            vHolder.Title = (TextView) convertView.findViewById(R.id.title);
            vHolder.Type = (TextView) convertView.findViewById(R.id.type);
            vHolder.Thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            vHolder.description = (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(vHolder);
        }
        else {
            vHolder = (ConductorSimpleAdapter.ConductorHolder) convertView.getTag();
        }
        final ConductorEntity conductorEntity = getItem(position);

        // Only the first two colon-separated parts of the start time are kept, so "21:30:00" shows
        // as "21:30". A value with no colon throws ArrayIndexOutOfBoundsException when the second
        // part is read.
        String[] splitedTime = conductorEntity.getTime().split(":");
        final String time = String.format("%s:%s", splitedTime[0], splitedTime[1]);
        vHolder.Time.setText(time);
        // The row shows the raw description. Unlike the dialog, an empty description is shown here
        // as empty text rather than the fallback message.
        vHolder.description.setText(conductorEntity.getDescription());


        // This cuts at the last colon, so "01:15:00" becomes "01:15". A duration with no colon
        // makes substring throw StringIndexOutOfBoundsException. time and duration are final so
        // the dialog below can reuse them.
        final String duration = conductorEntity.getDuration().substring(0, conductorEntity.getDuration().lastIndexOf(":"));

        vHolder.Duration.setText(duration);
        vHolder.Title.setText(conductorEntity.getTitle());
        vHolder.position = position;


        String strLive = mContext.getString(R.string.live);
        String strRepeat =  mContext.getString(R.string.repeat);
        String strInPlay = mContext.getString(R.string.inplay);
        // Codes "1", "2" and "3" select the repeat, live and in-play label and colour, and in-play
        // also switches the time background. Other codes clear the label and restore the plain
        // background, but keep the text colour the recycled row had before. A null type throws
        // NullPointerException.
        switch (conductorEntity.getType()) {
            case "1":
                vHolder.Type.setText(strRepeat);
                vHolder.Type.setTextColor(mContext.getResources().getColor(R.color.conductor_repeat));
                vHolder.Time.setBackgroundResource(R.drawable.item_playtime);
                break;
            case "2":
                vHolder.Type.setText(strLive);
                vHolder.Type.setTextColor(mContext.getResources().getColor(R.color.conductor_live));
                vHolder.Time.setBackgroundResource(R.drawable.item_playtime);
                break;
            case "3":
                vHolder.Type.setText(strInPlay);
                vHolder.Type.setTextColor(mContext.getResources().getColor(R.color.conductor_inplay));
                vHolder.Time.setBackgroundResource(R.drawable.item_playtime_inplay);
                break;
            default:
                vHolder.Type.setText("");
                vHolder.Time.setBackgroundResource(R.drawable.item_playtime);
                break;
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty program id means there is no detail page, so the entry's own title,
                // description, time and duration are shown in a dialog. Any other id is passed to
                // ProgramDetailActivity as the "ProgramID" extra.
                if (conductorEntity.getProgramId().isEmpty()) {
                    final Dialog dialog = new Dialog(mContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // Because the dialog is not cancelable, back presses and outside touches do
                    // not close it by default. The key listener dismisses it on back, and the
                    // close view dismisses it on tap.
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.item_conductor_detail);

                    dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                            }
                            // Returning true consumes every key event, so no other key handling
                            // reaches the dialog.
                            return true;
                        }
                    });

                    TextView title = (TextView)dialog.findViewById(R.id.title);
                    title.setText(conductorEntity.getTitle());

                    // Trimming first means a whitespace-only description also falls back to
                    // msg_detail_not_available.
                    String detail = conductorEntity.getDescription().trim();
                    if (detail.isEmpty())
                        detail = mContext.getString(R.string.msg_detail_not_available);

                    TextView detailView = (TextView)dialog.findViewById(R.id.detail);
                    detailView.setText(detail);

                    TextView timeView = (TextView)dialog.findViewById(R.id.time);
                    timeView.setText(time);

                    TextView durationView = (TextView)dialog.findViewById(R.id.duration);
                    durationView.setText(duration);

                    dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else {
                    Intent intent = new Intent(mContext, ProgramDetailActivity.class);
                    intent.putExtra("ProgramID", conductorEntity.getProgramId());
                    mContext.startActivity(intent);
                }
            }
        });


        // Picasso rejects an empty path, so an empty URL skips the load and a recycled row gets the
        // layout's placeholder back. The corner radius is resolved to pixels only when an image is
        // loaded.
        if (!conductorEntity.getPictureUrl().isEmpty()) {
            int cornerRadiusInPx = mContext.getResources().getDimensionPixelSize(R.dimen.default_round_corner);
            Global.mPicasso
                    .load(conductorEntity.getPictureUrl())
                    .transform(new RoundedTransformation(cornerRadiusInPx, true,
                            true, true, true, 0))
                    .placeholder(R.mipmap.img_placeholder)
                    .centerCrop()
                    .fit()
                    .into(vHolder.Thumbnail);
        }
        else {
            Global.mPicasso.cancelRequest(vHolder.Thumbnail);
            vHolder.Thumbnail.setImageResource(R.mipmap.img_placeholder);
        }


        return convertView;
    }
}
