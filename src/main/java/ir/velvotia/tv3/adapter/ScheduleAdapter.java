/*
 * Binds a list of scheduled TV programs to Android list rows and filters that list by title. The
 * constructor keeps the full list, and a second reference starts out pointing at that same list;
 * getCount, getItem, getItemId and getView all read the second reference. The Filter swaps in a
 * new list of title matches, or restores the full one. Each row shows the title, the group name,
 * and the first listed broadcast date at or after today's midnight. Tapping a row logs an
 * analytics event and opens ProgramActivity. The favorite button toggles a flag through DBHelper.
 */
package ir.velvotia.tv3.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import ir.velvotia.karinautils.date.PersianCalendar;
import ir.velvotia.karinautils.farsi.Farsi;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.karinautils.image.ImageDownloader;
import ir.velvotia.karinautils.image.TransformationType;
import ir.velvotia.tv3.ProgramActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.db.DBHelper;
import ir.velvotia.tv3.models.ScheduleObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleAdapter extends BaseAdapter implements Filterable {

	/**
	 * These hold the widgets of whichever row getView built last, because every call overwrites
	 * them.
	 */
	private TextView tvTitle, tGroup, tTime, tvGroup, tvTime;
	private Activity ctx;
	/**
	 * This is the full, unfiltered list, and it is the list the filter always searches.
	 */
	private ArrayList<ScheduleObject> lst = new ArrayList<ScheduleObject>();
	private LayoutInflater li;
	private Button btnReminder, btnFav;
	/**
	 * This is the list that positions index into. It starts as the same object as lst and is
	 * replaced by publishResults.
	 */
	private ArrayList<ScheduleObject> filteredModelItemsArray;

	private ImageView img;
	private ProgressBar prg;

	/**
	 * This is the category for the analytics event sent when a row is clicked, with EVENT_ACTION
	 * as its action.
	 */
	private String EVENT_CATEGORY = "programs_list";

	private String EVENT_ACTION = "click";

	/**
	 * The inflater is only obtained when an activity is given. With a null activity, getView
	 * returns null.
	 */
	public ScheduleAdapter(Activity activity, ArrayList<ScheduleObject> list) {
		ctx = activity;
		lst = list;
		filteredModelItemsArray = lst;
		if (ctx != null)
			li = (LayoutInflater) ctx.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return filteredModelItemsArray.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredModelItemsArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The model's own id is returned, not the position. The row click handler treats -1 as "no
		// program to open".
		return filteredModelItemsArray.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		if (ctx != null) {
			// A new row is inflated on every call and convertView is never reused, so the widget
			// fields always point at this row.
			v = li.inflate(R.layout.list_item_schedule, null);
			tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			tGroup = (TextView) v.findViewById(R.id.tGroup);
			tTime = (TextView) v.findViewById(R.id.tTime);
			tvGroup = (TextView) v.findViewById(R.id.tvGroup);
			tvTime = (TextView) v.findViewById(R.id.tvTime);

			tvTitle.setTypeface(FontFace.getInstance(ctx).getYEKAN());
			tGroup.setTypeface(FontFace.getInstance(ctx).getYEKAN());
			tTime.setTypeface(FontFace.getInstance(ctx).getYEKAN());
			tvGroup.setTypeface(FontFace.getInstance(ctx).getYEKAN());
			tvTime.setTypeface(FontFace.getInstance(ctx).getYEKAN());

			img = (ImageView) v.findViewById(R.id.img);
			btnReminder = (Button) v.findViewById(R.id.btnReminder);
			btnFav = (Button) v.findViewById(R.id.btnFav);
			prg = (ProgressBar) v.findViewById(R.id.prg);

			String[] arrDate = new String[] {};
			String[] arrTime = new String[] {};

			// The date field holds one Unix timestamp in seconds per line, and the time field
			// holds the matching display time on the same line index. If either read fails, its
			// array stays empty and the broadcast-time block is skipped.
			try {
				arrDate = filteredModelItemsArray.get(position).getDate()
						.split("\n");
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			try {
				arrTime = filteredModelItemsArray.get(position).getTime()
						.split("\n");
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			// This gives midnight of the current day in the default time zone, in milliseconds.
			// Dates are compared against it so that a broadcast earlier today still counts.
			Calendar c = java.util.Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			long todayLong = c.getTimeInMillis();

			// show the first broadcast time from today on
			if (arrDate.length > 0 && arrTime.length > 0) {
				for (int t = 0; t < arrDate.length; t++) {
					if (arrDate[t] != "" || arrDate[t] != null) {
						long tLong = -1;
						try {
							// Seconds are turned into milliseconds, so "1700000000" becomes
							// 1700000000000. A line that does not parse leaves tLong at -1, and
							// that line is skipped.
							tLong = Long.valueOf(arrDate[t]) * 1000;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The first date at or after today's midnight wins, and break stops the
						// search. If arrTime has fewer lines than arrDate, the index throws, the
						// exception is caught, and the time text is cleared.
						if (tLong != -1 && (tLong == todayLong || tLong > todayLong)) {
							try {
								tvTime.setText(Farsi.Convert(makeDates(arrDate[t])
										+ "  " + arrTime[t]));
							} catch (Exception e1) {
								e1.printStackTrace();
								tvTime.setText("");
							}
							break;
						}
					}
				}
			}

			btnReminder.setTypeface(FontFace.getInstance(ctx).getCOMBINED());
			btnFav.setTypeface(FontFace.getInstance(ctx).getCOMBINED());

			/************** RTL ***************/
			try {
				tvTitle.setText(Farsi.Convert(filteredModelItemsArray.get(position).getTitle()));
			} catch (Exception e) {
				e.printStackTrace();
				tvTitle.setText("");
			}
			try {
				tvGroup.setText(Farsi.Convert(filteredModelItemsArray.get(position).getGroupName()));
			} catch (Exception e) {
				e.printStackTrace();
				tvGroup.setText("");
			}
			try {
				// These two labels run their layout-defined text through Farsi.Convert for
				// right-to-left display. A failed conversion blanks the label.
				tTime.setText(Farsi.Convert(tTime.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
				tTime.setText("");
			}
			try {
				tGroup.setText(Farsi.Convert(tGroup.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
				tGroup.setText("");
			}
			/************** RTL ***************/

			/************** Button text RTL ***************/
			try {
				btnReminder.setText(Farsi.Convert(ctx.getResources().getString(
						R.string.reminder)));
			} catch (Exception e) {
				e.printStackTrace();
				btnReminder.setText("");
			}
			try {
				btnFav.setText(Farsi.Convert(ctx.getResources().getString(
						R.string.fav)));
			} catch (Exception e) {
				e.printStackTrace();
				btnFav.setText("");
			}
			/************** Button text RTL ***************/

			/************** UI's RTL ***************/

			try {
				tvGroup.setText(Farsi.Convert(filteredModelItemsArray.get(position).getGroupName()));
			} catch (Exception e) {
				e.printStackTrace();
				tvGroup.setText("");
			}
			try {
				tTime.setText(Farsi.Convert(tTime.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
				tTime.setText("");
			}
			try {
				tGroup.setText(Farsi.Convert(tGroup.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
				tGroup.setText("");
			}

			/************** UI's RTL *****************/
			if (DBHelper.getInstance(ctx).isFavorite(
					filteredModelItemsArray.get(position).getId()) > 0) {
				// A positive count from isFavorite counts as favorite. That count picks the button
				// color each time the row is drawn.
				btnFav.setBackgroundColor(ctx.getResources().getColor(
						R.color.OrangeButtonsFav));
			} else {
				btnFav.setBackgroundColor(ctx.getResources().getColor(
						R.color.OrangeButtonsNotFav));
			}

			btnFav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The database is checked again at click time, so the toggle follows the
					// stored state rather than the model's flag. Favorites are written as 1 and
					// removals as 0.
					if (DBHelper.getInstance(ctx).isFavorite(
							filteredModelItemsArray.get(position).getId()) <= 0) {
						// Add Favorite.
						filteredModelItemsArray.get(position).setFavorite(true);
						DBHelper.getInstance(ctx)
								.updateFavoritePost(
										filteredModelItemsArray.get(position)
												.getId(), 1);
						btnFav.setBackgroundColor(ctx.getResources().getColor(
								R.color.OrangeButtonsFav));
					} else {
						// Delete Favorite.
						filteredModelItemsArray.get(position).setFavorite(false);
						DBHelper.getInstance(ctx)
								.updateFavoritePost(
										filteredModelItemsArray.get(position)
												.getId(), 0);
						btnFav.setBackgroundColor(ctx.getResources().getColor(
								R.color.OrangeButtonsNotFav));
					}
					// This redraws the list so every visible row reads its favorite state again.
					notifyDataSetChanged();
				}
			});

			btnReminder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The event label is the program title. The exception handler also covers a
					// failed analytics send, which stops the activity from being started.
					try {
						// Google Analytics
						EasyTracker.getInstance(ctx).send(
								MapBuilder.createEvent(EVENT_CATEGORY,
										EVENT_ACTION,
										filteredModelItemsArray.get(position).getTitle(), null)
								.build());

						if (getItemId(position) != -1) {
							Intent i = new Intent(ctx, ProgramActivity.class);
							// The id is passed as a String under "p_id", for example 42 becomes
							// "42".
							i.putExtra("p_id", getItemId(position) + "");
							ctx.startActivity(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			if (filteredModelItemsArray.get(position).getPicUrl() == ""
					&& filteredModelItemsArray.get(position).getPicUrl() == null) {
				prg.setVisibility(View.GONE);
			} else {
				try {
					// Surrounding whitespace is trimmed and inner spaces become %20 before the
					// image loads with rounded corners. The default image is the placeholder.
					ImageDownloader.loadWithTransformation(ctx,
							filteredModelItemsArray.get(position).getPicUrl().trim()
									.replace(" ", "%20"), img, prg,
							R.drawable.default_img,
							TransformationType.ROUNHDED_CORNER_IMAGE);
				} catch (Exception e1) {
					// If loading fails, both the image and its spinner are hidden so the row shows
					// neither.
					e1.printStackTrace();
					img.setVisibility(View.GONE);
					prg.setVisibility(View.GONE);
				}
			}
		}
		return v;
	}

	@SuppressLint("SimpleDateFormat")
	private String makeDates(String date) {
		// This changes the process-wide default time zone, so the Calendar below and any later
		// Calendar.getInstance call use Tehran time.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
		long millis = (Long.valueOf(date)) * 1000;

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);

		PersianCalendar mCalendar = new PersianCalendar();

		// add month 1 because getMonth counts month from 0to11
		String mMonth = "";
		if (cal.get(Calendar.MONTH) + 1 < 10) {
			mMonth = "0" + (cal.get(Calendar.MONTH) + 1);
		} else {
			mMonth = (cal.get(Calendar.MONTH) + 1) + "";

		}
		// pad with zero string because getDate returns day of month
		// from1to31
		String mDay = "";
		if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
			mDay = "0" + cal.get(Calendar.DAY_OF_MONTH);
		} else {
			mDay = cal.get(Calendar.DAY_OF_MONTH) + "";
		}
		// For example, a timestamp that falls on the fifth of March 2024 gives "2024-03-05
		// 00:00:00". That string is what PersianCalendar converts into the returned display text.
		String strDate = cal.get(Calendar.YEAR) + "-" + mMonth + "-" + mDay
				+ " 00:00:00";
		return mCalendar.dateCnverterWithOutWroteAt(ctx, strDate);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public Filter getFilter() {
		// Filter runs performFiltering on a worker thread and publishResults on the UI thread.
		// Only publishResults touches filteredModelItemsArray.
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The constraint is lowercased once so the match ignores case. For example, "news"
				// matches the title "Evening NEWS".
				constraint = constraint.toString().toLowerCase();
				FilterResults result = new FilterResults();
				if (constraint != null && constraint.toString().length() > 0) {
					ArrayList<ScheduleObject> filteredItems = new ArrayList<ScheduleObject>();
					for (int i = 0, l = lst.size(); i < l; i++) {
						ScheduleObject m = lst.get(i);
						// Matching is by substring of the title only. Results keep the order they
						// have in lst.
						if (m.getTitle().toLowerCase().contains(constraint))
							filteredItems.add(m);
					}
					result.count = filteredItems.size();
					result.values = filteredItems;
				} else {
					// An empty constraint hands back the full list object itself, so clearing the
					// search shows every item again.
					synchronized (this) {
						result.count = lst.size();
						result.values = lst;
					}
				}
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Replacing the list changes what every later position refers to. The notify call
				// makes the ListView rebuild its rows.
				filteredModelItemsArray = (ArrayList<ScheduleObject>) results.values;
				notifyDataSetChanged();
			}
		};
	}

}
