/*
 * Shows a question's answer options as a single-choice list whose selection lives in the public
 * selected_position field, where -1 means none. A tap styles the tapped row as checked, stores its
 * position and calls notifyDataSetChanged, so getView redraws every visible row from
 * selected_position. The chosen row gets the checked icon, a violet-red icon, white text and a
 * dark blue background, and all other rows get the unchecked gray style. Each title view carries
 * its option id as a tag.
 */
package ir.velvotia.tv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.QuestionOptionEntity;

import java.util.List;

public class QuestionOptionAdapter extends BaseAdapter {

    private List<QuestionOptionEntity> data_list;
    private Context context;
    /**
     * Public so callers can read or preset the choice. -1 matches no row, so nothing is checked at
     * first.
     */
    public int selected_position = -1;

    public QuestionOptionAdapter(Context context, List<QuestionOptionEntity> data_list) {
        this.context = context;
        this.data_list = data_list;
    }

    @Override
    public int getCount() {
        return data_list.size();
    }

    @Override
    public QuestionOptionEntity getItem(int position) {
        return data_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convert_view, ViewGroup viewGroup) {
        ViewHolder vHolder;
        if (convert_view == null) {
            convert_view = LayoutInflater.from(context).inflate(R.layout.item_option, null);
            vHolder = new ViewHolder();
            vHolder.Title = (TextView) convert_view.findViewById(R.id.title);
            vHolder.RadioItem = (TextView) convert_view.findViewById(R.id.radio_item);
            convert_view.setTag(vHolder);
        } else vHolder = (ViewHolder) convert_view.getTag();

        QuestionOptionEntity option_entity = getItem(position);
        vHolder.Title.setText(option_entity.getText());
        // The option id is kept on the title view, so it can be recovered from the view alone.
        vHolder.Title.setTag(option_entity.getId());
        // A final copy lets the click listener style this row's views directly.
        final ViewHolder holder = vHolder;
        convert_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with option 2 selected, tapping option 4 styles row 4 at once, sets
                // selected_position to 4, and the redraw turns row 2 back to gray. Tapping option
                // 4 again skips the styling and only redraws.
                if (position != selected_position) {
                    holder.RadioItem.setText(R.string.icon_radio_button_checked);
                    holder.RadioItem.setTextColor(context.getResources().getColor(R.color.violet_red));
                    holder.Title.setTextColor(context.getResources().getColor(R.color.white));
                    v.setBackgroundResource(R.drawable.button_dark_blue);
                }
                selected_position = position;
                notifyDataSetChanged();
            }
        });
        // Both states are styled in full on every call, because a recycled view may still carry
        // the other state.
        if (selected_position != position) {
            vHolder.RadioItem.setText(R.string.icon_radio_button_unchecked);
            vHolder.RadioItem.setTextColor(context.getResources().getColor(R.color.black));
            vHolder.Title.setTextColor(context.getResources().getColor(R.color.black));
            convert_view.setBackgroundResource(R.drawable.button_gray);
        } else {
            vHolder.RadioItem.setText(R.string.icon_radio_button_checked);
            vHolder.RadioItem.setTextColor(context.getResources().getColor(R.color.violet_red));
            vHolder.Title.setTextColor(context.getResources().getColor(R.color.white));
            convert_view.setBackgroundResource(R.drawable.button_dark_blue);
        }

        return convert_view;
    }

    private class ViewHolder {
        TextView RadioItem, Title;
    }
}
