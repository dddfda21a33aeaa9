/*
 * Shows the schedule list for one program group, picked by index from a list of categories that
 * the host sets before the view is built. The favorites group (term id -1) is read only from the
 * local database. Any other group fetches its first page from the network, unless it is already
 * marked as fetched, in which case stored rows are shown. Each network page is saved to the
 * database, turned into schedule rows and added to the list. Scrolling near the end requests the
 * next page, and the search box filters the list by text.
 */
package ir.velvotia.tv3.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import ir.velvotia.ads.widget.AdsView;
import ir.velvotia.karinautils.main.AppSettings;
import ir.velvotia.tv3.ProgramActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.adapter.ScheduleAdapter;
import ir.velvotia.tv3.db.DBHelper;
import ir.velvotia.tv3.models.ScheduleObject;
import ir.velvotia.tv3.models.network.Groups;
import ir.velvotia.tv3.models.network.Program;
import ir.velvotia.tv3.network.ProgramsCommunicator;

import java.util.ArrayList;

public class ScheduleFragment extends Fragment implements
		AdapterView.OnItemClickListener, SearchView.OnQueryTextListener,
		AbsListView.OnScrollListener {
	/**
	 * Set from the host activity in onCreateView; getPosts and getMorePosts send no request while
	 * it is null.
	 */
	Context ctx;
	/**
	 * Both this list and the index below must be set through their setters before onCreateView,
	 * which reads the selected group without a null check on the list.
	 */
	private ArrayList<Groups.Categories> arrGroup;
	private int position;
	private View rootView;
	private ListView lst;
	ScheduleAdapter adapter;

	/**
	 * Page index sent with each network request; it goes up by one after every completed request.
	 */
	private int offset = 0;

	/**
	 * Becomes true once a page with fewer than 10 programs, or no page, arrives, and stops further
	 * paging.
	 */
	private boolean isDone = false;
	/**
	 * Stays true while a next-page request is in flight, so scrolling does not start a second one.
	 */
	private boolean loadingMore = false;
	/**
	 * Stays true until the first network page completes in this instance; until then scrolling
	 * never loads more.
	 */
	private boolean isFirst = true;
	private boolean isOnline = true;
	/**
	 * Backs the adapter and is indexed directly by onItemClick, so row positions must match it.
	 */
	ArrayList<ScheduleObject> lstObj;

	public ArrayList<Groups.Categories> getCategories() {
		return arrGroup;
	}

	public void setCategories(ArrayList<Groups.Categories> categories) {
		this.arrGroup = categories;
	}

	public int getGroupPos() {
		return position;
	}

	public void setGroupPos(int position) {
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_schedule, null);
		// The page index starts again at 0 only when the group is fetched from the network again;
		// a rebuilt view shows the stored rows and goes on from the next page.
		if (!arrGroup.get(getGroupPos()).isGetPrograms()) offset = 0;
		// Must be set before makeLstAdapter runs, since the network path checks it before sending
		// a request.
		ctx = getActivity();
		lst = (ListView) rootView.findViewById(R.id.lst);
		lst.setOnItemClickListener(this);
		lst.setTextFilterEnabled(true);
		lst.setOnScrollListener(this);
		// The progress indicator is turned off only once rows are set; the try block lets a host
		// that is not an ActionBarActivity skip it without failing.
		try {
			((ActionBarActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		AdsView adsView = (AdsView) rootView.findViewById(R.id.adsView);
		// Term id 2 and 6 each get their own ad zone resource, favorites get theirs, and every
		// other group uses the general list zone.
		switch (arrGroup.get(getGroupPos()).getTerm_id()) {
		case -1:
			adsView.setZoneID(getResources().getInteger(
					R.integer.zone_id_favorites));
			break;
		case 2:
			adsView.setZoneID(getResources().getInteger(
					R.integer.zone_id_list_program_serial));
			break;
		case 6:
			adsView.setZoneID(getResources().getInteger(
					R.integer.zone_id_list_program_sport));
			break;
		default:
			adsView.setZoneID(getResources().getInteger(
					R.integer.zone_id_list_program));
			break;

		}

		// Runs after the list listeners are set because the database paths call setAdapter right
		// away.
		makeLstAdapter();
		setHasOptionsMenu(true);
		return rootView;
	}

	/**
	 * Chooses where the rows come from: favorites from the database, an unfetched group from the
	 * network, a fetched group from stored rows.
	 */
	private void makeLstAdapter() {
		// A fresh list each time the view is built, so rows from an earlier view are never shown
		// twice.
		lstObj = new ArrayList<ScheduleObject>();
		if (arrGroup.get(getGroupPos()) != null) {
			// Term id -1 is the favorites group, stored only locally
			if (arrGroup.get(getGroupPos()).getTerm_id() == -1) {
				ArrayList<Program.Programs> favArr = DBHelper.getInstance(getActivity())
						.getFavoritePost();
				// With no stored favorites no adapter is set, and the progress indicator stays on.
				if (favArr != null && favArr.size() > 0) {
					for (Program.Programs p : favArr) {
						ScheduleObject obj = new ScheduleObject();
						// Each field has its own try block, so one failing getter empties only
						// that field and the row is still added.
						try {
							obj.setDate(p.getProgram_date_string());
						} catch (Exception ex) {
							obj.setDate("");
							ex.printStackTrace();
						}
						try {
							obj.setShortDesc(p
									.getPost_content());
						} catch (Exception ex) {
							obj.setShortDesc("");
							ex.printStackTrace();
						}
						try {
							obj.setDesc(p.getPost_content());
						} catch (Exception ex) {
							obj.setDesc("");
							ex.printStackTrace();
						}
						try {
							if (p.isFavorite()) {
								obj.setFavorite(true);
							} else {
								obj.setFavorite(false);
							}
						} catch (Exception ex) {
							obj.setFavorite(false);
							ex.printStackTrace();
						}
						try {
							obj.setGroupName(p.getCategory().getDescription());
						} catch (Exception ex) {
							obj.setGroupName("");
							ex.printStackTrace();
						}
						try {
							obj.setId(p.getID());
						} catch (Exception ex) {
							obj.setId(0);
							ex.printStackTrace();
						}
						try {
							// Trims the icon URL and encodes spaces, so "a b.png" becomes
							// "a%20b.png"; a null icon throws here and leaves the URL empty.
							obj.setPicUrl(p.getIcon().trim().replace(" ", "%20"));
						} catch (Exception ex) {
							obj.setPicUrl("");
							ex.printStackTrace();
						}
						try {
							obj.setTime(p.getProgram_time_string());
						} catch (Exception ex) {
							obj.setTime("");
							ex.printStackTrace();
						}
						try {
							obj.setTitle(p.getPost_title());
						} catch (Exception ex) {
							obj.setTitle("");
							ex.printStackTrace();
						}
						lstObj.add(obj);
					}
					adapter = new ScheduleAdapter(getActivity(), lstObj);
					lst.setAdapter(adapter);

					try {
						((ActionBarActivity) getActivity())
								.setSupportProgressBarIndeterminateVisibility(false);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} else {
				// A group marked as fetched is read from the database, so leaving and coming back
				// does not request page 0 again.
				if (!arrGroup.get(getGroupPos()).isGetPrograms()) {
					getPosts(arrGroup.get(getGroupPos()).getTerm_id());
				} else {
					loadDataFromDB();
				}
			}

		}
	}

	/**
	 * Replaces the shown rows with every stored program of the group's term id, passed as a
	 * string; with no stored rows it leaves the list and adapter unchanged.
	 */
	private void loadDataFromDB() {
		if (DBHelper.getInstance(ctx)
				.getAllPostByCategory(
						arrGroup.get(getGroupPos()).getTerm_id() + "") != null
				&& DBHelper.getInstance(ctx)
						.getAllPostByCategory(
								arrGroup.get(getGroupPos()).getTerm_id() + "")
						.size() > 0) {
			// The stored rows replace those shown, so a failed later page duplicates none.
			lstObj = new ArrayList<ScheduleObject>();
			for (Program.Programs p : DBHelper.getInstance(getActivity())
					.getAllPostByCategory(
							arrGroup.get(getGroupPos()).getTerm_id() + "")) {
				ScheduleObject obj = new ScheduleObject();
				try {
					obj.setDate(p.getProgram_date_string());
				} catch (Exception ex) {
					obj.setDate("");
					ex.printStackTrace();
				}
				try {
					obj.setShortDesc(p.getPost_content());
				} catch (Exception ex) {
					obj.setShortDesc("");
					ex.printStackTrace();
				}
				try {
					obj.setDesc(p.getPost_content());
				} catch (Exception ex) {
					obj.setDesc("");
					ex.printStackTrace();
				}
				try {
					if (p.isFavorite()) {
						obj.setFavorite(true);
					} else {
						obj.setFavorite(false);
					}
				} catch (Exception ex) {
					obj.setFavorite(false);
					ex.printStackTrace();
				}
				try {
					obj.setGroupName(p.getCategory().getDescription());
				} catch (Exception ex) {
					obj.setGroupName("");
					ex.printStackTrace();
				}
				try {
					obj.setId(p.getID());
				} catch (Exception ex) {
					obj.setId(0);
					ex.printStackTrace();
				}
				try {
					obj.setPicUrl(p.getIcon().trim().replace(" ", "%20"));
				} catch (Exception ex) {
					obj.setPicUrl("");
					ex.printStackTrace();
				}
				try {
					obj.setTime(p.getProgram_time_string());
				} catch (Exception ex) {
					obj.setTime("");
					ex.printStackTrace();
				}
				try {
					obj.setTitle(p.getPost_title());
				} catch (Exception ex) {
					obj.setTitle("");
					ex.printStackTrace();
				}
				lstObj.add(obj);
			}
			adapter = new ScheduleAdapter(getActivity(), lstObj);
			lst.setAdapter(adapter);

			try {
				((ActionBarActivity) getActivity())
						.setSupportProgressBarIndeterminateVisibility(false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Requests the page at the current offset and builds a new adapter from the result; the
	 * callbacks run later and share offset, isFirst and isDone with onScroll.
	 */
	private void getPosts(final int groupId) {
		if (ctx != null) {
			ProgramsCommunicator.getProgramsByGroupId(ctx, groupId, offset,
					new ProgramsCommunicator.dataloaderListner() {
						@Override
						public void onNoInternetConnection() {
							// Without a connection stored rows are shown instead; isFirst stays
							// true, so no paging starts from this view.
							loadDataFromDB();
						}

						@Override
						public void onError() {
							loadDataFromDB();
						}

						@Override
						public void onDone(Object result) {
							// The communicator passes the parsed page as Object, so it is cast
							// back to Program here.
							Program posts = (Program) result;
							if (posts != null && posts.getPrograms() != null
									&& ctx != null) {
								for (Program.Programs p : posts.getPrograms()) {
									// Encode spaces so the image URLs stay loadable
									if (p.getBanner() != null) {
										p.setBanner(p.getBanner().trim()
												.replace(" ", "%20"));
									}
									if (p.getIcon() != null) {
										p.setIcon(p.getIcon().trim()
												.replace(" ", "%20"));
									}
									// Each program is saved before it is shown, so a later offline
									// visit can list it from the database.
									DBHelper.getInstance(ctx)
											.insertWithCheckUpdatePost(p);
									ScheduleObject obj = new ScheduleObject();
									try {
										obj.setDate(p
												.getProgram_date_string());
									} catch (Exception ex) {
										obj.setDate("");
										ex.printStackTrace();
									}
									try {
										obj.setShortDesc(p
												.getPost_content());
									} catch (Exception ex) {
										obj.setShortDesc("");
										ex.printStackTrace();
									}
									try {
										obj.setDesc(p.getPost_content());
									} catch (Exception ex) {
										obj.setDesc("");
										ex.printStackTrace();
									}
									try {
										if (p.isFavorite()) {
											obj.setFavorite(true);
										} else {
											obj.setFavorite(false);
										}
									} catch (Exception ex) {
										obj.setFavorite(false);
										ex.printStackTrace();
									}
									try {
										obj.setGroupName(p.getCategory()
												.getDescription());
									} catch (Exception ex) {
										obj.setGroupName("");
										ex.printStackTrace();
									}
									try {
										obj.setId(p.getID());
									} catch (Exception ex) {
										// Network rows fall back to id -1 where database rows use
										// 0.
										obj.setId(-1);
										ex.printStackTrace();
									}
									try {
										obj.setPicUrl(p.getIcon().trim()
												.replace(" ", "%20"));
									} catch (Exception ex) {
										obj.setPicUrl("");
										ex.printStackTrace();
									}
									try {
										obj.setTime(p
												.getProgram_time_string());
									} catch (Exception ex) {
										obj.setTime("");
										ex.printStackTrace();
									}
									try {
										obj.setTitle(p.getPost_title());
									} catch (Exception ex) {
										obj.setTitle("");
										ex.printStackTrace();
									}
									lstObj.add(obj);
								}
								if (ctx != null) {
									// Records in app settings that program data has been received
									// at least once.
									AppSettings.setValue(ctx, "is_get_data",
											true);
								}
								adapter = new ScheduleAdapter(getActivity(),
										lstObj);
								lst.setAdapter(adapter);
								try {
									((ActionBarActivity) getActivity())
											.setSupportProgressBarIndeterminateVisibility(false);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							// These run even when the result is null, so the group counts as
							// fetched and the offset moves on.
							arrGroup.get(getGroupPos()).setGetPrograms(true);
							offset++;
							isFirst = false;
							// A short page, or none, means there is nothing more to load
							if (posts == null || posts.getPrograms() == null || posts.getPrograms().length < 10) {
								isDone = true;
							}
						}

					});
		}

	}

	/**
	 * Same mapping as getPosts, but rows are appended to the current list for the next page.
	 */
	private void getMorePosts(final int groupId) {
		// Set before the request so onScroll, which fires many times while scrolling, does not
		// queue duplicates.
		loadingMore = true;
		if (ctx != null) {
			ProgramsCommunicator.getProgramsByGroupId(ctx, groupId, offset,
					new ProgramsCommunicator.dataloaderListner() {
						@Override
						public void onNoInternetConnection() {
							// The offset is not advanced on failure, so the next scroll asks for
							// the same page again.
							loadDataFromDB();
							loadingMore = false;
						}

						@Override
						public void onError() {
							loadDataFromDB();
							loadingMore = false;
						}

						@Override
						public void onDone(Object result) {
							Program posts = (Program) result;
							if (posts != null && posts.getPrograms() != null
									&& ctx != null) {
								for (Program.Programs p : posts.getPrograms()) {
									if (p.getBanner() != null) {
										p.setBanner(p.getBanner().trim()
												.replace(" ", "%20"));
									}
									if (p.getIcon() != null) {
										p.setIcon(p.getIcon().trim()
												.replace(" ", "%20"));
									}
									DBHelper.getInstance(ctx)
											.insertWithCheckUpdatePost(p);
									ScheduleObject obj = new ScheduleObject();
									try {
										obj.setDate(p
												.getProgram_date_string());
									} catch (Exception ex) {
										obj.setDate("");
										ex.printStackTrace();
									}
									try {
										obj.setShortDesc(p
												.getPost_content());
									} catch (Exception ex) {
										obj.setShortDesc("");
										ex.printStackTrace();
									}
									try {
										obj.setDesc(p.getPost_content());
									} catch (Exception ex) {
										obj.setDesc("");
										ex.printStackTrace();
									}
									try {
										if (p.isFavorite()) {
											obj.setFavorite(true);
										} else {
											obj.setFavorite(false);
										}
									} catch (Exception ex) {
										obj.setFavorite(false);
										ex.printStackTrace();
									}
									try {
										obj.setGroupName(p.getCategory()
												.getDescription());
									} catch (Exception ex) {
										obj.setGroupName("");
										ex.printStackTrace();
									}
									try {
										obj.setId(p.getID());
									} catch (Exception ex) {
										obj.setId(-1);
										ex.printStackTrace();
									}
									try {
										obj.setPicUrl(p.getIcon().trim()
												.replace(" ", "%20"));
									} catch (Exception ex) {
										obj.setPicUrl("");
										ex.printStackTrace();
									}
									try {
										obj.setTime(p
												.getProgram_time_string());
									} catch (Exception ex) {
										obj.setTime("");
										ex.printStackTrace();
									}
									try {
										obj.setTitle(p.getPost_title());
									} catch (Exception ex) {
										obj.setTitle("");
										ex.printStackTrace();
									}
									lstObj.add(obj);
								}
								if (ctx != null) {
									AppSettings.setValue(ctx, "is_get_data",
											true);
								}
								// Only the existing adapter is notified, unlike the first page,
								// which builds a new adapter.
								adapter.notifyDataSetChanged();
								try {
									((ActionBarActivity) getActivity())
											.setSupportProgressBarIndeterminateVisibility(false);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							arrGroup.get(getGroupPos()).setGetPrograms(true);
							offset++;
							loadingMore = false;
							// With pages of 10, a page of 10 keeps paging open, while a page of 7
							// or none ends it.
							if (posts == null || posts.getPrograms() == null || posts.getPrograms().length < 10) {
								isDone = true;
							}
						}
					});
		}

	}

	/**
	 * The cast here is not guarded, so this menu needs an ActionBarActivity host with a support
	 * action bar.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.schedule, menu);
		MenuItem item = menu.findItem(R.id.search);
		SearchView sv = new SearchView(((ActionBarActivity) getActivity())
				.getSupportActionBar().getThemedContext());
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
				| MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// The search view is attached as a collapsible action view and is shown in the bar when
		// there is room.
		MenuItemCompat.setActionView(item, sv);
		setupSearchView(sv);
	}

	private void setupSearchView(SearchView searchView) {
		// Not iconified, so the text field is open as soon as the action view expands.
		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(false);
		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint("Search Text");
	}

	/**
	 * The tapped position indexes lstObj directly to find the program id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
		Intent intent = new Intent(getActivity(), ProgramActivity.class);
		// The id is sent as a string extra under the key p_id.
		intent.putExtra("p_id", lstObj.get(itemPosition).getId()+"");
		startActivity(intent);
	}

	/**
	 * Every keystroke filters the list through the ListView text filter, and an empty query clears
	 * it; returning true marks the change as handled.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		if (TextUtils.isEmpty(newText)) {
			lst.clearTextFilter();
		} else {
			lst.setFilterText(newText);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the SearchView itself.
		return false;
	}

	/**
	 * Paging is driven by onScroll alone, so state changes are ignored.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Load the next page when the list is close to its end
		if (arrGroup.get(getGroupPos()).getTerm_id() != -1 && !isDone
				&& !isFirst) {
			// Counts the rows below the visible ones; with 30 rows, the first visible at 18 and 8
			// visible, 30 - 26 = 4, which is under 5, so the next page loads.
			if ((totalItemCount - (firstVisibleItem + visibleItemCount)) < 5) {
				if (!loadingMore && isOnline) {
					getMorePosts(arrGroup.get(getGroupPos()).getTerm_id());
				}
			}
		}

	}

}
