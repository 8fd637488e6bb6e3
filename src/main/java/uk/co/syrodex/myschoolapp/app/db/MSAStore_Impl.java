/*
 * Turns each store operation into a short SQL string handed to a few private helpers: reads go
 * through list, first or scalar, which bind the arguments and map cursor rows with a Row function,
 * and writes go through insert, update or exec. Each values() method lays an object's fields out
 * in the order of the matching column-list constant, and insert and update build their statements
 * from that list. List writes go through all(), which wraps the per-item writes in one outer
 * transaction. The row mappers read columns by name and turn SQL NULL, integer flags and epoch
 * milliseconds back into nulls, booleans and Dates.
 */
package uk.co.syrodex.myschoolapp.app.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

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

/**
 * MSAStore written by hand against the tables MSA2Database_Impl creates. The @Query texts in
 * MSAStore name an older schema (news_id, date_, newscategory_join, ReadedMessage, ...), so each
 * method here runs its own SQL on the current tables and columns, with values bound as
 * parameters. Every statement goes through the RoomDatabase, so a caller's transaction covers it,
 * and each write runs in a transaction of its own as Room's generated code does. Lists come back as
 * ArrayList, single-row reads as null when nothing matches. An autoincrement id of 0 or null is
 * bound as NULL, so SQLite assigns one.
 */
public final class MSAStore_Impl implements MSAStore {
  /**
   * Each list fixes the column order of the INSERT and UPDATE built from it and must match its
   * values() array position by position; its first name is the key that update() matches on.
   */
  private static final String NEWS = "id,story_formatted_html,story_html,type,date,dateReal,time,title,description,story,image,share_url,headline_pdf_file,headline_pdf,webpage_link,event_link,video_url,video_thumbnail,video_id,news_order";
  private static final String NEWS_IMAGE = "id,fk_news,item_order,caption,image,video,video_id";
  private static final String CATEGORY = "id,category_name,is_year_group,category_order";
  private static final String CALENDAR = "id,type,date,time,dateStart,dateEnd,web_link,dateStartReal,dateEndReal,isAllDay,description,detail,maplink,location_lat,location_long,key_date,archived,eventDate,eventStartDate,eventEndDate,event_order";
  private static final String VIDEO = "video_id,id,created_at,thumbnail,link,webm_link,description,title,video_life,video_status,published_to,videoID,video_order";
  private static final String CONSENT = "consent_id,consent_order,consent_title,consent_description,consent_granted,consent_published,consent_final_terms,apply_default_terms,is_valid";
  private static final String CONSENT_CHILD = "id,status,fk_Child,fk_ConsentItem";
  private static final String CHILD = "id,forename,surname,email";
  private static final String PUSH = "id,calendar_event_id,news_item_id,document_id,consent_id,video_id,video_url,hyperlink,created_at,text,target,read";
  private static final String EVENT = "event_id,id,type,user_id,school_id,date_add,sent";
  private static final String SCHOOL_BRIEF = "id,school_id,school_name,translation_flag,has_entry_password,facebook_link,website,twitter_link,school_order";
  private static final String SCHOOL = "id,name";

  // Joins of the three content types to the shared Category table, and of consent items to
  // ConsentCategory.
  private static final String NEWS_BY_CATEGORY = " FROM News INNER JOIN NewCategoryBind ON News.id = NewCategoryBind.fk_News WHERE NewCategoryBind.fk_Category = ?";
  /**
   * Ends at "= " so that callers can append either a "?" or a subquery that yields the category
   * id.
   */
  private static final String CONSENT_BY_CATEGORY = "SELECT DISTINCT Consent.* FROM Consent INNER JOIN ConsentCategoryBind ON ConsentCategoryBind.fk_Consent = Consent.consent_id WHERE ConsentCategoryBind.fk_Category = ";
  /**
   * Callers append further conditions and an ORDER BY; this "?" takes the consent item id, so it
   * is always the first bound argument.
   */
  private static final String CHILD_BY_CONSENT = "SELECT DISTINCT Child.* FROM Child INNER JOIN ConsentChild ON ConsentChild.fk_Child = Child.id WHERE ConsentChild.fk_ConsentItem = ?";

  /**
   * Every query, statement and transaction in this class goes through this database.
   */
  private final RoomDatabase __db;

  public MSAStore_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * No type converters: dates and booleans are converted here.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /* News */

  // dateReal ("yyyy-MM-dd HH:mm:ss") sorts as text; date is display text and only breaks ties.
  @Override
  public List<News> selectNews() {
    return list(MSAStore_Impl::news, "SELECT * FROM News ORDER BY dateReal DESC, date DESC");
  }

  @Override
  public News selectNewsbyId(int newsId) {
    return first(MSAStore_Impl::news, "SELECT * FROM News WHERE id = ?", newsId);
  }

  @Override
  public List<News> selectNewsByCategory(int categoryId) {
    // DISTINCT keeps a story once even when it has several join rows for the same category.
    return list(MSAStore_Impl::news, "SELECT DISTINCT News.*" + NEWS_BY_CATEGORY + " ORDER BY News.dateReal DESC, News.date DESC", categoryId);
  }

  @Override
  public Long selectNewsByCategoryCount(int categoryId) {
    // Counts distinct ids, so the result equals the size of selectNewsByCategory for the same
    // category; COUNT always yields one row, so the value is 0, not null, when nothing matches.
    return scalar("SELECT COUNT(DISTINCT News.id)" + NEWS_BY_CATEGORY, categoryId);
  }

  // Callers use the result as the base that addOrder numbers new rows from.
  @Override
  public Integer selectMaxNews() {
    // MAX over an empty table yields one NULL row, which scalar turns into null, so this returns
    // null rather than 0 when there is no news.
    Long max = scalar("SELECT MAX(news_order) FROM News");
    return max == null ? null : max.intValue();
  }

  // Event rows not yet sent to the server.
  @Override
  public List<Event> selectAllEventsToSend() {
    // Ordering by date_add hands the oldest unsent events over first.
    return list(MSAStore_Impl::event, "SELECT * FROM Event WHERE sent = 0 ORDER BY date_add");
  }

