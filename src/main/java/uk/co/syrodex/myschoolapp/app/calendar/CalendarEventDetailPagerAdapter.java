/*
 * Supplies a view pager with one CalendarEventDetailContentFragment per event in the given list,
 * passing each event through BUNDLE_CALENDAR_EVENT and titling each page with that event's date
 * string.
 */
package uk.co.syrodex.myschoolapp.app.calendar;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.ui.SaveStateFragmentStatePagerAdapter;

public class CalendarEventDetailPagerAdapter extends SaveStateFragmentStatePagerAdapter {
    /**
     * Read live by getCount, getItem and getPageTitle, so changes to this list change the pages.
     */
    private List<CalendarEvent> calendarEvents;

    public CalendarEventDetailPagerAdapter(FragmentManager fm, List<CalendarEvent> calendarEvents) {
        super(fm);
        this.calendarEvents = calendarEvents;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // No reload flag is set, so these pages never ask the calendar model to reload in
        // onResume.
        bundle.putParcelable(CalendarEventDetailContentFragment.BUNDLE_CALENDAR_EVENT, calendarEvents.get(position));
        return CalendarEventDetailContentFragment.newInstance(bundle);
    }

    @Override
    public int getCount() {
        return calendarEvents.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return calendarEvents.get(position).date;
    }

}
