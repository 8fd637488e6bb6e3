/*
 * Robolectric tests of the local persistence layer. Before each test the MSA2Database tables are
 * emptied. Rows are then written through the MSAStore DAO and read back through its queries,
 * checking sort order, joins to the shared Category table, date-range reads and deletes. The last
 * test stores typed key-value settings through DaoConfig on a SQLiteDatabase opened from
 * DatabaseHelper. The helpers build fixed dates in one year and insert categories whose generated
 * ids feed the join rows.
 */
package uk.co.syrodex.myschoolapp.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent;
import uk.co.syrodex.myschoolapp.app.calendar.EventCategoryBind;
import uk.co.syrodex.myschoolapp.app.consent.Child;
import uk.co.syrodex.myschoolapp.app.consent.ConsentCategory;
import uk.co.syrodex.myschoolapp.app.consent.ConsentCategoryBind;
import uk.co.syrodex.myschoolapp.app.consent.ConsentChild;
import uk.co.syrodex.myschoolapp.app.consent.ConsentItem;
import uk.co.syrodex.myschoolapp.app.messages.ReadMessage;
import uk.co.syrodex.myschoolapp.app.models.PushMessageExt;
import uk.co.syrodex.myschoolapp.app.models.SchoolEntity;
import uk.co.syrodex.myschoolapp.app.models.Video;
import uk.co.syrodex.myschoolapp.app.news.NewCategoryBind;
import uk.co.syrodex.myschoolapp.app.news.News;
import uk.co.syrodex.myschoolapp.app.news.NewsImage;
import uk.co.syrodex.myschoolapp.app.video.VideoCategoryBind;

