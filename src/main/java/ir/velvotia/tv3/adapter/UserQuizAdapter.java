/*
 * Feeds a list of quiz entries into an AdapterView. It builds one row per entry from
 * item_user_quiz and reuses rows through a ViewHolder stored in the view's tag. Each bind copies
 * title, summary, point and total point into the row. It loads the logo through the shared
 * Global.mPicasso when its URL is non-empty, and installs a click listener that opens a modal
 * detail dialog for that same entry.
 */
package ir.velvotia.tv3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.UserQuizEntity;

import java.util.List;

public class UserQuizAdapter extends BaseAdapter {
    /**
     * The list given to the constructor, held by reference; getCount and getItem read it live, so
     * the caller's current size and order apply on every call.
     */
    private List<UserQuizEntity> data_list;
    private Context context;

    public UserQuizAdapter(Context context, List<UserQuizEntity> dataList) {
        this.context = context;
        data_list = dataList;
    }

    @Override
    public int getCount() {
        return data_list.size();
    }

    @Override
    public UserQuizEntity getItem(int i) {
        return data_list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vHolder;
        // A null view means no row is available for recycling, so a new row is inflated and its
        // child views are looked up once; a recycled row already carries its ViewHolder in the
        // tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_user_quiz, null);
            vHolder = new ViewHolder();

            vHolder.Summary = (TextView) view.findViewById(R.id.summary);
            vHolder.Title = (TextView) view.findViewById(R.id.title);
            vHolder.Point = (TextView) view.findViewById(R.id.point);
            vHolder.TotalPoint = (TextView) view.findViewById(R.id.total_point);
            vHolder.Logo = (ImageView) view.findViewById(R.id.logo);

            view.setTag(vHolder);
        } else
            vHolder = (ViewHolder) view.getTag();

        // Declared final so the anonymous click listener below can capture the entry for this
        // position; each rebinding installs a new listener holding the new entry.
        final UserQuizEntity item_entity = getItem(i);

        vHolder.Title.setText(item_entity.getTitle());
        vHolder.Summary.setText(item_entity.getSummary());
        vHolder.Point.setText(item_entity.getPoint());
        vHolder.TotalPoint.setText(item_entity.getTotalPoint());
        // getLogo is called with isEmpty directly, so it must not return null; an empty string
        // skips the image load.
        if (!item_entity.getLogo().isEmpty()) {
            // Picasso decodes the image scaled to fit within 512x512 pixels with its aspect ratio
            // kept before placing it in the row.
            Global.mPicasso.load(item_entity.getLogo()).resize(512, 512).centerInside().into(vHolder.Logo);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(context);
                // The no-title feature must be requested before setContentView, which follows, or
                // the window rejects the request.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background leaves only the detail layout's own drawing
                // visible around its content.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.item_user_quiz_detail);
                // Because the dialog is not cancelable and this listener returns true for every
                // key, it closes only through the back key or the cancel button; all other keys
                // are consumed while it is open.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return true;
                    }
                });
                TextView title = (TextView) dialog.findViewById(R.id.title);
                title.setText(item_entity.getTitle());

                TextView description = (TextView) dialog.findViewById(R.id.description);
                // The summary is trimmed in the dialog but shown as received in the list row.
                description.setText(item_entity.getSummary().trim());

                TextView point = (TextView) dialog.findViewById(R.id.point);
                // The text is the localized my_point label, a space, then the entry's point value.
                point.setText(context.getString(R.string.my_point) + " " + item_entity.getPoint());

                ImageView logo = (ImageView) dialog.findViewById(R.id.logo);
                if (!item_entity.getLogo().isEmpty()) {
                    Global.mPicasso.load(item_entity.getLogo()).resize(512, 512).centerInside().into(logo);
                }

                // The cancel view must exist in item_user_quiz_detail; otherwise findViewById
                // returns null and this call throws.
                dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        return view;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; it is stored in the row's
     * tag and read back from there.
     */
    private class ViewHolder {
        private TextView Title;
        private TextView Summary;
        private TextView TotalPoint;
        private TextView Point;
        private ImageView Logo;
    }
}
