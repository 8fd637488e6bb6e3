/*
 * Declares the Room queries and write methods the app uses to read and replace its stored news,
 * categories, calendar events, videos, consent data, school entities, read and push messages, and
 * school briefs. Room generates the implementation, which is obtained from
 * MSA2Database.msa2Store(). Links between news, events or videos and their categories live in join
 * tables; the join-insert methods fill them, and the by-category queries read them with INNER
 * JOIN. Single-row queries return null when nothing matches, MAX queries return null on an empty
 * table, and the @Insert methods abort on a primary-key clash. ConsentCategory shares the Category
 * table with Category, and ConsentChild is read from the ConsentItem table.
 */
package uk.co.syrodex.myschoolapp.app.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent;
import uk.co.syrodex.myschoolapp.app.calendar.EventCategoryBind;
import uk.co.syrodex.myschoolapp.app.consent.Child;
import uk.co.syrodex.myschoolapp.app.consent.ConsentCategory;
import uk.co.syrodex.myschoolapp.app.consent.ConsentCategoryBind;
import uk.co.syrodex.myschoolapp.app.consent.ConsentChild;
import uk.co.syrodex.myschoolapp.app.consent.ConsentItem;
import uk.co.syrodex.myschoolapp.app.messages.ReadMessage;
import uk.co.syrodex.myschoolapp.app.models.CalendarEventExt;
import uk.co.syrodex.myschoolapp.app.models.Event;
import uk.co.syrodex.myschoolapp.app.models.PushMessageExt;
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;
import uk.co.syrodex.myschoolapp.app.models.SchoolEntity;
import uk.co.syrodex.myschoolapp.app.models.Video;
import uk.co.syrodex.myschoolapp.app.news.NewCategoryBind;
import uk.co.syrodex.myschoolapp.app.news.News;
import uk.co.syrodex.myschoolapp.app.news.NewsImage;
import uk.co.syrodex.myschoolapp.app.video.VideoCategoryBind;

@Dao
public interface MSAStore {

    /*News table*/

    @Query("SELECT news_id, title, news_content, date_,  star_, wait_sync from News order by date_ DESC")
    List<News> selectNews();

    /**
     * Unlike selectNews, this also loads thumbnail, text_content and video_id. It returns null
     * when no row has this id.
     */
    @Query("SELECT news_id, title, news_content, date_,  star_, wait_sync, thumbnail, text_content, video_id from News where news_id = :newsId")
    News selectNewsbyId(int newsId);


    /* distinct avoids duplicate rows produced by the join */
    @Query("SELECT DISTINCT News.news_id, News.title, News.news_content, News.date_,  News.star_, News.wait_sync, News.thumbnail, News.text_content, News.video_id from News INNER JOIN newscategory_join on News.news_id = newscategory_join.new_id WHERE newscategory_join.category_id = :categoryId order by News.date_ DESC")
    List<News> selectNewsByCategory(int categoryId);


    /**
     * COUNT(DISTINCT) counts a news item once even when it has several bindings to the category.
     * For example, news 5 bound twice to category 3 adds 1, which matches the number of rows
     * selectNewsByCategory returns.
     */
    @Query("SELECT COUNT(DISTINCT News.news_id) AS count_  from News INNER JOIN newscategory_join on News.news_id = newscategory_join.new_id WHERE newscategory_join.category_id = :categoryId order by News.date_ DESC")
    Long selectNewsByCategoryCount(int categoryId);

    /**
     * Returns the highest news_id, or null for an empty table, so any caller deriving a next id
     * from it must handle null.
     */
    @Query("SELECT MAX(news_id) FROM News")
    Integer selectMaxNews();

    /**
     * The events not yet sent, read from the Event table.
     */
    @Query("SELECT * FROM Event WHERE sent = 0")
    List<Event> selectAllEventsToSend();


    /**
     * Finds the row by the entity's primary key; an object whose key is not stored changes
     * nothing.
     */
    @Update
    void updateNews(News news);

    /**
     * Returns the SQLite row id of the new row. Inserting a news_id that already exists throws
     * instead of replacing the row.
     */
    @Insert
    long insertNews(News news);

    @Delete
    void deleteNews(News news);

    @Query("DELETE FROM News")
    void deleteAllNews();


    /*Tables Category, NewsCategory_join*/
    @Update
    void updateCategories(List<Category> category);

    @Update
    void updateCategory(Category category);

    /**
     * Room picks the insertJoin overload by parameter type. The list form inserts every binding in
     * one transaction and returns nothing, while the single forms return the new row id.
     */
    @Insert
    void insertJoin(List<NewCategoryBind> newsCategory);