/** The local stores: MSA2Database's MSAStore and the Config values of DaoConfig. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private MSA2Database db;
    private MSAStore store;

    @Before
    public void open() {
        db = MSA2Database.get(RuntimeEnvironment.getApplication());
        // clearAllTables empties every Room table, so rows from an earlier test cannot change the
        // counts or orders asserted here.
        db.clearAllTables();
        store = db.msa2Store();
    }

    private static Date day(int month, int day) {
        // month counts from 0, as in Calendar, so day(1, 2) is the 2nd of the second month, at
        // midnight local time.
        return new GregorianCalendar(2024, month, day).getTime();
    }

    private Category category(String name) {
        Category c = new Category(name, false, null);
        // The row id generated by insertCategory is kept on the object, and the join rows use it
        // as the category id.
        c.id = (int) store.insertCategory(c);
        return c;
    }

    @Test
    public void newsWithCategoriesAndImages() {
        // Ids 11 and 12 get news_order 1 and 2 and dateReal months 01 and 02.
        for (long id = 11; id <= 12; id++) {
            News n = new News();
            n.id = id;
            n.title = "News " + id;
            n.dateReal = "2024-0" + (id - 10) + "-01 10:00:00";
            n.news_order = (int) id - 10;
            store.insertNews(n);
        }
        Category c = category("Sports");
        // The same join row is inserted twice. The delete at the end reports 2, so both copies are
        // stored, yet selectNewsByCategory still returns the news once.
        store.insertJoin(Arrays.asList(new NewCategoryBind(0, c.id, 12), new NewCategoryBind(0, c.id, 12)));
        // Images go in with item_order 1 and then 0, so reading back img0 before img1 shows the
        // query sorts by item_order, not by insertion.
        for (int o = 1; o >= 0; o--) {
            NewsImage image = new NewsImage();
            image.fk_news = 12L;
            image.item_order = o;
            image.image = "img" + o;
            store.insertNewsImage(image);
        }

        // 12 comes before 11, the reverse of insertion; it has both the higher news_order and the
        // later dateReal.
        assertEquals(Arrays.asList(12L, 11L), store.selectNews().stream().map(n -> n.id).collect(Collectors.toList()));
        assertEquals("News 12", store.selectNewsbyId(12).title);
        assertNull(store.selectNewsbyId(13));
        assertEquals(1, store.selectNewsByCategory(c.id).size());
        assertEquals(1L, (long) store.selectNewsByCategoryCount(c.id));
        // The maximum is 2, the largest news_order, not the largest id 12.
        assertEquals(Integer.valueOf(2), store.selectMaxNews());
        assertEquals(Arrays.asList("img0", "img1"), store.selectImageNewsByNewsId(12).stream().map(i -> i.image).collect(Collectors.toList()));
        assertEquals(2, store.deleteAllCategoryJoinsByNewsId(12));
    }

    private void event(int id, Date start, Date end, boolean keyDate) {
        CalendarEvent e = new CalendarEvent();
        e.id = id;
        e.setStartDate(start);
        e.setEndDate(end);
        e.key_date = keyDate;
        store.insertCalendarEvent(e);
    }

    @Test
    public void calendarEventsWithCategoriesAndDateReads() {
        // Event 101 runs from the end of the first month into the second; 102 is a one-day key
        // date in the third month.
        event(101, day(0, 30), day(1, 2), false);
        event(102, day(2, 5), day(2, 5), true);
        Category c = category("Trips");
        store.insertJoinCalendar(Collections.singletonList(new EventCategoryBind(0, c.id, 101)));

        assertEquals(1, store.existJoinCalendar(101, c.id));
        assertEquals(Integer.valueOf(101), store.selectCalendarByCategory(c.id).get(0).id);
        // February: only the event that runs from January into it
        List<CalendarEvent> february = store.selectCalendarEventInterval(day(1, 1).getTime(), day(1, 29).getTime());
        assertEquals(1, february.size());
        assertEquals(day(1, 2), february.get(0).getEndDate());
        assertEquals(Integer.valueOf(102), store.selectCalendarEventKeyDate().get(0).id);
        assertEquals(1, store.selectCalendarEventKeyDate().size());
        assertEquals(day(0, 30), store.selectCalendarEventMin().getStartDate());
        assertEquals(day(2, 5), store.selectCalendarEventMax().getEndDate());
        assertNotNull(store.selectCalendarEventById(102));
    }

    @Test
    public void videosWithCategories() {
        Video concert = new Video();
        concert.title = "Concert";
        concert.created_at = day(0, 1);
        // The id returned by insert is stored back on the video so the join can reference it; the
        // second, empty video gets no category.
        concert.video_id = store.insert(concert);
        store.insert(new Video());
        Category c = category("Music");
        store.insertVideoJoin(Collections.singletonList(new VideoCategoryBind(0, c.id, concert.video_id.intValue())));

        List<Video> music = store.selectVideosByCategory(c.id);
        assertEquals(1, music.size());
        assertEquals("Concert", music.get(0).title);
        // created_at must come back equal to the stored Date.
        assertEquals(day(0, 1), music.get(0).created_at);
        assertEquals(2, store.selectAllVideos().size());
    }

    @Test
    public void consentItemsWithCategoriesAndChildren() {
        category("Year 7");
        ConsentItem item = new ConsentItem();
        item.consent_id = 5;
        item.consent_title = "Trip";
        store.insert(item);
        // Each consent category is inserted, and its generated id is bound at once to consent 5,
        // so the trip belongs to both categories.
        for (ConsentCategory cc : Arrays.asList(new ConsentCategory("Year 7", true, null), new ConsentCategory("Clubs", false, null))) {
            store.insert(new ConsentCategoryBind(0, (int) store.insertConsentCategory(cc), 5));
        }
        store.insert(new Child(3, "Ann", "Lee", null));
        ConsentChild link = new ConsentChild();
        link.fk_Child = 3;
        link.fk_ConsentItem = 5;
        link.status = "denied";
        store.insert(link);

        // the tabs: year groups, then the others, each category once
        Map<ConsentCategory, List<ConsentItem>> tabs = new HashMap<>();
        List<ConsentCategory> categories = new ArrayList<>(store.selectConsentCategoryYearGroups());
        categories.addAll(store.selectConsentCategoryOthers());
        for (ConsentCategory cc : categories) {
            tabs.put(cc, store.selectConsentItemByCategory(cc.id));
        }
        assertEquals(Arrays.asList("Year 7", "Clubs"), categories.stream().map(cc -> cc.category_name).collect(Collectors.toList()));
        // A fresh ConsentCategory from selectConsentCategoryByName finds the map entry, so
        // ConsentCategory equality and hashing work on values loaded separately.
        assertEquals("Trip", tabs.get(store.selectConsentCategoryByName("Clubs")).get(0).consent_title);

        // Argument order differs between these reads: selectChildsByConsentAndChildId takes
        // consent then child, and selectConsentChildByChildAndConsent takes child then consent.
        assertEquals(1, store.selectChildsByConsentAndChildId(5, 3).size());
        ConsentChild stored = store.selectConsentChildByChildAndConsent(3, 5);
        stored.status = "granted";
        // update writes the changed status back to the same row, so the read by consent id then
        // sees granted.
        store.update(stored);
        assertEquals("granted", store.selectConsentChildByConsentId(5).get(0).status);

        // clearing the consent tables, in the callers' order, leaves the shared Category table
        store.deleteAllConsentCategoryBind();
        store.deleteAllConsentItem();
        store.deleteAllConsentCategory();
        store.deleteAllConsentChild();
        store.deleteAllChild();
        assertTrue(store.selectConsentCategory().isEmpty());
        assertNotNull(store.selectCategoryByName("Year 7"));
    }

    @Test
    public void readMessagesAndPushMessages() {
        store.insertReadMessage(new ReadMessage(40));
        assertNotNull(store.selectReadMessageById(40));
        assertNull(store.selectReadMessageById(41));
        // The result is cast to ArrayList, so selectReadMessageAll must keep returning that type
        // for this test.
        assertEquals(40, ((ArrayList<ReadMessage>) store.selectReadMessageAll()).get(0).getId());

        PushMessageExt m = new PushMessageExt();
        m.id = 40L;
        m.text = "Hello";
        m.consent_id = 5;
        m.created_at = day(0, 2);
        m.read = true;
        // Reading back checks the boxed consent_id, the Date created_at and the boolean read flag.
        store.insertPushMessages(Collections.singletonList(m));
        PushMessageExt back = store.selectPushMessages().get(0);
        assertEquals("Hello", back.text);
        assertEquals(Integer.valueOf(5), back.consent_id);
        assertEquals(day(0, 2), back.created_at);
        assertTrue(back.read);
    }

    @Test
    public void schoolEntities() {
        // Deleting and inserting inside one transaction replaces the whole school list at once.
        db.runInTransaction(() -> {
            store.deleteAllSchoolEntities();
            store.insertSchoolEntities(Arrays.asList(new SchoolEntity(9, "Beech"), new SchoolEntity(4, "Abbey")));
        });
        List<SchoolEntity> schools = store.selectSchoolEntityAll();
        // Abbey (id 4) reads back first although it was inserted after Beech (id 9).
        assertEquals(4, schools.get(0).schoolId);
        assertEquals("Beech", schools.get(1).schoolName);
    }

    @Test
    public void configValues() {
        // DaoConfig does not hold a database; each call is given the SQLiteDatabase to use.
        SQLiteDatabase helperDb = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        DaoConfig config = new DaoConfig();
        config.putValS(DaoConfig.API_KEY, "k1", helperDb);
        // Writing the same key twice keeps only the last value, so k2 is read back.
        config.putValS(DaoConfig.API_KEY, "k2", helperDb);
        config.putValI("school_id", 7, helperDb);
        // 1700000000000 is beyond int range, so LAST_UPDATE is read back with getValI as a Long,
        // while school_id is read as an Integer with getValInt.
        config.putValI(DaoConfig.LAST_UPDATE, 1700000000000L, helperDb);
        config.putValB(DaoConfig.USER_INITIALIZED, true, helperDb);

        assertEquals("k2", config.getValS(DaoConfig.API_KEY, helperDb));
        assertEquals(Integer.valueOf(7), config.getValInt("school_id", helperDb));
        assertEquals(Long.valueOf(1700000000000L), config.getValI(DaoConfig.LAST_UPDATE, helperDb));
        assertTrue(config.getValB(DaoConfig.USER_INITIALIZED, helperDb));
        // A key never written reads as null.
        assertNull(config.getValS("missing", helperDb));
    }
}
