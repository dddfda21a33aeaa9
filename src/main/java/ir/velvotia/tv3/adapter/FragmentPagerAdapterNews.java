/*
 * Supplies one NewsFragment page per RSS feed in a view pager, with each tab titled by its feed
 * title. The list passed to the constructor is used directly for the page count, the page content
 * and the titles.
 */
package ir.velvotia.tv3.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ir.velvotia.karinautils.farsi.Farsi;
import ir.velvotia.karinautils.font.FontCorrector;
import ir.velvotia.karinautils.font.FontNames;
import ir.velvotia.tv3.fragment.NewsFragment;
import ir.velvotia.tv3.models.RssObject;

import java.util.ArrayList;

public class FragmentPagerAdapterNews extends FragmentPagerAdapter {
    private ArrayList<RssObject> rssItems;
    private Context ctx;


    public FragmentPagerAdapterNews(FragmentManager fm, Context context, ArrayList<RssObject> rssItems) {
        super(fm);
        this.ctx = context;
        this.rssItems = rssItems;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is already
        // attached, so a new fragment is built just for those cases.
        NewsFragment f = new NewsFragment();
        f.setRss(rssItems.get(position));
        return f;
    }

    @Override
    public int getCount() {
        return rssItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tab titles are first passed through Farsi.Convert and then through FontCorrector with
        // the YEKAN font name.
        String str = Farsi.Convert(rssItems.get(position).getTitle());
        return FontCorrector.corrector(ctx, str, FontNames.YEKAN);
    }
}
