/*
 * Shows a program's video galleries as an expandable list, with one group per gallery row read
 * from the local database and that gallery's videos as the group's children. The first time a
 * group is opened while the device is connected, its videos come from the network and the response
 * is cached in the database. Any other opening, and any network failure, reads the videos from the
 * database instead. Clicking a child opens ShowArchiveVideo with the video's link. groupsVideo,
 * childVideos and isGetData are parallel lists indexed by group position and shared with the
 * adapter. If p is still null when the view is built, the gallery query and the title read both
 * throw inside their try blocks, leaving no groups and an empty title.
 */
package ir.velvotia.tv3.fragment.program;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import ir.velvotia.ads.widget.AdsView;
import ir.velvotia.karinautils.main.Utils;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.ShowArchiveVideo;
import ir.velvotia.tv3.adapter.VideoProgramAdapter;
import ir.velvotia.tv3.db.DBHelper;
import ir.velvotia.tv3.models.DBConstants;
import ir.velvotia.tv3.models.GalleryItem;
import ir.velvotia.tv3.models.VideoDBModel;
import ir.velvotia.tv3.models.network.Program;
import ir.velvotia.tv3.models.network.VideoModel;
import ir.velvotia.tv3.network.ProgramsCommunicator;

import java.util.ArrayList;

/**
 * The fragment is its own listener for both group clicks and child clicks on the list.
 */
