/*
 * List adapter over an array of kind titles. Each row inflates item_kind and shows the title at
 * its position.
 */
package ir.velvotia.tv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.velvotia.tv3.R;

/**
 * Shows one program kind title per row of the kind filter.
 */
public class KindAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] mData;

    public KindAdapter(Context context, String[] data) {
        mData = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public String getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so ids cannot tell rows apart; use the position or getItem instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given, and a new row is inflated only otherwise.
        // The title is set either way, so a reused row never keeps an old title.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_kind, null);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(getItem(position));
        return convertView;
    }
}
