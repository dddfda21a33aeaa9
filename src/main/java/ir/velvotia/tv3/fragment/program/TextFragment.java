/*
 * Lists a program's text galleries as an expandable list, and shows one text in a dialog. The
 * galleries come from the local database for program p and become the groups. Each group's
 * children are text entries with an id and a title. They come from the network the first time a
 * group is expanded while connected, and from the database after that or when offline. A child
 * click loads the full text the same way. The text is then shown in a web view with buttons to
 * share it or save it to a file. isGetSubText is null for a group until its children arrive from
 * the network. After that it holds one fetched flag per child.
 */
package ir.velvotia.tv3.fragment.program;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.velvotia.karinautils.farsi.Farsi;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.karinautils.main.Utils;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.adapter.TextProgramAdapter;
import ir.velvotia.tv3.db.DBHelper;
import ir.velvotia.tv3.models.GalleryItem;
import ir.velvotia.tv3.models.SubTextDBModel;
import ir.velvotia.tv3.models.TextDBModel;
import ir.velvotia.tv3.models.network.Program;
import ir.velvotia.tv3.models.network.SubTextModel;
import ir.velvotia.tv3.models.network.TextModel;
import ir.velvotia.tv3.network.ProgramsCommunicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TextFragment extends Fragment implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {


	/**
	 * Program whose galleries are shown. setP must be called before the view is created, since
	 * makeParentItems reads its id. The dialog text also uses its title.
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
	 * groupsText, childTexts, isGetData and isGetSubText are parallel lists indexed by group
	 * position. They are built only while null, so they outlive a recreated view.
	 */
	ArrayList<GalleryItem> groupsText;
	ArrayList<ArrayList<TextDBModel>> childTexts;
	ArrayList<TextDBModel> texts;
	ArrayList<ArrayList<Boolean>> isGetSubText;
	TextDBModel text;
	TextProgramAdapter adapter;
	/**
	 * True once a group's entries came from the network and were stored. After a failed fetch it
	 * stays false, and the network is tried again.
	 */
	ArrayList<Boolean> isGetData;

	public TextFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_program_text, null);

		if (groupsText == null) {
			groupsText = new ArrayList<GalleryItem>();
			makeParentItems();
		}

		exp = (ExpandableListView) v.findViewById(R.id.lstText);
		exp.setOnGroupClickListener(this);
		exp.setOnChildClickListener(this);

		if (isGetSubText == null) {
			isGetSubText = new ArrayList<ArrayList<Boolean>>();
			// One null slot per group: no group has per-child flags until its entries are fetched
			// from the network.
			for (int i = 0; i < groupsText.size(); i++) {
				isGetSubText.add(null);
			}
		}

		if (childTexts == null) {
			childTexts = new ArrayList<ArrayList<TextDBModel>>();
			isGetData = new ArrayList<Boolean>();
			for (int i = 0; i < groupsText.size(); i++) {
				text = new TextDBModel();
				texts = new ArrayList<TextDBModel>();
				// Placeholder child with id and gallery id -1, so each group has a child before
				// any load.
				text.setId(-1);
				text.setGallery_id(-1);
				texts.add(text);
				childTexts.add(texts);
				isGetData.add(i, false);
			}
		}

		adapter = new TextProgramAdapter(groupsText, childTexts, getActivity());
		exp.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		return v;
	}

	/**
	 * Appends one group per row of the program's text galleries, in cursor order. A null cursor
	 * leaves the list empty.
	 */
	private void makeParentItems() {
		// READ DB
		Cursor cur = DBHelper.getInstance(getActivity()).selectTextGallery(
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

				groupsText.add(oneGroup);
			}

		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// The child's id is passed as the sub-text id for both the network and the database
		// lookup. A group whose children came from the database has no flags yet, so the
		// network is asked.
		if (Utils.isConnected(getActivity())) {
			if (isGetSubText.get(groupPosition) == null || !isGetSubText.get(groupPosition).get(childPosition))
				getSubTextFromNet((int) id, groupPosition, childPosition);
			else
				getSubTextFromDB((int) id);
		} else
			getSubTextFromDB((int) id);

		return false;
	}

	/**
	 * The database copy was stored by getSubTextFromNet with its HTML wrapper already added, so it
	 * goes to the dialog unchanged. The progress indicator shown here is switched off by
	 * showSubText.
	 */
	private void getSubTextFromDB(int id) {
		// A reply that comes after the user left the screen is dropped.
		if (getActivity() == null) return;
		((ActionBarActivity) getActivity())
				.setSupportProgressBarIndeterminateVisibility(true);
		SubTextDBModel txt = DBHelper.getInstance(getActivity())
				.selectOneSubTextArchive(id);
		String title = txt.getPost_title();
		String content = txt.getPost_content();
		showSubText(title, content);
	}

	private void showSubText(String title, String content) {
		final Dialog d = new Dialog(getActivity());
		d.setContentView(R.layout.show_text);
		TextView btShare = (TextView) d.findViewById(R.id.btnShare);
		TextView btDownload = (TextView) d.findViewById(R.id.btnDownload);
		btShare.setTypeface(FontFace.getInstance(getActivity()).getAWESOME());
		btDownload.setTypeface(FontFace.getInstance(getActivity())
				.getAWESOME());

		final String tempTitle = title;
		final String tempContent = content;

		// Shared and saved text is "title-program title", a blank line, then the content as styled
		// text from Html.fromHtml. For title "A", program "B" and content "<b>x</b>", it begins
		// "A-B\n\nx".
		final String strShare = tempTitle + "-" + p.getPost_title() + "\n\n"
				+ Html.fromHtml(tempContent);

		btShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				shareTextUrl("", strShare);
			}
		});

		btDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SaveTextToSDCard(strShare, tempTitle);
			}
		});
		// The dialog fills the whole window.
		d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		WebView wvText = (WebView) d.findViewById(R.id.wvText);

		// If converting the title throws, the dialog gets an empty title.
		try {
			d.setTitle(Farsi.Convert(title));
		} catch (Exception e) {
			d.setTitle("");
		}

		try {
			// Loaded as it is, with no base URL, so "%" and "#" in the text stay text.
			wvText.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		d.show();

		((ActionBarActivity) getActivity())
				.setSupportProgressBarIndeterminateVisibility(false);
	}

	/**
	 * The shared text is sharePath, a newline, then content. With the empty sharePath passed in,
	 * it starts with a newline. The chooser lets the user pick the receiving app.
	 */
	private void shareTextUrl(String sharePath, String content) {
		Intent share;
		share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		share.putExtra(Intent.EXTRA_SUBJECT, "");
		share.putExtra(Intent.EXTRA_TEXT, sharePath + "\n" + content);
		startActivity(Intent.createChooser(share, "Share via"));
	}

	private void SaveTextToSDCard(String text, String titleText) {
		((ActionBarActivity) getActivity())
				.setSupportProgressBarIndeterminateVisibility(true);

		try {
			// The file goes in a tv3_texts folder under external storage, named after the title.
			// The title "Intro" gives tv3_texts/Intro.txt.
			String file_path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/tv3_texts/";
			File dir = new File(file_path);
			if (!dir.exists())
				dir.mkdirs();

			String file_name = titleText + ".txt";
			File myFile = new File(dir, file_name);
			// Names that resolve outside the folder are refused. A title of "../x" has a canonical
			// path outside tv3_texts, so the IOException is thrown, caught and printed, and
			// nothing is written.
			if (!myFile.getCanonicalPath().startsWith(
					dir.getCanonicalPath() + File.separator))
				throw new IOException("Invalid file name: " + file_name);
			if (!myFile.exists())
				myFile.createNewFile();

			// The stream opens without append, so a file with the same title is overwritten.
			FileOutputStream fos = new FileOutputStream(myFile);
			fos.write(text.getBytes());
			fos.close();

		} catch (IOException e) {
			e.printStackTrace();

		}

		((ActionBarActivity) getActivity())
				.setSupportProgressBarIndeterminateVisibility(false);
		Toast.makeText(getActivity(), "Save It!", Toast.LENGTH_LONG).show();

	}

	/**
	 * Both a missing connection and an error fall back to the stored copy of that sub-text.
	 */
	private void getSubTextFromNet(final int id, final int groupPosition,
			final int childPosition) {
		((ActionBarActivity) getActivity())
				.setSupportProgressBarIndeterminateVisibility(true);
		ProgramsCommunicator.getPostSubTexts(getActivity(), id,
				new ProgramsCommunicator.dataloaderListner() {

					@Override
					public void onNoInternetConnection() {
						getSubTextFromDB(id);
					}

					@Override
					public void onError() {
						getSubTextFromDB(id);
					}

					@Override
					public void onDone(Object result) {
						if (getActivity() == null) return;
						SubTextModel subText = (SubTextModel) result;

						// The text is wrapped as right-to-left HTML with a fixed line height.
						String content = "<html dir=\"rtl\"><head></head><body><div style=\"text-direction: rtl !important; line-height: 30px !important;\">"
								+ subText.getGallery().getPost_content()
								+ "</div></body></html>";

						// Windows line breaks become HTML breaks, so "a\r\nb" turns into "a<br>b"
						// and keeps its line break in the web view.
						if (content.contains("\r\n"))
							content = content.replaceAll("\r\n", "<br>");

						final String title = subText.getGallery()
								.getPost_title();

						// The wrapped content replaces the server's content before storing, so a
						// later database read shows the same HTML.
						subText.getGallery().setPost_content(content);
						DBHelper.getInstance(getActivity())
								.insertSubText(subText);

						showSubText(title, content);

						// Later clicks on this child read the stored copy, once its group has flags.
						if (isGetSubText.get(groupPosition) != null)
							isGetSubText.get(groupPosition).set(childPosition, true);

					}
				});
	}

	/**
	 * Returning true stops the list from toggling the group by itself. It expands only through
	 * expandGroup once the children are loaded, and collapses through the call above.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		if (exp.isGroupExpanded(groupPosition)) {
			exp.collapseGroup(groupPosition);
		} else {
			((ActionBarActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(true);

			if (Utils.isConnected(getActivity())) {
				if (!isGetData.get(groupPosition))
					getChildFromNet(groupPosition);
				else
					getChildFromDB(groupPosition);

			} else
				getChildFromDB(groupPosition);
		}

		return true;
	}

	private void getChildFromDB(int groupPosition) {
		// A reply that comes after the user left the screen is dropped.
		if (getActivity() == null) return;
		// Reads by the adapter's id for the group. A null or empty result becomes one placeholder
		// with id -1 and gallery id 0.
		int groupId = (int) adapter.getGroupId(groupPosition);

		texts = new ArrayList<TextDBModel>();
		texts = DBHelper.getInstance(getActivity()).selectTextArchive(groupId);

		if (texts != null && texts.size() > 0) {
			childTexts.get(groupPosition).clear();
			for (TextDBModel v : texts) {
				childTexts.get(groupPosition).add(v);
			}
			childTexts.set(groupPosition, texts);

		} else {
			text = new TextDBModel();
			text.setId(-1);
			text.setGallery_id(0);
			texts = new ArrayList<TextDBModel>();
			texts.add(text);
			childTexts.set(groupPosition, texts);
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

	private void getChildFromNet(final int groupPosition) {
		// The adapter's id for the group is sent to the network as the gallery id.
		int groupId = (int) adapter.getGroupId(groupPosition);

		ProgramsCommunicator.getPostTexts(getActivity(), groupId,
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
						TextModel allTexts = (TextModel) result;
						texts = new ArrayList<TextDBModel>();
						childTexts.get(groupPosition).clear();

						// One entry per text, with the gallery id, entry id and title set in
						// separate try blocks. A field that throws is left unset, and the rest of
						// the entry is still added.
						if (allTexts.getGallery().getText() != null
								&& allTexts.getGallery().getText().length > 0)
							for (int i = 0; i < allTexts.getGallery().getText().length; i++) {
								TextDBModel text = new TextDBModel();

								try {
									text.setGallery_id(allTexts.getGallery()
											.getID());
								} catch (Exception e) {
									e.printStackTrace();
								}

								try {
									text.setId(allTexts.getGallery().getText()[i]
											.getId());
								} catch (Exception e) {
									e.printStackTrace();
								}

								try {
									text.setTitle(allTexts.getGallery().getText()[i]
											.getTitle());
								} catch (Exception e) {
									e.printStackTrace();
								}

								childTexts.get(groupPosition).add(text);
							}
						else {
							text = new TextDBModel();
							text.setId(-1);
							text.setGallery_id(0);
							childTexts.get(groupPosition).add(text);
						}

						adapter.notifyDataSetChanged();

						// The whole response is stored before the group is marked as fetched.
						DBHelper.getInstance(getActivity()).insertText(allTexts);

						try {
							exp.invalidateViews();
							exp.expandGroup(groupPosition);
						} catch (Exception ee) {
							ee.printStackTrace();
						}

						isGetData.set(groupPosition, true);
						// A fresh all-false flag list, sized to the group's children, placeholder
						// included. Any earlier flags for the group are dropped, so each sub-text
						// is fetched again after the entries are reloaded from the network.
						ArrayList<Boolean> hasData = new ArrayList<Boolean>();
						for (int k = 0; k < childTexts.get(groupPosition)
								.size(); k++) {
							hasData.add(k, false);
						}
						isGetSubText.set(groupPosition, hasData);

						((ActionBarActivity) getActivity())
								.setSupportProgressBarIndeterminateVisibility(false);
					}
				});

	}

}
