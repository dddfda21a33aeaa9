/*
 * Binds a schedule of ConductorEntity items to rows of the item_new_conductor layout. Each row
 * shows the start time and duration cut to hours and minutes, the title, a type label coloured by
 * type, and a thumbnail. The row currently on air shows an in-play marker and a live-play button,
 * and that button forwards its tap to the live-play view in MainActivity's action bar. Tapping a
 * row opens ProgramDetailActivity when the entry has a program id. Otherwise it shows a dialog
 * with the title, description, time and duration.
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
import ir.velvotia.tv3.MainActivity;
import ir.velvotia.tv3.ProgramDetailActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.ConductorEntity;

import java.util.List;

public class ConductorAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This field is static, so all instances share it and each constructor call replaces it. Every
     * instance then inflates rows with the inflater of the most recently given context.
     */
    private static LayoutInflater mLayoutInflater = null;
    private List<ConductorEntity> mDataList;

    public ConductorAdapter(Context context, List<ConductorEntity> dataList) {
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
        public TextView Time, Title, Duration, Type, InPlay, PlayLive;
        public ImageView Thumbnail;
        public int position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ConductorAdapter.ConductorHolder vHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_new_conductor, null);
            vHolder = new ConductorAdapter.ConductorHolder();
            vHolder.Time = (TextView) convertView.findViewById(R.id.time);
            vHolder.InPlay = (TextView) convertView.findViewById(R.id.in_play);
            vHolder.Duration = (TextView) convertView.findViewById(R.id.duration);
            vHolder.Title = (TextView) convertView.findViewById(R.id.title);
            vHolder.Type = (TextView) convertView.findViewById(R.id.type);
            vHolder.Thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            vHolder.PlayLive = (TextView) convertView.findViewById(R.id.play_live);
            convertView.setTag(vHolder);
        }
        else {
            vHolder = (ConductorAdapter.ConductorHolder) convertView.getTag();
        }
        final ConductorEntity conductorEntity = getItem(position);

        // The start time is split on colons and only the first two parts are kept, so "21:30:00"
        // shows as "21:30". A value with no colon yields one part, and indexing the second part
        // throws ArrayIndexOutOfBoundsException.
        String[] splitedTime = conductorEntity.getTime().split(":");
        final String time = String.format("%s:%s", splitedTime[0], splitedTime[1]);
        vHolder.Time.setText(time);


        // This drops the part after the last colon, so "01:15:00" becomes "01:15" and "45:00"
        // becomes "45". With no colon, lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException. time and duration are final so the dialog in the click
        // listener can reuse them.
        final String duration = conductorEntity.getDuration().substring(0, conductorEntity.getDuration().lastIndexOf(":"));

        vHolder.Duration.setText(duration);
        vHolder.Title.setText(conductorEntity.getTitle());
        vHolder.position = position;


        String strLive = mContext.getString(R.string.live);
        String strRepeat =  mContext.getString(R.string.repeat);
        String strInPlay = mContext.getString(R.string.inplay);
        // Type codes "1", "2" and "3" select the repeat, live and in-play label and colour, and
        // in-play also gets the highlighted time background. Any other code clears the label and
        // restores the plain background. The text colour is left over from whatever the recycled
        // row showed before. A null type throws NullPointerException in the string switch.
        switch (conductorEntity.getType()) {
            case "1":
                vHolder.Type.setText(strRepeat);
                vHolder.Type.setTextColor(mContext.getResources().getColor(R.color.conductor_repeat));
                vHolder.InPlay.setVisibility(View.GONE);
                vHolder.PlayLive.setVisibility(View.GONE);
                vHolder.Time.setBackgroundResource(R.drawable.item_playtime);
                break;
            case "2":
                vHolder.Type.setText(strLive);
                vHolder.Type.setTextColor(mContext.getResources().getColor(R.color.conductor_live));
                vHolder.InPlay.setVisibility(View.GONE);
                vHolder.PlayLive.setVisibility(View.GONE);
                vHolder.Time.setBackgroundResource(R.drawable.item_playtime);
                break;
            case "3":
                vHolder.Type.setText(strInPlay);
                vHolder.Type.setTextColor(mContext.getResources().getColor(R.color.conductor_inplay));
                vHolder.InPlay.setVisibility(View.VISIBLE);
                vHolder.PlayLive.setVisibility(View.VISIBLE);
                vHolder.Time.setBackgroundResource(R.drawable.item_playtime_inplay);
                break;
            default:
                vHolder.Type.setText("");
                vHolder.InPlay.setVisibility(View.GONE);
                vHolder.PlayLive.setVisibility(View.GONE);
                vHolder.Time.setBackgroundResource(R.drawable.item_playtime);
                break;
        }

        // This runs after the switch, so the current-program flag, not the type, decides the final
        // visibility of the in-play marker and the live button. Only the exact string "true" shows
        // them; null or any other value hides both.
        if (conductorEntity.getCurrentProgram() != null && conductorEntity.getCurrentProgram().equals("true")) {
            vHolder.InPlay.setVisibility(View.VISIBLE);
            vHolder.PlayLive.setVisibility(View.VISIBLE);
        }
        else {
            vHolder.InPlay.setVisibility(View.GONE);
            vHolder.PlayLive.setVisibility(View.GONE);
        }

        vHolder.PlayLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside MainActivity the button does nothing. Inside it, performClick on the
                // action bar's tvLivePlay view runs that view's own click handler, so this button
                // and the action bar trigger live play the same way.
                if (mContext instanceof MainActivity)
                    ((MainActivity)mContext).getSupportActionBar().getCustomView().findViewById(R.id.tvLivePlay).performClick();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty program id means the entry has no detail page, so its schedule data is
                // shown in a dialog instead. Any other id opens ProgramDetailActivity with that id
                // as the "ProgramID" extra.
                if (conductorEntity.getProgramId().isEmpty()) {
                    final Dialog dialog = new Dialog(mContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // Because the dialog is not cancelable, back presses and outside touches do
                    // not close it on their own. The key listener below dismisses it on back, and
                    // the close view dismisses it on tap.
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

                    // A blank or whitespace-only description is replaced with the
                    // msg_detail_not_available string.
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


        // Picasso rejects an empty path, so an empty URL skips loading and clears a recycled row's
        // thumbnail and pending load instead.
        if (!conductorEntity.getPictureUrl().isEmpty()) {
            Global.mPicasso
                    .load(conductorEntity.getPictureUrl())
                    .placeholder(R.mipmap.img_placeholder)
                    .centerCrop()
                    .fit()
                    .into(vHolder.Thumbnail);
        }
        else {
            Global.mPicasso.cancelRequest(vHolder.Thumbnail);
            vHolder.Thumbnail.setImageDrawable(null);
        }


        return convertView;
    }
}