    @Insert
    long insertJoin(NewCategoryBind newCategoryBind);

    /**
     * Writes a single VideoCategoryBind row, the same kind of row that insertVideoJoin writes in
     * bulk.
     */
    @Insert
    long insertJoin(VideoCategoryBind videoCategoryBind);

    @Insert
    void insertVideoJoin(List<VideoCategoryBind> videoCategoryBind);

    @Query("DELETE FROM newscategory_join")
    void deleteAllJoins();

    /**
     * Returns how many bindings were removed, which is 0 when the news item had none.
     */
    @Query("DELETE FROM newscategory_join WHERE new_id = :newsId")
    int deleteAllCategoryJoinsByNewsId(int newsId);

    @Query("SELECT * FROM newscategory_join ")
    List<NewCategoryBind> selectAllNewsCategoryBind();

    @Query("SELECT * FROM newscategory_join WHERE new_id = :newsId")
    List<NewCategoryBind> selectNewsCategoryBind(int newsId);

    @Delete
    void deleteCategory(Category category);

    @Query("DELETE FROM Category")
    void deleteAllCategories();

    @Insert
    long insertCategory(Category category);

    /**
     * Returns only starred categories (star_ = 1), newest date_ first. selectCategoryYearGroups
     * and selectCategoryOthers return every category in the same order.
     */
    @Query("SELECT category_id, category_name, date_, star_, order_  from Category where star_ = 1 order by date_ DESC")
    List<Category> selectCategories();

    @Query("SELECT category_id, category_name, date_, star_, order_  from Category order by date_ DESC")
    List<Category> selectCategoryYearGroups();

    @Query("SELECT category_id, category_name, date_, star_, order_  from Category order by date_ DESC")
    List<Category> selectCategoryOthers();

    /**
     * If several categories share a name, LIMIT 1 picks one of them; returns null when no name
     * matches.
     */
    @Query("SELECT category_id, category_name, date_, star_, order_ from Category where category_name = :nameCategory LIMIT 1")
    Category selectCategoryByName(String nameCategory);

    /**
     * Reads the same Category row as selectCategoryByName but maps it into a ConsentCategory.
     */
    @Query("SELECT category_id, category_name, date_, star_, order_ from Category where category_name = :nameCategory LIMIT 1")
    ConsentCategory selectConsentCategoryByName(String nameCategory);

    /**
     * Returns the number of matching bindings, so 0 means the event is not yet bound to the
     * category.
     */
    @Query("SELECT COUNT(*)  FROM eventcategory_join where event_id = :eventId AND category_id = :categoryId")
    int existJoinCalendar(int eventId, int categoryId);


    /* NewsImage*/
    @Insert
    long insertNewsImage(NewsImage newsImage);

    @Query("DELETE FROM NewsImage where news_id = :newsId")
    void deleteAllNewsImagesById(long newsId);

    @Query("DELETE FROM NewsImage")
    void deleteAllNewsImages();

    @Query("SELECT * FROM NewsImage WHERE news_id = :newsId")
    List<NewsImage> selectImageNewsByNewsId(long newsId);

    @Update
    void updateNewsImage(NewsImage newsImage);


    /*Calendar*/

    @Query("SELECT event_id, title, date_, endDate_, long_desc, order_, html FROM Event WHERE date_ <= :endDate AND endDate_ >= :date")
    List<CalendarEvent> selectCalendarEventInterval(long date, long endDate);

    /**
     * A key date is a row whose date_ is not before its endDate_, e.g. date_ = endDate_ = 100.
     * Rows with a NULL endDate_ fail the comparison and are left out. Results come earliest first.
     */
    @Query("SELECT event_id, title, date_, endDate_, long_desc, order_, html FROM Event WHERE (date_ >= endDate_) ORDER BY date_ ASC ")
    List<CalendarEvent> selectCalendarEventKeyDate();

    /**
     * GROUP BY event_id collapses rows sharing an id into one row each.
     */
    @Query("SELECT event_id, title, date_, endDate_, long_desc, order_, html FROM Event GROUP BY event_id")
    List<CalendarEvent> selectCalendarEvent();


    /**
     * DISTINCT keeps an event once when several bindings link it to the category. Results are
     * ordered earliest date_ first, unlike the news-by-category query.
     */
    @Query("SELECT DISTINCT Event.event_id, Event.title, Event.date_, Event.endDate_, Event.long_desc, Event.order_, Event.html from Event INNER JOIN eventcategory_join on Event.event_id = eventcategory_join.event_id WHERE eventcategory_join.category_id = :categoryId order by Event.date_ ASC")
    List<CalendarEvent> selectCalendarByCategory(int categoryId);


