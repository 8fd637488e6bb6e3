/*
 * Shows calendar events as swipeable pages, one tab per category, driven by the activity-wide
 * CalendarViewModel. onCreate reads the divider flag and the tab to open from the arguments.
 * onCreateView builds the ViewPager and TabLayout and subscribes to the model's events map. Each
 * new map replaces the pager's categories, rebuilds and evenly sizes the tabs, then selects a tab
 * by name. onResume asks the model to reload, which feeds that same observer.
 */
package uk.co.syrodex.myschoolapp.app.calendar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tordaren.uitoolkit2.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.viewmodels.CalendarViewModel;

/**
 * The Caledar fragment.
 */
public class CalendarEventListFragment extends FragmentExt3 {

    /**
     * Argument key for the title of the tab to open; selectTab compares it with tab texts exactly,
     * case included.
     */
    public static final String BUNDLE_ACTIVE_TAB_NAME = "active_tab_name";

    private static final String TAG = "CalendarEventListFragment";

    /**
     * The adapter for the {@link ViewPager}.
     */
    private CalendarPagerAdapter adapter;

    /**
     * Shows dividers between days.
     */
    private boolean showDivider = true;

    /**
     * Latest map from the view model, null until the first emission; its keys become the pager's
     * pages.
     */
    private Map<Category, List<CalendarEvent>> events = null;

    /**
     * The calendar tab layout.
     */
    private TabLayout tabLayout;

    /**
     * Taken from the arguments and selected again after every data update, before the model's own
     * selected category is applied.
     */
    private String activeTabName = null;

    /**
     * View model.
     */
    private CalendarViewModel mCalendarModel;

    private SimpleDateFormat separatorDateFormatter = new SimpleDateFormat("MMM yyyy");


    private String allTabTitle;

    private String keyDatesTabTitle;


    /**
     * Factory.
     *
     * @param args optionally may contain 'show_divider', defaults to 'true', and 'active_tab_name'.
     * @return the new fragment
     */
    public static CalendarEventListFragment newInstance(Bundle args) {
        // args may be null; onCreate then keeps the defaults (dividers shown, no tab preselected).
        CalendarEventListFragment fragment = new CalendarEventListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // Falls back to true when the key is absent.
            showDivider = args.getBoolean("show_divider", true);
            activeTabName = args.getString(BUNDLE_ACTIVE_TAB_NAME);
        }

        allTabTitle = translation.getAll();
        keyDatesTabTitle = translation.getKeyDates();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_calendar_events, container, false);

        // Scoped to the activity, so every fragment of that activity that asks for
        // CalendarViewModel gets the same instance and the same events and selected category.
        mCalendarModel = new ViewModelProvider(requireActivity()).get(CalendarViewModel.class);

        // Bound to the view lifecycle, so LiveData delivers only once the view is started, after
        // onCreateView has returned; adapter and tabLayout, assigned below, are therefore set
        // before the first callback runs.
        mCalendarModel.getEvents().observe(getViewLifecycleOwner(), new Observer<Map<Category, List<CalendarEvent>>>() {

                    @Override
                    public void onChanged(Map<Category, List<CalendarEvent>> categoryListMap) {

                        events = categoryListMap;

                        applyCalendarEvents();

                        // The argument's tab is chosen first, so a non-null selected category in
                        // the model, chosen next, wins; a name that matches no tab leaves the
                        // selection unchanged.
                        selectTab(activeTabName);

                        Category selectedCategory = mCalendarModel.calendarSelectedCategory.getValue();
                        if(selectedCategory != null) {
                            selectTab(selectedCategory.category_name);
                        }
                    }

                }
        );

        // Starts with no map, so it has zero pages and no tabs until the observer delivers data.
        adapter = new CalendarPagerAdapter(getChildFragmentManager(), showDivider, null);

        ViewPager viewPager = rootView.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        tabLayout = rootView.findViewById(R.id.sliding_tabs);
        // Links the tabs to the adapter: tab texts come from getPageTitle and are rebuilt whenever
        // the adapter notifies a change.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setSelectedTabIndicatorColor(this.getPrimaryColor());

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger.logInfo("");

                adapter.getCategoryByTitle(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateUI(7);
        mCalendarModel.loadCalendar(null, null);
    }


    /**
     * Adds 'MMM yyyy' separators to the calendar events of every category, whenever the month changes.
     */
    private void addMonthSeparators() {

        Calendar pivotCal = Calendar.getInstance();
        pivotCal.setTimeInMillis(0L);

        Calendar currentCal = Calendar.getInstance();

        for (Map.Entry<Category, List<CalendarEvent>> entry : events.entrySet()) {

            ListIterator<CalendarEvent> iterator = entry.getValue().listIterator();
            while (iterator.hasNext()) {
                CalendarEvent event = iterator.next();

                currentCal.setTime(event.getEventDate());

                if (pivotCal.get(Calendar.MONTH) != currentCal.get(Calendar.MONTH) ||
                        pivotCal.get(Calendar.YEAR) != currentCal.get(Calendar.YEAR)) {

                    CalendarEvent monthSeparator = new CalendarEvent();
                    monthSeparator.description = separatorDateFormatter.format(currentCal.getTime());
                    monthSeparator.id = null;

                    iterator.previous(); // move the iterator back, as it's at the next element
                    iterator.add(monthSeparator);
                    iterator.next();

                    pivotCal.setTime(currentCal.getTime());
                }

            }
        }
    }


    private void applyCalendarEvents() {

        // Replaces the page list with the map's keys in the map's iteration order; a null or empty
        // map leaves zero pages.
        adapter.setItems(events);

        // Makes the ViewPager, and through it the TabLayout, re-read the count and titles from the
        // adapter; this rebuilds the tabs, so it comes before they are stretched.
        adapter.notifyDataSetChanged();

        // stretch every tab to an equal share of the tab strip
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        // Child 0 of the TabLayout is the strip that holds the tab views. Width 0 with weight 1
        // splits that strip evenly, e.g. three tabs each get one third whatever their title
        // lengths.
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            View tabView = vg.getChildAt(j);
            // The cast holds because the strip is a LinearLayout, so its children carry
            // LinearLayout parameters.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1;
            tabView.setLayoutParams(layoutParams);
        }
    }


    private void selectTab(String tabName) {
        // open the Fragment pointed at by tabName
        if (TextUtils.isEmpty(tabName)) {
            // Null or empty names select nothing, which covers the missing argument and a category
            // without a name.
            return;
        }
        int tabsCount = tabLayout.getTabCount();

        for (int i = 0; i < tabsCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // The first tab whose text equals the name is selected and the search stops, so
                // duplicate titles resolve to the leftmost tab.
                if (tab.getText() != null && tab.getText().toString().equals(tabName)) {
                    tab.select();
                    break;
                }
            }
        }

    }


    public void checkEmptyCategories() {
    }


}
