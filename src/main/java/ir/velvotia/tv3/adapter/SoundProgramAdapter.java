/*
 * Fills an expandable list where each group is a sound gallery from soundsGroup, and its children
 * are the sounds list at the same index. Each child becomes one of three row kinds, chosen by
 * getChildType from the model's id and gallery id: a loading row, a no-data row, or a playable
 * sound row. Sound rows get a share action, which sends the caption, program name and URL as text,
 * and a download action, which hands the URL and id to DownloderUtils. A new view is inflated for
 * every row.
 */
package ir.velvotia.tv3.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import ir.velvotia.karinautils.farsi.Farsi;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.tv3.AppUpdate.onUpdateListener;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.models.GalleryItem;
import ir.velvotia.tv3.models.SoundDBModel;
import ir.velvotia.tv3.util.DownloadSound;
import ir.velvotia.tv3.util.DownloderUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This class loads and shows programs Sounds in a listview expandable.
 * 
 */

public class SoundProgramAdapter extends BaseExpandableListAdapter {

	/**
	 * The activity is used for inflating, fonts, resources and starting the share chooser.
	 */
	Activity ctx;
	private LayoutInflater li;
	/**
	 * The outer index matches a group position in soundsGroup, and the inner list holds that
	 * group's children.
	 */
	ArrayList<ArrayList<SoundDBModel>> sounds = new ArrayList<ArrayList<SoundDBModel>>();
	ArrayList<GalleryItem> soundsGroup = new ArrayList<GalleryItem>();
	String program_name;
	/**
	 * These are scratch values that getChildView overwrites for each sound row before copying them
	 * into finals.
	 */
	String tempUrlSound = "", tempTitle = "";;

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param sounds_ in a 2D array
	 * @param soundsGroup_
	 * @param program_name
	 */
	public SoundProgramAdapter(Activity activity,
			ArrayList<ArrayList<SoundDBModel>> sounds_,
			ArrayList<GalleryItem> soundsGroup_, String program_name) {

		this.sounds = sounds_;
		this.soundsGroup = soundsGroup_;
		ctx = activity;
		li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.program_name = program_name;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// An id of -1 marks a placeholder. A placeholder whose gallery id is also -1 is a loading
		// row (0), and any other placeholder is an empty-result row (1). Every real sound is 2,
		// which matches the count of 3 returned below.
		if (sounds.get(groupPosition).get(childPosition).getId() == -1) {
			if (sounds.get(groupPosition).get(childPosition).getGallery_id() == -1)
				return 0;
			else
				return 1;
		} else {
			return 2;
		}
	}

	@Override
	public int getChildTypeCount() {
		return 3;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPos) {
		// A null child list is counted as zero children rather than throwing.
		return sounds.get(groupPos) != null ? sounds.get(groupPos).size() : 0;
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Both combined ids are 0 and hasStableIds is false, so the list cannot tell rows apart by
		// id.
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPos) {
		return soundsGroup.get(groupPos);
	}

	@Override
	public int getGroupCount() {
		return soundsGroup.size();
	}

	@Override
	public long getGroupId(int groupPos) {
		// The group id is the gallery's own id, not its position.
		return soundsGroup.get(groupPos).getGallery_id();
	}

	@Override
	public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
		// The tvIconGroup label only gets the icon font here, with its text coming from the
		// layout.
		View v = li.inflate(R.layout.list_item_group_sound, null);
		TextView tv = (TextView) v.findViewById(R.id.tvGroup);
		tv.setTypeface(FontFace.getInstance(ctx).getYEKAN());
		try {
			tv.setText(Farsi.Convert(soundsGroup.get(groupPos).getGallery_text()));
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// This always reports non-empty, even when soundsGroup has no entries.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Object getChild(int groupPos, int childPos) {
		return sounds.get(groupPos).get(childPos);
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View v = convertView;

		// Each of the three types inflates its own layout and ignores convertView, so a recycled
		// view of another type is never shown by mistake.
		switch (getChildType(groupPosition, childPosition)) {

			case 0:
				v = li.inflate(R.layout.list_item_loading, null);
				break;

			case 1:
				v = li.inflate(R.layout.list_item_no_data, null);
				break;

			case 2:
				v = li.inflate(R.layout.list_item_sound, null);

				TextView tv = (TextView) v.findViewById(R.id.tvContent);
				tv.setTypeface(FontFace.getInstance(ctx).getYEKAN());
				try {
					tv.setText(Farsi.Convert(sounds.get(groupPosition).get(childPosition).getCaption()));
				} catch (Exception e) {
					tv.setText("");
					e.printStackTrace();
				}
				try {
					tempTitle = sounds.get(groupPosition).get(childPosition).getCaption();
				} catch (Exception e) {
					tv.setText("");
					e.printStackTrace();
				}

				// This resets the scratch URL so that a sound with a null URL does not inherit the
				// previous row's URL.
				tempUrlSound = "";
				if (sounds.get(groupPosition).get(childPosition).getSound() != null) {
					try {
						tempUrlSound = sounds.get(groupPosition)
								.get(childPosition).getSound().trim()
								.replace(" ", "%20");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// keep this row's values for its own click handlers
				final String itemTitle = tempTitle;
				final String itemUrlSound = tempUrlSound;

				TextView tvShare = (TextView) v.findViewById(R.id.tvShare);
				tvShare.setTypeface(FontFace.getInstance(ctx).getAWESOME());
				TextView tvDownload = (TextView) v
						.findViewById(R.id.tvDownload);
				tvDownload.setTypeface(FontFace.getInstance(ctx).getAWESOME());

				tvShare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// itemUrlSound stays the "" literal when the item has no sound, and this
						// check skips sharing in that case. The shared text is caption, a hyphen,
						// then the program name, followed by the URL and the app's signature line.
						if (itemUrlSound != "")
							shareTextUrl(
									itemTitle + "-" + program_name,
									itemUrlSound.trim().replace(" ", "%20")
											+ "\n"
											+ ctx.getResources().getString(
													R.string.send_form_tv3app));
					}
				});

				tvDownload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The sound id is passed as a String. The listener's only callback is left
						// empty.
						DownloderUtils.DownloadSoundInBackground(
								ctx,
								itemUrlSound,
								sounds.get(groupPosition).get(childPosition).getId() + "",
								new onUpdateListener() {

									@Override
									public void onUpdateNotExist() {
									}
								});
					}
				});
				break;

			default:
				break;
		}
		v.invalidate();

		return v;
	}

	private void shareTextUrl(String title, String content) {
		// The subject is left blank, and the text is the title and content on separate lines. The
		// clear-when-task-reset flag makes the launched chooser drop out of this task when it is
		// reset.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		share.putExtra(Intent.EXTRA_SUBJECT, "");
		share.putExtra(Intent.EXTRA_TEXT, title + "\n" + content);

		ctx.startActivity(share);
	}

	/**
	 * Downloads a sound with a cancelable progress dialog
	 * 
	 * @param sound_url
	 * @throws IOException
	 */
	private void saveVideoToSDcard(String sound_url) throws IOException {

		final ProgressDialog mProgressDialog;

		// progress dialog
		mProgressDialog = new ProgressDialog(ctx);
		// The dialog is indeterminate and cancelable, and it is handed to the DownloadSound task
		// rather than shown here.
		mProgressDialog.setMessage("downloading...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);

		final DownloadSound downloadTask = new DownloadSound(ctx, mProgressDialog);
		downloadTask.execute(sound_url);

		// Cancelling the dialog cancels the task with interruption allowed. The task is started
		// before this listener is attached.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				downloadTask.cancel(true);
			}
		});
	}

}