    /**
     * Returns the same row as selectEventById, mapped into a CalendarEvent; returns null when the
     * id is absent.
     */
    @Query("SELECT * FROM Event WHERE Event.event_id = :eventId LIMIT 1")
    CalendarEvent selectCalendarEventById(int eventId);

    @Query("SELECT * FROM Event WHERE Event.event_id = :eventId LIMIT 1")
    Event selectEventById(int eventId);

    /**
     * Returns null when the Event table is empty.
     */
    @Query("SELECT MAX(order_) FROM Event")
    Integer selectMaxOrderCalendarEvent();


    @Query("DELETE FROM eventcategory_join")
    void deleteAllCalendarJoins();

    @Insert
    void insertJoinCalendar(List<EventCategoryBind> calendarCategory);

    @Insert
    long insertJoinCalendar(EventCategoryBind eventCategoryBind);

    @Delete
    void deleteCalendarEvent(CalendarEvent calendarEvent);

    @Query("DELETE FROM Event")
    void deleteAllCalendarEvents();

    @Insert
    long insertCalendarEvent(CalendarEvent calendarEvent);

    @Update
    void updateCalendarEvent(CalendarEvent calendarEvent);

    /**
     * Returns the latest-ending event and skips rows without an endDate_. Together with
     * selectCalendarEventMin it bounds the dates stored in Event.
     */
    @Query("SELECT * FROM Event WHERE endDate_ IS NOT NULL ORDER BY endDate_ DESC LIMIT 1")
    CalendarEvent selectCalendarEventMax();

    /**
     * Returns the earliest-starting event that has a date_, or null when no row has one.
     */
    @Query("SELECT * FROM Event WHERE date_ IS NOT NULL ORDER BY date_ LIMIT 1")
    CalendarEvent selectCalendarEventMin();

    @Query("SELECT event_id, title, date_, endDate_, long_desc, order_, html FROM Event GROUP BY event_id")
    List<Event> selectAllEvents();

    @Insert
    long insertEvent (Event event);

    @Update
    void updateEvent(Event event);

    /**
     * Inserts every event in one transaction, so one clashing event_id aborts the whole batch.
     */
    @Insert
    void insertEvents(List<Event> event);

    /*CALENDAR ****/

    @Query("DELETE FROM Event where event_id = :eventId")
    void deleteEventById(int eventId);

    /**
     * Runs the same statement as deleteAllCalendarEvents.
     */
    @Query("DELETE FROM Event")
    void deleteAllEvents();

    /*CALENDAR EXT ***/
    @Query("SELECT remote_id, caption, date_, status_, priority_, photo_iri, text_, category_id, schoolid_ FROM CalendarExt WHERE remote_id = :externalEventId LIMIT 1")
    CalendarEventExt selectCalendarEventExtById(int externalEventId);

    @Update
    void updateCalendarEventExt(CalendarEventExt calendarEventExt);

    @Delete
    void deleteCalendarEventExt(CalendarEventExt calendarEventExt);

    @Query("DELETE FROM CalendarExt")
    void deleteAllCalendarEventsExt();

    @Insert
    long insertCalendarEventExt(CalendarEventExt calendarExt);


    /*VIDEO*/

    @Query("SELECT video_id, title, date_, thumbnail, wait_sync, videoID FROM Video GROUP BY video_id")
    List<Video> selectAllVideos();

    /**
     * DISTINCT removes the duplicates produced by repeated bindings; results come oldest date_
     * first.
     */
    @Query("SELECT DISTINCT Video.video_id, Video.title, Video.date_, Video.thumbnail, Video.wait_sync, Video.videoID from Video INNER JOIN videocategory_join on Video.video_id = videocategory_join.video_id WHERE videocategory_join.category_id = :categoryId order by Video.date_ ASC")
    List<Video> selectVideosByCategory(int categoryId);

    /**
     * Returns null when the id is absent, and LIMIT 1 takes the first match.
     */
    @Query("SELECT * FROM Video WHERE video_id = :videoId LIMIT 1")
    Video selectVideoById(String videoId);


    @Query("DELETE FROM Video")
    void deleteAllVideos();

    @Insert
    long insert(Video video);

    @Insert
    void insertVideos(List<Video> videos);

    @Query("DELETE FROM Video where video_id = :videoId")
    void deleteVideoById(String videoId);

    @Query("DELETE FROM videocategory_join")
    void deleteAllVideoJoins();

    @Update
    void update(Video video);

    /* Tables ConsentCategory, consentcategory_join, Child*/

    @Delete
    void deleteCategory(ConsentCategory consentCategory);

