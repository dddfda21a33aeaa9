/*
 * Feeds the navigation drawer list from a string array. Position 0 is always drawn as a clickable
 * logo row, and every later position is drawn as a text row with YEKAN typeface and Farsi.Convert
 * applied. The two layouts are reported as separate view types.
 */
package ir.velvotia.tv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velvotia.karinautils.farsi.Farsi;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.karinautils.main.Utils;
import ir.velvotia.tv3.R;

public class DrawerAdapter extends BaseAdapter {
    private Context ctx;
    private String[] items;
    private LayoutInflater li;

    public DrawerAdapter(Context ctx, String[] items) {
        this.ctx = ctx;
        // items[0] sits under the logo row, so its text is never displayed.
        this.items = items;

        li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // first row is the logo, the rest are text items
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values returned by getItemViewType.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        View v;

        if(type==0){
            // it's logo
            v = li.inflate(R.layout.list_item_drawer_logo, null);
            ImageView imgLogo = (ImageView) v.findViewById(R.id.img_drawer_item);
            imgLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The logo row handles its own click by opening the channel website through
                    // Utils.openWebsite.
                    Utils.openWebsite(ctx, "http://www.channel-site.example");
                }
            });

        }else{
            // it's text
            v = li.inflate(R.layout.list_item_drawer, null);
            TextView tv = (TextView) v.findViewById(R.id.txt_drawer_item);
            tv.setTypeface(FontFace.getInstance(ctx).getYEKAN());
            // Farsi.Convert is applied to the text before it is shown.
            tv.setText(Farsi.Convert(items[position]));

        }


        return v;
    }
}
