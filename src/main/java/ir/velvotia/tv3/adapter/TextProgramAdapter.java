/*
 * Feeds an expandable list in which each group row shows a GalleryItem and its children are the
 * TextDBModel entries held at the same index of a parallel list of lists. So textsGroup.get(i) and
 * texts.get(i) must describe the same group, and both lists must be equally long. Each call builds
 * a fresh row view. Child titles have their HTML markup stripped, pass through Farsi.Convert and
 * are shown in the YEKAN typeface, with the share and download icons hidden.
 */
package ir.velvotia.tv3.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import ir.velvotia.karinautils.farsi.Farsi;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.models.GalleryItem;
import ir.velvotia.tv3.models.TextDBModel;

import java.util.ArrayList;

public class TextProgramAdapter extends BaseExpandableListAdapter {

    Context ctx;
    /**
     * Outer index is the group position and inner index the child position; the constructor
     * replaces this initial empty list.
     */
    ArrayList<ArrayList<TextDBModel>> texts = new ArrayList<ArrayList<TextDBModel>>();
    ArrayList<GalleryItem> textsGroup = new ArrayList<GalleryItem>();

    private LayoutInflater li;

    public TextProgramAdapter(
            ArrayList<GalleryItem> textsGroup,
            ArrayList<ArrayList<TextDBModel>> texts, Context ctx)

    {
        this.textsGroup = textsGroup;
        this.texts = texts;
        this.ctx = ctx;
        // The inflater is fetched once here and reused by both view builders.
        li = (LayoutInflater) this.ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Object getChild(int txtgroupPosition, int txtchildPosition) {
        return this.texts.get(txtgroupPosition).get(txtchildPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Uses the model's own id rather than the position, though hasStableIds reports false.
        return texts.get(groupPosition).get(childPosition).getId();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // A new row is inflated on every call with no parent, so convertView plays no part.
        View v = (this.li.inflate(R.layout.list_item_text_gallery, null));

        TextView tvContent = (TextView) v.findViewById(R.id.tvContent);
        tvContent.setTypeface(FontFace.getInstance(ctx).getYEKAN());
        try {
            String orginalTxt = texts.get(groupPosition).get(childPosition).getTitle();
            // Html.fromHtml parses tags and toString keeps only the text, so "<b>Hi</b>" becomes
            // "Hi" before conversion.
            String txt = Html.fromHtml(orginalTxt).toString();
            tvContent.setText(Farsi.Convert(txt));
        } catch (Exception e) {
            tvContent.setText("");
            e.printStackTrace();
        }

        TextView tvShare = (TextView) v.findViewById(R.id.tvShare);
        tvShare.setTypeface(FontFace.getInstance(ctx).getAWESOME());
        // Text rows offer no share action, so the icon is hidden and takes no space.
        tvShare.setVisibility(View.GONE);

        TextView tvDownload = (TextView) v.findViewById(R.id.tvDownload);
        tvDownload.setTypeface(FontFace.getInstance(ctx).getAWESOME());
        tvDownload.setVisibility(View.GONE);

        v.invalidate();
        return v;
    }

    @Override
    public int getChildrenCount(int arg0) {
        // A null inner list counts as zero children, but a group index past the end of texts still
        // throws.
        return (texts.get(arg0) != null) ? texts.get(arg0).size() : 0;
    }

    @Override
    public long getCombinedChildId(long arg0, long arg1) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long arg0) {
        return 0;
    }

    @Override
    public Object getGroup(int arg0) {
        return this.textsGroup.get(arg0);
    }

    @Override
    public int getGroupCount() {
        return textsGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the gallery id, so two groups with the same gallery share an id.
        return textsGroup.get(groupPosition).getGallery_id();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,

                             View convertView, ViewGroup parent) {
        View v = (this.li.inflate(R.layout.list_item_group_text, null));

        TextView tv = (TextView) v.findViewById(R.id.tvGroup);
        tv.setTypeface(FontFace.getInstance(ctx).getYEKAN());
        try {
            tv.setText(Farsi.Convert(textsGroup.get(groupPosition)
                    .getGallery_text()));
        } catch (Exception e) {
            tv.setText("");
            e.printStackTrace();
        }

        TextView tvIcon = (TextView) v.findViewById(R.id.tvIconGroup);
        // Only the typeface is set here; the glyph itself comes from the group layout.
        tvIcon.setTypeface(FontFace.getInstance(ctx).getAWESOME());
        return v;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {

        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupCollapsed(int arg0) {

    }

    @Override
    public void onGroupExpanded(int arg0) {

    }

    @Override
    public void registerDataSetObserver(DataSetObserver arg0) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver arg0) {

    }
}