  @Override
  public void updateNews(News news) {
    // The update is keyed on id, the first NEWS column; a story whose id has no row changes
    // nothing, and no row is inserted.
    update("News", NEWS, values(news));
  }

  @Override
  public long insertNews(News news) {
    // values(News) binds the id as it is rather than through auto, so the story keeps the id it
    // came with.
    return insert("News", NEWS, values(news));
  }

  @Override
  public void deleteNews(News news) {
    exec(false, "DELETE FROM News WHERE id = ?", news.id);
  }

  @Override
  public void deleteAllNews() {
    exec(false, "DELETE FROM News");
  }

  /* Category, NewCategoryBind */

  @Override
  public void updateCategories(List<Category> category) {
    // all() runs the single-row updates inside one transaction, so if one fails none of them is
    // kept.
    all(category, this::updateCategory);
  }

  @Override
  public void updateCategory(Category category) {
    update("Category", CATEGORY, values(category));
  }

  @Override
  public void insertJoin(List<NewCategoryBind> newsCategory) {
    all(newsCategory, this::insertJoin);
  }

  @Override
  public long insertJoin(NewCategoryBind b) {
    // auto turns an id of 0 into NULL, so SQLite picks the join row's id; the returned value is
    // the new rowid.
    return insert("NewCategoryBind", "id,fk_Category,fk_News", auto(b.id), b.fk_Category, b.fk_News);
  }

  @Override
  public long insertJoin(VideoCategoryBind b) {
    return insert("VideoCategoryBind", "id,fk_Category,fk_Video", auto(b.id), b.fk_Category, b.fk_Video);
  }

  @Override
  public void insertVideoJoin(List<VideoCategoryBind> videoCategoryBind) {
    all(videoCategoryBind, this::insertJoin);
  }

  @Override
  public void deleteAllJoins() {
    exec(false, "DELETE FROM NewCategoryBind");
  }

  @Override
  public int deleteAllCategoryJoinsByNewsId(int newsId) {
    // Returns how many join rows were removed, 0 when the story had none.
    return (int) exec(false, "DELETE FROM NewCategoryBind WHERE fk_News = ?", newsId);
  }

  @Override
  public List<NewCategoryBind> selectAllNewsCategoryBind() {
    return list(MSAStore_Impl::newsBind, "SELECT * FROM NewCategoryBind");
  }

  @Override
  public List<NewCategoryBind> selectNewsCategoryBind(int newsId) {
    return list(MSAStore_Impl::newsBind, "SELECT * FROM NewCategoryBind WHERE fk_News = ?", newsId);
  }

  @Override
  public void deleteCategory(Category category) {
    exec(false, "DELETE FROM Category WHERE id = ?", category.id);
  }

  @Override
  public void deleteAllCategories() {
    exec(false, "DELETE FROM Category");
  }

  @Override
  public long insertCategory(Category category) {
    return insert("Category", CATEGORY, values(category));
  }

  // The schema has no star flag, so every category is returned.
  @Override
  public List<Category> selectCategories() {
    return list(MSAStore_Impl::category, "SELECT * FROM Category ORDER BY category_order");
  }

  // Year groups and the other categories are disjoint, so callers that join both lists see each
  // category once.
  @Override
  public List<Category> selectCategoryYearGroups() {
    return list(MSAStore_Impl::category, "SELECT * FROM Category WHERE is_year_group = 1 ORDER BY category_order");
  }

  @Override
  public List<Category> selectCategoryOthers() {
    return list(MSAStore_Impl::category, "SELECT * FROM Category WHERE is_year_group = 0 ORDER BY category_order");
  }

  @Override
  public Category selectCategoryByName(String nameCategory) {
    // first() adds LIMIT 1, so if two categories share a name only one comes back, and no ORDER BY
    // fixes which.
    return first(MSAStore_Impl::category, "SELECT * FROM Category WHERE category_name = ?", nameCategory);
  }

  // Consent categories live in their own table.
  @Override
  public ConsentCategory selectConsentCategoryByName(String nameCategory) {
    return first(MSAStore_Impl::consentCategory, "SELECT * FROM ConsentCategory WHERE category_name = ?", nameCategory);
  }

  @Override
  public int existJoinCalendar(int eventId, int categoryId) {
    // COUNT(*) always yields one non-NULL row, so scalar returns a number here; duplicate join
    // rows are counted, so the result can exceed 1.
    return scalar("SELECT COUNT(*) FROM EventCategoryBind WHERE fk_Event = ? AND fk_Category = ?", eventId, categoryId).intValue();
  }

  /* NewsImage */

  @Override
  public long insertNewsImage(NewsImage newsImage) {
    return insert("NewsImage", NEWS_IMAGE, values(newsImage));
  }

  @Override
  public void deleteAllNewsImagesById(long newsId) {
    // The long id is bound directly to the fk_news column.
    exec(false, "DELETE FROM NewsImage WHERE fk_news = ?", newsId);
  }

  @Override
  public void deleteAllNewsImages() {
    exec(false, "DELETE FROM NewsImage");
  }

  @Override
  public List<NewsImage> selectImageNewsByNewsId(long newsId) {
    // Ascending item_order gives the order in which the story's images are shown.
    return list(MSAStore_Impl::newsImage, "SELECT * FROM NewsImage WHERE fk_news = ? ORDER BY item_order", newsId);
  }

  @Override
  public void updateNewsImage(NewsImage newsImage) {
    update("NewsImage", NEWS_IMAGE, values(newsImage));
  }

  /* Calendar */

  // Events overlapping the window [date, endDate], multi-day ones included.
  @Override
  public List<CalendarEvent> selectCalendarEventInterval(long date, long endDate) {
    // endDate fills the first "?" and date the second. With a window from 10 to 20, an event from
    // 5 to 12 passes (5 <= 20 and 12 >= 10), and one from 21 to 25 fails; the values are epoch
    // milliseconds, as ms() stores them.
    return list(MSAStore_Impl::calendarEvent, "SELECT * FROM CalendarEvent WHERE eventStartDate <= ? AND eventEndDate >= ? ORDER BY eventStartDate", endDate, date);
  }

