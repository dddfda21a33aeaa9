/*
 * Feeds an expandable list of video galleries: group i is a GalleryItem and its children are the
 * VideoDBModel entries in videos.get(i). Each child row takes one of three forms chosen by
 * getChildType from sentinel ids: a loading animation, a no-data row, or a video row with caption,
 * rounded preview and share and download buttons. Share sends a plain-text intent with caption,
 * program name and file URL, and download passes the URL and model id to DownloderUtils. Rendering
 * writes tempTitle and tempUrlVideo for each video row, so click handlers work from per-row copies
 * made at bind time.
 */
package ir.velvotia.tv3.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.velvotia.karinautils.farsi.Farsi;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.karinautils.image.ImageDownloader;
import ir.velvotia.karinautils.image.TransformationType;
import ir.velvotia.tv3.AppUpdate.onUpdateListener;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.models.GalleryItem;
import ir.velvotia.tv3.models.VideoDBModel;
import ir.velvotia.tv3.util.DownloadVideo;
import ir.velvotia.tv3.util.DownloderUtils;

import java.io.IOException;
import java.util.ArrayList;

public class VideoProgramAdapter extends BaseExpandableListAdapter {
    /**
     * An Activity is kept because shareTextUrl starts an activity from it and the progress dialog
     * is built on it.
     */
    Activity ctx;
    ArrayList<ArrayList<VideoDBModel>> videos = new ArrayList<ArrayList<VideoDBModel>>();
    ArrayList<GalleryItem> videosGroup = new ArrayList<GalleryItem>();

    private LayoutInflater li;
    /**
     * Scratch fields written by each video row as it is bound.
     */
    String tempTitle = "";
    String tempUrlVideo = "";
    /**
     * Added after a dash to the caption in shared text.
     */
    String program_name;

    public VideoProgramAdapter(Activity context,
            ArrayList<ArrayList<VideoDBModel>> videos,
            ArrayList<GalleryItem> videosGroup, String program_name) {

        this.videos = videos;
        this.videosGroup = videosGroup;
        this.ctx = context;
        this.li = (LayoutInflater) this.ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.program_name = program_name;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.videos.get(groupPosition).get(childPosition);
    }

    @Override
    public int getChildType(int groupPos, int childPos) {
        // Worked cases: id -1 with gallery_id -1 gives 0 (loading), id -1 with gallery_id 5 gives
        // 1 (no data), and any other id such as 42 gives 2 (video).
        int type = 2;
        if (videos.get(groupPos).get(childPos).getId() == -1) {
            if (videos.get(groupPos).get(childPos).getGallery_id() == -1)
                type = 0;
            else
                type = 1;
        }
        return type;
    }

