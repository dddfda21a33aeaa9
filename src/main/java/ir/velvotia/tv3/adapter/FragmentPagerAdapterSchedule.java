/*
 * Supplies one ScheduleFragment page per schedule category. Each fragment receives the whole
 * category list and its own position, and each tab is titled with that category's name.
 */
package ir.velvotia.tv3.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ir.velvotia.tv3.fragment.ScheduleFragment;
import ir.velvotia.tv3.models.network.Groups;

import java.util.ArrayList;

public class FragmentPagerAdapterSchedule extends FragmentPagerAdapter {
    private Context ctx;
    private ArrayList<Groups.Categories> dataCat;


    public FragmentPagerAdapterSchedule(FragmentManager fm, Context context, ArrayList<Groups.Categories> dataCat) {
        super(fm);
        this.ctx = context;
        this.dataCat = dataCat;
    }

    @Override
    public Fragment getItem(int position) {
        ScheduleFragment f = new ScheduleFragment();
        // Every fragment receives the full list plus its own index rather than a single category.
        f.setGroupPos(position);
        f.setCategories(dataCat);
        return f;

    }

    @Override
    public int getCount() {
        return dataCat.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Category names are used as tab titles without Farsi conversion or font correction.
        return dataCat.get(position).getName();
    }
}
