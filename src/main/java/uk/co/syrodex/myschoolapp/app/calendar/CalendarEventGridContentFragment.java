/*
 * Shows a month grid (a CaldroidFragment) above an event list child fragment. Both children are
 * fed from the activity-scoped CalendarViewModel's filtered events. Each new event list is
 * narrowed to the grid's visible month for the list, and every event's days are highlighted on the
 * grid. Swiping the grid to another month writes the new year and month back to the model and asks
 * it to load that month. Static helpers replace the stored events in one database transaction,
 * number their order, link them to categories and then renumber all year-group and other
 * categories.
 */
package uk.co.syrodex.myschoolapp.app.calendar;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.tordaren.uitoolkit2.Logger;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.calendar.caldroid.CustomCaldroidFragment;
import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;
import uk.co.syrodex.myschoolapp.app.util.ColorUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.CalendarViewModel;

public class CalendarEventGridContentFragment extends FragmentExt3 {

    private static final String BUNDLE_EVENTS = "events";
    private static final String BUNDLE_TODAY = "today";
    private static final String TAG = "CalendarEventGridContentFragment";

    private List<CalendarEvent> allEvents = null;

    private CalendarViewModel mCalendarModel;
    private SimpleDateFormat eventDateParser = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    private CaldroidFragment caldroid;

    private Calendar activeDate;

    private CalendarEventListContentFragment calendarEventListFragment;

