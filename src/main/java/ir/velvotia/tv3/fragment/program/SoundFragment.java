/*
 * Lists a program's sound galleries as an expandable list and plays a chosen sound. The galleries
 * come from the local database for program p and become the groups. Each group starts with one
 * placeholder child. Expanding a group loads its sounds from the network the first time while a
 * connection is up, then stores them. Later expansions, and any expansion while offline, read the
 * database. groupsSnd, childSnds and isGetData are parallel lists indexed by group position. A
 * child click sends the sound link to ShowArchiveVideo.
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

import ir.velvotia.karinautils.main.Utils;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.ShowArchiveVideo;
import ir.velvotia.tv3.adapter.SoundProgramAdapter;
import ir.velvotia.tv3.db.DBHelper;
import ir.velvotia.tv3.models.GalleryItem;
import ir.velvotia.tv3.models.SoundDBModel;
import ir.velvotia.tv3.models.network.Program;
import ir.velvotia.tv3.models.network.SoundModel;
import ir.velvotia.tv3.network.ProgramsCommunicator;

import java.util.ArrayList;

public class SoundFragment extends Fragment implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {


	/**
	 * Program whose galleries are shown. setP must be called before the view is created, since
	 * onCreateView and makeParentItems call methods on it.
	 */
	private Program.Programs p;

	public Program.Programs getP() {
		return p;
	}

	public void setP(Program.Programs p) {
		this.p = p;
	}

	View v;
	ExpandableListView exp;
	GalleryItem oneGroup;
	/**
	 * Built only while null, so the groups and their loaded children outlive a recreated view for
	 * as long as this fragment instance lives.
	 */
	ArrayList<GalleryItem> groupsSnd;
	ArrayList<ArrayList<SoundDBModel>> childSnds;
	ArrayList<SoundDBModel> snds;
	SoundProgramAdapter adapter;
	SoundDBModel snd;
	/**
	 * True once a group's sounds came from the network and were stored. A failed fetch leaves it
	 * false, so the next expansion tries the network again.
	 */
	ArrayList<Boolean> isGetData;

	public SoundFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_program_sound, null);

		if (groupsSnd == null) {
			groupsSnd = new ArrayList<GalleryItem>();
			makeParentItems();
		}

		exp = (ExpandableListView) v.findViewById(R.id.lstSound);
		exp.setOnGroupClickListener(this);
		exp.setOnChildClickListener(this);

		if (childSnds == null) {
			childSnds = new ArrayList<ArrayList<SoundDBModel>>();
			isGetData = new ArrayList<Boolean>();
			// Each group gets one placeholder child with id and gallery id -1, so every group has
			// a child before anything is loaded.
			for (int i = 0; i < groupsSnd.size(); i++) {
				snd = new SoundDBModel();
				snds = new ArrayList<SoundDBModel>();
				snd.setId(-1);
				snd.setGallery_id(-1);
				snds.add(snd);
				childSnds.add(snds);
				isGetData.add(i, false);
			}
		}

		adapter = new SoundProgramAdapter(getActivity(), childSnds, groupsSnd,
				p.getPost_title());
		exp.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		return v;
	}

	/**
	 * Appends one group per row of the program's sound galleries, in cursor order. A null cursor
	 * leaves no groups, and then no children or flags are built either.
	 */
	private void makeParentItems() {
		// READ DB
		Cursor cur = DBHelper.getInstance(getActivity()).selectSoundGallery(
				p.getID());
		if (cur != null) {

			while (cur.moveToNext()) {
				oneGroup = new GalleryItem();

				oneGroup.setGallery_id(cur.getInt(cur
						.getColumnIndex("gallery_id")));
				oneGroup.setGallery_text(cur.getString(cur
						.getColumnIndex("gallery_title")));
				oneGroup.setId(cur.getInt(cur.getColumnIndex("id")));
				oneGroup.setProgram_id(cur.getInt(cur
						.getColumnIndex("program_id")));
				oneGroup.setType_gallery(cur.getString(cur
						.getColumnIndex("type_gallery")));

				groupsSnd.add(oneGroup);
			}

		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		Intent i = new Intent(getActivity(), ShowArchiveVideo.class);
		try {
			// Only a child that has a sound opens the player, so a placeholder does nothing. The
			// link is trimmed and its spaces encoded, so " a b.mp3" becomes "a%20b.mp3".
			if (childSnds.get(groupPosition).get(childPosition).getSound() != null) {
				String tempUrlSound = childSnds.get(groupPosition)
						.get(childPosition).getSound().trim().replace(" ", "%20");
				i.putExtra("link", tempUrlSound);
				i.putExtra("is_sound", true);
				startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		if (exp.isGroupExpanded(groupPosition)) {
			exp.collapseGroup(groupPosition);
		} else {

			((ActionBarActivity) getActivity())
			.setSupportProgressBarIndeterminateVisibility(true);

			if (Utils.isConnected(getActivity())) {
				// The id the list passes for the group goes to the network as the gallery id.
				if (!isGetData.get(groupPosition))
					getChildFromNet((int) id, groupPosition);
				else
					getChildFromDB(groupPosition);

			} else
				getChildFromDB(groupPosition);
		}

		return false;
	}

	private void getChildFromDB(int groupPosition) {
		// A reply that comes after the user left the screen is dropped.
		if (getActivity() == null) return;
		// The database lookup uses the adapter's id for the group. A null or empty result becomes
		// one placeholder with id -1 and gallery id 0.
		int groupId = (int) adapter.getGroupId(groupPosition);

		snds = new ArrayList<SoundDBModel>();
		snds = DBHelper.getInstance(getActivity()).selectSoundArchive(groupId);

		if (snds != null && snds.size() > 0) {
			childSnds.get(groupPosition).clear();
			for (SoundDBModel v : snds) {
				childSnds.get(groupPosition).add(v);
			}
			childSnds.set(groupPosition, snds);

		} else {
			snd = new SoundDBModel();
			snd.setId(-1);
			snd.setGallery_id(0);
			snds = new ArrayList<SoundDBModel>();
			snds.add(snd);
			childSnds.set(groupPosition, snds);
		}

		adapter.notifyDataSetChanged();
		try {
			// A failure while expanding is only printed, so the progress indicator is still
			// switched off below.
			exp.invalidateViews();
			exp.expandGroup(groupPosition);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		((ActionBarActivity) getActivity())
				.setSupportProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Both a missing connection and an error fall back to the database, so the group still expands
	 * with whatever was stored.
	 */
	private void getChildFromNet(int groupId, final int groupPosition) {

		ProgramsCommunicator.getPostSounds(getActivity(), groupId,
				new ProgramsCommunicator.dataloaderListner() {

					@Override
					public void onNoInternetConnection() {
						getChildFromDB(groupPosition);
					}

					@Override
					public void onError() {
						getChildFromDB(groupPosition);
					}

					@Override
					public void onDone(Object result) {
						if (getActivity() == null) return;
						SoundModel allSounds = (SoundModel) result;
						snds = new ArrayList<SoundDBModel>();
						childSnds.get(groupPosition).clear();

						// One child per file, with its caption taken from the same index. With 3
						// files and 2 captions, the third lookup throws, is caught, and leaves
						// that caption unset.
						if (allSounds.getGallery().getSound() != null
								&& allSounds.getGallery().getSound().getFiles().length > 0)
							for (int i = 0; i < allSounds.getGallery().getSound()
									.getFiles().length; i++) {
								SoundDBModel snd = new SoundDBModel();

								try {
									snd.setSound(allSounds.getGallery().getSound()
											.getFiles()[i].trim().replace(" ", "%20"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									snd.setCaption(allSounds.getGallery().getSound()
											.getCaption()[i]);
								} catch (Exception e) {
									e.printStackTrace();
								}
								snd.setGallery_id(allSounds.getGallery().getID());

								childSnds.get(groupPosition).add(snd);

							}
						else {
							snd = new SoundDBModel();
							snd.setId(-1);
							snd.setGallery_id(0);
							childSnds.get(groupPosition).add(snd);
						}

						adapter.notifyDataSetChanged();

						// The whole response is stored before the group is marked as fetched.
						DBHelper.getInstance(getActivity()).insertSound(allSounds);

						try {
							exp.invalidateViews();
							exp.expandGroup(groupPosition);
						} catch (Exception ee) {
							ee.printStackTrace();
						}

						isGetData.set(groupPosition, true);
						((ActionBarActivity) getActivity())
								.setSupportProgressBarIndeterminateVisibility(false);
					}
				});

	}

}