    /**
     * Returns every category, newest first, mapped into ConsentCategory;
     * selectConsentCategoryOthers runs the same query.
     */
    @Query("SELECT category_id, category_name, date_, star_, order_  from Category order by date_ DESC")
    List<ConsentCategory> selectConsentCategoryYearGroups();

    @Query("SELECT category_id, category_name, date_, star_, order_  from Category order by date_ DESC")
    List<ConsentCategory> selectConsentCategoryOthers();

    @Query("DELETE FROM consentcategory_join")
    void deleteAllConsentCategoryBind();

    /**
     * Returns only starred categories, as selectCategories does, but mapped into ConsentCategory.
     */
    @Query("SELECT category_id, category_name, date_, star_, order_  from Category where star_ = 1 order by date_ DESC")
    List<ConsentCategory> selectConsentCategory();

    /**
     * Deletes from Category, so it also empties what selectCategories and the news category
     * queries read.
     */
    @Query("DELETE FROM Category")
    void deleteAllConsentCategory();

    @Insert
    void insertConsentCategory(List<ConsentCategoryBind> consentCategory);

    @Query("SELECT child_id, first_name, last_name, date_, consent_id  from Child where consent_id = :consentId order by last_name")
    List<Child> selectChildsByConsent(int consentId);

    /**
     * Because of LIMIT 1, the list holds at most one child; it is empty when that child is not
     * under the consent.
     */
    @Query("SELECT child_id, first_name, last_name, date_, consent_id  from Child where consent_id = :consentId and child_id = :childId order by last_name LIMIT 1")
    List<Child> selectChildsByConsentAndChildId(int consentId, int childId);

    @Query("SELECT child_id, first_name, last_name, date_, consent_id  from Child where child_id = :childId LIMIT 1")
    Child selectChildById(int childId);

    @Query("SELECT child_id, first_name, last_name, date_, consent_id  from Child")
    List<Child> selectAllChilds();


    @Insert
    long insertConsentCategory(ConsentCategory consentCategory);

    @Update
    void updateConsentCategory(ConsentCategory consentCategory);

    @Update
    void updateConsentCategory(List<ConsentCategory> consentCategory);

    @Update
    void update(ConsentCategoryBind consentCategoryBind);

    @Insert
    long insert(ConsentCategoryBind consentCategoryBind);

    @Query("DELETE FROM consentcategory_join where id = :consentCategoryId")
    void deleteConsentCategoryBindById(int consentCategoryId);

    @Query("SELECT id, category_id, consent_item_id from consentcategory_join where category_id = :categoryId")
    List<ConsentItem> selectConsentItemByCategory(int categoryId);

    /**
     * The subquery turns the name into a category_id. SQLite uses the subquery's first row if
     * several categories share the name, and an unknown name yields NULL, which matches no
     * binding.
     */
    @Query("SELECT id, category_id, consent_item_id from consentcategory_join where category_id = (SELECT category_id FROM Category WHERE category_name = :categoryName)")
    List<ConsentItem> selectConsentItemByCategoryName(String categoryName);

    @Query("SELECT id, category_id, consent_item_id from consentcategory_join where id = :consentCategoryId")
    ConsentCategoryBind selectConsentCategoryBindById(int consentCategoryId);

    /**
     * Returns null when the child has no record for that consent.
     */
    @Query("SELECT * FROM ConsentItem where child_id = :childId AND consent_id = :consentId LIMIT 1")
    ConsentChild selectConsentChildByChildAndConsent(int childId, int consentId);

    @Query("DELETE FROM Child where child_id = :childId")
    void deleteChildById(int childId);

    @Query("DELETE FROM Child")
    void deleteAllChild();

    @Insert
    long insert(Child child);

    @Update
    void update(Child child);

    @Query("SELECT * FROM ConsentItem where id = :consentItemId LIMIT 1")
    ConsentItem selectConsentItemById(int consentItemId);

    @Query("SELECT * FROM ConsentItem")
    List<ConsentItem> selectAllConsentItem();

    @Insert
    long insert(ConsentItem consentItem);

    @Update
    void update(ConsentItem consentItem);

    @Insert
    void insert(List<ConsentItem> consentItem);

    @Query("SELECT * FROM ConsentItem where consent_id = :consentId")
    List<ConsentChild> selectConsentChildByConsentId(int consentId);

    /**
     * Clears the ConsentItem table, which also removes every ConsentChild because both are read
     * from it. deleteAllConsentChild runs the same statement.
     */
    @Query("DELETE FROM ConsentItem")
    void deleteAllConsentItem();

    @Query("DELETE FROM ConsentItem where id = :consentItemId")
    void deleteConsentItemById(int consentItemId);


