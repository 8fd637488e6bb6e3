/*
 * Creates and versions the local "myschool" SQLite database through SQLiteOpenHelper at version
 * 11. onCreate builds the Config settings table with indexes on value_id and value_name, along
 * with the read_message, school, message and groups tables. On any upgrade, onUpgrade drops every
 * table and index and calls onCreate again. All stored rows are lost in that process, including
 * the Config values that DaoConfig reads and writes.
 */
package uk.co.syrodex.myschoolapp.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Class to manage database creation and version control
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    // Database Name
    private static final String DATABASE_NAME = "myschool";

    // Database Version
    private static final int DATABASE_VERSION = 11;


    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper calls onCreate when no database exists and onUpgrade when the stored
        // version is lower than 11.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // DaoConfig reads and writes only _id, value_id, value_name, value_str and value_int;
        // createDate and valid are never filled by it.
        db.execSQL("CREATE TABLE Config ( _id INTEGER PRIMARY KEY, value_id INTEGER, value_name TEXT, value_str TEXT" +
                ", value_int INTEGER, createDate INTEGER, valid INTEGER);");
        db.execSQL("CREATE INDEX Config_id_idx0 ON Config(value_id)");
        // This index backs DaoConfig's value_name lookups. It is not unique, so duplicate names
        // can coexist.
        db.execSQL("CREATE INDEX Config_id_idx1 ON Config(value_name)");

        // table read_message
        db.execSQL("CREATE TABLE read_message ( id INTEGER PRIMARY KEY)");

        // table school
        db.execSQL("CREATE TABLE school ( id INTEGER PRIMARY KEY,name TEXT NOT NULL)");

        // table message
        db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY NOT NULL ," +
                "calendar_event_id INTEGER," +
                "news_item_id INTEGER," +
                "created_at TEXT," +
                "text TEXT," +
                "target TEXT," +
                "read INTEGER NOT NULL" +
                " );");

        // table groups
        db.execSQL("CREATE TABLE groups ( id INTEGER PRIMARY KEY,name TEXT NOT NULL, position INTEGER NOT NULL)");
    }

    /**
     * SQLiteOpenHelper calls this only when moving to a higher version; a downgrade goes through
     * its default onDowngrade, which throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        /* simply drop all tables and regenerate the table structure,
         * losing the stored data
         */
          db.execSQL("DROP INDEX IF EXISTS Config_id_idx0");
        db.execSQL("DROP INDEX IF EXISTS Config_id_idx1");
        db.execSQL("DROP TABLE IF EXISTS Config");
        db.execSQL("DROP TABLE IF EXISTS read_message");
        db.execSQL("DROP TABLE IF EXISTS school");
        db.execSQL("DROP TABLE IF EXISTS message");
        db.execSQL("DROP TABLE IF EXISTS groups");
        // All tables were dropped first, so onCreate's plain CREATE TABLE statements do not
        // collide with existing ones.
        onCreate(db);
    }

}
