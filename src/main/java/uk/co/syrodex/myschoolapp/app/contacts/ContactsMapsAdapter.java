package uk.co.syrodex.myschoolapp.app.contacts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.ui.SaveStateFragmentStatePagerAdapter;

/**
 * List adapter for the maps views
 */
public class ContactsMapsAdapter extends SaveStateFragmentStatePagerAdapter {

    /**
     * This stores the school locations
     */

    private List<SchoolLocation> locations;

    /**
     * The school name
     */

    private String schoolName;

    /**
     * Construction
     * @param fm The fragment manager to use
     * @param locations The school locations
     * @param schoolName The school name
     */

    public ContactsMapsAdapter(final FragmentManager fm, final List<SchoolLocation> locations, String schoolName) {
        super(fm);
        this.locations = locations;
        this.schoolName = schoolName;
    }

    /**
     * Get item - ie a fragment
     * @param i The position to get.
     * @return The fragment to use at that position
     */

    @Override
    public Fragment getItem(final int i) {
        // getCount reports 0 when locations is null, so the pager should not reach this null
        // return.
        if ( locations == null ) {
            return null;
        }
        Bundle arg = new Bundle();
        // Each page receives its location and name through its own argument Bundle, so the page
        // can be recreated from its arguments alone.
        arg.putParcelable(ContactsMapDetailFragment.BUNDLE_LOCATION, locations.get(i));
        arg.putString(ContactsMapDetailFragment.BUNDLE_SCHOOL_NAME, schoolName);
        return ContactsMapDetailFragment.newInstance(arg);
    }

    /**
     * The total number of fragments to support
     * @return The number of locations to work with
     */

    @Override
    public int getCount() {
        // The count tracks the current list. After setItems, the caller must call
        // notifyDataSetChanged, as ContactsFragment does, so the pager picks up the new count.
        return locations == null ? 0 : locations.size();
    }

    /**
     * Set the school locations
     * @param locations The locations to work with
     */

    public void setItems(final List<SchoolLocation> locations) {
        // The list reference is stored as given, not copied.
        this.locations = locations;
    }

    /**
     * Set the school name
     * @param schoolName The name of the school
     */

    public void setSchoolName(final String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * Get the title for a given page
     * @param i The page to get
     * @return The title to show (address line 1)
     */

    @Override
    public CharSequence getPageTitle(final int i) {
        // The title is address_line_1, which may be null or empty.
        return locations == null ? "" : locations.get(i).address_line_1;
    }
}