    /* Table: Consent / ConsentItem ****/
    @Query("DELETE FROM ConsentItem")
    void deleteAllConsentChild();

    /**
     * Runs as one transaction, so a clashing key aborts the whole batch.
     */
    @Insert
    void insertConsentChild(List<ConsentChild> consentChild);

    @Insert
    long insert(ConsentChild consentChild);

    @Update
    void update(ConsentChild consentChild);

    /**
     * LIMIT 1 keeps this list to at most one record, whereas selectConsentChildByConsentId returns
     * every record for the consent.
     */
    @Query("SELECT * FROM ConsentItem where consent_id = :consentId LIMIT 1")
    List<ConsentChild> selectConsentChildsByConsentId(int consentId);

    @Query("SELECT * FROM ConsentItem where id = :consentChildId LIMIT 1")
    ConsentChild selectConsentChildById(int consentChildId);

    @Query("DELETE FROM ConsentItem where id = :consentChildId")
    void deleteConsentChildById(int consentChildId);

    /* Table: Schoolentity */
    @Query("DELETE FROM Schoolentity")
    void deleteAllSchoolEntities();

    @Query("SELECT * FROM Schoolentity order by id")
    List<SchoolEntity> selectSchoolEntityAll();

    /**
     * Returns null when no entity has this schoolid.
     */
    @Query("SELECT * FROM Schoolentity where schoolid = :schoolId")
    SchoolEntity selectSchoolEntityById(long schoolId);

    @Update
    void updateSchoolEntity(SchoolEntity schoolEntity);

    @Insert
    long insertSchoolEntity(SchoolEntity schoolEntity);

    @Insert
    void insertSchoolEntities(List<SchoolEntity> schoolEntity);


    /*Table: Readed message ***/
    @Query("DELETE FROM ReadedMessage")
    void deleteAllReadMessages();

    @Query("SELECT * FROM ReadedMessage")
    List<ReadMessage> selectReadMessageAll();

    /**
     * Returns null when no read message has this ID.
     */
    @Query("SELECT * FROM ReadedMessage where ID = :readMessageId")
    ReadMessage selectReadMessageById(long readMessageId);

    @Update
    public void updateReadMessage(ReadMessage readMessage);

    @Insert
    long insertReadMessage(ReadMessage readMessage);

    @Insert
    void insertReadMessages(List<ReadMessage> readMessages);

    /*Table: PushMessage ***/
    @Query("DELETE FROM PUSHMESSAGES")
    void deleteAllPushMessages();

    @Query("SELECT * FROM PUSHMESSAGES")
    List<PushMessageExt> selectPushMessages();

    /**
     * Returns the number of rows updated, which is 0 when the message's primary key is not stored.
     */
    @Update
    public int updatePushMessage(PushMessageExt pushMessage);

    @Insert
    long insertPushMessage(PushMessageExt pushMessage);

    @Insert
    void insertPushMessages(List<PushMessageExt> pushMessages);


    /*Table: SchoolBrief ***/
    @Query("DELETE FROM SchoolBrief")
    void deleteAllSchoolBrief();

    /**
     * Returns briefs with the highest order_ first.
     */
    @Query("SELECT * FROM SchoolBrief ORDER BY order_ DESC")
    List<SchoolBrief> selectAllSchoolBrief();

    @Query("SELECT * FROM SchoolBrief where id = :schoolBriefId")
    SchoolBrief selectSchoolBriefById(int schoolBriefId);

    /**
     * Returns null for an empty table.
     */
    @Query("SELECT max(order_) FROM SchoolBrief")
    Integer selectMaxSchoolBrief();

    @Update
    void updateSchoolBrief(SchoolBrief schoolBrief);

    @Insert
    void insertSchoolBriefs(List<SchoolBrief> schoolBriefs);

    @Insert
    long insertSchoolBrief(SchoolBrief schoolBrief);

    @Delete
    void deleteSchoolBrief(SchoolBrief schoolBrief);

    /**
     * Arguments are bound by name, so the order of id and order_ in the signature does not matter.
     * Room stores the Boolean flags as 1 or 0. Returns the number of rows changed, which is 0 when
     * no brief has this id.
     */
    @Query("UPDATE SchoolBrief SET title = :title , short_descr = :short_desc, long_descr = :long_desc, thumbnail = :thumbnail,  fixed_position_dismiss = :fixed_position_dismiss, is_dismissible = :is_dismissible, order_ = :order_ WHERE id = :id")
    int updateSchoolBriefExt(String title, String short_desc, String long_desc, String thumbnail, Boolean fixed_position_dismiss, Boolean is_dismissible, int id, int order_);
}
