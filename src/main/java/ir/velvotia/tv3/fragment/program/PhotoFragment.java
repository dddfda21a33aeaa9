/*
 * Shows a program's image galleries as an expandable list: each group is a gallery row read from
 * the local database, and each child is one image. Children are loaded only when a group is
 * clicked. The first expansion while connected fetches images over the network and saves them with
 * insertImage, while later expansions, offline use and network failures read the database.
 * childImgs and isGetData run parallel to groupsImg by index, and the adapter holds childImgs, so
 * loaders edit it and then notify the adapter. Clicking a child opens a full-screen dialog that
 * downloads the image.
 */
package ir.velvotia.tv3.fragment.program;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ir.velvotia.karinautils.image.ImageDownloader;
import ir.velvotia.karinautils.main.Utils;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.adapter.ImageProgramAdapter;
import ir.velvotia.tv3.db.DBHelper;
import ir.velvotia.tv3.models.GalleryItem;
import ir.velvotia.tv3.models.ImageDBModel;
import ir.velvotia.tv3.models.network.ImageModel;
import ir.velvotia.tv3.models.network.Program;
import ir.velvotia.tv3.network.ProgramsCommunicator;

import java.util.ArrayList;

public class PhotoFragment extends Fragment implements  ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    ExpandableListView exp;
    /**
     * Gallery rows, built once per fragment instance; the null check in onCreateView keeps them
     * when the view is recreated.
     */
    ArrayList<GalleryItem> groupsImg;
    /**
     * One child list per group at the same index, starting with a single placeholder whose id is
     * -1.
     */
    ArrayList<ArrayList<ImageDBModel>> childImgs;
    /**
     * Scratch fields reused by every loader; each call overwrites them, so they hold no lasting
     * state.
     */
    ArrayList<ImageDBModel> imgs;
    ImageDBModel img;
    GalleryItem oneGroup;
    ImageProgramAdapter adapter;
    View view;
    /**
     * Per group, true once a network load has succeeded; later expansions then read the database
     * instead.
     */
    ArrayList<Boolean> isGetData;
    private Program.Programs program;

    public Program.Programs getP() {
        return program;
    }

    public void setP(Program.Programs program) {
        this.program = program;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_program_photo, null);
        if (groupsImg == null) {
            groupsImg = new ArrayList<GalleryItem>();
            makeParentItems();
        }
        exp = (ExpandableListView) view.findViewById(R.id.lstImage);
        exp.setOnGroupClickListener(this);
        exp.setOnChildClickListener(this);

        if (childImgs == null) {
            childImgs = new ArrayList<ArrayList<ImageDBModel>>();
            isGetData = new ArrayList<Boolean>();
            // Each group gets one placeholder child and a false flag; for example, 3 galleries
            // give 3 one-item lists and flags false, false, false.
            for (int i = 0; i < groupsImg.size(); i++) {
                img = new ImageDBModel();
                imgs = new ArrayList<>();
                img.setId(-1);
                img.setGallery_id(-1);
                imgs.add(img);
                childImgs.add(imgs);
                isGetData.add(i, false);
            }

        }

        // The adapter shares the same groupsImg and childImgs objects, so changes made later by
        // the loaders show after notifyDataSetChanged.
        adapter = new ImageProgramAdapter(groupsImg, childImgs, getActivity(), program.getPost_title());
        exp.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return view;

    }

    private void makeParentItems() {
        try {
            // Rows for this program's galleries; a null cursor leaves no groups, and any exception
            // is printed, keeping the groups read so far.
            Cursor cur = DBHelper.getInstance(getActivity()).selectImageGallery(program.getID());
            if (cur != null) {
                while (cur.moveToNext()) {
                    oneGroup = new GalleryItem();
                    // Columns are looked up by name, so the query must return gallery_id,
                    // gallery_title, id, program_id and type_gallery.
                    oneGroup.setGallery_id(cur.getInt(cur.getColumnIndex("gallery_id")));
                    oneGroup.setGallery_text(cur.getString(cur.getColumnIndex("gallery_title")));
                    oneGroup.setId(cur.getInt(cur.getColumnIndex("id")));
                    oneGroup.setProgram_id(cur.getInt(cur.getColumnIndex("program_id")));
                    oneGroup.setType_gallery(cur.getString(cur.getColumnIndex("type_gallery")));
                    groupsImg.add(oneGroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        Dialog d = new Dialog(getActivity());
        d.setContentView(R.layout.show_image);
        ImageView img = (ImageView) d.findViewById(R.id.img);
        ProgressBar prg = (ProgressBar) d.findViewById(R.id.prg);
        // The image loads in the background into the dialog's ImageView, with the progress bar
        // shown while it loads.
        ImageDownloader.load(getActivity(), childImgs.get(groupPosition).get(childPosition).getImage(), img, prg);
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        d.show();
        ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        // Returning false reports the click as not handled to the list.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Returning true below stops the list's own toggling, so a group expands only when a
        // loader calls expandGroup after its children are ready.
        if (exp.isGroupExpanded(groupPosition)) {
            exp.collapseGroup(groupPosition);
        } else {
            ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
            // The network is used only when connected and the group has not already been fetched
            // successfully.
            if (Utils.isConnected(getActivity())) {
                if (!isGetData.get(groupPosition)) {
                    getChildFromNet(groupPosition);
                } else {
                    getChildFromDB(groupPosition);
                }
            } else {
                getChildFromDB(groupPosition);
            }
        }

        return true;
    }

    private void getChildFromDB(int groupPosition) {
        // The adapter's group id for this position is used as the gallery id for the database
        // query.
        int gld_id = (int) adapter.getGroupId(groupPosition);
        imgs = new ArrayList<ImageDBModel>();
        imgs = DBHelper.getInstance(getActivity()).selectImageArchive(gld_id);
        // Cached images are copied into the existing child list, and then the slot is replaced by
        // the database list itself.
        if (imgs != null && imgs.size() > 0) {
            childImgs.get(groupPosition).clear();
            for (ImageDBModel v : imgs) {
                childImgs.get(groupPosition).add(v);
            }
            childImgs.set(groupPosition, imgs);
        } else {
            // nothing cached: show a single placeholder item
            img = new ImageDBModel();
            img.setId(-1);
            img.setGallery_id(0);
            imgs = new ArrayList<ImageDBModel>();
            imgs.add(img);
            childImgs.set(groupPosition, imgs);
        }
        adapter.notifyDataSetChanged();
        // invalidateViews forces visible rows to rebind; if expanding throws, the group stays
        // collapsed but the spinner is still cleared below.
        try {
            exp.invalidateViews();
            exp.expandGroup(groupPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

    }

    /**
     * Asynchronous: the callbacks run later and must find groupPosition still valid in childImgs
     * and isGetData.
     */
    private void getChildFromNet(final int groupPosition) {
        final int gld_id = (int) adapter.getGroupId(groupPosition);
        ProgramsCommunicator.getPostImages(getActivity(), gld_id, new ProgramsCommunicator.dataloaderListner() {
            @Override
            public void onNoInternetConnection() {
                // Both failure paths fall back to the database and leave isGetData false, so the
                // next expansion tries the network again.
                getChildFromDB(groupPosition);
            }

            @Override
            public void onError() {
                getChildFromDB(groupPosition);
            }

            @Override
            public void onDone(Object result) {
                ImageModel allImgs = (ImageModel) result;
                imgs = new ArrayList<>();
                // The existing list is cleared in place rather than replaced, keeping the object
                // the adapter already holds.
                childImgs.get(groupPosition).clear();
                // One child per file; for example, 3 files add children 0 to 2, each paired with
                // the caption at the same index.
                if (allImgs.getGallery().getImage() != null && allImgs.getGallery().getImage().getFiles().length > 0) {
                    for (int i = 0; i < allImgs.getGallery().getImage().getFiles().length; i++) {
                        img = new ImageDBModel();
                        try {
                            // Surrounding whitespace is trimmed and inner spaces become %20 so the
                            // name works in a URL; "a b.jpg" becomes "a%20b.jpg".
                            img.setImage(allImgs.getGallery().getImage().getFiles()[i].trim().replace(" ", "%20"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // A caption array that is shorter or null throws here; the exception
                            // is printed, and the image is still added without a caption.
                            img.setCaption(allImgs.getGallery().getImage().getCaption()[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        img.setGallery_id(allImgs.getGallery().getID());
                        childImgs.get(groupPosition).add(img);
                    }
                } else {
                    img = new ImageDBModel();
                    img.setId(-1);
                    img.setGallery_id(0);
                    childImgs.get(groupPosition).add(img);
                }
                adapter.notifyDataSetChanged();
                // The whole response is saved so later and offline expansions can read the same
                // images from the database.
                DBHelper.getInstance(getActivity()).insertImage(allImgs);

                try {
                    exp.invalidateViews();
                    exp.expandGroup(groupPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Marked only on success, so a failed fetch is retried on the next expansion.
                isGetData.set(groupPosition, true);
                ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
            }
        });
    }
}