  // Key dates are the events the server flags with key_date.
  @Override
  public List<CalendarEvent> selectCalendarEventKeyDate() {
    return list(MSAStore_Impl::calendarEvent, "SELECT * FROM CalendarEvent WHERE key_date = 1 ORDER BY eventStartDate");
  }

  @Override
  public List<CalendarEvent> selectCalendarEvent() {
    return list(MSAStore_Impl::calendarEvent, "SELECT * FROM CalendarEvent ORDER BY eventStartDate");
  }

  @Override
  public List<CalendarEvent> selectCalendarByCategory(int categoryId) {
    // DISTINCT keeps an event once even if it is bound to the category more than once.
    return list(MSAStore_Impl::calendarEvent, "SELECT DISTINCT CalendarEvent.* FROM CalendarEvent INNER JOIN EventCategoryBind ON CalendarEvent.id = EventCategoryBind.fk_Event WHERE EventCategoryBind.fk_Category = ? ORDER BY CalendarEvent.eventStartDate", categoryId);
  }

  @Override
  public CalendarEvent selectCalendarEventById(int eventId) {
    return first(MSAStore_Impl::calendarEvent, "SELECT * FROM CalendarEvent WHERE id = ?", eventId);
  }

  @Override
  public Event selectEventById(int eventId) {
    return first(MSAStore_Impl::event, "SELECT * FROM Event WHERE event_id = ?", eventId);
  }

  @Override
  public Integer selectMaxOrderCalendarEvent() {
    // null on an empty table, as in selectMaxNews.
    Long max = scalar("SELECT MAX(event_order) FROM CalendarEvent");
    return max == null ? null : max.intValue();
  }

  @Override
  public void deleteAllCalendarJoins() {
    exec(false, "DELETE FROM EventCategoryBind");
  }

  @Override
  public void insertJoinCalendar(List<EventCategoryBind> calendarCategory) {
    all(calendarCategory, this::insertJoinCalendar);
  }

  @Override
  public long insertJoinCalendar(EventCategoryBind b) {
    return insert("EventCategoryBind", "id,fk_Category,fk_Event", auto(b.id), b.fk_Category, b.fk_Event);
  }

  @Override
  public void deleteCalendarEvent(CalendarEvent calendarEvent) {
    exec(false, "DELETE FROM CalendarEvent WHERE id = ?", calendarEvent.id);
  }

  @Override
  public void deleteAllCalendarEvents() {
    exec(false, "DELETE FROM CalendarEvent");
  }

  @Override
  public long insertCalendarEvent(CalendarEvent calendarEvent) {
    return insert("CalendarEvent", CALENDAR, values(calendarEvent));
  }

  @Override
  public void updateCalendarEvent(CalendarEvent calendarEvent) {
    update("CalendarEvent", CALENDAR, values(calendarEvent));
  }

  // The event that ends last, as a whole row (callers read its end date).
  @Override
  public CalendarEvent selectCalendarEventMax() {
    // SQLite sorts NULL after every value in descending order, so the filter only matters when no
    // event has an end date; then the result is null rather than a row without one.
    return first(MSAStore_Impl::calendarEvent, "SELECT * FROM CalendarEvent WHERE eventEndDate IS NOT NULL ORDER BY eventEndDate DESC");
  }

  // The event that starts first, as a whole row (callers read its start date).
  @Override
  public CalendarEvent selectCalendarEventMin() {
    // SQLite sorts NULL before every value in ascending order, so without this filter an event
    // with no start date would come first.
    return first(MSAStore_Impl::calendarEvent, "SELECT * FROM CalendarEvent WHERE eventStartDate IS NOT NULL ORDER BY eventStartDate");
  }

  @Override
  public List<Event> selectAllEvents() {
    return list(MSAStore_Impl::event, "SELECT * FROM Event");
  }

  @Override
  public long insertEvent(Event event) {
    // values(Event) passes event_id through auto, so 0 or null lets SQLite assign one; the new
    // rowid is returned.
    return insert("Event", EVENT, values(event));
  }

  @Override
  public void updateEvent(Event event) {
    // Keyed on event_id, the first EVENT column.
    update("Event", EVENT, values(event));
  }

  @Override
  public void insertEvents(List<Event> event) {
    all(event, this::insertEvent);
  }

  @Override
  public void deleteEventById(int eventId) {
    exec(false, "DELETE FROM Event WHERE event_id = ?", eventId);
  }

  @Override
  public void deleteAllEvents() {
    exec(false, "DELETE FROM Event");
  }

  /* CalendarEventExt */

  @Override
  public CalendarEventExt selectCalendarEventExtById(int externalEventId) {
    // CalendarEventExt has its own table but uses the CALENDAR column list and id key.
    return first(MSAStore_Impl::calendarEventExt, "SELECT * FROM CalendarEventExt WHERE id = ?", externalEventId);
  }

  @Override
  public void updateCalendarEventExt(CalendarEventExt calendarEventExt) {
    update("CalendarEventExt", CALENDAR, values(calendarEventExt));
  }

  @Override
  public void deleteCalendarEventExt(CalendarEventExt calendarEventExt) {
    exec(false, "DELETE FROM CalendarEventExt WHERE id = ?", calendarEventExt.id);
  }

  @Override
  public void deleteAllCalendarEventsExt() {
    exec(false, "DELETE FROM CalendarEventExt");
  }

  @Override
  public long insertCalendarEventExt(CalendarEventExt calendarExt) {
    return insert("CalendarEventExt", CALENDAR, values(calendarExt));
  }

  /* Video */

  @Override
  public List<Video> selectAllVideos() {
    return list(MSAStore_Impl::video, "SELECT * FROM Video ORDER BY video_order");
  }

  // Oldest first.
  @Override
  public List<Video> selectVideosByCategory(int categoryId) {
    return list(MSAStore_Impl::video, "SELECT DISTINCT Video.* FROM Video INNER JOIN VideoCategoryBind ON Video.video_id = VideoCategoryBind.fk_Video WHERE VideoCategoryBind.fk_Category = ? ORDER BY Video.created_at", categoryId);
  }

  @Override
  public Video selectVideoById(String videoId) {
    return first(MSAStore_Impl::video, "SELECT * FROM Video WHERE video_id = ?", videoId);
  }

