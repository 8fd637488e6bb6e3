/*
 * Supplies one pager page per key of a category-to-videos map, and the tab title is the category
 * name. tabTitles is an array copy of the map's keys in iteration order, rebuilt in the
 * constructor and in setItems. Each page is a new VideoListContentFragment that receives its
 * category and the divider flag.
 */
package uk.co.syrodex.myschoolapp.app.video;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;
import java.util.Map;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.models.Video;
import uk.co.syrodex.myschoolapp.app.ui.SaveStateFragmentStatePagerAdapter;

public class VideoPagerAdapter extends SaveStateFragmentStatePagerAdapter {
    private Map<Category, List<Video>> videos;
    private Category[] tabTitles =null;
    private boolean showDivider;

    public VideoPagerAdapter(FragmentManager fm, boolean showDivider, Map<Category, List<Video>> videos) {
        super(fm);
        this.showDivider = showDivider;
        this.videos = videos;
        refreshTabTitles();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Stored as a 1-based page number, so the first tab gets 1.
        args.putInt("page_position", position + 1);
        args.putBoolean(VideoListContentFragment.BUNDLE_SHOW_DIVIDER, showDivider);
        args.putParcelable(VideoListContentFragment.BUNDLE_CATEGORY, tabTitles[position]);
        return VideoListContentFragment.newInstance(args);
    }

    @Override
    public int getCount() {
        // A null map gives zero pages.
        return videos == null ? 0 : videos.keySet().size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return videos == null ? "" : tabTitles[position].category_name;
    }

    public void setItems(Map<Category, List<Video>> videos) {
        this.videos = videos;
        refreshTabTitles();
    }


    private void refreshTabTitles() {
        // A null map leaves the previous tabTitles array unchanged.
        if (videos != null)
            this.tabTitles = videos.keySet().toArray(new Category[videos.keySet().size()]);
    }
}
