/*
 * Ties an action bar tab to one fragment of a given class: the first selection instantiates it and
 * adds it to the container under the tag, later selections reattach that same instance, and
 * unselecting detaches it, so one fragment is reused for the tab's lifetime.
 */
package ir.velvotia.tv3.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

public class SupportFragmentTabListener<T extends Fragment> implements
		ActionBar.TabListener {
	private Fragment mFragment;
	private final FragmentActivity mActivity;
	private final String mTag;
	private final Class<T> mClass;
	private final int mfragmentContainerId;

	public SupportFragmentTabListener(FragmentActivity activity, String tag,
			Class<T> clz) {
		mActivity = activity;
		mTag = tag;
		mClass = clz;
		// Without an explicit container id the fragment goes into the activity's root content
		// view.
		mfragmentContainerId = android.R.id.content;

	}

	public SupportFragmentTabListener(int fragmentContainerId,
			FragmentActivity activity, String tag, Class<T> clz) {
		mActivity = activity;
		mTag = tag;
		mClass = clz;
		mfragmentContainerId = fragmentContainerId;

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		if (mFragment == null) {
			mFragment = Fragment.instantiate(mActivity, mClass.getName());
			ft.add(mfragmentContainerId, mFragment, mTag);
		} else {

			ft.attach(mFragment);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The fragment is still null before the tab's first selection, so there is nothing to
		// detach yet.
		if (mFragment != null) {
			ft.detach(mFragment);
		}
	}

	/**
	 * Reselecting a tab that is already shown does nothing.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
}
