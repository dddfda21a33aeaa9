/*
 * Binds a list of date labels to rows of the item_date_picker layout. Each label is shown as text,
 * and a selection indicator appears on any entry whose string starts with the "s" marker. Rows are
 * recycled through a DatepickerHolder kept in each row's tag.
 */
package ir.velvotia.tv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.velvotia.tv3.R;

import java.util.List;

public class DatepickerAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This field is static, so all instances share it and each constructor call replaces it with
     * the inflater of the newest context.
     */
    private static LayoutInflater mLayoutInflater = null;
    private List<String> mDataList;

    public DatepickerAdapter(Context context, List<String> dataList) {
        mContext = context;
        mDataList = dataList;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mDataList.size();
    }

    public String getItem(int position) {
        return mDataList.get(position);
    }

    public long getItemId(int position) {
        // Every position reports id 0, so rows carry no distinct ids.
        return 0;
    }

    public static class DatepickerHolder {
        public TextView Title;
        public View SelectedTitle;

        public int position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DatepickerHolder vHolder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_date_picker,null);
            vHolder = new DatepickerHolder();
            vHolder.Title = (TextView) convertView.findViewById(R.id.tvTitle);
            vHolder.SelectedTitle = convertView.findViewById(R.id.ivSelectedTitle);
            convertView.setTag(vHolder);
        }else{
            vHolder = (DatepickerHolder)convertView.getTag();
        }

        // An "s" prefix marks the selected date
        String today = getItem(position);
        // The marker is removed before display, so "s15" shows as "15" with the indicator visible.
        // The else branch hides the indicator again because a recycled row may still show it from
        // a previously selected date.
        if (today.startsWith("s")){
            today = today.replace("s","");
            vHolder.SelectedTitle.setVisibility(View.VISIBLE);
        }else{
            vHolder.SelectedTitle.setVisibility(View.GONE);
        }

        vHolder.Title.setText(today);
        vHolder.position = position;

        return convertView;
    }
}