  @Override
  public void deleteAllVideos() {
    exec(false, "DELETE FROM Video");
  }

  @Override
  public long insert(Video video) {
    // video_id goes through auto, so 0 or null lets SQLite assign it; the new rowid is returned.
    return insert("Video", VIDEO, values(video));
  }

  @Override
  public void insertVideos(List<Video> videos) {
    // this::insert resolves to insert(Video) from the list's element type.
    all(videos, this::insert);
  }

  @Override
  public void deleteVideoById(String videoId) {
    exec(false, "DELETE FROM Video WHERE video_id = ?", videoId);
  }

  @Override
  public void deleteAllVideoJoins() {
    exec(false, "DELETE FROM VideoCategoryBind");
  }

  @Override
  public void update(Video video) {
    update("Video", VIDEO, values(video));
  }

  /* ConsentCategory, ConsentCategoryBind, Child */

  @Override
  public void deleteCategory(ConsentCategory consentCategory) {
    exec(false, "DELETE FROM ConsentCategory WHERE id = ?", consentCategory.id);
  }

  @Override
  public List<ConsentCategory> selectConsentCategoryYearGroups() {
    return list(MSAStore_Impl::consentCategory, "SELECT * FROM ConsentCategory WHERE is_year_group = 1 ORDER BY category_order");
  }

  @Override
  public List<ConsentCategory> selectConsentCategoryOthers() {
    return list(MSAStore_Impl::consentCategory, "SELECT * FROM ConsentCategory WHERE is_year_group = 0 ORDER BY category_order");
  }

  @Override
  public void deleteAllConsentCategoryBind() {
    exec(false, "DELETE FROM ConsentCategoryBind");
  }

  @Override
  public List<ConsentCategory> selectConsentCategory() {
    return list(MSAStore_Impl::consentCategory, "SELECT * FROM ConsentCategory ORDER BY category_order");
  }

  // Only the consent categories go; the shared Category table keeps the news, event and video
  // categories.
  @Override
  public void deleteAllConsentCategory() {
    exec(false, "DELETE FROM ConsentCategory");
  }

  @Override
  public void insertConsentCategory(List<ConsentCategoryBind> consentCategory) {
    // The list holds ConsentCategoryBind rows, so this::insert resolves to
    // insert(ConsentCategoryBind) and only join rows are written.
    all(consentCategory, this::insert);
  }

  // The children linked to the consent item through ConsentChild.
  @Override
  public List<Child> selectChildsByConsent(int consentId) {
    // consentId fills the "?" inside CHILD_BY_CONSENT; children come back by surname.
    return list(MSAStore_Impl::child, CHILD_BY_CONSENT + " ORDER BY Child.surname", consentId);
  }

  @Override
  public List<Child> selectChildsByConsentAndChildId(int consentId, int childId) {
    // consentId binds first and childId second; LIMIT 1 leaves at most one element in the list.
    return list(MSAStore_Impl::child, CHILD_BY_CONSENT + " AND Child.id = ? ORDER BY Child.surname LIMIT 1", consentId, childId);
  }

  @Override
  public Child selectChildById(int childId) {
    return first(MSAStore_Impl::child, "SELECT * FROM Child WHERE id = ?", childId);
  }

  @Override
  public List<Child> selectAllChilds() {
    return list(MSAStore_Impl::child, "SELECT * FROM Child");
  }

  @Override
  public long insertConsentCategory(ConsentCategory c) {
    // ConsentCategory shares the CATEGORY column list; its id goes through auto, so 0 gets a new
    // id.
    return insert("ConsentCategory", CATEGORY, auto(c.id), c.category_name, c.is_year_group, c.category_order);
  }

  @Override
  public void updateConsentCategory(ConsentCategory c) {
    // The key also goes through auto, so an id of 0 becomes NULL, and WHERE id = NULL matches no
    // row.
    update("ConsentCategory", CATEGORY, auto(c.id), c.category_name, c.is_year_group, c.category_order);
  }

  @Override
  public void updateConsentCategory(List<ConsentCategory> consentCategory) {
    all(consentCategory, this::updateConsentCategory);
  }

  @Override
  public void update(ConsentCategoryBind b) {
    // Keyed on id, the first of the three columns.
    update("ConsentCategoryBind", "id,fk_Category,fk_Consent", auto(b.id), b.fk_Category, b.fk_Consent);
  }

  @Override
  public long insert(ConsentCategoryBind b) {
    return insert("ConsentCategoryBind", "id,fk_Category,fk_Consent", auto(b.id), b.fk_Category, b.fk_Consent);
  }

  @Override
  public void deleteConsentCategoryBindById(int consentCategoryId) {
    exec(false, "DELETE FROM ConsentCategoryBind WHERE id = ?", consentCategoryId);
  }

  // The consent items themselves, not the join rows.
  @Override
  public List<ConsentItem> selectConsentItemByCategory(int categoryId) {
    // The appended "?" completes the trailing "= " of CONSENT_BY_CATEGORY with the category id.
    return list(MSAStore_Impl::consentItem, CONSENT_BY_CATEGORY + "? ORDER BY Consent.consent_order", categoryId);
  }

  @Override
  public List<ConsentItem> selectConsentItemByCategoryName(String categoryName) {
    // SQLite takes the first row of the subquery; when no category has the name it yields NULL, no
    // join row matches, and the list is empty.
    return list(MSAStore_Impl::consentItem, CONSENT_BY_CATEGORY + "(SELECT id FROM ConsentCategory WHERE category_name = ?) ORDER BY Consent.consent_order", categoryName);
  }

  @Override
  public ConsentCategoryBind selectConsentCategoryBindById(int consentCategoryId) {
    // No shared mapper exists for this bind type, so the row is built inline from its three int
    // columns.
    return first(c -> new ConsentCategoryBind(i(c, "id"), i(c, "fk_Category"), i(c, "fk_Consent")), "SELECT * FROM ConsentCategoryBind WHERE id = ?", consentCategoryId);
  }