    @Override
    public int getChildTypeCount() {
        // Must equal the number of values getChildType can return (0, 1, 2) so the list keeps a
        // separate recycling pool per kind.
        return 3;
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        // The child id is just its position within the group.
        return childPos;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        View v = convertView;

        switch (getChildType(groupPosition, childPosition)) {
        case 0:
            v = (this.li.inflate(R.layout.list_item_loading, null));
            ImageView ivLoading = (ImageView) v.findViewById(R.id.ivLoading);

            // The background must be an animation drawable for the cast below to succeed; start()
            // begins the frames.
            ivLoading.setBackgroundResource(R.drawable.preloader);
            AnimationDrawable anim = (AnimationDrawable) ivLoading
                    .getBackground();

            anim.start();

            break;

        case 1:
            v = (this.li.inflate(R.layout.list_item_no_data, null));
            break;

        case 2:
            v = (this.li.inflate(R.layout.list_item_video, null));

            TextView tv = (TextView) v.findViewById(R.id.tv);
            tv.setTypeface(FontFace.getInstance(ctx).getYEKAN());
            try {
                tv.setText(Farsi.Convert(videos
                        .get(groupPosition).get(childPosition).getCaption()));
            } catch (Exception e) {
                tv.setText("");
                e.printStackTrace();
            }
            ImageView img = (ImageView) v.findViewById(R.id.img);
            ProgressBar prg = (ProgressBar) v.findViewById(R.id.prg);

            try {
                // The URL is trimmed and spaces escaped, so " a b.jpg " becomes "a%20b.jpg". The
                // progress bar shows while loading, default_img is the fallback image, and any
                // exception is only logged.
                ImageDownloader.loadWithTransformation(ctx, (videos
                        .get(groupPosition).get(childPosition).getPreview())
                        .trim().replace(" ", "%20"), img, prg,
                        R.drawable.default_img,
                        TransformationType.ROUNHDED_CORNER_IMAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                tempTitle = videos.get(groupPosition).get(childPosition)
                        .getCaption();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                tempUrlVideo = videos.get(groupPosition).get(childPosition)
                        .getFile();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Keep this row's values; the fields are overwritten by later rows
            final String rowTitle = tempTitle;
            final String rowUrlVideo = tempUrlVideo;

            final TextView tvShare = (TextView) v.findViewById(R.id.tvShare);
            tvShare.setTypeface(FontFace.getInstance(ctx).getAWESOME());

            TextView tvDownload = (TextView) v.findViewById(R.id.tvDownload);
            tvDownload.setTypeface(FontFace.getInstance(ctx).getAWESOME());

            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // For caption "Ep1" and program "News", the shared text is "Ep1-News", a
                    // newline, the escaped file URL, a newline, then the send_form_tv3app string.
                    shareTextUrl(rowTitle + "-" + program_name, rowUrlVideo
                            .trim().replace(" ", "%20")
                            + "\n"
                            + ctx.getResources().getString(
                                    R.string.send_form_tv3app));

                }
            });

            tvDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // The id is read from videos when the click happens, so the list must still
                    // hold this position then. Appending "" turns the id into a String, and the
                    // callback's onUpdateNotExist does nothing.
                    DownloderUtils.DownloadVideoInBackground(ctx, rowUrlVideo
                            .trim().replace(" ", "%20"),videos.get(groupPosition)
                            .get(childPosition).getId()+"",new onUpdateListener() {
					
					@Override
					public void onUpdateNotExist() {
						
					}
				});

                }
            });

            break;
        }
        // Every branch has replaced v with a freshly inflated row by this point.
        v.invalidate();
        return v;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // A null inner list counts as zero children.
        return (videos.get(groupPos) != null) ? videos.get(groupPos).size() : 0;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.videosGroup.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return videosGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the gallery id of the group's GalleryItem.
        return videosGroup.get(groupPosition).getGallery_id();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View v = (this.li.inflate(R.layout.list_item_group_video, null));
        TextView tv = (TextView) v.findViewById(R.id.tvGroup);
        tv.setTypeface(FontFace.getInstance(ctx).getYEKAN());
        try {
            tv.setText(Farsi.Convert(videosGroup.get(groupPosition)
                    .getGallery_text()));
        } catch (Exception e) {
            tv.setText("");
            e.printStackTrace();
        }

        TextView tvIcon = (TextView) v.findViewById(R.id.tvIconGroup);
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
        // Passes the observer to the base adapter, which keeps it for change notifications.
        super.registerDataSetObserver(arg0);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver arg0) {

    }

    /**
     * Builds an ACTION_SEND plain-text intent with an empty subject and the title and URL on
     * separate lines in the body. It then starts it directly without a chooser, and the call
     * throws ActivityNotFoundException if no app handles it. FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
     * removes the share screen from the task when the task is reset.
     */
    private void shareTextUrl(String title, String urlStr) {

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TEXT, title + "\n" + urlStr);

        ctx.startActivity(share);

    }

    /**
     * Shows an indeterminate horizontal progress dialog and hands it to a DownloadVideo task run
     * on the given URL. The null third argument is passed through as is.
     */
    private void saveVideoToSDcard(String urlStr) throws IOException {

        ProgressDialog mProgressDialog = new ProgressDialog(ctx);
        mProgressDialog.setMessage("downloading...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);

        final DownloadVideo downloadTask = new DownloadVideo(ctx,
                mProgressDialog, null);
        downloadTask.execute(urlStr);

        // The dialog is cancelable, so dismissing it with back calls cancel(true) on the running
        // download task.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });

    }
}
