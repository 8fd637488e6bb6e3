/*
 * Defines the Room database file msa2.db over eighteen entity classes at schema version 29, and
 * hands out one shared instance through get(). The first call to get() builds the database through
 * create(), and later calls return the same object. msa2Store() is the only data-access entry
 * point it exposes. A file already at version 26, 27 or 28 is upgraded by running the
 * column-adding migrations in sequence. Any version with no migration path is dropped and rebuilt
 * empty by the destructive fallback.
 */
package uk.co.syrodex.myschoolapp.app.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.tordaren.uitoolkit2.Logger;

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
import uk.co.syrodex.myschoolapp.app.models.PushMessageExt;
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;
import uk.co.syrodex.myschoolapp.app.models.SchoolEntity;
import uk.co.syrodex.myschoolapp.app.models.Video;
import uk.co.syrodex.myschoolapp.app.news.NewCategoryBind;
import uk.co.syrodex.myschoolapp.app.news.News;
import uk.co.syrodex.myschoolapp.app.news.NewsImage;
import uk.co.syrodex.myschoolapp.app.video.VideoCategoryBind;

@Database(entities = {
        NewsImage.class,
        News.class,
        EventCategoryBind.class,
        CalendarEventExt.class,
        CalendarEvent.class,
        NewCategoryBind.class,
        Category.class,
        VideoCategoryBind.class,
        Video.class,
        SchoolBrief.class,
        SchoolEntity.class,
        ReadMessage.class,
        PushMessageExt.class,
        ConsentItem.class,
        ConsentCategoryBind.class,
        ConsentChild.class,
        ConsentCategory.class,
        Child.class,
},
        version = 29, exportSchema = true)
public abstract class MSA2Database extends RoomDatabase {
    private static final String DB_NAME = "msa2.db";
    // Assigned only inside the synchronized get(), so two threads calling get() at the same moment
    // still end up sharing one database object.
    private static volatile MSA2Database INSTANCE;

    public abstract MSAStore msa2Store();

    // Once INSTANCE exists, the context passed on later calls is ignored, and only the first
    // caller's application context is kept.
    public static synchronized MSA2Database get(Context ctxt) {
        if (INSTANCE == null) {
            INSTANCE = create(ctxt, false);
        }

        return(INSTANCE);
    }

    static MSA2Database create(Context ctx, boolean memoryOnly) {

        // The application context keeps the database from holding on to an Activity.
        // allowMainThreadQueries lets the DAO run on the UI thread, where Room would otherwise
        // throw. A file at version 26 runs 26->27, then 27->28, then 28->29.
        return Room.databaseBuilder(ctx.getApplicationContext(),
                MSA2Database.class,
                DB_NAME)
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_26_27)
                .addMigrations(MIGRATION_27_28)
                .addMigrations(MIGRATION_28_29)
                .fallbackToDestructiveMigration()
                .build();
    }

    // Adds a nullable INTEGER column, so existing News rows read NULL there. After migrating, Room
    // checks the table against the entity and fails if the two differ.
    static final Migration MIGRATION_26_27 = new Migration(26, 27) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Logger.logInfo("Start migration stage 26 -> stage 27");
            database.execSQL("ALTER TABLE 'News' ADD COLUMN 'video_id' INTEGER");
            Logger.logInfo("DB updated");
        }
    };

    static final Migration MIGRATION_27_28 = new Migration(27, 28) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Logger.logInfo("Start migration stage 27 -> stage 28");
            database.execSQL("ALTER TABLE 'NewsImage' ADD COLUMN 'video_id' INTEGER");
            Logger.logInfo("DB updated");
        }
    };

    static final Migration MIGRATION_28_29 = new Migration(28, 29) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Logger.logInfo("Start migration stage 28 -> stage 29");
            database.execSQL("ALTER TABLE 'Video' ADD COLUMN 'videoID' INTEGER");
            Logger.logInfo("DB updated");
        }
    };
}