  @Override
  public ConsentChild selectConsentChildByChildAndConsent(int childId, int consentId) {
    return first(MSAStore_Impl::consentChild, "SELECT * FROM ConsentChild WHERE fk_Child = ? AND fk_ConsentItem = ?", childId, consentId);
  }

  @Override
  public void deleteChildById(int childId) {
    exec(false, "DELETE FROM Child WHERE id = ?", childId);
  }

  @Override
  public void deleteAllChild() {
    exec(false, "DELETE FROM Child");
  }

  @Override
  public long insert(Child child) {
    // The child's id is bound as it is, not through auto, so the server's child id stays the key.
    return insert("Child", CHILD, child.id, child.forename, child.surname, child.email);
  }

  @Override
  public void update(Child child) {
    // Keyed on the child id, the first CHILD column.
    update("Child", CHILD, child.id, child.forename, child.surname, child.email);
  }

  @Override
  public ConsentItem selectConsentItemById(int consentItemId) {
    return first(MSAStore_Impl::consentItem, "SELECT * FROM Consent WHERE consent_id = ?", consentItemId);
  }

  @Override
  public List<ConsentItem> selectAllConsentItem() {
    return list(MSAStore_Impl::consentItem, "SELECT * FROM Consent ORDER BY consent_order");
  }

  @Override
  public long insert(ConsentItem consentItem) {
    // consent_id is bound as it is, so the item keeps its id.
    return insert("Consent", CONSENT, values(consentItem));
  }

  @Override
  public void update(ConsentItem consentItem) {
    update("Consent", CONSENT, values(consentItem));
  }

  @Override
  public void insert(List<ConsentItem> consentItem) {
    // this::insert resolves to insert(ConsentItem) from the list's element type.
    all(consentItem, this::insert);
  }

  @Override
  public List<ConsentChild> selectConsentChildByConsentId(int consentId) {
    return list(MSAStore_Impl::consentChild, "SELECT * FROM ConsentChild WHERE fk_ConsentItem = ?", consentId);
  }

  // ConsentChild rows of the item go too (ON DELETE CASCADE).
  @Override
  public void deleteAllConsentItem() {
    exec(false, "DELETE FROM Consent");
  }

  @Override
  public void deleteConsentItemById(int consentItemId) {
    exec(false, "DELETE FROM Consent WHERE consent_id = ?", consentItemId);
  }

  /* ConsentChild */

  @Override
  public void deleteAllConsentChild() {
    exec(false, "DELETE FROM ConsentChild");
  }

  @Override
  public void insertConsentChild(List<ConsentChild> consentChild) {
    // this::insert resolves to insert(ConsentChild) here.
    all(consentChild, this::insert);
  }

  @Override
  public long insert(ConsentChild c) {
    // A null or 0 id becomes NULL through auto, so SQLite assigns one.
    return insert("ConsentChild", CONSENT_CHILD, auto(c.id), c.status, c.fk_Child, c.fk_ConsentItem);
  }

  @Override
  public void update(ConsentChild c) {
    update("ConsentChild", CONSENT_CHILD, auto(c.id), c.status, c.fk_Child, c.fk_ConsentItem);
  }

  @Override
  public List<ConsentChild> selectConsentChildsByConsentId(int consentId) {
    // LIMIT 1 leaves at most one element, while selectConsentChildByConsentId returns every row
    // for the item.
    return list(MSAStore_Impl::consentChild, "SELECT * FROM ConsentChild WHERE fk_ConsentItem = ? LIMIT 1", consentId);
  }

  @Override
  public ConsentChild selectConsentChildById(int consentChildId) {
    return first(MSAStore_Impl::consentChild, "SELECT * FROM ConsentChild WHERE id = ?", consentChildId);
  }

  @Override
  public void deleteConsentChildById(int consentChildId) {
    exec(false, "DELETE FROM ConsentChild WHERE id = ?", consentChildId);
  }

  /* school */

  @Override
  public void deleteAllSchoolEntities() {
    exec(false, "DELETE FROM school");
  }

  @Override
  public List<SchoolEntity> selectSchoolEntityAll() {
    return list(MSAStore_Impl::school, "SELECT * FROM school ORDER BY id");
  }

  @Override
  public SchoolEntity selectSchoolEntityById(long schoolId) {
    return first(MSAStore_Impl::school, "SELECT * FROM school WHERE id = ?", schoolId);
  }

  @Override
  public void updateSchoolEntity(SchoolEntity schoolEntity) {
    // schoolId goes to the id column, which is also the key, and schoolName goes to name.
    update("school", SCHOOL, schoolEntity.schoolId, schoolEntity.schoolName);
  }

  @Override
  public long insertSchoolEntity(SchoolEntity schoolEntity) {
    return insert("school", SCHOOL, schoolEntity.schoolId, schoolEntity.schoolName);
  }

  @Override
  public void insertSchoolEntities(List<SchoolEntity> schoolEntity) {
    all(schoolEntity, this::insertSchoolEntity);
  }

  /* read_message */

  @Override
  public void deleteAllReadMessages() {
    exec(false, "DELETE FROM read_message");
  }

  @Override
  public List<ReadMessage> selectReadMessageAll() {
    // The table has only an id column, so the mapper reads just that.
    return list(c -> new ReadMessage(c.getLong(col(c, "id"))), "SELECT * FROM read_message");
  }

  @Override
  public ReadMessage selectReadMessageById(long readMessageId) {
    return first(c -> new ReadMessage(c.getLong(col(c, "id"))), "SELECT * FROM read_message WHERE id = ?", readMessageId);
  }

  // The row holds only its key, so there is nothing to change.
  @Override
  public void updateReadMessage(ReadMessage readMessage) {
    // With the single column "id" this builds UPDATE `read_message` SET `id` = ? WHERE `id` = ?,
    // with the id bound twice.
    update("read_message", "id", readMessage.id);
  }

  @Override
  public long insertReadMessage(ReadMessage readMessage) {
    return insert("read_message", "id", readMessage.id);
  }

  @Override
  public void insertReadMessages(List<ReadMessage> readMessages) {
    all(readMessages, this::insertReadMessage);
  }

  /* PushMessage */

  @Override
  public void deleteAllPushMessages() {
    exec(false, "DELETE FROM PushMessage");
  }

