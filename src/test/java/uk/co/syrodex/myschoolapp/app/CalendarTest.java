/*
 * Drives MainActivity's calendar screens under Robolectric. setUp writes school and user ids to
 * the app database, then builds the activity. Each test navigates by calling activity methods
 * directly and polls the main looper with waitFor until the asynchronously loaded views have rows.
 * Helpers find the fragment in main_fragment_container and its child fragments (the tab pages, and
 * the Caldroid grid tagged "fr1") to read adapters and selected dates. The tests check the tabs,
 * the month separators in each tab's list, grid selection and scrolling, an event opened from a
 * push and added to the device calendar, and that a calendar updateCalendarEvents cannot store
 * leaves the stored events as they were.
 */
package uk.co.syrodex.myschoolapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.DateGridFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent;
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEventGridContentFragment;
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEventsAdapter;
import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;
import uk.co.syrodex.myschoolapp.app.menu.MenuItem;
import uk.co.syrodex.myschoolapp.app.push.PushNotificationActivity;

/**
 * The calendar in MainActivity against the stand-in school server (school 1: seven events
 * from 40 days ago to 96 days ahead, four of them key dates, half term over five days).
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Kept so a test can call recreate(); main must then be reassigned to the new instance,
     * because the helpers all read views through main.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The app has to be started before DaoConfig writes to its database.
        AppHost.start();
        DaoConfig config = new DaoConfig();
        // Both ids are written before buildActivity, so MainActivity finds them when it is first
        // set up.
        config.putValI("school_id", 1L, MSAApplication.getInstance().getDb());
        config.putValI("user_id", 1L, MSAApplication.getInstance().getDb());
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before any test step runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @Test
    public void keyDatesLinkOpensTheTabsAndEachTabListsItsEventsByDateWithOneSeparatorPerMonth() throws Exception {
        // The assertion on the selected tab below shows that this link opens the tabs with the key
        // dates tab selected.
        main.HomePageLinkClick("calendar-category", "-2", "");
        String all = AppDefinition.getInstance().getCurrentTranslation().getAll();
        String keyDates = AppDefinition.getInstance().getCurrentTranslation().getKeyDates();
        // The two tab pages load separately. pageList returns null until a page's view exists, and
        // filled treats that as not ready, so the wait covers both the page being created and its
        // data arriving.
        waitFor(() -> filled(pageList(all)) && filled(pageList(keyDates)));
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);

        assertEquals(all, tabs.getTabAt(0).getText());
        assertEquals(keyDates, tabs.getTabAt(1).getText());
        assertEquals(keyDates, tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        Set<String> titles = new HashSet<>();
        // Tabs from index 2 onward are categories. A set is used because their order is not
        // asserted, and containsAll still passes if the school has further categories.
        for (int i = 2; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertTrue(titles.toString(), titles.containsAll(List.of("Year 3", "Trips", "Holidays", "Sport", "School life")));

        // The list's separator rows are not counted, so only real events have to add up to 7 and
        // 4.
        assertMonths(pageList(all), 7);
        assertMonths(pageList(keyDates), 4);
    }

    @Test
    public void gridShowsTheMonthsEventsAndPickingADateShowsItsEvent() throws Exception {
        // from the list, by its title-bar button
        main.showFragment(7, false, null, true);
        // mCurrentFragment only takes the new id once the screen is actually shown, so later steps
        // wait for it.
        waitFor(() -> main.mCurrentFragment == 7);
        // viewButton rebuilds the menu, so the item it finds is the one whose title offers the
        // other view. Asking for the grid title here means the list is the view showing now.
        main.onOptionsItemSelected(viewButton(AppDefinition.getInstance().getCurrentTranslation().getGridView()));
        waitFor(() -> grid() != null && list(R.id.calendar_grid_event_list).getAdapter().getItemCount() > 0);
        CaldroidFragment caldroid = grid();
        RecyclerView list = list(R.id.calendar_grid_event_list);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, while Caldroid's getMonth counts from 1. For example,
        // March is 2 in Calendar and 3 in Caldroid, hence the +1.
        assertEquals(now.get(Calendar.MONTH) + 1, caldroid.getMonth());

        // every entry starts in this month, and each of its days is selected in the grid
        List<?> selected = (List<?>) caldroid.getCaldroidData().get("selectedDates");
        CalendarEventsAdapter adapter = (CalendarEventsAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Calendar start = adapter.getCalendarItem(i).getEventDateCalendar();
            assertEquals(now.get(Calendar.MONTH), start.get(Calendar.MONTH));
            // Caldroid's selectedDates holds its own DateTime values, so each start date is
            // converted with CalendarHelper before contains can match it.
            assertTrue(selected.contains(CalendarHelper.convertDateToDateTime(start.getTime())));
        }

        // picking a day brings its first entry into view (the list shows one row here)
        int last = adapter.getItemCount() - 1;
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // A 60 px list fits only one row, so the first visible position equals the row scrolled
        // to. With a taller list, several rows fit and the position could stay 0 whatever was
        // scrolled.
        list.getLayoutParams().height = 60;
        list.scrollToPosition(last);
        // findFirstVisibleItemPosition only reflects a scroll after a layout pass has run.
        layout();
        assertEquals(last, rows.findFirstVisibleItemPosition());
        // The date pager's current index is reduced modulo NUMBER_OF_PAGES to pick, from
        // Caldroid's page fragments, the one now on screen.
        DateGridFragment page = caldroid.getFragments().get(caldroid.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES);
        // Finds the grid cell holding the first entry's date. If the date were not in the visible
        // month, indexOf would give -1 and the click below would hit no cell.
        int cell = page.getGridAdapter().getDatetimeList().indexOf(CalendarHelper.convertDateToDateTime(adapter.getCalendarItem(0).getEventDate()));
        // A null view is passed; position and id are both the cell index, which is what the grid's
        // item click listener receives.
        page.getGridView().performItemClick(null, cell, cell);
        layout();
        // After the date is picked, the list scrolls back to row 0, the first entry of that day.
        assertEquals(0, rows.findFirstVisibleItemPosition());

        // the grid leaves for the list, and again for a section of the menu
        String all = AppDefinition.getInstance().getCurrentTranslation().getAll();
        // The list title button switches back, and the All tab filling again shows the list really
        // came back.
        main.onOptionsItemSelected(viewButton(AppDefinition.getInstance().getCurrentTranslation().getListView()));
        waitFor(() -> filled(pageList(all)));
        main.onOptionsItemSelected(viewButton(AppDefinition.getInstance().getCurrentTranslation().getGridView()));
        waitFor(() -> grid() != null);
        // A menu section opened from the grid has to replace it. The contacts phone and the title
        // confirm that the new screen took over the container.
        main.onMenuItemClicked(MenuItem.CONTACTS);
        waitFor(() -> main.findViewById(R.id.contacts_phone) != null && "01865 000100".equals(text(R.id.contacts_phone)));
        assertEquals(AppDefinition.getInstance().getCurrentTranslation().getContact(), main.getTitle().toString());
    }

    @Test
    public void gridRecreatedWithTheActivityStillShowsTheMonthsEvents() throws Exception {
        main.showFragment(26, false, null, true);
        waitFor(() -> grid() != null && list(R.id.calendar_grid_event_list).getAdapter().getItemCount() > 0);
        // The count before recreation is the target the restored list must reach again.
        int entries = list(R.id.calendar_grid_event_list).getAdapter().getItemCount();

        // as on rotation: the restored grid and list are the ones that get the events
        main = controller.recreate().get();
        // The container is checked first because list() would call findViewById on a null view
        // while the restored layout is not there yet.
        waitFor(() -> grid() != null && main.findViewById(R.id.calendar_grid_event_list) != null
                && list(R.id.calendar_grid_event_list).getAdapter().getItemCount() == entries);
        // Non-empty selected dates show that the events reached the restored Caldroid, not only
        // the list.
        assertFalse(((List<?>) grid().getCaldroidData().get("selectedDates")).isEmpty());
    }

    /** The title bar's list/grid button, with the title it shows now. */
    private android.view.MenuItem viewButton(String title) {
        // onCreateOptionsMenu fills a fresh RoboMenu with the items for the current mode, and
        // findMenuItem then picks the one whose title matches.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        return menu.findMenuItem(title);
    }

    @Test
    public void eventFromAPushIsFoundOnTheServerAndItsDetailAddsItToTheDeviceCalendar() throws Exception {
        MSAStore store = MSA2Database.get(main).msa2Store();
        // Joins and events are both cleared, so event 203 is not in the store and has to be
        // fetched for the detail screen.
        store.deleteAllCalendarJoins();
        store.deleteAllCalendarEvents();
        // The push id is passed as a string extra, not a number.
        main.processPushNotificationData(new Intent().putExtra(PushNotificationActivity.PUSH_TARGET, "calendar-event")
                .putExtra(PushNotificationActivity.PUSH_CALENDAR_EVENT_ID, "203"));
        waitFor(() -> main.findViewById(R.id.calendar_event_detail_title) != null);

        assertEquals("Year 3 trip to the Natural History Museum", text(R.id.calendar_event_detail_title));
        assertEquals("08:45 - 16:00", text(R.id.calendar_event_detail_time));
        assertEquals("Coach leaves at 8:45. Packed lunch needed.", text(R.id.calendar_event_detail_description));
        // Reading row 203 back from the store shows that the fetched event was saved while the
        // detail was loaded.
        assertEquals("Year 3 trip to the Natural History Museum", store.selectCalendarEventExtById(203).description);

        // The permission is granted before the tap, so adding goes straight to an insert instead
        // of asking for permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        main.findViewById(R.id.calendar_detail_add).performClick();
        // The shadow content resolver records inserts. The first one recorded must be the event
        // row, with the event's title.
        assertEquals("Year 3 trip to the Natural History Museum",
                shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(CalendarContract.Events.TITLE));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        main.findViewById(R.id.calendar_detail_open_in_web).performClick();
        // Open in web starts an activity whose data is the event's link.
        assertEquals("https://museum.example/visit", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void calendarThatCannotBeStoredLeavesTheStoredEventsInPlace() throws Exception {
        MSA2Database db = MSA2Database.get(main);
        // The calendar is fetched synchronously through the API; mData is cast unchecked to the
        // event list.
        List<CalendarEvent> events = (List<CalendarEvent>) MSAApplication.getInstance().getApi().getSchoolCalendar("1", "en", null, false).mData;
        assertTrue(CalendarEventGridContentFragment.updateCalendarEvents(db, events));

        // the same calendar, with an event whose categories are missing
        List<CalendarEvent> again = (List<CalendarEvent>) MSAApplication.getInstance().getApi().getSchoolCalendar("1", "en", null, false).mData;
        // A second fetch gives separate objects, so setting categories to null on the last event
        // leaves the first list unchanged.
        again.get(again.size() - 1).categories = null;
        assertFalse(CalendarEventGridContentFragment.updateCalendarEvents(db, again));
        // The stored count still equals the first calendar's size, so the failed update neither
        // removed nor partly replaced the earlier events.
        assertEquals(events.size(), db.msa2Store().selectCalendarEvent().size());
    }

    /**
     * Walks the adapter's rows, where a null id marks a month separator. The first row must be a
     * separator, because month is null until one is seen, and a separator can never be last,
     * because it reads the next row. Each separator must lead to a later month than the previous
     * one, and each event must be in the same month as, and not earlier than, the row before it.
     * For example: separator, 3 Mar, 10 Mar, separator, 1 Apr gives a count of 3.
     */
    private void assertMonths(RecyclerView list, int events) {
        CalendarEventsAdapter adapter = (CalendarEventsAdapter) list.getAdapter();
        List<CalendarEvent> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) entries.add(adapter.getCalendarItem(i));
        Calendar month = null;
        int count = 0;
        for (int i = 0; i < entries.size(); i++) {
            CalendarEvent e = entries.get(i);
            if (e.id == null) {
                // a separator stands before the first event of each month, and only there
                Calendar next = entries.get(i + 1).getEventDateCalendar();
                // year*12+month turns a date into a month index, so year ends compare correctly.
                // For example, Dec 2024 is 24299 and Jan 2025 is 24300.
                assertTrue(month == null || next.get(Calendar.YEAR) * 12 + next.get(Calendar.MONTH) > month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH));
                month = next;
                continue;
            }
            Calendar c = e.getEventDateCalendar();
            assertTrue(c.get(Calendar.MONTH) == month.get(Calendar.MONTH) && c.get(Calendar.YEAR) == month.get(Calendar.YEAR));
            // Because month was moved to the previous event, this checks that events within a
            // month are in ascending order.
            assertTrue(!c.before(month));
            month = c;
            count++;
        }
        assertEquals(events, count);
    }

    /** The list of the tab with this title, once its page is there. */
    private RecyclerView pageList(String tab) {
        // The tab pages are child fragments of the screen in the main container. Each page carries
        // its Category under "load_event_category", and a page without a view is skipped.
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        for (Fragment page : host == null ? List.<Fragment>of() : host.getChildFragmentManager().getFragments()) {
            Category category = page.getArguments().getParcelable("load_event_category");
            if (page.getView() != null && tab.equals(category.category_name))
                return page.getView().findViewById(R.id.calendar_events_list);
        }
        return null;
    }

    private static boolean filled(RecyclerView list) {
        // Null-safe, so waitFor can poll before the page exists.
        return list != null && list.getAdapter().getItemCount() > 0;
    }

    private CaldroidFragment grid() {
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // Null while no screen is in the container, so waitFor can poll it.
        return host == null ? null : (CaldroidFragment) host.getChildFragmentManager().findFragmentByTag("fr1");
    }

    private RecyclerView list(int container) {
        // The container id picks the outer view, whose nested calendar_events_list is the list
        // wanted.
        return main.findViewById(container).findViewById(R.id.calendar_events_list);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void layout() {
        // A layout is requested, then the looper is idled for 100 ms so the layout pass and any
        // posted scroll both run.
        main.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 20 ms so background work can
     * post its results, which is about 10 s at most. The final assert fails the test if the
     * condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
