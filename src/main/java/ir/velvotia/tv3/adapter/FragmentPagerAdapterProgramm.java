/*
 * Builds the tabs for a single program page. The constructor decides which tabs exist from the
 * program's flags and content, in a fixed order of video, sound, photo, text, comment and
 * description, keeping fragments and titles as parallel lists that share each index. hasComment
 * reports the index of the comment tab so callers can jump to it.
 */
package ir.velvotia.tv3.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ir.velvotia.karinautils.farsi.Farsi;
import ir.velvotia.karinautils.font.FontCorrector;
import ir.velvotia.karinautils.font.FontNames;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.fragment.program.CommentFragment;
import ir.velvotia.tv3.fragment.program.DescFragment;
import ir.velvotia.tv3.fragment.program.PhotoFragment;
import ir.velvotia.tv3.fragment.program.SoundFragment;
import ir.velvotia.tv3.fragment.program.TextFragment;
import ir.velvotia.tv3.fragment.program.VideoFragment;
import ir.velvotia.tv3.models.network.Program;

import java.util.ArrayList;

public class FragmentPagerAdapterProgramm extends FragmentPagerAdapter {
    private Context ctx;
    ArrayList<Fragment> fragments;
    ArrayList<String> titles;

    /**
     * Starts at -1 and is incremented for each tab up to and including the comment tab, so it ends
     * holding the comment tab's index.
     */
    private int ctabIndex = -1;
    private boolean gotComment = false;

    public FragmentPagerAdapterProgramm(FragmentManager fm, Context context, Program.Programs p) {
        super(fm);
        ctx = context;
        Resources res = ctx.getResources();

        fragments = new ArrayList<>();
        titles = new ArrayList<>();

        // The loop index only selects the tab order; index 4 has no case, so that pass adds
        // nothing.
        for (int i = 0; i < 7; i++) {
            switch (i) {
                case 0:
                    if (p.isHasVideo()) {
                        VideoFragment vf = new VideoFragment();
                        vf.setP(p);
                        fragments.add(vf);
                        ctabIndex++;
                        titles.add(Farsi.Convert(res.getString(R.string.videoT)));
                    }
                    break;
                case 1:
                    if (p.isHasSound()) {
                        SoundFragment sf = new SoundFragment();
                        sf.setP(p);
                        fragments.add(sf);
                        ctabIndex++;
                        titles.add(Farsi.Convert(res.getString(R.string.soundT)));
                    }
                    break;
                case 2:
                    if (p.isHasImage()) {
                        PhotoFragment pf = new PhotoFragment();
                        pf.setP(p);
                        fragments.add(pf);
                        ctabIndex++;
                        titles.add(Farsi.Convert(res.getString(R.string.photoT)));
                    }
                    break;
                case 3:
                    if (p.isHasText()) {
                        TextFragment tf = new TextFragment();
                        tf.setP(p);
                        fragments.add(tf);
                        ctabIndex++;
                        titles.add(Farsi.Convert(res.getString(R.string.textT)));
                    }
                    break;
                // The comment tab is added without any condition, so gotComment is always true
                // once the constructor finishes.
                case 5:
                    CommentFragment cof = new CommentFragment();
                    cof.setP(p);
                    fragments.add(cof);
                    ctabIndex++;
                    gotComment = true;
                    titles.add(Farsi.Convert(res.getString(R.string.commentT)));
                    break;
                case 6:
                    // The description tab is added only for non-blank post content and does not
                    // touch ctabIndex, because it comes after the comment tab.
                    if (p.getPost_content() != null && p.getPost_content().trim().length() > 0 && p.getPost_content().trim() != "") {
                        DescFragment df = new DescFragment();
                        df.setP(p);
                        fragments.add(df);
                        titles.add(Farsi.Convert(res.getString(R.string.descT)));
                    }
                    break;
            }
        }

    }

    /**
     * Returns the comment tab's position; for example, a program with only video and text gives
     * video 0, text 1 and comment 2, so this returns 2.
     */
    public int hasComment() {
        if (!gotComment) {
            return -1;
        } else {
            return ctabIndex;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles already went through Farsi.Convert in the constructor, so only the YEKAN font
        // correction is applied here.
        return FontCorrector.corrector(ctx, titles.get(position), FontNames.YEKAN);
    }
}