  @Override
  public List<PushMessageExt> selectPushMessages() {
    return list(MSAStore_Impl::push, "SELECT * FROM PushMessage");
  }

  @Override
  public int updatePushMessage(PushMessageExt m) {
    // Returns the number of rows changed: 1 when a message with m.id exists, 0 otherwise.
    return update("PushMessage", PUSH, values(m));
  }

  @Override
  public long insertPushMessage(PushMessageExt m) {
    return insert("PushMessage", PUSH, values(m));
  }

  @Override
  public void insertPushMessages(List<PushMessageExt> pushMessages) {
    all(pushMessages, this::insertPushMessage);
  }

  /* SchoolBrief */

  @Override
  public void deleteAllSchoolBrief() {
    exec(false, "DELETE FROM SchoolBrief");
  }

  @Override
  public List<SchoolBrief> selectAllSchoolBrief() {
    // The highest school_order comes first.
    return list(MSAStore_Impl::schoolBrief, "SELECT * FROM SchoolBrief ORDER BY school_order DESC");
  }

  @Override
  public SchoolBrief selectSchoolBriefById(int schoolBriefId) {
    return first(MSAStore_Impl::schoolBrief, "SELECT * FROM SchoolBrief where id = ?", schoolBriefId);
  }

  @Override
  public Integer selectMaxSchoolBrief() {
    Long max = scalar("SELECT MAX(school_order) FROM SchoolBrief");
    // null when there are no rows, as in selectMaxNews.
    return max == null ? null : max.intValue();
  }

  @Override
  public void updateSchoolBrief(SchoolBrief schoolBrief) {
    update("SchoolBrief", SCHOOL_BRIEF, values(schoolBrief));
  }

  @Override
  public void insertSchoolBriefs(List<SchoolBrief> schoolBriefs) {
    all(schoolBriefs, this::insertSchoolBrief);
  }

  @Override
  public long insertSchoolBrief(SchoolBrief schoolBrief) {
    return insert("SchoolBrief", SCHOOL_BRIEF, values(schoolBrief));
  }

  @Override
  public void deleteSchoolBrief(SchoolBrief schoolBrief) {
    exec(false, "DELETE FROM SchoolBrief WHERE id = ?", schoolBrief.id);
  }

  // SchoolBrief has none of the text and flag columns named here; only the order is stored.
  @Override
  public int updateSchoolBriefExt(String title, String short_desc, String long_desc, String thumbnail, Boolean fixed_position_dismiss, Boolean is_dismissible, int id, int order_) {
    // Returns the number of rows changed, 0 when no SchoolBrief has that id.
    return (int) exec(false, "UPDATE SchoolBrief SET school_order = ? WHERE id = ?", order_, id);
  }

  /* Statements */

  private interface Row<T> {
    /**
     * Maps the cursor's current row; the helpers move the cursor, so a mapper must not.
     */
    T map(Cursor c);
  }

  /**
   * Binds args into the query, maps each row in cursor order, and always returns a list, empty
   * when nothing matches; try-with-resources closes the cursor even when a mapper throws.
   */
  private <T> ArrayList<T> list(Row<T> row, String sql, Object... args) {
    final ArrayList<T> _result = new ArrayList<>();
    try (Cursor _cursor = __db.query(new SimpleSQLiteQuery(sql, args))) {
      while (_cursor.moveToNext()) {
        _result.add(row.map(_cursor));
      }
    }
    return _result;
  }

  private <T> T first(Row<T> row, String sql, Object... args) {
    // The appended LIMIT follows any ORDER BY, so the row returned is the first in that order;
    // callers pass queries that have no LIMIT of their own.
    final ArrayList<T> _result = list(row, sql + " LIMIT 1", args);
    return _result.isEmpty() ? null : _result.get(0);
  }

  // First column of the first row, null when there is no row or the value is NULL.
  private Long scalar(String sql, Object... args) {
    try (Cursor _cursor = __db.query(new SimpleSQLiteQuery(sql, args))) {
      // moveToFirst is false when there is no row, and isNull covers MAX over an empty table; both
      // give null.
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getLong(0) : null;
    }
  }

  // Returns the new rowid for an insert, else the number of rows changed.
  private long exec(boolean insert, String sql, Object... args) {
    // Called inside all(), this transaction nests in the outer one, so the outer commit decides
    // whether the write is kept.
    __db.beginTransaction();
    try (SupportSQLiteStatement _stmt = __db.compileStatement(sql)) {
      SimpleSQLiteQuery.bind(_stmt, args);
      // executeInsert returns the new rowid, or -1 when the insert fails; executeUpdateDelete
      // returns the count of rows changed.
      final long _result = insert ? _stmt.executeInsert() : _stmt.executeUpdateDelete();
      // Reached only when the statement ran without throwing; otherwise endTransaction rolls the
      // work back.
      __db.setTransactionSuccessful();
      return _result;
    } catch (IOException e) {
      throw new IllegalStateException(e);
    } finally {
      __db.endTransaction();
    }
  }

  private long insert(String table, String columns, Object... values) {
    // One placeholder per value: four values give "?,?,?,?".
    final String marks = String.join(",", Collections.nCopies(values.length, "?"));
    // For Child, "id,forename,surname,email" becomes INSERT INTO `Child`
    // (`id`,`forename`,`surname`,`email`) VALUES (?,?,?,?).
    return exec(true, "INSERT INTO `" + table + "` (`" + columns.replace(",", "`,`") + "`) VALUES (" + marks + ")", values);
  }

  // Sets every column of the row whose key, the first column, equals the first value.
  private int update(String table, String columns, Object... values) {
    // One slot longer than values, so the key value can be bound again for the WHERE clause.
    final Object[] args = Arrays.copyOf(values, values.length + 1);
    args[values.length] = values[0];
    final String key = columns.split(",")[0];
    // For school with values (5, "Name") this runs UPDATE `school` SET `id` = ?,`name` = ? WHERE
    // `id` = ? with args (5, "Name", 5); the key column is set to its own value.
    return (int) exec(false, "UPDATE `" + table + "` SET `" + columns.replace(",", "` = ?,`") + "` = ? WHERE `" + key + "` = ?", args);
  }

