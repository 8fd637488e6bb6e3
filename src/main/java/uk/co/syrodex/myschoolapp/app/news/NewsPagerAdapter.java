/*
 * A pager adapter that builds one NewsListContentFragment page per category. The categories are
 * the keys of the news map, kept in that map's key iteration order; the news lists in the map's
 * values are not handed to the pages. Each page gets the divider flag and its category in a bundle
 * and loads its own content.
 */
package uk.co.syrodex.myschoolapp.app.news;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.ui.SaveStateFragmentStatePagerAdapter;

/**
 * Pager adapter with one news list page per news category.
 */
public class NewsPagerAdapter extends SaveStateFragmentStatePagerAdapter {

    private boolean showDivider;
    private List<Category> categories;
    private Map<Category, List<News>> news;

    public NewsPagerAdapter(FragmentManager fm, boolean showDivider, Map<Category, List<News>> news) {
        super(fm);

        this.showDivider = showDivider;

        categories = new ArrayList<>();

        // The list is new and already empty, so this clear has no effect. A null or empty map
        // leaves the pager with zero pages.
        categories.clear();

        if (news != null && !news.keySet().isEmpty()) {
            categories.addAll(news.keySet());
        }
    }

    @Override
    public Fragment getItem(int position) {


        Bundle newsBundle = new Bundle();
        // The position is stored one-based, so the first page (position 0) gets 1.
        newsBundle.putInt("page_position", position + 1);
        newsBundle.putBoolean(NewsListContentFragment.BUNDLE_SHOW_DIVIDER, showDivider);

        Category category = categories.get(position);

        newsBundle.putParcelable(NewsListContentFragment.BUNDLE_CATEGORY, category);

        return NewsListContentFragment.newInstance(newsBundle);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        if (categories.size() > position) {
            return categories.get(position).category_name;
        }

        return "";
    }

    /**
     * Rebuilds the pages from the map's keys, replacing the previous categories in place.
     */
    public void setItems(Map<Category, List<News>> news) {
        categories.clear();

        if (news != null && !news.keySet().isEmpty()) {
            categories.addAll(news.keySet());
        }

        refreshTabTitles();
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * change the pages. A null list leaves the current categories unchanged.
     */
    public void setItems(List<Category> categories) {
        if (categories != null) {
            this.categories = categories;
            refreshTabTitles();
        }
    }

    private void refreshTabTitles() {


    }
}