public class VideoFragment extends Fragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    View v;
    ArrayList<GalleryItem> groupsVideo;
    /**
     * Holds one inner list per group, at the same index as groupsVideo. An inner list holding a
     * single item with id -1 stands for videos not yet loaded or none found.
     */
    ArrayList<ArrayList<VideoDBModel>> childVideos;
    /**
     * video, oneGroup and videos are scratch fields that the loops and loaders reassign on each
     * use.
     */
    VideoDBModel video;
    String title;
    GalleryItem oneGroup;
    AdsView adsView;
    ExpandableListView exp;
    ArrayList<VideoDBModel> videos;
    VideoProgramAdapter adapter;
    /**
     * True for a group once a network load has succeeded, so later openings of that group read the
     * database instead.
     */
    ArrayList<Boolean> isGetData;
    /**
     * The program whose galleries are shown: its ID selects the gallery rows and its post title
     * becomes the adapter's title.
     */
    private Program.Programs p;

    public Program.Programs getP() {
        return p;
    }

    public void setP(Program.Programs p) {
        this.p = p;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_program_video, null);

        // Groups and children are built only while these fields are null, so a new view for a
        // fragment instance that outlived its old view reuses the loaded lists and the isGetData
        // flags.
        if (groupsVideo == null) {
            groupsVideo = new ArrayList<>();
            makeParentItems();
        }

        adsView = (AdsView) v.findViewById(R.id.adsView);
        adsView.setZoneID(getResources().getInteger(R.integer.zone_id_video_archive));

        exp = (ExpandableListView) v.findViewById(R.id.lstvideo);
        exp.setOnGroupClickListener(this);
        exp.setOnChildClickListener(this);

        // This runs after the groups are built because the loop needs their count; three gallery
        // rows, for example, give three placeholder lists and three false flags.
        if (childVideos == null) {
            childVideos = new ArrayList<>();
            isGetData = new ArrayList<>();
            // each group starts with a placeholder child until its videos are loaded
            for (int i = 0; i < groupsVideo.size(); i++) {
                video = new VideoDBModel();
                videos = new ArrayList<>();
                video.setId(-1);
                video.setGallery_id(-1);
                videos.add(video);
                childVideos.add(videos);
                isGetData.add(i, false);
            }
        }
        // A missing title, or a null p, which throws here, both fall back to an empty title.
        try {
            if (p.getPost_title() != null)
                title = p.getPost_title();
            else
                title = "";
        } catch (Exception e) {
            title = "";
        }
        // The adapter gets the same list objects, so later changes to childVideos show up after
        // notifyDataSetChanged.
        adapter = new VideoProgramAdapter(getActivity(), childVideos, groupsVideo, title);
        exp.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return v;
    }

    /**
     * Appends one GalleryItem per gallery row of program p, in cursor order. Any exception,
     * including one from a null p, is printed, and the rows added before it are kept.
     */
    private void makeParentItems() {
        try {

            Cursor cur = DBHelper.getInstance(getActivity()).selectVideoGallery(p.getID());

            if (cur != null) {
                // The cursor starts before its first row, so moveToNext visits every row, and an
                // empty cursor adds nothing.
                while (cur.moveToNext()) {
                    oneGroup = new GalleryItem();
                    oneGroup.setGallery_id(cur.getInt(cur.getColumnIndex(DBConstants.galleries.C_GALLERY_ID)));
                    oneGroup.setGallery_text(cur.getString(cur.getColumnIndex(DBConstants.galleries.C_GALLERY_TITLE)));
                    oneGroup.setId(cur.getInt(cur.getColumnIndex(DBConstants.galleries.C_ID)));
                    oneGroup.setProgram_id(cur.getInt(cur.getColumnIndex(DBConstants.galleries.C_PROGRAM_ID)));
                    oneGroup.setType_gallery(cur.getString(cur.getColumnIndex(DBConstants.galleries.C_TYPE_GALLERY)));
                    groupsVideo.add(oneGroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholder children never get a file, so clicking them does nothing. For a real child, the
     * file is trimmed and its spaces become %20, so " a b.mp4" is passed as "a%20b.mp4" under the
     * "link" extra.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(getActivity(), ShowArchiveVideo.class);
        try {
            if (childVideos.get(groupPosition).get(childPosition).getFile() != null) {
                String tempUrlVideo = childVideos.get(groupPosition).get(childPosition).getFile().trim().replace(" ", "%20");
                intent.putExtra("link", tempUrlVideo);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // A collapsed group turns the progress indicator on before loading. The network is used
        // only when the device is connected and the group has not been fetched before.
        if (!exp.isGroupExpanded(groupPosition)) {
            ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
            if (Utils.isConnected(getActivity())) {
                if (!isGetData.get(groupPosition))
                    getChildFromNet(groupPosition);
                else
                    getChildFromDB(groupPosition);
            } else {
                getChildFromDB(groupPosition);
            }
        } else {
            exp.collapseGroup(groupPosition);
        }
        return false;
    }

    /**
     * Loads a group's videos from the database, keyed by the adapter's id for the group, and
     * replaces the group's children with them. It runs directly from a group click and also as the
     * fallback from both network failure callbacks.
     */
    private void getChildFromDB(int groupPosition) {
        // A reply that comes after the user left the screen is dropped.
        if (getActivity() == null) return;
        int id = (int) adapter.getGroupId(groupPosition);
        videos = new ArrayList<>();
        videos = DBHelper.getInstance(getActivity()).selectVideoArchive(id);
        if (videos != null && videos.size() > 0) {
            // Copying into the old list and then swapping in the query result leaves the group
            // holding the query's own list.
            childVideos.get(groupPosition).clear();
            for (VideoDBModel v : videos) {
                childVideos.get(groupPosition).add(v);
            }
            childVideos.set(groupPosition, videos);
        } else {
            // No stored videos gives a single placeholder, with gallery id 0 rather than the -1
            // used by the initial placeholders.
            video = new VideoDBModel();
            video.setId(-1);
            video.setGallery_id(0);
            videos = new ArrayList<>();
            videos.add(video);
            childVideos.set(groupPosition, videos);
        }

        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The list is redrawn first so the expanded group shows the new rows.
            exp.invalidateViews();
            exp.expandGroup(groupPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * Requests a gallery's videos by the adapter's group id. "No connection" and "error" both fall
     * back to the database, while success rebuilds the children from the response.
     */
    private void getChildFromNet(final int groupPosition) {
        int id = (int) adapter.getGroupId(groupPosition);
        ProgramsCommunicator.getPostVideos(getActivity(), id, new ProgramsCommunicator.dataloaderListner() {

            @Override
            public void onNoInternetConnection() {
                getChildFromDB(groupPosition);
            }

            @Override
            public void onError() {
                getChildFromDB(groupPosition);
            }

            @Override
            public void onDone(Object response) {
                // A response that arrives after the fragment has lost its activity is dropped
                // before any list is touched.
                if (getActivity() == null) return;
                final VideoModel allVideos = (VideoModel) response;
                videos = new ArrayList<>();
                childVideos.get(groupPosition).clear();
                // One child is built per file, with caption and preview taken from the same index.
                // If a caption or preview array is shorter, the exception is printed and that
                // field stays null; for example, three files and two captions leave the third
                // child without a caption.
                if (allVideos.getGallery().getVideo() != null && allVideos.getGallery().getVideo().getFiles().length > 0)
                    for (int i = 0; i < allVideos.getGallery().getVideo().getFiles().length; i++) {
                        video = new VideoDBModel();
                        try {
                            video.setFile(allVideos.getGallery().getVideo().getFiles()[i].trim().replace(" ", "%20"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            video.setCaption(allVideos.getGallery().getVideo().getCaption()[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            video.setPreview(allVideos.getGallery().getVideo().getPreview()[i].trim().replace(" ", "%20"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Every child takes its gallery id from the response's gallery, not from
                        // the group row.
                        video.setGallery_id(allVideos.getGallery().getID());
                        childVideos.get(groupPosition).add(video);
                    }
                else {
                    video = new VideoDBModel();
                    video.setId(-1);
                    video.setGallery_id(0);
                    childVideos.get(groupPosition).add(video);
                }
                adapter.notifyDataSetChanged();
                // The response is stored only after the list has been updated, and it is what
                // later openings read once isGetData is true.
                DBHelper.getInstance(getActivity()).insertVideo(allVideos);
                try {
                    exp.invalidateViews();
                    exp.expandGroup(groupPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The flag is set only on this success path, so after an error or a missing
                // connection the next connected opening tries the network again.
                isGetData.set(groupPosition, true);
                ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
            }
        });
    }

}
