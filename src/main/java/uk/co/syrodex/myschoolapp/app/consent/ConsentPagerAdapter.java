package uk.co.syrodex.myschoolapp.app.consent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;
import java.util.Map;

import uk.co.syrodex.myschoolapp.app.R;

/**
 * Creates one ConsentListContentFragment per category. tabTitles sets page order and category_name
 * gives each tab its text.
 */
public class ConsentPagerAdapter extends FragmentPagerAdapter {

    private Map<ConsentCategory, List<ConsentItem>> items;
    private ConsentCategory tabTitles[] = null;
    private boolean showDivider;
    private FragmentManager mFM;

    public ConsentPagerAdapter(FragmentManager fm,
                               boolean showDivider,
                               Map<ConsentCategory, List<ConsentItem>> items) {

        super(fm);

        this.showDivider = showDivider;
        this.items = items;
        this.mFM = fm;

        refreshTabTitles();
    }

    @Override
    public Fragment getItem(int position) {

        ConsentCategory category = tabTitles[position];
        Bundle extras = new Bundle();
        // page_position is 1-based.
        extras.putInt("page_position", position + 1);
        extras.putParcelable(ConsentListContentFragment.CONSENT_CATEGORY, category);
        extras.putBoolean(ConsentListContentFragment.CONSENT_SHOW_DIVIDER, showDivider);
        return ConsentListContentFragment.newInstance(extras);
    }

    /**
     * Each data change drops every page and places them again through getItemId, so no page stays
     * at a position whose category has changed.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * A page is tagged by its category (its name's hash, as equals and hashCode use), not by its
     * position, so a page that is placed again shows the category of its new position.
     */
    @Override
    public long getItemId(int position) {
        return tabTitles[position].hashCode();
    }

    @Override
    public int getCount() {
        // The page count comes from the map's keys, so the map and tabTitles must hold the same
        // categories or positions run out of range.
        if(items == null) {
            return 0;
        }
        else {
            return items.keySet().size();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(items == null) {
            return "";
        }
        else {
            return tabTitles[position].category_name;
        }
    }

    private void refreshTabTitles() {
        if(items != null) {
            // Map key order is used here. For a HashMap this order is unspecified; setData passes
            // an explicit order instead.
            tabTitles = items.keySet().toArray(new ConsentCategory[items.keySet().size()]);
        }
    }

    public void setData(Map<ConsentCategory, List<ConsentItem>> items, List<ConsentCategory> tabTitles) {
        // Clears the previous map object itself, so any other holder of that map sees it emptied.
        this.items.clear();
        this.items = items;
        this.tabTitles = tabTitles.toArray(new ConsentCategory[tabTitles.size()]);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        tabTitles = new ConsentCategory[0];
        notifyDataSetChanged();
    }

    public Fragment getPage(int position) {
        // FragmentPagerAdapter tags pages "android:switcher:<containerId>:<itemId>", with the
        // itemId from getItemId, so this lookup works only while the pager container is
        // R.id.pager.
        return mFM.findFragmentByTag(frameworkFragmentName(R.id.pager, getItemId(position)));
    }

    private String frameworkFragmentName(int resId, long id) {
        return "android:switcher:" + resId + ":" + id;
    }
}
