package uk.co.syrodex.myschoolapp.app.calendar;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.ui.SaveStateFragmentStatePagerAdapter;

/**
 * Adapter for the list of {@link CalendarEventListContentFragment}.
 *
 * Each category in the argument is rendered as a fragment, using
 * {@link CalendarEventListContentFragment#newInstance(android.os.Bundle)}.
 *
 * The rendered fragments are provided by {@link #getItem(int)}.
 *
 * The category name may be used for the fragment title, using {@link #getPageTitle(int)}.
 */
public class CalendarPagerAdapter extends SaveStateFragmentStatePagerAdapter {

    /**
     * Categories shown as pages.
     */
    private List<Category> categories;

    /**
     * Show divider lines between dates?
     */
    private boolean showDivider;


    /**
     * Page order follows the iteration order of the map's key set. A null or empty map gives no
     * pages.
     */
    public CalendarPagerAdapter(FragmentManager fm, boolean showDivider, Map<Category, List<CalendarEvent>> items) {
        super(fm);
        this.showDivider = showDivider;
        categories = new ArrayList<>();
        categories.clear();
        if (items != null && !items.keySet().isEmpty()) {
            categories.addAll(items.keySet());
        }
    }

    /**
     * Provides the fragment to be used for the tab at the specified position.
     */
    @Override
    public Fragment getItem(int position) {

        Bundle args = new Bundle();
        args.putBoolean("show_divider", showDivider);
        // Each page gets its category as a parcelable, is told not to load events itself, and is
        // told to scroll to the current date.
        args.putBoolean("load_events", false);
        args.putBoolean("scroll_to_current_date", true);
        args.putParcelable("load_event_category", categories.get(position));

        /*
            set the category, and the current date
         */
        return CalendarEventListContentFragment.newInstance(args);
    }

    @Override
    public int getCount() {
        return categories.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the end yields an empty title instead of throwing.
        if (categories.size() > position) {
            return categories.get(position).category_name;
        }
        return "";
    }


    /**
     * Returns the first category whose name equals the title exactly. It returns null for an empty
     * title or no match.
     */
    public Category getCategoryByTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            for (Category category : categories) {
                if (category.category_name.equals(title)) {
                    return category;
                }
            }
        }
        return null;
    }


    public void setItems(Map<Category, List<CalendarEvent>> events) {
        // Refills the same list in key-set order and does not notify. The caller must call
        // notifyDataSetChanged.
        categories.clear();
        if (events != null && !events.keySet().isEmpty()) {
            categories.addAll(events.keySet());
        }
    }

    /**
     * A null list keeps the current pages. Otherwise the list is adopted by reference, so later
     * outside edits change the pages.
     */
    public void setItems(List<Category> categories) {
        if (categories != null) {
            this.categories = categories;
        }
    }
}
