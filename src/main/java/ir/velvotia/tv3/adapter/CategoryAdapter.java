/*
 * Binds a list of CategoryEntity items to single-text rows, showing each category's title in the
 * item_kind layout and recycling rows through a ViewHolder kept in the view's tag.
 */
package ir.velvotia.tv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.CategoryEntity;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<CategoryEntity> mData;

    public CategoryAdapter(Context context, List<CategoryEntity> data) {
        mData = data;
        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CategoryEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so rows carry no distinct ids.
        return 0;
    }


    private class ViewHolder {
        private TextView Title;
        private String ID;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;

        // A fresh row is inflated and its holder attached, while a recycled row reuses its holder.
        // The title is overwritten either way, so no stale text remains.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_kind, null);
            vHolder = new ViewHolder();
            vHolder.Title = (TextView)convertView.findViewById(R.id.tvTitle);
            convertView.setTag(vHolder);
        } else
            vHolder = (ViewHolder)convertView.getTag();

        CategoryEntity category = getItem(position);
        vHolder.Title.setText(category.getTitle());
        vHolder.ID = category.getID();

        return convertView;
    }
}