    public static CalendarEventGridContentFragment newInstance(Bundle args) {
        CalendarEventGridContentFragment fragment = new CalendarEventGridContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Calendar is stored as a Serializable under BUNDLE_TODAY and read back in onCreate.
        outState.putSerializable(BUNDLE_TODAY, activeDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start uses the current moment; a recreation takes the saved Calendar instead.
        if(savedInstanceState != null){
            this.activeDate = (Calendar) savedInstanceState.getSerializable(BUNDLE_TODAY);
        } else {
            this.activeDate = Calendar.getInstance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_calendar_event_grid_content, container, false);

        // The model is scoped to the activity, so the grid, the list child and the activity share
        // one CalendarViewModel.
        mCalendarModel = new ViewModelProvider(requireActivity()).get(CalendarViewModel.class);
        // Each new filtered list rebuilds both the list contents and the grid highlights; the
        // observer is bound to the view lifecycle.
        mCalendarModel.getCalendarEventsFiltered().observe(getViewLifecycleOwner(), new Observer<List<CalendarEvent>>() {
            @Override
            public void onChanged(List<CalendarEvent> calendarEvents) {
                applyFilteredEvents(calendarEvents);
            }
        });

        Calendar startCal = Calendar.getInstance();
        startCal.add(Calendar.YEAR, -1);
        Calendar endCal = Calendar.getInstance();
        endCal.add(Calendar.YEAR, +1);

        caldroid = new CustomCaldroidFragment();

        Bundle args = new Bundle();
        // The model holds zero-based months, as Calendar does, while Caldroid takes 1 to 12. That
        // is why 1 is added here and subtracted wherever caldroid.getMonth() is read back; model
        // month 0 opens as January, 1. Both model values are unboxed, so they must already be set.
        args.putInt(CaldroidFragment.MONTH, mCalendarModel.getCalendarSelectedMonth().getValue() + 1);
        args.putInt(CaldroidFragment.YEAR, mCalendarModel.getCalendarSelectedYear().getValue());
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, false);
        args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);
        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidCustom);
        caldroid.setArguments(args);


        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

                // Tapping a day scrolls the list to the first event on or after that day, or to an
                // all-day event that spans it.
                calendarEventListFragment.scrollToDate(date);

            }

            @Override
            public void onCaldroidViewCreated() {
                try{
                    // The pager listener is attached in this callback, which runs once Caldroid's
                    // view exists.
                    caldroid.getDateViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            // A swipe stores the new year and zero-based month, then requests that
                            // month's events from the model.
                            mCalendarModel.selectYearMonth(caldroid.getYear(), caldroid.getMonth() - 1);
                            mCalendarModel.loadCalendarByDate(caldroid.getYear(), caldroid.getMonth() - 1);
                        }
                    });

                    int arrowColor = ContextCompat.getColor(getContext(), R.color.calendar_caldroid_navigation_arrow);
                    Drawable leftArrowDrawable = caldroid.getLeftArrowButton().getBackground();
                    ColorUtils.tint(leftArrowDrawable, arrowColor);

                    Drawable rightArrowDrawable = caldroid.getRightArrowButton().getBackground();
                    ColorUtils.tint(rightArrowDrawable, arrowColor);
                } catch (Exception e){
                    Logger.logInfo("");
                }
            }
        };

        caldroid.setCaldroidListener(listener);


        Bundle listArgs = new Bundle();
        // No category or home flag is passed, so the list child neither observes nor loads events
        // itself. It is filled only through setCalendarEvents from applyFilteredEvents.
        listArgs.putBoolean(CalendarEventListContentFragment.BUNDLE_LOAD_EVENTS, false);

        calendarEventListFragment = CalendarEventListContentFragment.newInstance(listArgs);

        // On recreation the child fragment manager restores both children, so replacing them again
        // would add duplicates; the fields then take the restored children instead.
        if (savedInstanceState == null) {
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.replace(R.id.calendar_grid_calendarview, caldroid,"fr1");
            t.replace(R.id.calendar_grid_event_list, calendarEventListFragment,"fr2");
            t.commit();
        } else {
            caldroid = (CaldroidFragment) getChildFragmentManager().findFragmentByTag("fr1");
            // The restored Caldroid is a different object from the one configured above, so the
            // listener is set on it again.
            caldroid.setCaldroidListener(listener);
            calendarEventListFragment = (CalendarEventListContentFragment) getChildFragmentManager().findFragmentByTag("fr2");
        }

        return rootView;
    }

    /**
     * Numbers events in list order, starting one above assignedOrder; assignedOrder 7 with three
     * events gives 8, 9, 10. A null or empty list is left unchanged.
     */
    public static void addOrder(List<CalendarEvent> events, int assignedOrder){
        if(events != null && events.size() > 0){
            int order = assignedOrder + 1;
            for(CalendarEvent evt: events){
                evt.event_order = order;
                order++;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).updateUI(26);

        mCalendarModel.loadCalendar(caldroid.getYear(), caldroid.getMonth() - 1);
    }

    /**
     * Returns 1000 plus the index of the first year-group category with this name; name at index 2
     * gives 1002. With no match it returns 1000, the same value as the first year group.
     */
    public static int getCategoryOrder(MSAStore store, String category_name){
        List<Category> categories = store.selectCategoryYearGroups();
        int order = 1000;
        for(int i = 0; i < categories.size(); i++){
            if(categories.get(i).category_name.equals(category_name)){
                order = 1000 + i;
                break;
            }
        }

        return order;
    }

    /**
     * Year groups get 1000, 1001, ... and other categories 2000, 2001, ..., in the order the store
     * returns them. All are then written back in one update, and the total count is returned.
     */
    public static int setCategoryOrder(MSAStore store){
        List<Category> categories = new ArrayList<>();
        Category curCategory;
        List<Category> yearGroups = store.selectCategoryYearGroups();
        int order = 1000;

        for(int i = 0; i < yearGroups.size(); i++){
            curCategory = yearGroups.get(i);
            curCategory.category_order = order;
            order++;
        }

        categories.addAll(yearGroups);

        order = 2000;
        List<Category> others = store.selectCategoryOthers();
        for(int i = 0; i < others.size(); i++){
            curCategory = others.get(i);
            curCategory.category_order = order;
            order++;
        }

        categories.addAll(others);

        store.updateCategories(categories);

        return categories.size();
    }

    /**
     * Returns false if anything in the insert loop throws; the transaction is then rolled back.
     * The two deletes run inside the transaction, so a rollback restores them.
     */
    public static boolean updateCalendarEvents(MSA2Database con, List<CalendarEvent> events){
        boolean res = true;
        CalendarEvent existingEvent;
        MSAStore store = con.msa2Store();
        con.beginTransaction();
        //clear All Category Relationships
        store.deleteAllCalendarJoins();
        //then remove all we currently have
        store.deleteAllCalendarEvents();

        int defaultOrder = 0;

        try {
            // Runs after deleteAllCalendarEvents in the same transaction. A null result or any
            // exception leaves the base at 0, so addOrder numbers from 1.
            Integer maxOrder = store.selectMaxOrderCalendarEvent();
            if(maxOrder != null){
                defaultOrder = maxOrder;
            }
        } catch (Exception ex){
            defaultOrder = 0;
        }

        // Number the events after the current maximum order
        addOrder(events, defaultOrder);

        try {
            List<EventCategoryBind> joins = new ArrayList<EventCategoryBind>();

            for (CalendarEvent event : events) {
                event.getEventDate();
                event.getStartDate();
                event.getEndDate();

                // All events were deleted first, so a match here can only come from an earlier
                // entry in this list with the same id. That later entry then updates the row and
                // keeps the earlier entry's order.
                existingEvent = store.selectCalendarEventById(event.id);
                if (existingEvent == null) {
                    store.insertCalendarEvent(event);
                    //also check categories they have their own
                    for (Category cat : event.categories) {
                        // Categories are matched by name. A new one is inserted and its row id is
                        // narrowed into cat.id; an existing one lends its id. Either way the join
                        // uses the stored id.
                        Category existingCategory = store.selectCategoryByName(cat.category_name);
                        if (existingCategory == null) {
                            long rowId = store.insertCategory(cat);
                            cat.id = (int) rowId;
                        } else {
                            cat.id = existingCategory.id;
                        }

                        // Only categories arriving without an order get one here; setCategoryOrder
                        // renumbers the year groups and others again after the transaction.
                        if (cat.category_order == null) {
                            cat.category_order = getCategoryOrder(store, cat.category_name);
                            store.updateCategory(cat);
                        }

                        // This checks joins already in the store, not those still pending in the
                        // joins list.
                        if (!checkJoin(con, cat.id, event.id)) {
                            joins.add(new EventCategoryBind(0, cat.id, event.id));
                        }
                    }
                    // The event's joins are inserted as one batch, and the list is cleared so the
                    // next new event starts empty.
                    store.insertJoinCalendar(joins);
                    joins.clear();
                } else {
                    //Assign Items
                    event.event_order = existingEvent.event_order;
                    store.updateCalendarEvent(event);
                }
            }

            // Marked successful only when every event was stored; otherwise endTransaction rolls
            // the whole import back.
            con.setTransactionSuccessful();
        } catch(Exception ex){
            Logger.logError("Laod news", ex);
            res = false;
        }
        finally {
            con.endTransaction();
            // Category renumbering runs after the transaction ends, so it happens whether the
            // import committed or rolled back.
            setCategoryOrder(store);
        }

        return res;
    }

    /**
     * The store call takes the event id first and the category id second, the reverse of this
     * method's parameters.
     */
    public static boolean checkJoin(MSA2Database con, int categoryId, int eventId){
        //any line with both items??
        return con.msa2Store().existJoinCalendar(eventId, categoryId) > 0;
    }

    /**
     * The list receives only events that start in the grid's visible year and month. The grid
     * highlights days for every event passed in.
     */
    private void applyFilteredEvents(List<CalendarEvent> events) {

        List<CalendarEvent> listVisibleEvents = new ArrayList<>();
        int visibleYear = caldroid.getYear();
        int visibleMonth = caldroid.getMonth() - 1;
        Calendar eventCal;

        for (CalendarEvent calEvent : events) {
            eventCal = Calendar.getInstance();
            eventCal.setTime(calEvent.getStartDate());

            // Calendar.MONTH is zero-based, matching visibleMonth after the subtraction above.
            if (eventCal.get(Calendar.YEAR) == visibleYear && eventCal.get(Calendar.MONTH) == visibleMonth) {
                listVisibleEvents.add(calEvent);
            }
        }

        calendarEventListFragment.setCalendarEvents(listVisibleEvents);
        calendarEventListFragment.scrollToCurrentDate();
        ColorDrawable highlight;

        int calPriColor = this.getCalendarPrimaryColor();
        // When the primary colour is white, the highlight uses the primary text colour instead.
        if(calPriColor != ContextCompat.getColor(getContext(), android.R.color.white)){
            highlight = new ColorDrawable(this.getCalendarPrimaryColor());
        } else {
            highlight = new ColorDrawable(getCalendarPrimaryTextColor());
        }

        //Need to reset all the color schemes first on the caldroid for all the selected dates.
        List<DateTime> selectedDts = (List<DateTime>) caldroid.getCaldroidData().get("selectedDates");

        // Reads Caldroid's current selection from its data map and clears each day's background
        // and text colour. This way days of events no longer present lose their highlight before
        // the selection is emptied.
        for(DateTime dt : selectedDts){
            caldroid.clearBackgroundDrawableForDateTime(dt);
            caldroid.clearTextColorForDate(new Date(dt.getMilliseconds(TimeZone.getDefault())));
        }

        caldroid.clearSelectedDates();

        for(CalendarEvent calEvent : events){
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(calEvent.getStartDate());

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(calEvent.getEndDate());

            // All-day events mark every day from start to end. Timed events mark only their start
            // day, because the end is reset to the start date. An all-day event from the 3rd to
            // the 5th marks three days; a timed one from the 3rd 09:00 to the 5th 17:00 marks only
            // the 3rd.
            if(calEvent.isAllDay){
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);
                startCal.set(Calendar.MILLISECOND, 0);

               endCal.set(Calendar.HOUR_OF_DAY, 23);
               endCal.set(Calendar.MINUTE, 59);
               endCal.set(Calendar.SECOND, 59);
               endCal.set(Calendar.MILLISECOND, 0);

            } else {
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);
                startCal.set(Calendar.MILLISECOND, 0);

                endCal.setTime(calEvent.getStartDate());
                endCal.set(Calendar.HOUR_OF_DAY, 23);
                endCal.set(Calendar.MINUTE, 59);
                endCal.set(Calendar.SECOND, 59);
                endCal.set(Calendar.MILLISECOND, 0);
            }

            // Start sits at midnight and end at 23:59:59 of the last day, so each day is visited
            // once, inclusive. An end before the start marks nothing.
            while (startCal.compareTo(endCal) <= 0) {
                Date date = startCal.getTime();
                caldroid.setSelectedDate(date);
                caldroid.setBackgroundDrawableForDate(highlight,date);
                startCal.add(Calendar.DATE, 1);
            }
        }

        // Redraws the grid once, after all selections and backgrounds are set.
        caldroid.refreshView();
    }
}
