/*
 * Builds the home screen from two lists held by MainActivity: today's posts become rows in one
 * vertical list, and the featured posts become cards split between two columns. The views and
 * inflater these static builders use are kept in static fields that onCreateView assigns before it
 * calls refreshData, so the builders only work after that point. Each builder clears its
 * containers first, so a rebuild replaces every item. Clicking a row or a card sends an analytics
 * event and, when an id is known, opens ProgramActivity with the post id as the string extra
 * "p_id".
 */
package ir.velvotia.tv3.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import ir.velvotia.ads.widget.AdsView;
import ir.velvotia.karinautils.date.PersianCalendar;
import ir.velvotia.karinautils.farsi.Farsi;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.karinautils.image.ImageDownloader;
import ir.velvotia.karinautils.image.TransformationType;
import ir.velvotia.tv3.MainActivity;
import ir.velvotia.tv3.ProgramActivity;
import ir.velvotia.tv3.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainFragment extends Fragment {
	/**
	 * Shared by the static builder methods and assigned in onCreateView; a later onCreateView
	 * replaces them, so the builders always fill the most recently created view.
	 */
	private static LinearLayout ll, llBest1, llBest2;
	private static Context context;
	private static LayoutInflater minflator;
	private static View mainView;
	AdsView adsView;
	boolean isDone = false;

	/**
	 * Inflates one row per entry of MainActivity.todayPosts, in list order; a null list leaves the
	 * container empty. Each text field has its own try, so a failing title, time or group blanks
	 * only that one field and the row is still added.
	 */
	private static void makeTodayProgramList() {
		ll.removeAllViews();
		if (MainActivity.todayPosts != null) {
			for (int i = 0; i < MainActivity.todayPosts.size(); i++) {
				View itemViewToday = minflator.inflate(
						R.layout.list_item_main, null);

				TextView tvTime = (TextView) itemViewToday
						.findViewById(R.id.txtTime);
				TextView tvName = (TextView) itemViewToday
						.findViewById(R.id.txtName);
				TextView tvGroup = (TextView) itemViewToday
						.findViewById(R.id.tvGroup);
				ImageView imgShow = (ImageView) itemViewToday
						.findViewById(R.id.imgShow);
				imgShow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ProgressBar prgShow = (ProgressBar) itemViewToday
						.findViewById(R.id.prgShow);

				tvTime.setTypeface(FontFace.getInstance(context).getYEKAN());
				tvName.setTypeface(FontFace.getInstance(context).getYEKAN());
				tvGroup.setTypeface(FontFace.getInstance(context).getYEKAN());
				try {
					tvTime.setText(Farsi.Convert(MainActivity.todayPosts.get(i)
							.getTime()));
				} catch (Exception e) {
					tvTime.setText("");
					e.printStackTrace();
				}
				try {
					tvName.setText(Farsi.Convert(MainActivity.todayPosts.get(i)
							.getTitle()));
				} catch (Exception e) {
					tvName.setText("");
					e.printStackTrace();
				}
				// With no picture URL the spinner is hidden and the image stays as the layout
				// defines it; a failing download call also hides the spinner.
				if (MainActivity.todayPosts.get(i).getPicUrl() == null
						|| MainActivity.todayPosts.get(i).getPicUrl().isEmpty()) {
					prgShow.setVisibility(View.GONE);
				} else {
					try {
						ImageDownloader.loadWithTransformation(
								context,
								MainActivity.todayPosts.get(i).getPicUrl(),
								imgShow, prgShow,
								TransformationType.ROUNHDED_CORNER_IMAGE);
					} catch (Exception e) {
						prgShow.setVisibility(View.GONE);
					}
				}
				try {
					tvGroup.setText(Farsi.Convert(MainActivity.todayPosts
							.get(i).getGroupName()));
				} catch (Exception e) {
					tvGroup.setText("");
					e.printStackTrace();
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				itemViewToday.setLayoutParams(lp);
				itemViewToday
						.setBackgroundResource(R.drawable.selector_orange_button_list_item_main);
				// Only the index is captured, so the click handler reads MainActivity.todayPosts
				// again at click time; any exception there is printed and the click does nothing.
				final int tempPos = i;
				itemViewToday.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
						
								EasyTracker.getInstance(context).send(
										MapBuilder
												.createEvent(
														EVENT_CATEGORY_LIST,
														EVENT_ACTION_LIST,
														MainActivity.todayPosts
																.get(tempPos)
																.getTitle()
																.toString(),
														null).build());
								Intent in = new Intent(context,
										ProgramActivity.class);
								// The id is concatenated with an empty string so the extra is a
								// String, for example id 42 becomes "42".
								in.putExtra("p_id", MainActivity.todayPosts
										.get(tempPos).getId() + "");
								context.startActivity(in);
							
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				ll.addView(itemViewToday);

			}
		}
	}

	/**
	 * Fills the featured columns first, then today's list; each step clears its own containers.
	 */
	private static void refreshData() {
		loadBestProgram();
		makeTodayProgramList();
	}

	/**
	 * Analytics event category and action names; the two lists use separate categories but the
	 * same action, "click".
	 */
	private static final String EVENT_CATEGORY_LIST = "today_program",
			EVENT_ACTION_LIST = "click", EVENT_CATEGORY_BEST = "best_program",
			EVENT_ACTION_BEST = "click";

	/**
	 * Builds one card per entry of MainActivity.bestPosts; a null list leaves both columns empty
	 * after they are cleared.
	 */
	private static void loadBestProgram() {
		llBest1.removeAllViews();
		llBest2.removeAllViews();

		if (MainActivity.bestPosts != null) {
			for (int counter = 0; counter < MainActivity.bestPosts.size(); counter++) {
				// The icon URL defaults to "" when reading it throws, which later hides the card's
				// image and spinner; otherwise it is trimmed and spaces become %20, so " a b.png"
				// gives "a%20b.png".
				String urlBest = "";
				try {
					urlBest = MainActivity.bestPosts.get(counter).getIcon()
							.trim().replace(" ", "%20");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// "-1" marks an id that could not be read; clicking such a card still logs the
				// event but opens nothing.
				String pID = "-1";
				String pName = "";
				try {
					pID = MainActivity.bestPosts.get(counter).getID() + "";
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					pName = MainActivity.bestPosts.get(counter).getPost_title()
							+ "";
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Final copies for the anonymous click listener, fixed when the card is built.
				final String tempPID = pID;
				final String tempPName = pName;
				String nameBest = "";
				try {
					nameBest = MainActivity.bestPosts.get(counter)
							.getPost_title();
				} catch (Exception e) {
					e.printStackTrace();
				}
				View itemViewBest = minflator.inflate(
						R.layout.item_feature_programs, null);
				TextView tvNameBest = (TextView) itemViewBest
						.findViewById(R.id.tvName);
				tvNameBest
						.setTypeface(FontFace.getInstance(context).getYEKAN());
				tvNameBest.setText(Farsi.Convert(nameBest));

				ImageView imgFeatureBest = (ImageView) itemViewBest
						.findViewById(R.id.imgFeature);
				imgFeatureBest.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ProgressBar prgFeatureBest = (ProgressBar) itemViewBest
						.findViewById(R.id.prgFeature);

				LinearLayout.LayoutParams lpBest = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);

				itemViewBest.setLayoutParams(lpBest);
				itemViewBest.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EasyTracker.getInstance(context).send(
								MapBuilder.createEvent(EVENT_CATEGORY_BEST,
										EVENT_ACTION_BEST, tempPName, null)
										.build());
						if (!tempPID.equalsIgnoreCase("-1")) {
							Intent inBest = new Intent(context,
									ProgramActivity.class);
							inBest.putExtra("p_id", tempPID);
							context.startActivity(inBest);
						}

					}
				});
				// With no URL both the spinner and the image are hidden, so the card shows only
				// its name; a failing download call does the same.
				if (urlBest == null || urlBest.isEmpty()) {
					prgFeatureBest.setVisibility(View.GONE);
					imgFeatureBest.setVisibility(View.GONE);
				} else {
					try {
						ImageDownloader.load(context, urlBest.trim().replace(
								" ", "%20"), imgFeatureBest, prgFeatureBest);
					} catch (Exception e) {
						e.printStackTrace();
						prgFeatureBest.setVisibility(View.GONE);
						imgFeatureBest.setVisibility(View.GONE);
					}
				}
				// The index parity picks the column. With five posts, indices 0, 2 and 4 go to
				// llBest1 and 1 and 3 go to llBest2. These weighted params (width 0, weight 1.0)
				// replace lpBest on the card.
				double remindBest = counter % 2;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT,
						1.0f);
				itemViewBest.setLayoutParams(params);
				// alternate items between the two feature columns
				if (remindBest == 0) {
					llBest1.addView(itemViewBest);
				} else {
					llBest2.addView(itemViewBest);
				}

			}
		}
	}

	/**
	 * Stores the activity and inflater in the static fields, looks up the containers, sets the ad
	 * zone id from resources, and converts the header text and today's date with Farsi.Convert. It
	 * calls refreshData last, because the builders need the fields assigned above.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle bundle) {
		context = getActivity();
		minflator = inflater;
		mainView = minflator.inflate(R.layout.fragment_main, null);
		ll = (LinearLayout) mainView.findViewById(R.id.llToday);
		llBest1 = (LinearLayout) mainView.findViewById(R.id.llFeature1);
		llBest2 = (LinearLayout) mainView.findViewById(R.id.llFeature2);
		adsView = (AdsView) mainView.findViewById(R.id.adsView);
		adsView.setZoneID(getResources().getInteger(R.integer.zone_id_tv3));
		TextView tvPalyList = (TextView) mainView
				.findViewById(R.id.txtTextPlayList);
		tvPalyList.setTypeface(FontFace.getInstance(context).getYEKAN());
		tvPalyList.setText(Farsi.Convert(tvPalyList.getText().toString()));

		TextView tvTodayDate = (TextView) mainView
				.findViewById(R.id.tvTodayDate);
		tvTodayDate.setTypeface(FontFace.getInstance(context).getYEKAN());
		tvTodayDate.setText(Farsi.Convert(makeDates()));

		refreshData();
		return mainView;
	}

	/**
	 * Formats the current date as Gregorian yyyy/MM/dd and hands that string to
	 * PersianCalendar.dateCnverterWithOutWroteAt; the result becomes the date label. The lint
	 * suppression covers SimpleDateFormat without an explicit locale.
	 */
	@SuppressLint("SimpleDateFormat")
	private String makeDates() {
		Calendar cal = Calendar.getInstance();
		
		new PersianCalendar();
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		return PersianCalendar.dateCnverterWithOutWroteAt(getActivity(),
				dateFormat.format(cal.getTime()));
	}
}