  // Writes a whole list in one transaction.
  private <T> void all(List<T> items, Consumer<T> write) {
    // Each write opens its own transaction through exec, and those nest inside this one.
    __db.beginTransaction();
    try {
      for (T item : items) {
        write.accept(item);
      }
      // Reached only when every write returned. If one throws, the loop stops and endTransaction
      // rolls back every row of the list; an empty list commits at once.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /* Values in column order */

  private static Integer auto(int id) {
    // 0 maps to null so the insert binds NULL; auto(12) stays 12.
    return id == 0 ? null : id;
  }

  private static Long auto(Long id) {
    // Both null and 0 map to null; auto(7L) stays 7.
    return id == null || id == 0 ? null : id;
  }

  private static Long ms(Date date) {
    // Dates are stored as epoch milliseconds; date() below turns them back into Dates.
    return date == null ? null : date.getTime();
  }

  private static Object[] values(News n) {
    // Index for index the NEWS column order, twenty values; the id is passed as it is.
    return new Object[]{n.id, n.story_formatted_html, n.story_html, n.type, n.date, n.dateReal, n.time, n.title, n.description, n.story, n.image, n.share_url, n.headline_pdf_file, n.headline_pdf, n.webpage_link, n.event_link, n.video_url, n.video_thumbnail, n.video_id, n.news_order};
  }

  private static Object[] values(NewsImage i) {
    return new Object[]{auto(i.id), i.fk_news, i.item_order, i.caption, i.image, i.video, i.video_id};
  }

  private static Object[] values(Category c) {
    return new Object[]{auto(c.id), c.category_name, c.is_year_group, c.category_order};
  }

  private static Object[] values(CalendarEvent e) {
    // The three Date fields go in as milliseconds through ms; the order follows CALENDAR, with
    // event_order last at index 20.
    return new Object[]{e.id, e.type, e.date, e.time, e.dateStart, e.dateEnd, e.web_link, e.dateStartReal, e.dateEndReal, e.isAllDay, e.description, e.detail, e.maplink, e.location_lat, e.location_long, e.key_date, e.archived, ms(e.eventDate), ms(e.eventStartDate), ms(e.eventEndDate), e.event_order};
  }

  // CalendarEventExt has the same fields; toEvent copies all but event_order.
  private static Object[] values(CalendarEventExt e) {
    final Object[] v = values(e.toEvent());
    // Index 20 is event_order, the last of the 21 CALENDAR columns.
    v[20] = e.event_order;
    return v;
  }

  private static Object[] values(Video v) {
    // Follows VIDEO; video_id is the key and goes through auto, and created_at is stored as
    // milliseconds.
    return new Object[]{auto(v.video_id), v.id, ms(v.created_at), v.thumbnail, v.link, v.webm_link, v.description, v.title, v.video_life, v.video_status, v.published_to, v.videoID, v.video_order};
  }

  private static Object[] values(ConsentItem c) {
    // Follows CONSENT, with consent_id first as the key.
    return new Object[]{c.consent_id, c.consent_order, c.consent_title, c.consent_description, c.consent_granted, c.consent_published, c.consent_final_terms, c.apply_default_terms, c.is_valid};
  }

  private static Object[] values(PushMessageExt m) {
    // Follows PUSH; created_at is stored as milliseconds.
    return new Object[]{m.id, m.calendar_event_id, m.news_item_id, m.document_id, m.consent_id, m.video_id, m.video_url, m.hyperlink, ms(m.created_at), m.text, m.target, m.read};
  }

  private static Object[] values(Event e) {
    // Follows EVENT; event_id is the key and goes through auto.
    return new Object[]{auto(e.event_id), e.id, e.type, e.user_id, e.school_id, e.date_add, e.sent};
  }

  private static Object[] values(SchoolBrief s) {
    // Follows SCHOOL_BRIEF; id goes through auto, so 0 gets a new id.
    return new Object[]{auto(s.id), s.school_id, s.school_name, s.translation_flag, s.has_entry_password, s.facebook_link, s.website, s.twitter_link, s.school_order};
  }

  /* Rows, columns read by name */

  private static int col(Cursor c, String name) {
    // Throws IllegalArgumentException when the result has no column of that name, so a mapper
    // fails on a table that lacks a column it reads.
    return c.getColumnIndexOrThrow(name);
  }

  private static String str(Cursor c, String name) {
    final int i = col(c, name);
    // SQL NULL comes back as null, not as a string.
    return c.isNull(i) ? null : c.getString(i);
  }

  private static Long lng(Cursor c, String name) {
    final int i = col(c, name);
    return c.isNull(i) ? null : c.getLong(i);
  }

  private static Integer num(Cursor c, String name) {
    // intValue keeps only the low 32 bits, so stored values outside the int range wrap.
    final Long v = lng(c, name);
    return v == null ? null : v.intValue();
  }

  private static int i(Cursor c, String name) {
    // Unlike the other readers this has no NULL check; it fills primitive int and boolean fields.
    return c.getInt(col(c, name));
  }

  private static Boolean bool(Cursor c, String name) {
    final Long v = lng(c, name);
    // Any nonzero value is true: 1 and 2 give true, 0 gives false, and NULL gives null.
    return v == null ? null : v != 0;
  }

  private static Double dbl(Cursor c, String name) {
    final int i = col(c, name);
    return c.isNull(i) ? null : c.getDouble(i);
  }

  private static Date date(Cursor c, String name) {
    final Long v = lng(c, name);
    // Milliseconds stored by ms() become a Date again; NULL stays null.
    return v == null ? null : new Date(v);
  }

  /**
   * Columns are read by name, so the column order of SELECT * and of joined Table.* results does
   * not matter.
   */
  private static News news(Cursor c) {
    final News n = new News();
    n.id = lng(c, "id");
    n.story_formatted_html = str(c, "story_formatted_html");
    n.story_html = str(c, "story_html");
    n.type = str(c, "type");
    n.date = str(c, "date");
    n.dateReal = str(c, "dateReal");
    n.time = str(c, "time");
    n.title = str(c, "title");
    n.description = str(c, "description");
    n.story = str(c, "story");
    n.image = str(c, "image");
    n.share_url = str(c, "share_url");
    n.headline_pdf_file = str(c, "headline_pdf_file");
    n.headline_pdf = str(c, "headline_pdf");
    n.webpage_link = str(c, "webpage_link");
    n.event_link = str(c, "event_link");
    n.video_url = str(c, "video_url");
    n.video_thumbnail = str(c, "video_thumbnail");
    n.video_id = num(c, "video_id");
    n.news_order = i(c, "news_order");
    return n;
  }

  private static NewsImage newsImage(Cursor c) {
    final NewsImage n = new NewsImage();
    n.id = lng(c, "id");
    n.fk_news = lng(c, "fk_news");
    n.item_order = i(c, "item_order");
    n.caption = str(c, "caption");
    n.image = str(c, "image");
    n.video = str(c, "video");
    n.video_id = num(c, "video_id");
    return n;
  }

  private static NewCategoryBind newsBind(Cursor c) {
    return new NewCategoryBind(i(c, "id"), i(c, "fk_Category"), i(c, "fk_News"));
  }

  private static Category category(Cursor c) {
    // is_year_group is stored as an int, and any nonzero value means a year group.
    return new Category(i(c, "id"), str(c, "category_name"), i(c, "is_year_group") != 0, num(c, "category_order"));
  }

  private static ConsentCategory consentCategory(Cursor c) {
    return new ConsentCategory(i(c, "id"), str(c, "category_name"), i(c, "is_year_group") != 0, num(c, "category_order"));
  }

  private static CalendarEventExt calendarEventExt(Cursor c) {
    final CalendarEventExt e = new CalendarEventExt();
    e.id = num(c, "id");
    e.type = str(c, "type");
    e.date = str(c, "date");
    e.time = str(c, "time");
    e.dateStart = str(c, "dateStart");
    e.dateEnd = str(c, "dateEnd");
    e.web_link = str(c, "web_link");
    e.dateStartReal = str(c, "dateStartReal");
    e.dateEndReal = str(c, "dateEndReal");
    e.isAllDay = i(c, "isAllDay") != 0;
    e.description = str(c, "description");
    e.detail = str(c, "detail");
    e.maplink = bool(c, "maplink");
    e.location_lat = dbl(c, "location_lat");
    e.location_long = dbl(c, "location_long");
    e.key_date = i(c, "key_date") != 0;
    e.archived = i(c, "archived") != 0;
    e.eventDate = date(c, "eventDate");
    e.eventStartDate = date(c, "eventStartDate");
    e.eventEndDate = date(c, "eventEndDate");
    e.event_order = i(c, "event_order");
    return e;
  }

  private static CalendarEvent calendarEvent(Cursor c) {
    // Built through CalendarEventExt so both types share one column mapping; event_order is read
    // again after toEvent, as in values(CalendarEventExt).
    final CalendarEvent e = calendarEventExt(c).toEvent();
    e.event_order = i(c, "event_order");
    return e;
  }

  private static Video video(Cursor c) {
    final Video v = new Video();
    v.video_id = lng(c, "video_id");
    v.id = str(c, "id");
    v.created_at = date(c, "created_at");
    v.thumbnail = str(c, "thumbnail");
    v.link = str(c, "link");
    v.webm_link = str(c, "webm_link");
    v.description = str(c, "description");
    v.title = str(c, "title");
    v.video_life = str(c, "video_life");
    v.video_status = str(c, "video_status");
    v.published_to = str(c, "published_to");
    v.videoID = num(c, "videoID");
    v.video_order = i(c, "video_order");
    return v;
  }

  private static ConsentItem consentItem(Cursor c) {
    return new ConsentItem(i(c, "consent_id"), i(c, "consent_order"), str(c, "consent_title"), str(c, "consent_description"), i(c, "consent_granted"), i(c, "consent_published"), null, null, str(c, "consent_final_terms"), i(c, "apply_default_terms") != 0, i(c, "is_valid") != 0);
  }

  private static ConsentChild consentChild(Cursor c) {
    final ConsentChild cc = new ConsentChild(lng(c, "id"), str(c, "status"), null, num(c, "fk_Child"));
    // fk_ConsentItem is not a constructor argument, so it is set afterwards.
    cc.fk_ConsentItem = num(c, "fk_ConsentItem");
    return cc;
  }

  private static Child child(Cursor c) {
    return new Child(i(c, "id"), str(c, "forename"), str(c, "surname"), str(c, "email"));
  }

  private static PushMessageExt push(Cursor c) {
    final PushMessageExt m = new PushMessageExt();
    m.id = lng(c, "id");
    m.calendar_event_id = num(c, "calendar_event_id");
    m.news_item_id = num(c, "news_item_id");
    m.document_id = num(c, "document_id");
    m.consent_id = num(c, "consent_id");
    m.video_id = num(c, "video_id");
    m.video_url = str(c, "video_url");
    m.hyperlink = str(c, "hyperlink");
    m.created_at = date(c, "created_at");
    m.text = str(c, "text");
    m.target = str(c, "target");
    m.read = i(c, "read") != 0;
    return m;
  }

  private static Event event(Cursor c) {
    final Event e = new Event();
    e.event_id = lng(c, "event_id");
    e.id = i(c, "id");
    e.type = i(c, "type");
    e.user_id = i(c, "user_id");
    e.school_id = i(c, "school_id");
    // date_add is read as a primitive long, so there is no NULL check.
    e.date_add = c.getLong(col(c, "date_add"));
    e.sent = i(c, "sent");
    return e;
  }

  private static SchoolBrief schoolBrief(Cursor c) {
    final SchoolBrief s = new SchoolBrief(num(c, "school_id"), str(c, "school_name"), bool(c, "translation_flag"), bool(c, "has_entry_password"), str(c, "facebook_link"), str(c, "website"), str(c, "twitter_link"));
    // id and school_order are not constructor arguments, so they are set after construction.
    s.id = i(c, "id");
    s.school_order = i(c, "school_order");
    return s;
  }

  private static SchoolEntity school(Cursor c) {
    return new SchoolEntity(i(c, "id"), str(c, "name"));
  }
}
