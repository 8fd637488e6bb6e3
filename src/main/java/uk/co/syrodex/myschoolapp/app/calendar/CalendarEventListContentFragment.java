/*
 * Lists calendar events in a RecyclerView whose divider, category and home mode come from the
 * arguments bundle. In home mode the list follows the NewsViewModel's latest events. With a
 * category and no home mode, it reloads that category from the CalendarViewModel on every resume.
 * Otherwise a parent pushes events through setCalendarEvents. Taps record the category in the
 * shared model and open the event through MainActivity. The scroll helpers jump to the first event
 * on or after a date.
 */
package uk.co.syrodex.myschoolapp.app.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.CalendarViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.NewsViewModel;

public class CalendarEventListContentFragment extends FragmentExt3 implements View.OnClickListener {

    public static final String BUNDLE_EVENTS_LIMIT = "events_limit";
    public static final String BUNDLE_EVENT_LIST = "event_list";
    public static final String BUNDLE_SHOW_DIVIDER = "show_divider";
    public static final String BUNDLE_EVENT_CATEGORY = "load_event_category";
    public static final String BUNDLE_CALENDAR_HOME = "calendar_home";
    public static final String BUNDLE_LOAD_EVENTS = "load_events";
    public static final String BUNDLE_SCROLL_TO_CURRENT_DATE = "scroll_to_current_date";

    private static final String TAG = "CalendarEventListContentFragment";

    private RecyclerView recyclerView;
    private boolean showDivider = true;
    private List<CalendarEvent> events;
    private CalendarEventsAdapter adapter;
    private int eventsLimit = 0;
    private boolean loadEvents;
    private boolean scrollToCurrentDate = false;

    private CalendarViewModel mCalendarModel;
    private NewsViewModel mNewsModel;
    private Category mCategory;
    private Boolean calendarHome = false;
    private int primary_color = Color.parseColor("#ffffff");
    private int primary_text_color = Color.parseColor("#000000");
    /**
     * True from onResume until onPause or onDetach; the category load callback checks it before
     * touching the adapter.
     */
    private AtomicBoolean mIsLive = new AtomicBoolean(false);

    public static CalendarEventListContentFragment newInstance(Bundle args) {
        CalendarEventListContentFragment fragment = new CalendarEventListContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // Only a present bundle changes defaults. With no bundle at all, loadEvents stays
            // false, but a bundle without that key gives true.
            this.showDivider = args.getBoolean(BUNDLE_SHOW_DIVIDER, true);
            this.eventsLimit = args.getInt(BUNDLE_EVENTS_LIMIT, 0);

            if(args.containsKey(BUNDLE_EVENT_CATEGORY)){
                this.mCategory = args.getParcelable(BUNDLE_EVENT_CATEGORY);
            }

            if(args.containsKey(BUNDLE_CALENDAR_HOME)){
                this.calendarHome = args.getBoolean(BUNDLE_CALENDAR_HOME);
            }

            this.loadEvents = args.getBoolean(BUNDLE_LOAD_EVENTS, true);
            this.scrollToCurrentDate = args.getBoolean(BUNDLE_SCROLL_TO_CURRENT_DATE, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_calendar_event_list_content, container, false);

        mCalendarModel = new ViewModelProvider(requireActivity()).get(CalendarViewModel.class);
        mNewsModel = new ViewModelProvider(requireActivity()).get(NewsViewModel.class);

        if(calendarHome){
            // Home mode follows the news model's latest events; each update replaces the stored
            // list and redisplays it.
            mNewsModel.getLatestCalendarEventsList().observe(getViewLifecycleOwner(), new Observer<List<CalendarEvent>>() {
                @Override
                public void onChanged(List<CalendarEvent> calendarEvents) {
                    CalendarEventListContentFragment.this.events = calendarEvents;
                    setCalendarEvents(CalendarEventListContentFragment.this.events);

                    if(scrollToCurrentDate){
                        scrollToCurrentDate();
                    }
                }
            });
        }

        recyclerView = rootView.findViewById(R.id.calendar_events_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new OffsetItemDecorator(DimensionUtils.convertDpToPx(4, getContext()), 15, false, false, true,false));

        if(showDivider){
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                    layoutManager.getOrientation()));
        }

        // The events field outlives the view, so a rebuilt view starts its adapter from the last
        // loaded list; otherwise it starts empty.
        if(events != null) {
            adapter = new CalendarEventsAdapter(events, CalendarEventListContentFragment.this, this.getCalendarPrimaryColor(), this.getCalendarPrimaryTextColor());
        } else {
            adapter = new CalendarEventsAdapter(new ArrayList<CalendarEvent>(), CalendarEventListContentFragment.this, this.getCalendarPrimaryColor(), this.getCalendarPrimaryTextColor());
        }
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Stores this list's category in the shared model before the event is opened.
        if(this.mCategory != null){
            mCalendarModel.selectedCategory(this.mCategory);
        }

        int position = recyclerView.getChildAdapterPosition(v);
        CalendarEvent item = adapter.getCalendarItem(position);

        if (item != null) {
            ((MainActivity) getActivity()).onCalendarEventClicked(item, false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        this.mIsLive.set(true);
        // Category lists reload on every resume, except in home mode, where the observer supplies
        // the data.
        if(this.mCategory != null && !calendarHome){
            mCalendarModel.loadCalendarByCategory(this.mCategory, calendarEvents -> {
                // The result is kept even while paused, so a later onCreateView builds its adapter
                // from it.
                CalendarEventListContentFragment.this.events = (List<CalendarEvent>) calendarEvents;
                if(mIsLive.get()){
                    setCalendarEvents(CalendarEventListContentFragment.this.events);

                    if(scrollToCurrentDate){
                        scrollToCurrentDate();
                    }
                }

                return true;
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mIsLive.set(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mIsLive.set(false);
    }

    public void setCalendarEvents(List<CalendarEvent> calendarEvents) {
        // Does nothing before onCreateView has created the adapter.
        if (this.adapter != null) {
            this.adapter.setItems(calendarEvents);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scans the adapter in order and stops at the first event dated on or after the date, or at an
     * all-day event whose start-to-end range covers it. For a date of the 10th, with events on the
     * 8th and 12th, index 1 is chosen. With no match it scrolls to the last row; an empty list
     * does not scroll.
     */
    public void scrollToDate(final Date date) {
        int position = -1;

        if (this.adapter != null) {
            int count = adapter.getItemCount();

            for (int index = 0; index < count; index++) {
                CalendarEvent event = this.adapter.getCalendarItem(index);
                //Find the first event on or after this day, or an all-day event spanning it
                if(event.getEventDate() != null && event.getEventDate().compareTo(date) >=0 ){
                    position = index;
                    break;
                } else if (event.isAllDay
                        && event.getStartDate() != null && event.getEndDate() != null
                        && event.getStartDate().compareTo(date) <=0
                        && event.getEndDate().compareTo(date) >=0){
                    position = index;
                    break;
                }
            }

            if(count > 0){
                if(position >= 0){
                    recyclerView.scrollToPosition(position);
                } else {
                    recyclerView.scrollToPosition(count - 1);
                }
            }
        }
    }

    public void scrollToCurrentDate(){

        Calendar cal = Calendar.getInstance();
        // Midnight today, so events from earlier today still count as on or after the date.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        scrollToDate(cal.getTime());
    }
}
