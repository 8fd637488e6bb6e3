/*
 * Creates, checks, wipes and opens the SQLite schema behind MSA2Database, and hands out one shared
 * MSAStore. When Room builds the database, createOpenHelper wraps a RoomOpenHelper delegate that
 * does four jobs: it creates the twenty-four tables on a fresh file, drops them on a destructive
 * migration, compares every table with its expected layout before first use, and on each open
 * turns on foreign keys and starts the invalidation tracker. createInvalidationTracker lists the
 * same tables, so observers hear about writes to any of them, and clearAllTables empties them all
 * in one transaction. The same twenty-four table names appear in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables. Adding, renaming or dropping a
 * table therefore needs a matching edit in each of those places.
 */
package uk.co.syrodex.myschoolapp.app.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Suppresses unchecked and deprecation warnings for the whole class, including the anonymous
 * delegate built inside createOpenHelper.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MSA2Database_Impl extends MSA2Database {
  // Lazily built store returned by msa2Store and shared by every caller. It is volatile so that a
  // thread taking the lock-free fast path in msa2Store sees a fully built instance that another
  // thread published inside the synchronized block.
  private volatile MSAStore _msaStore;

  // Room calls this once while building the database. The returned helper opens the file named in
  // config, and through the RoomOpenHelper callback it decides whether to create, migrate,
  // validate or simply open the schema. No table is touched until the helper's database is first
  // requested.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate is given 38 as its schema version. RoomOpenHelper compares it with the version
    // stored in the file to choose among a fresh create, a migration, or a plain open followed by
    // validation. The two strings passed after the delegate are the identity hashes it checks
    // against room_master_table. The first of them equals the value written at the end of
    // createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(38) {
      // Runs only when the file has no schema yet, or after dropAllTables has cleared it during a
      // destructive migration. Every statement uses IF NOT EXISTS, so running it over tables that
      // already exist leaves them and their rows unchanged instead of failing.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The id primary key is INTEGER NOT NULL without AUTOINCREMENT, so the caller supplies it.
        // A second insert with an id already present conflicts on the key. Only id and news_order
        // reject NULL; every other column may be left empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS `News` (`id` INTEGER NOT NULL, `story_formatted_html` TEXT, `story_html` TEXT, `type` TEXT, `date` TEXT, `dateReal` TEXT, `time` TEXT, `title` TEXT, `description` TEXT, `story` TEXT, `image` TEXT, `share_url` TEXT, `headline_pdf_file` TEXT, `headline_pdf` TEXT, `webpage_link` TEXT, `event_link` TEXT, `video_url` TEXT, `video_thumbnail` TEXT, `video_id` INTEGER, `news_order` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Non-unique ascending index on the text date column. Lookups or ordering by date can use
        // it, and duplicate dates are allowed.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_News_date` ON `News` (`date`)");
        // Same columns, key and date index as News, but held in a separate table. Rows written
        // here do not show up in News, and the reverse also holds.
        db.execSQL("CREATE TABLE IF NOT EXISTS `NewsExt` (`id` INTEGER NOT NULL, `story_formatted_html` TEXT, `story_html` TEXT, `type` TEXT, `date` TEXT, `dateReal` TEXT, `time` TEXT, `title` TEXT, `description` TEXT, `story` TEXT, `image` TEXT, `share_url` TEXT, `headline_pdf_file` TEXT, `headline_pdf` TEXT, `webpage_link` TEXT, `event_link` TEXT, `video_url` TEXT, `video_thumbnail` TEXT, `video_id` INTEGER, `news_order` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_NewsExt_date` ON `NewsExt` (`date`)");
        // AUTOINCREMENT makes SQLite hand out ids above any it has used before in this table, so
        // ids of deleted categories are not reused. category_order is nullable, unlike the order
        // columns of most other tables here.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Category` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_name` TEXT, `is_year_group` INTEGER NOT NULL, `category_order` INTEGER)");
        // Index over category_order so that sorting categories by order can be served from the
        // index. Rows whose category_order is NULL are still indexed.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Category_category_order` ON `Category` (`category_order`)");
        // Join table pairing a News row with a Category row. Both key columns are NOT NULL. With
        // foreign keys enabled in onOpen, NO ACTION means that deleting a News or Category row
        // still referenced here is rejected at the end of the statement, unless checks are
        // deferred as clearAllTables does.
        db.execSQL("CREATE TABLE IF NOT EXISTS `NewCategoryBind` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fk_Category` INTEGER NOT NULL, `fk_News` INTEGER NOT NULL, FOREIGN KEY(`fk_News`) REFERENCES `News`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`fk_Category`) REFERENCES `Category`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Indexes on both foreign key columns let lookups run from either side of the link, all
        // news in a category or all categories of a news item, without a full scan. They also
        // speed up SQLite's own foreign key checks when a parent row is deleted.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_NewCategoryBind_fk_Category` ON `NewCategoryBind` (`fk_Category`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_NewCategoryBind_fk_News` ON `NewCategoryBind` (`fk_News`)");
        // Rows are looked up by value_name through the index that follows. A value may be stored
        // as text in value_str or as a number in value_int, and both are nullable. value_id and
        // valid reject NULL, while createDate is a nullable integer.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value_id` INTEGER NOT NULL, `value_name` TEXT, `value_str` TEXT, `value_int` INTEGER, `createDate` INTEGER, `valid` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Config_value_name` ON `Config` (`value_name`)");
        // Holds both text date fields (date, dateStart, dateEnd and the Real variants) and integer
        // fields eventDate, eventStartDate and eventEndDate. Only the integer ones are indexed
        // below. id is caller-supplied, as in News. location_lat and location_long are REAL and
        // may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CalendarEvent` (`id` INTEGER NOT NULL, `type` TEXT, `date` TEXT, `time` TEXT, `dateStart` TEXT, `dateEnd` TEXT, `web_link` TEXT, `dateStartReal` TEXT, `dateEndReal` TEXT, `isAllDay` INTEGER NOT NULL, `description` TEXT, `detail` TEXT, `maplink` INTEGER, `location_lat` REAL, `location_long` REAL, `key_date` INTEGER NOT NULL, `archived` INTEGER NOT NULL, `eventDate` INTEGER, `eventStartDate` INTEGER, `eventEndDate` INTEGER, `event_order` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Each of the three integer date columns gets its own single-column ascending index. A
        // range query on start or end date can then avoid scanning the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_CalendarEvent_eventDate` ON `CalendarEvent` (`eventDate`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_CalendarEvent_eventStartDate` ON `CalendarEvent` (`eventStartDate`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_CalendarEvent_eventEndDate` ON `CalendarEvent` (`eventEndDate`)");
        // Same layout and three date indexes as CalendarEvent, kept as a separate table with its
        // own index names, because index names must be unique across the whole database.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CalendarEventExt` (`id` INTEGER NOT NULL, `type` TEXT, `date` TEXT, `time` TEXT, `dateStart` TEXT, `dateEnd` TEXT, `web_link` TEXT, `dateStartReal` TEXT, `dateEndReal` TEXT, `isAllDay` INTEGER NOT NULL, `description` TEXT, `detail` TEXT, `maplink` INTEGER, `location_lat` REAL, `location_long` REAL, `key_date` INTEGER NOT NULL, `archived` INTEGER NOT NULL, `eventDate` INTEGER, `eventStartDate` INTEGER, `eventEndDate` INTEGER, `event_order` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_CalendarEventExt_eventDate` ON `CalendarEventExt` (`eventDate`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_CalendarEventExt_eventStartDate` ON `CalendarEventExt` (`eventStartDate`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_CalendarEventExt_eventEndDate` ON `CalendarEventExt` (`eventEndDate`)");
        // Join table that links a category to a calendar event. fk_Event points at
        // CalendarEvent.id, not at the Event table created further down, which has its own
        // unrelated event_id key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `EventCategoryBind` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fk_Category` INTEGER NOT NULL, `fk_Event` INTEGER NOT NULL, FOREIGN KEY(`fk_Event`) REFERENCES `CalendarEvent`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`fk_Category`) REFERENCES `Category`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_EventCategoryBind_fk_Category` ON `EventCategoryBind` (`fk_Category`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_EventCategoryBind_fk_Event` ON `EventCategoryBind` (`fk_Event`)");
        // Surrogate AUTOINCREMENT id is the key. school_id is a separate nullable column with a
        // non-unique index, so several rows may carry the same school_id. school_order is NOT NULL
        // and has no default, so every insert must supply it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SchoolBrief` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `school_id` INTEGER, `school_name` TEXT, `translation_flag` INTEGER, `has_entry_password` INTEGER, `facebook_link` TEXT, `website` TEXT, `twitter_link` TEXT, `school_order` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_SchoolBrief_school_id` ON `SchoolBrief` (`school_id`)");
        // consent_id is the caller-supplied primary key, and ConsentChild and ConsentCategoryBind
        // point at it. Four of the flag columns are NOT NULL integers, so the inserting code has
        // to give each one a value.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Consent` (`consent_id` INTEGER NOT NULL, `consent_order` INTEGER NOT NULL, `consent_title` TEXT, `consent_description` TEXT, `consent_granted` INTEGER NOT NULL, `consent_published` INTEGER NOT NULL, `consent_final_terms` TEXT, `apply_default_terms` INTEGER NOT NULL, `is_valid` INTEGER NOT NULL, PRIMARY KEY(`consent_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Consent_consent_order` ON `Consent` (`consent_order`)");
        // Both foreign keys use ON DELETE CASCADE. Once onOpen has enabled foreign keys, deleting
        // a Child or a Consent row also deletes the ConsentChild rows that point at it. Both key
        // columns are nullable, and SQLite does not check a foreign key whose value is NULL. Child
        // is created after this statement, which is allowed because SQLite resolves the parent
        // table only when rows are written.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ConsentChild` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `fk_Child` INTEGER, `fk_ConsentItem` INTEGER, FOREIGN KEY(`fk_Child`) REFERENCES `Child`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`fk_ConsentItem`) REFERENCES `Consent`(`consent_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ConsentChild_fk_Child` ON `ConsentChild` (`fk_Child`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ConsentChild_fk_ConsentItem` ON `ConsentChild` (`fk_ConsentItem`)");
        // id is caller-supplied and is the target of ConsentChild.fk_Child. The table has no
        // indexes other than its primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Child` (`id` INTEGER NOT NULL, `forename` TEXT, `surname` TEXT, `email` TEXT, PRIMARY KEY(`id`))");
        // Links a Consent (by consent_id) to a row in ConsentCategory, not to the shared Category
        // table. ConsentCategory is created two statements later, which SQLite accepts for the
        // same reason as with Child.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ConsentCategoryBind` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fk_Category` INTEGER NOT NULL, `fk_Consent` INTEGER NOT NULL, FOREIGN KEY(`fk_Consent`) REFERENCES `Consent`(`consent_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`fk_Category`) REFERENCES `ConsentCategory`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ConsentCategoryBind_fk_Category` ON `ConsentCategoryBind` (`fk_Category`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ConsentCategoryBind_fk_Consent` ON `ConsentCategoryBind` (`fk_Consent`)");
        // Same column layout as Category, in a separate table, so consent categories and their ids
        // are independent of the ones in Category.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ConsentCategory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_name` TEXT, `is_year_group` INTEGER NOT NULL, `category_order` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ConsentCategory_category_order` ON `ConsentCategory` (`category_order`)");
        // Has nullable integer ids pointing at other content (event, news item, document, consent,
        // video) but declares no foreign keys. A referenced row may therefore be missing and the
        // insert still succeeds. created_at is stored as INTEGER here, while the message table
        // stores it as TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `PushMessage` (`id` INTEGER NOT NULL, `calendar_event_id` INTEGER, `news_item_id` INTEGER, `document_id` INTEGER, `consent_id` INTEGER, `video_id` INTEGER, `video_url` TEXT, `hyperlink` TEXT, `created_at` INTEGER, `text` TEXT, `target` TEXT, `read` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // event_id AUTOINCREMENT is the key. The id column is NOT NULL but neither unique nor
        // indexed, so several rows may share an id. Every other column is NOT NULL as well, so an
        // insert has to supply all of them apart from event_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Event` (`event_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `school_id` INTEGER NOT NULL, `date_add` INTEGER NOT NULL, `sent` INTEGER NOT NULL)");
        // Index on date_add so that queries filtering or ordering rows by the time they were added
        // can use it instead of scanning.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_Event_date_add` ON `Event` (`date_add`)");
        // fk_news is a plain nullable column with an index and no foreign key clause. Images can
        // outlive the news row they name, and deleting News does not cascade here.
        db.execSQL("CREATE TABLE IF NOT EXISTS `NewsImage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fk_news` INTEGER, `item_order` INTEGER NOT NULL, `caption` TEXT, `image` TEXT, `video` TEXT, `video_id` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_NewsImage_fk_news` ON `NewsImage` (`fk_news`)");
        // Mirror of NewsImage in a separate table, with its own index name on fk_news and the same
        // absence of a foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `NewsImageExt` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fk_news` INTEGER, `item_order` INTEGER NOT NULL, `caption` TEXT, `image` TEXT, `video` TEXT, `video_id` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_NewsImageExt_fk_news` ON `NewsImageExt` (`fk_news`)");
        // The key is the integer video_id. A separate id column holds TEXT and a further nullable
        // integer videoID exists, so three distinct identifier columns live side by side. Code
        // reading this table must pick the one it means. Only video_id and video_order reject
        // NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Video` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `created_at` INTEGER, `thumbnail` TEXT, `link` TEXT, `webm_link` TEXT, `description` TEXT, `title` TEXT, `video_life` TEXT, `video_status` TEXT, `published_to` TEXT, `videoID` INTEGER, `video_order` INTEGER NOT NULL)");
        // Same layout as Category and ConsentCategory, stored on its own with its own index on
        // category_order.
        db.execSQL("CREATE TABLE IF NOT EXISTS `VideoCategory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_name` TEXT, `is_year_group` INTEGER NOT NULL, `category_order` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_VideoCategory_category_order` ON `VideoCategory` (`category_order`)");
        // Links Video.video_id to a category id. fk_Category references the shared Category table,
        // which is the target validated for it further down.
        db.execSQL("CREATE TABLE IF NOT EXISTS `VideoCategoryBind` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fk_Category` INTEGER NOT NULL, `fk_Video` INTEGER NOT NULL, FOREIGN KEY(`fk_Video`) REFERENCES `Video`(`video_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`fk_Category`) REFERENCES `Category`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_VideoCategoryBind_fk_Category` ON `VideoCategoryBind` (`fk_Category`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_VideoCategoryBind_fk_Video` ON `VideoCategoryBind` (`fk_Video`)");
        // The lower-case table names here are used verbatim by validation, invalidation and
        // clearing, so any rename has to keep the exact case in all of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `school` (`id` INTEGER NOT NULL, `name` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `read_message` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Similar to PushMessage but smaller: no document, consent, video or hyperlink columns,
        // and created_at is TEXT rather than INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`id` INTEGER NOT NULL, `calendar_event_id` INTEGER, `news_item_id` INTEGER, `created_at` TEXT, `text` TEXT, `target` TEXT, `read` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Room's bookkeeping table, which holds the identity hash of the schema. It is not among
        // the twenty-four tables dropped, tracked or cleared by the rest of this class.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keyed on a fixed id keeps a single row, so running this again
        // overwrites the hash instead of adding a row. RoomOpenHelper reads this value on later
        // opens and compares it with the identity hash passed to its constructor.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b9f292a01c05176ffb29d0aa3dd7b55')");
      }

      // Used on a destructive migration. It removes every app table so that createAllTables can
      // rebuild them empty, and all stored rows are lost. room_master_table is left in place and
      // gets its row replaced by the following createAllTables.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // IF EXISTS lets the drop run against a file where some tables were never created, such as
        // an old schema version, without failing part way through.
        db.execSQL("DROP TABLE IF EXISTS `News`");
        db.execSQL("DROP TABLE IF EXISTS `NewsExt`");
        db.execSQL("DROP TABLE IF EXISTS `Category`");
        db.execSQL("DROP TABLE IF EXISTS `NewCategoryBind`");
        db.execSQL("DROP TABLE IF EXISTS `Config`");
        db.execSQL("DROP TABLE IF EXISTS `CalendarEvent`");
        db.execSQL("DROP TABLE IF EXISTS `CalendarEventExt`");
        db.execSQL("DROP TABLE IF EXISTS `EventCategoryBind`");
        db.execSQL("DROP TABLE IF EXISTS `SchoolBrief`");
        db.execSQL("DROP TABLE IF EXISTS `Consent`");
        db.execSQL("DROP TABLE IF EXISTS `ConsentChild`");
        db.execSQL("DROP TABLE IF EXISTS `Child`");
        db.execSQL("DROP TABLE IF EXISTS `ConsentCategoryBind`");
        db.execSQL("DROP TABLE IF EXISTS `ConsentCategory`");
        db.execSQL("DROP TABLE IF EXISTS `PushMessage`");
        db.execSQL("DROP TABLE IF EXISTS `Event`");
        db.execSQL("DROP TABLE IF EXISTS `NewsImage`");
        db.execSQL("DROP TABLE IF EXISTS `NewsImageExt`");
        db.execSQL("DROP TABLE IF EXISTS `Video`");
        db.execSQL("DROP TABLE IF EXISTS `VideoCategory`");
        db.execSQL("DROP TABLE IF EXISTS `VideoCategoryBind`");
        db.execSQL("DROP TABLE IF EXISTS `school`");
        db.execSQL("DROP TABLE IF EXISTS `read_message`");
        db.execSQL("DROP TABLE IF EXISTS `message`");
        // mCallbacks is null when the builder registered no callbacks, so the loop is skipped.
        // Callbacks run only after every table is gone, so each one sees the schema already empty.
        if (mCallbacks != null) {
          // The size is read once before the loop. The index loop walks the list in registration
          // order without allocating an iterator.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Holds only the callback notification. The tables themselves are built in createAllTables,
      // which RoomOpenHelper runs before this on a new file, so callbacks here can already read
      // and write the fresh tables.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on every open, after creation, migration or validation has finished. The order
      // matters: the database reference is stored first, then foreign keys are turned on, then
      // change tracking starts, and user callbacks come last, so they work on a fully prepared
      // connection.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the opened connection in the field the base class reads, before the tracker setup
        // on the next lines uses it.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Starts the invalidation tracker on this connection so that later writes to the tables
        // listed in createInvalidationTracker are reported to observers.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Called by RoomOpenHelper before migrations run. It removes the triggers Room uses to sync
      // full-text-search tables. None of the tables created above is one, so for this schema there
      // is nothing to remove.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing needs restoring after a migration, so this hook is left empty.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks each of the twenty-four tables in turn. For each it builds the layout Room expects,
      // reads the real one from the file with TableInfo.read and compares the two. The first table
      // that differs ends the check with a false result, whose message names the table, the class
      // it maps to, and both layouts. RoomOpenHelper refuses to open the database on a false
      // result, so any schema edit in createAllTables has to be matched here.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The initial capacity matches the number of columns, here 20, so the map does not resize
        // while being filled.
        final HashMap<String, TableInfo.Column> _columnsNews = new HashMap<String, TableInfo.Column>(20);
        // The Column arguments are name, declared type, NOT NULL flag, position in the primary key
        // (0 means not part of it), default value and origin. For example, id gives INTEGER, true,
        // 1, meaning it is not nullable and is the only key column. story_formatted_html gives
        // TEXT, false, 0, meaning it is nullable and not a key.
        _columnsNews.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("story_formatted_html", new TableInfo.Column("story_formatted_html", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("story_html", new TableInfo.Column("story_html", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("dateReal", new TableInfo.Column("dateReal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("story", new TableInfo.Column("story", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("share_url", new TableInfo.Column("share_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("headline_pdf_file", new TableInfo.Column("headline_pdf_file", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("headline_pdf", new TableInfo.Column("headline_pdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("webpage_link", new TableInfo.Column("webpage_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("event_link", new TableInfo.Column("event_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("video_thumbnail", new TableInfo.Column("video_thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNews.put("video_id", new TableInfo.Column("video_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // news_order is the one non-key column marked NOT NULL, matching its CREATE TABLE clause.
        // Dropping that clause from the SQL alone would fail validation on the next open.
        _columnsNews.put("news_order", new TableInfo.Column("news_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty foreign key set: News declares none, so a file whose News table had gained a
        // foreign key would no longer match.
        final HashSet<TableInfo.ForeignKey> _foreignKeysNews = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNews = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag, column list and sort orders, one per column.
        // false with ASC matches the plain CREATE INDEX on date.
        _indicesNews.add(new TableInfo.Index("index_News_date", false, Arrays.asList("date"), Arrays.asList("ASC")));
        final TableInfo _infoNews = new TableInfo("News", _columnsNews, _foreignKeysNews, _indicesNews);
        // TableInfo.read fetches the actual columns, foreign keys and indexes of the named table
        // from the open file.
        final TableInfo _existingNews = TableInfo.read(db, "News");
        // The expected layout is built first and then compared with what the file holds. On a
        // mismatch the method returns at once and the remaining tables are not checked.
        if (!_infoNews.equals(_existingNews)) {
          // The message shows the table name with its mapped class, then the expected and the
          // found layouts, so a failed open shows exactly which column, key or index differs.
          return new RoomOpenHelper.ValidationResult(false, "News(uk.co.syrodex.myschoolapp.app.news.News).\n"
                  + " Expected:\n" + _infoNews + "\n"
                  + " Found:\n" + _existingNews);
        }
        // NewsExt is checked against the same twenty columns as News, paired with its own index
        // name index_NewsExt_date.
        final HashMap<String, TableInfo.Column> _columnsNewsExt = new HashMap<String, TableInfo.Column>(20);
        _columnsNewsExt.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("story_formatted_html", new TableInfo.Column("story_formatted_html", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("story_html", new TableInfo.Column("story_html", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("dateReal", new TableInfo.Column("dateReal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("story", new TableInfo.Column("story", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("share_url", new TableInfo.Column("share_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("headline_pdf_file", new TableInfo.Column("headline_pdf_file", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("headline_pdf", new TableInfo.Column("headline_pdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("webpage_link", new TableInfo.Column("webpage_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("event_link", new TableInfo.Column("event_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("video_thumbnail", new TableInfo.Column("video_thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("video_id", new TableInfo.Column("video_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsExt.put("news_order", new TableInfo.Column("news_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsExt = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsExt = new HashSet<TableInfo.Index>(1);
        _indicesNewsExt.add(new TableInfo.Index("index_NewsExt_date", false, Arrays.asList("date"), Arrays.asList("ASC")));
        final TableInfo _infoNewsExt = new TableInfo("NewsExt", _columnsNewsExt, _foreignKeysNewsExt, _indicesNewsExt);
        final TableInfo _existingNewsExt = TableInfo.read(db, "NewsExt");
        if (!_infoNewsExt.equals(_existingNewsExt)) {
          return new RoomOpenHelper.ValidationResult(false, "NewsExt(uk.co.syrodex.myschoolapp.app.news.NewsExt).\n"
                  + " Expected:\n" + _infoNewsExt + "\n"
                  + " Found:\n" + _existingNewsExt);
        }
        // Category has four columns. id is the single key column, and is_year_group is the only
        // other one marked NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(4);
        _columnsCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("is_year_group", new TableInfo.Column("is_year_group", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("category_order", new TableInfo.Column("category_order", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(1);
        _indicesCategory.add(new TableInfo.Index("index_Category_category_order", false, Arrays.asList("category_order"), Arrays.asList("ASC")));
        final TableInfo _infoCategory = new TableInfo("Category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(db, "Category");
        if (!_infoCategory.equals(_existingCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "Category(uk.co.syrodex.myschoolapp.app.Category).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        // The bind table has three columns, all NOT NULL, with id alone forming the primary key.
        final HashMap<String, TableInfo.Column> _columnsNewCategoryBind = new HashMap<String, TableInfo.Column>(3);
        _columnsNewCategoryBind.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewCategoryBind.put("fk_Category", new TableInfo.Column("fk_Category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewCategoryBind.put("fk_News", new TableInfo.Column("fk_News", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Capacity 2 matches the two foreign keys added next. Both have to exist in the file for
        // the comparison to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewCategoryBind = new HashSet<TableInfo.ForeignKey>(2);
        // ForeignKey arguments are referenced table, ON DELETE action, ON UPDATE action, local
        // columns and referenced columns. Here fk_News points at News.id with NO ACTION for both.
        _foreignKeysNewCategoryBind.add(new TableInfo.ForeignKey("News", "NO ACTION", "NO ACTION", Arrays.asList("fk_News"), Arrays.asList("id")));
        _foreignKeysNewCategoryBind.add(new TableInfo.ForeignKey("Category", "NO ACTION", "NO ACTION", Arrays.asList("fk_Category"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesNewCategoryBind = new HashSet<TableInfo.Index>(2);
        _indicesNewCategoryBind.add(new TableInfo.Index("index_NewCategoryBind_fk_Category", false, Arrays.asList("fk_Category"), Arrays.asList("ASC")));
        _indicesNewCategoryBind.add(new TableInfo.Index("index_NewCategoryBind_fk_News", false, Arrays.asList("fk_News"), Arrays.asList("ASC")));
        final TableInfo _infoNewCategoryBind = new TableInfo("NewCategoryBind", _columnsNewCategoryBind, _foreignKeysNewCategoryBind, _indicesNewCategoryBind);
        final TableInfo _existingNewCategoryBind = TableInfo.read(db, "NewCategoryBind");
        if (!_infoNewCategoryBind.equals(_existingNewCategoryBind)) {
          return new RoomOpenHelper.ValidationResult(false, "NewCategoryBind(uk.co.syrodex.myschoolapp.app.news.NewCategoryBind).\n"
                  + " Expected:\n" + _infoNewCategoryBind + "\n"
                  + " Found:\n" + _existingNewCategoryBind);
        }
        // Config's expected layout: seven columns with id as the key, and value_id and valid as
        // the only other NOT NULL ones.
        final HashMap<String, TableInfo.Column> _columnsConfig = new HashMap<String, TableInfo.Column>(7);
        _columnsConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfig.put("value_id", new TableInfo.Column("value_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfig.put("value_name", new TableInfo.Column("value_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfig.put("value_str", new TableInfo.Column("value_str", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfig.put("value_int", new TableInfo.Column("value_int", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfig.put("createDate", new TableInfo.Column("createDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfig.put("valid", new TableInfo.Column("valid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfig = new HashSet<TableInfo.Index>(1);
        _indicesConfig.add(new TableInfo.Index("index_Config_value_name", false, Arrays.asList("value_name"), Arrays.asList("ASC")));
        final TableInfo _infoConfig = new TableInfo("Config", _columnsConfig, _foreignKeysConfig, _indicesConfig);
        final TableInfo _existingConfig = TableInfo.read(db, "Config");
        if (!_infoConfig.equals(_existingConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "Config(uk.co.syrodex.myschoolapp.app.db.Config).\n"
                  + " Expected:\n" + _infoConfig + "\n"
                  + " Found:\n" + _existingConfig);
        }
        // CalendarEvent's expected layout: twenty-one columns and three indexes, matching the
        // three CREATE INDEX statements on its integer date columns.
        final HashMap<String, TableInfo.Column> _columnsCalendarEvent = new HashMap<String, TableInfo.Column>(21);
        _columnsCalendarEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("dateStart", new TableInfo.Column("dateStart", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("dateEnd", new TableInfo.Column("dateEnd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("web_link", new TableInfo.Column("web_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("dateStartReal", new TableInfo.Column("dateStartReal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("dateEndReal", new TableInfo.Column("dateEndReal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("isAllDay", new TableInfo.Column("isAllDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("detail", new TableInfo.Column("detail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("maplink", new TableInfo.Column("maplink", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // location_lat and location_long are REAL and nullable, so an event may carry no
        // coordinates.
        _columnsCalendarEvent.put("location_lat", new TableInfo.Column("location_lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("location_long", new TableInfo.Column("location_long", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("key_date", new TableInfo.Column("key_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("archived", new TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("eventDate", new TableInfo.Column("eventDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("eventStartDate", new TableInfo.Column("eventStartDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("eventEndDate", new TableInfo.Column("eventEndDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEvent.put("event_order", new TableInfo.Column("event_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendarEvent = new HashSet<TableInfo.Index>(3);
        _indicesCalendarEvent.add(new TableInfo.Index("index_CalendarEvent_eventDate", false, Arrays.asList("eventDate"), Arrays.asList("ASC")));
        _indicesCalendarEvent.add(new TableInfo.Index("index_CalendarEvent_eventStartDate", false, Arrays.asList("eventStartDate"), Arrays.asList("ASC")));
        _indicesCalendarEvent.add(new TableInfo.Index("index_CalendarEvent_eventEndDate", false, Arrays.asList("eventEndDate"), Arrays.asList("ASC")));
        final TableInfo _infoCalendarEvent = new TableInfo("CalendarEvent", _columnsCalendarEvent, _foreignKeysCalendarEvent, _indicesCalendarEvent);
        final TableInfo _existingCalendarEvent = TableInfo.read(db, "CalendarEvent");
        if (!_infoCalendarEvent.equals(_existingCalendarEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "CalendarEvent(uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent).\n"
                  + " Expected:\n" + _infoCalendarEvent + "\n"
                  + " Found:\n" + _existingCalendarEvent);
        }
        // The Ext table carries the same twenty-one columns, paired with the three index names
        // that carry the Ext prefix.
        final HashMap<String, TableInfo.Column> _columnsCalendarEventExt = new HashMap<String, TableInfo.Column>(21);
        _columnsCalendarEventExt.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("dateStart", new TableInfo.Column("dateStart", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("dateEnd", new TableInfo.Column("dateEnd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("web_link", new TableInfo.Column("web_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("dateStartReal", new TableInfo.Column("dateStartReal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("dateEndReal", new TableInfo.Column("dateEndReal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("isAllDay", new TableInfo.Column("isAllDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("detail", new TableInfo.Column("detail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("maplink", new TableInfo.Column("maplink", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("location_lat", new TableInfo.Column("location_lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("location_long", new TableInfo.Column("location_long", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("key_date", new TableInfo.Column("key_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("archived", new TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("eventDate", new TableInfo.Column("eventDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("eventStartDate", new TableInfo.Column("eventStartDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("eventEndDate", new TableInfo.Column("eventEndDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventExt.put("event_order", new TableInfo.Column("event_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarEventExt = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendarEventExt = new HashSet<TableInfo.Index>(3);
        _indicesCalendarEventExt.add(new TableInfo.Index("index_CalendarEventExt_eventDate", false, Arrays.asList("eventDate"), Arrays.asList("ASC")));
        _indicesCalendarEventExt.add(new TableInfo.Index("index_CalendarEventExt_eventStartDate", false, Arrays.asList("eventStartDate"), Arrays.asList("ASC")));
        _indicesCalendarEventExt.add(new TableInfo.Index("index_CalendarEventExt_eventEndDate", false, Arrays.asList("eventEndDate"), Arrays.asList("ASC")));
        final TableInfo _infoCalendarEventExt = new TableInfo("CalendarEventExt", _columnsCalendarEventExt, _foreignKeysCalendarEventExt, _indicesCalendarEventExt);
        final TableInfo _existingCalendarEventExt = TableInfo.read(db, "CalendarEventExt");
        if (!_infoCalendarEventExt.equals(_existingCalendarEventExt)) {
          return new RoomOpenHelper.ValidationResult(false, "CalendarEventExt(uk.co.syrodex.myschoolapp.app.models.CalendarEventExt).\n"
                  + " Expected:\n" + _infoCalendarEventExt + "\n"
                  + " Found:\n" + _existingCalendarEventExt);
        }
        // The expected foreign keys for EventCategoryBind point at CalendarEvent and Category,
        // matching the CREATE TABLE statement.
        final HashMap<String, TableInfo.Column> _columnsEventCategoryBind = new HashMap<String, TableInfo.Column>(3);
        _columnsEventCategoryBind.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCategoryBind.put("fk_Category", new TableInfo.Column("fk_Category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCategoryBind.put("fk_Event", new TableInfo.Column("fk_Event", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventCategoryBind = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysEventCategoryBind.add(new TableInfo.ForeignKey("CalendarEvent", "NO ACTION", "NO ACTION", Arrays.asList("fk_Event"), Arrays.asList("id")));
        _foreignKeysEventCategoryBind.add(new TableInfo.ForeignKey("Category", "NO ACTION", "NO ACTION", Arrays.asList("fk_Category"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesEventCategoryBind = new HashSet<TableInfo.Index>(2);
        _indicesEventCategoryBind.add(new TableInfo.Index("index_EventCategoryBind_fk_Category", false, Arrays.asList("fk_Category"), Arrays.asList("ASC")));
        _indicesEventCategoryBind.add(new TableInfo.Index("index_EventCategoryBind_fk_Event", false, Arrays.asList("fk_Event"), Arrays.asList("ASC")));
        final TableInfo _infoEventCategoryBind = new TableInfo("EventCategoryBind", _columnsEventCategoryBind, _foreignKeysEventCategoryBind, _indicesEventCategoryBind);
        final TableInfo _existingEventCategoryBind = TableInfo.read(db, "EventCategoryBind");
        if (!_infoEventCategoryBind.equals(_existingEventCategoryBind)) {
          return new RoomOpenHelper.ValidationResult(false, "EventCategoryBind(uk.co.syrodex.myschoolapp.app.calendar.EventCategoryBind).\n"
                  + " Expected:\n" + _infoEventCategoryBind + "\n"
                  + " Found:\n" + _existingEventCategoryBind);
        }
        // school_id and the other middle columns are nullable, and only id and school_order are
        // marked NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsSchoolBrief = new HashMap<String, TableInfo.Column>(9);
        _columnsSchoolBrief.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchoolBrief.put("school_id", new TableInfo.Column("school_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchoolBrief.put("school_name", new TableInfo.Column("school_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchoolBrief.put("translation_flag", new TableInfo.Column("translation_flag", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchoolBrief.put("has_entry_password", new TableInfo.Column("has_entry_password", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchoolBrief.put("facebook_link", new TableInfo.Column("facebook_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchoolBrief.put("website", new TableInfo.Column("website", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchoolBrief.put("twitter_link", new TableInfo.Column("twitter_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchoolBrief.put("school_order", new TableInfo.Column("school_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSchoolBrief = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSchoolBrief = new HashSet<TableInfo.Index>(1);
        _indicesSchoolBrief.add(new TableInfo.Index("index_SchoolBrief_school_id", false, Arrays.asList("school_id"), Arrays.asList("ASC")));
        final TableInfo _infoSchoolBrief = new TableInfo("SchoolBrief", _columnsSchoolBrief, _foreignKeysSchoolBrief, _indicesSchoolBrief);
        final TableInfo _existingSchoolBrief = TableInfo.read(db, "SchoolBrief");
        if (!_infoSchoolBrief.equals(_existingSchoolBrief)) {
          return new RoomOpenHelper.ValidationResult(false, "SchoolBrief(uk.co.syrodex.myschoolapp.app.models.SchoolBrief).\n"
                  + " Expected:\n" + _infoSchoolBrief + "\n"
                  + " Found:\n" + _existingSchoolBrief);
        }
        // consent_id, not id, is the key column here, at position 1. Four flag columns plus
        // consent_order are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsConsent = new HashMap<String, TableInfo.Column>(9);
        _columnsConsent.put("consent_id", new TableInfo.Column("consent_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsent.put("consent_order", new TableInfo.Column("consent_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsent.put("consent_title", new TableInfo.Column("consent_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsent.put("consent_description", new TableInfo.Column("consent_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsent.put("consent_granted", new TableInfo.Column("consent_granted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsent.put("consent_published", new TableInfo.Column("consent_published", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsent.put("consent_final_terms", new TableInfo.Column("consent_final_terms", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsent.put("apply_default_terms", new TableInfo.Column("apply_default_terms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsent.put("is_valid", new TableInfo.Column("is_valid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConsent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConsent = new HashSet<TableInfo.Index>(1);
        _indicesConsent.add(new TableInfo.Index("index_Consent_consent_order", false, Arrays.asList("consent_order"), Arrays.asList("ASC")));
        final TableInfo _infoConsent = new TableInfo("Consent", _columnsConsent, _foreignKeysConsent, _indicesConsent);
        final TableInfo _existingConsent = TableInfo.read(db, "Consent");
        if (!_infoConsent.equals(_existingConsent)) {
          // The message names the mapped class ConsentItem, which differs from the table name
          // Consent. A search by class name will not find the table under that name.
          return new RoomOpenHelper.ValidationResult(false, "Consent(uk.co.syrodex.myschoolapp.app.consent.ConsentItem).\n"
                  + " Expected:\n" + _infoConsent + "\n"
                  + " Found:\n" + _existingConsent);
        }
        // ConsentChild keeps its key columns nullable, matching the CREATE TABLE statement, where
        // neither fk column is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsConsentChild = new HashMap<String, TableInfo.Column>(4);
        _columnsConsentChild.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsentChild.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsentChild.put("fk_Child", new TableInfo.Column("fk_Child", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsentChild.put("fk_ConsentItem", new TableInfo.Column("fk_ConsentItem", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConsentChild = new HashSet<TableInfo.ForeignKey>(2);
        // The argument order is ON DELETE then ON UPDATE, so "CASCADE", "NO ACTION" stands for ON
        // DELETE CASCADE ON UPDATE NO ACTION, exactly as declared in the SQL. Swapping the two
        // strings would fail validation.
        _foreignKeysConsentChild.add(new TableInfo.ForeignKey("Child", "CASCADE", "NO ACTION", Arrays.asList("fk_Child"), Arrays.asList("id")));
        _foreignKeysConsentChild.add(new TableInfo.ForeignKey("Consent", "CASCADE", "NO ACTION", Arrays.asList("fk_ConsentItem"), Arrays.asList("consent_id")));
        final HashSet<TableInfo.Index> _indicesConsentChild = new HashSet<TableInfo.Index>(2);
        _indicesConsentChild.add(new TableInfo.Index("index_ConsentChild_fk_Child", false, Arrays.asList("fk_Child"), Arrays.asList("ASC")));
        _indicesConsentChild.add(new TableInfo.Index("index_ConsentChild_fk_ConsentItem", false, Arrays.asList("fk_ConsentItem"), Arrays.asList("ASC")));
        final TableInfo _infoConsentChild = new TableInfo("ConsentChild", _columnsConsentChild, _foreignKeysConsentChild, _indicesConsentChild);
        final TableInfo _existingConsentChild = TableInfo.read(db, "ConsentChild");
        if (!_infoConsentChild.equals(_existingConsentChild)) {
          return new RoomOpenHelper.ValidationResult(false, "ConsentChild(uk.co.syrodex.myschoolapp.app.consent.ConsentChild).\n"
                  + " Expected:\n" + _infoConsentChild + "\n"
                  + " Found:\n" + _existingConsentChild);
        }
        // Child has four columns: a caller-supplied key plus three nullable text fields.
        final HashMap<String, TableInfo.Column> _columnsChild = new HashMap<String, TableInfo.Column>(4);
        _columnsChild.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChild.put("forename", new TableInfo.Column("forename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChild.put("surname", new TableInfo.Column("surname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChild.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChild = new HashSet<TableInfo.ForeignKey>(0);
        // An empty index set: a Child table in the file with any index beyond its primary key
        // would fail the comparison.
        final HashSet<TableInfo.Index> _indicesChild = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChild = new TableInfo("Child", _columnsChild, _foreignKeysChild, _indicesChild);
        final TableInfo _existingChild = TableInfo.read(db, "Child");
        if (!_infoChild.equals(_existingChild)) {
          return new RoomOpenHelper.ValidationResult(false, "Child(uk.co.syrodex.myschoolapp.app.consent.Child).\n"
                  + " Expected:\n" + _infoChild + "\n"
                  + " Found:\n" + _existingChild);
        }
        // Expected foreign keys point at Consent.consent_id and ConsentCategory.id, not at the
        // shared Category table.
        final HashMap<String, TableInfo.Column> _columnsConsentCategoryBind = new HashMap<String, TableInfo.Column>(3);
        _columnsConsentCategoryBind.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsentCategoryBind.put("fk_Category", new TableInfo.Column("fk_Category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsentCategoryBind.put("fk_Consent", new TableInfo.Column("fk_Consent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConsentCategoryBind = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysConsentCategoryBind.add(new TableInfo.ForeignKey("Consent", "NO ACTION", "NO ACTION", Arrays.asList("fk_Consent"), Arrays.asList("consent_id")));
        _foreignKeysConsentCategoryBind.add(new TableInfo.ForeignKey("ConsentCategory", "NO ACTION", "NO ACTION", Arrays.asList("fk_Category"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesConsentCategoryBind = new HashSet<TableInfo.Index>(2);
        _indicesConsentCategoryBind.add(new TableInfo.Index("index_ConsentCategoryBind_fk_Category", false, Arrays.asList("fk_Category"), Arrays.asList("ASC")));
        _indicesConsentCategoryBind.add(new TableInfo.Index("index_ConsentCategoryBind_fk_Consent", false, Arrays.asList("fk_Consent"), Arrays.asList("ASC")));
        final TableInfo _infoConsentCategoryBind = new TableInfo("ConsentCategoryBind", _columnsConsentCategoryBind, _foreignKeysConsentCategoryBind, _indicesConsentCategoryBind);
        final TableInfo _existingConsentCategoryBind = TableInfo.read(db, "ConsentCategoryBind");
        if (!_infoConsentCategoryBind.equals(_existingConsentCategoryBind)) {
          return new RoomOpenHelper.ValidationResult(false, "ConsentCategoryBind(uk.co.syrodex.myschoolapp.app.consent.ConsentCategoryBind).\n"
                  + " Expected:\n" + _infoConsentCategoryBind + "\n"
                  + " Found:\n" + _existingConsentCategoryBind);
        }
        // ConsentCategory repeats Category's four-column layout under its own index name.
        final HashMap<String, TableInfo.Column> _columnsConsentCategory = new HashMap<String, TableInfo.Column>(4);
        _columnsConsentCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsentCategory.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsentCategory.put("is_year_group", new TableInfo.Column("is_year_group", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsentCategory.put("category_order", new TableInfo.Column("category_order", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConsentCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConsentCategory = new HashSet<TableInfo.Index>(1);
        _indicesConsentCategory.add(new TableInfo.Index("index_ConsentCategory_category_order", false, Arrays.asList("category_order"), Arrays.asList("ASC")));
        final TableInfo _infoConsentCategory = new TableInfo("ConsentCategory", _columnsConsentCategory, _foreignKeysConsentCategory, _indicesConsentCategory);
        final TableInfo _existingConsentCategory = TableInfo.read(db, "ConsentCategory");
        if (!_infoConsentCategory.equals(_existingConsentCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "ConsentCategory(uk.co.syrodex.myschoolapp.app.consent.ConsentCategory).\n"
                  + " Expected:\n" + _infoConsentCategory + "\n"
                  + " Found:\n" + _existingConsentCategory);
        }
        // PushMessage has twelve columns, no foreign keys and no indexes. read is the only NOT
        // NULL column besides the key.
        final HashMap<String, TableInfo.Column> _columnsPushMessage = new HashMap<String, TableInfo.Column>(12);
        _columnsPushMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("calendar_event_id", new TableInfo.Column("calendar_event_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("news_item_id", new TableInfo.Column("news_item_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("document_id", new TableInfo.Column("document_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("consent_id", new TableInfo.Column("consent_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("video_id", new TableInfo.Column("video_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("hyperlink", new TableInfo.Column("hyperlink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("target", new TableInfo.Column("target", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPushMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPushMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPushMessage = new TableInfo("PushMessage", _columnsPushMessage, _foreignKeysPushMessage, _indicesPushMessage);
        final TableInfo _existingPushMessage = TableInfo.read(db, "PushMessage");
        if (!_infoPushMessage.equals(_existingPushMessage)) {
          // The table PushMessage maps to the class PushMessageExt, while the table message
          // further down maps to the class PushMessage. Table and class names cross over here.
          return new RoomOpenHelper.ValidationResult(false, "PushMessage(uk.co.syrodex.myschoolapp.app.models.PushMessageExt).\n"
                  + " Expected:\n" + _infoPushMessage + "\n"
                  + " Found:\n" + _existingPushMessage);
        }
        // In Event the key column is event_id, and id is an ordinary NOT NULL column at position
        // 0.
        final HashMap<String, TableInfo.Column> _columnsEvent = new HashMap<String, TableInfo.Column>(7);
        _columnsEvent.put("event_id", new TableInfo.Column("event_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("school_id", new TableInfo.Column("school_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("date_add", new TableInfo.Column("date_add", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("sent", new TableInfo.Column("sent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvent = new HashSet<TableInfo.Index>(1);
        _indicesEvent.add(new TableInfo.Index("index_Event_date_add", false, Arrays.asList("date_add"), Arrays.asList("ASC")));
        final TableInfo _infoEvent = new TableInfo("Event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final TableInfo _existingEvent = TableInfo.read(db, "Event");
        if (!_infoEvent.equals(_existingEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "Event(uk.co.syrodex.myschoolapp.app.models.Event).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        // NewsImage is expected to have no foreign keys, so fk_news stays a plain indexed column.
        final HashMap<String, TableInfo.Column> _columnsNewsImage = new HashMap<String, TableInfo.Column>(7);
        _columnsNewsImage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsImage.put("fk_news", new TableInfo.Column("fk_news", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsImage.put("item_order", new TableInfo.Column("item_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsImage.put("caption", new TableInfo.Column("caption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsImage.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsImage.put("video", new TableInfo.Column("video", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsImage.put("video_id", new TableInfo.Column("video_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsImage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsImage = new HashSet<TableInfo.Index>(1);
        _indicesNewsImage.add(new TableInfo.Index("index_NewsImage_fk_news", false, Arrays.asList("fk_news"), Arrays.asList("ASC")));
        final TableInfo _infoNewsImage = new TableInfo("NewsImage", _columnsNewsImage, _foreignKeysNewsImage, _indicesNewsImage);
        final TableInfo _existingNewsImage = TableInfo.read(db, "NewsImage");
        if (!_infoNewsImage.equals(_existingNewsImage)) {
          return new RoomOpenHelper.ValidationResult(false, "NewsImage(uk.co.syrodex.myschoolapp.app.news.NewsImage).\n"
                  + " Expected:\n" + _infoNewsImage + "\n"
                  + " Found:\n" + _existingNewsImage);
        }
        // NewsImageExt repeats NewsImage's columns with its own index name.
        final HashMap<String, TableInfo.Column> _columnsNewsImageExt = new HashMap<String, TableInfo.Column>(7);
        _columnsNewsImageExt.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsImageExt.put("fk_news", new TableInfo.Column("fk_news", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsImageExt.put("item_order", new TableInfo.Column("item_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsImageExt.put("caption", new TableInfo.Column("caption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsImageExt.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsImageExt.put("video", new TableInfo.Column("video", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsImageExt.put("video_id", new TableInfo.Column("video_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsImageExt = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsImageExt = new HashSet<TableInfo.Index>(1);
        _indicesNewsImageExt.add(new TableInfo.Index("index_NewsImageExt_fk_news", false, Arrays.asList("fk_news"), Arrays.asList("ASC")));
        final TableInfo _infoNewsImageExt = new TableInfo("NewsImageExt", _columnsNewsImageExt, _foreignKeysNewsImageExt, _indicesNewsImageExt);
        final TableInfo _existingNewsImageExt = TableInfo.read(db, "NewsImageExt");
        if (!_infoNewsImageExt.equals(_existingNewsImageExt)) {
          return new RoomOpenHelper.ValidationResult(false, "NewsImageExt(uk.co.syrodex.myschoolapp.app.news.NewsImageExt).\n"
                  + " Expected:\n" + _infoNewsImageExt + "\n"
                  + " Found:\n" + _existingNewsImageExt);
        }
        // video_id is the key at position 1. id is nullable TEXT, and videoID is a separate
        // nullable INTEGER.
        final HashMap<String, TableInfo.Column> _columnsVideo = new HashMap<String, TableInfo.Column>(13);
        _columnsVideo.put("video_id", new TableInfo.Column("video_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("webm_link", new TableInfo.Column("webm_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("video_life", new TableInfo.Column("video_life", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("video_status", new TableInfo.Column("video_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("published_to", new TableInfo.Column("published_to", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("videoID", new TableInfo.Column("videoID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideo.put("video_order", new TableInfo.Column("video_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideo = new TableInfo("Video", _columnsVideo, _foreignKeysVideo, _indicesVideo);
        final TableInfo _existingVideo = TableInfo.read(db, "Video");
        if (!_infoVideo.equals(_existingVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "Video(uk.co.syrodex.myschoolapp.app.models.Video).\n"
                  + " Expected:\n" + _infoVideo + "\n"
                  + " Found:\n" + _existingVideo);
        }
        // VideoCategory repeats Category's layout under its own index name.
        final HashMap<String, TableInfo.Column> _columnsVideoCategory = new HashMap<String, TableInfo.Column>(4);
        _columnsVideoCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCategory.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCategory.put("is_year_group", new TableInfo.Column("is_year_group", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCategory.put("category_order", new TableInfo.Column("category_order", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoCategory = new HashSet<TableInfo.Index>(1);
        _indicesVideoCategory.add(new TableInfo.Index("index_VideoCategory_category_order", false, Arrays.asList("category_order"), Arrays.asList("ASC")));
        final TableInfo _infoVideoCategory = new TableInfo("VideoCategory", _columnsVideoCategory, _foreignKeysVideoCategory, _indicesVideoCategory);
        final TableInfo _existingVideoCategory = TableInfo.read(db, "VideoCategory");
        if (!_infoVideoCategory.equals(_existingVideoCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoCategory(uk.co.syrodex.myschoolapp.app.models.VideoCategory).\n"
                  + " Expected:\n" + _infoVideoCategory + "\n"
                  + " Found:\n" + _existingVideoCategory);
        }
        // VideoCategoryBind's foreign keys are expected on Video.video_id and Category.id.
        final HashMap<String, TableInfo.Column> _columnsVideoCategoryBind = new HashMap<String, TableInfo.Column>(3);
        _columnsVideoCategoryBind.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCategoryBind.put("fk_Category", new TableInfo.Column("fk_Category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCategoryBind.put("fk_Video", new TableInfo.Column("fk_Video", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoCategoryBind = new HashSet<TableInfo.ForeignKey>(2);
        // The referenced column is video_id, not id, because video_id is Video's primary key.
        _foreignKeysVideoCategoryBind.add(new TableInfo.ForeignKey("Video", "NO ACTION", "NO ACTION", Arrays.asList("fk_Video"), Arrays.asList("video_id")));
        _foreignKeysVideoCategoryBind.add(new TableInfo.ForeignKey("Category", "NO ACTION", "NO ACTION", Arrays.asList("fk_Category"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesVideoCategoryBind = new HashSet<TableInfo.Index>(2);
        _indicesVideoCategoryBind.add(new TableInfo.Index("index_VideoCategoryBind_fk_Category", false, Arrays.asList("fk_Category"), Arrays.asList("ASC")));
        _indicesVideoCategoryBind.add(new TableInfo.Index("index_VideoCategoryBind_fk_Video", false, Arrays.asList("fk_Video"), Arrays.asList("ASC")));
        final TableInfo _infoVideoCategoryBind = new TableInfo("VideoCategoryBind", _columnsVideoCategoryBind, _foreignKeysVideoCategoryBind, _indicesVideoCategoryBind);
        final TableInfo _existingVideoCategoryBind = TableInfo.read(db, "VideoCategoryBind");
        if (!_infoVideoCategoryBind.equals(_existingVideoCategoryBind)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoCategoryBind(uk.co.syrodex.myschoolapp.app.video.VideoCategoryBind).\n"
                  + " Expected:\n" + _infoVideoCategoryBind + "\n"
                  + " Found:\n" + _existingVideoCategoryBind);
        }
        // The name passed to TableInfo.read is the lower-case school, exactly as created. A
        // differently cased name would read another table or none.
        final HashMap<String, TableInfo.Column> _columnsSchool = new HashMap<String, TableInfo.Column>(2);
        _columnsSchool.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchool.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSchool = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSchool = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSchool = new TableInfo("school", _columnsSchool, _foreignKeysSchool, _indicesSchool);
        final TableInfo _existingSchool = TableInfo.read(db, "school");
        if (!_infoSchool.equals(_existingSchool)) {
          return new RoomOpenHelper.ValidationResult(false, "school(uk.co.syrodex.myschoolapp.app.models.SchoolEntity).\n"
                  + " Expected:\n" + _infoSchool + "\n"
                  + " Found:\n" + _existingSchool);
        }
        // read_message holds nothing but its key column, so each row only records an id.
        final HashMap<String, TableInfo.Column> _columnsReadMessage = new HashMap<String, TableInfo.Column>(1);
        _columnsReadMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadMessage = new TableInfo("read_message", _columnsReadMessage, _foreignKeysReadMessage, _indicesReadMessage);
        final TableInfo _existingReadMessage = TableInfo.read(db, "read_message");
        if (!_infoReadMessage.equals(_existingReadMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "read_message(uk.co.syrodex.myschoolapp.app.messages.ReadMessage).\n"
                  + " Expected:\n" + _infoReadMessage + "\n"
                  + " Found:\n" + _existingReadMessage);
        }
        // created_at is expected as TEXT here, while PushMessage expects INTEGER for a column of
        // the same name.
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(7);
        _columnsMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("calendar_event_id", new TableInfo.Column("calendar_event_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("news_item_id", new TableInfo.Column("news_item_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("target", new TableInfo.Column("target", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessage = new TableInfo("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final TableInfo _existingMessage = TableInfo.read(db, "message");
        if (!_infoMessage.equals(_existingMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "message(uk.co.syrodex.myschoolapp.app.models.PushMessage).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        // Reached only when all twenty-four tables matched, which lets RoomOpenHelper go on to
        // onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2b9f292a01c05176ffb29d0aa3dd7b55", "5cf4f368588c2249ce96bfefef32e76b");
    // The SQLite configuration takes its context and file name from the Room configuration, and
    // the RoomOpenHelper built above serves as its callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory also comes from the Room configuration, so whichever SQLite helper
    // implementation the builder set up is the one that opens the file.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Builds the tracker that reports writes to observers. There are no shadow tables and no views,
  // so both maps are empty. The names must match the tables in createAllTables exactly, including
  // the lower-case ones, or writes to a missing table would go unreported.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "News","NewsExt","Category","NewCategoryBind","Config","CalendarEvent","CalendarEventExt","EventCategoryBind","SchoolBrief","Consent","ConsentChild","Child","ConsentCategoryBind","ConsentCategory","PushMessage","Event","NewsImage","NewsImageExt","Video","VideoCategory","VideoCategoryBind","school","read_message","message");
  }

  // Deletes every row of all twenty-four tables while keeping the schema. It checks first that it
  // is not on the main thread, then runs all the deletes in one transaction, and afterwards
  // checkpoints the write-ahead log and compacts the file when it can.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, before any database work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes run in one transaction, so an exception part way through rolls every table
      // back rather than leaving some of them emptied.
      super.beginTransaction();
      // Defers foreign key checks to commit time. The deletes can then run in any order; for
      // example, Consent is cleared before ConsentChild. The checks pass at commit because every
      // referencing table is empty by then.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `News`");
      _db.execSQL("DELETE FROM `NewsExt`");
      _db.execSQL("DELETE FROM `NewCategoryBind`");
      _db.execSQL("DELETE FROM `EventCategoryBind`");
      _db.execSQL("DELETE FROM `Category`");
      _db.execSQL("DELETE FROM `Config`");
      _db.execSQL("DELETE FROM `CalendarEvent`");
      _db.execSQL("DELETE FROM `CalendarEventExt`");
      _db.execSQL("DELETE FROM `SchoolBrief`");
      _db.execSQL("DELETE FROM `ConsentCategoryBind`");
      _db.execSQL("DELETE FROM `Consent`");
      _db.execSQL("DELETE FROM `ConsentChild`");
      _db.execSQL("DELETE FROM `Child`");
      _db.execSQL("DELETE FROM `ConsentCategory`");
      _db.execSQL("DELETE FROM `PushMessage`");
      _db.execSQL("DELETE FROM `Event`");
      _db.execSQL("DELETE FROM `NewsImage`");
      _db.execSQL("DELETE FROM `NewsImageExt`");
      _db.execSQL("DELETE FROM `VideoCategoryBind`");
      _db.execSQL("DELETE FROM `Video`");
      _db.execSQL("DELETE FROM `VideoCategory`");
      _db.execSQL("DELETE FROM `school`");
      _db.execSQL("DELETE FROM `read_message`");
      _db.execSQL("DELETE FROM `message`");
      // Marks the transaction for commit. If any DELETE throws first, this line is skipped and
      // endTransaction rolls back instead.
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is closed on both the success and the failure path.
      // Without it the connection would be left inside an open transaction.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main file. The returned cursor
      // is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When an outer transaction is still open on this
      // connection, it is skipped and the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps the store class to the converter classes it needs, as reported by MSAStore_Impl. Room
  // uses this map when checking the converter instances supplied while the database was built.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MSAStore.class, MSAStore_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set because no automatic migration needs a spec class.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, so nothing in this class migrates data between versions. The only path
  // for a version change shown here is the destructive one in dropAllTables.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  // Returns one store instance per database object, built on first use with double-checked
  // locking.
  @Override
  public MSAStore msa2Store() {
    // Fast path without a lock. Once the store exists, later calls only read the volatile field.
    if (_msaStore != null) {
      return _msaStore;
    } else {
      // Locking on the database object means threads racing on the first call are serialised.
      synchronized(this) {
        // Checked again under the lock, because another thread may have built the store while this
        // one waited. Without this check two store instances could be created.
        if(_msaStore == null) {
          _msaStore = new MSAStore_Impl(this);
        }
        return _msaStore;
      }
    }
  }
}
