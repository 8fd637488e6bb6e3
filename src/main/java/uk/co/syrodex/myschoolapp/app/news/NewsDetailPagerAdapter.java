/*
 * Feeds a ViewPager with one NewsDetailContentFragment per news item, each built from a bundle
 * that holds the item. The page count and titles come from the same list, and setNews refills it
 * and notifies the pager so the count is read again.
 */
package uk.co.syrodex.myschoolapp.app.news;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.ui.SaveStateFragmentStatePagerAdapter;

/**
 * Pager adapter to support the view pager in the
 * news detail fragment
 */

public class NewsDetailPagerAdapter extends SaveStateFragmentStatePagerAdapter {

    /**
     * The constructor keeps the caller's list itself, so setNews clearing and refilling it also
     * changes the caller's list.
     */
    private List<News> news;

    public NewsDetailPagerAdapter(FragmentManager fm, List<News> news){
        super(fm);
        this.news = news;
    }

    @Override
    public Fragment getItem(int i) {

        // Each page gets its own bundle, with the item stored under the "news" key.
        Bundle b = new Bundle();
        b.putParcelable("news", news.get(i));
        return NewsDetailContentFragment.newInstance(b);
    }

    @Override
    public int getCount() {
        return news == null ? 0 : news.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any error, such as a null list or a bad position, is swallowed and gives an empty title;
        // an item whose title is null gives null.
        String title = "";
        try {
            title = news.get(position).title;
        }catch (Exception e){

        }
        return title;
    }

    /**
     * Copies the given items into the held list in place, creating that list if it is null, then
     * notifies so the pager reads the new count.
     */
    public void setNews(List<News> news){
        if(this.news == null)
            this.news = new ArrayList<>();
        this.news.clear();
        this.news.addAll(news);
        notifyDataSetChanged();
    }
}
