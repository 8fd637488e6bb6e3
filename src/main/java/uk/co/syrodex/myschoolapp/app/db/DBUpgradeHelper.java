/*
 * Brings a database from one schema version to a higher one by running a migration for each
 * version in between. Only version 2 has a migration, which creates the read_message, school and
 * message tables.
 */
package uk.co.syrodex.myschoolapp.app.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DBUpgradeHelper {

    public static final String TAG = DBUpgradeHelper.class.getSimpleName();

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.i(TAG, "Requested upgrade from version " + oldVersion + " to " + newVersion);
        // Visits each version after oldVersion up to newVersion; for example, 1 to 3 visits 2 and
        // 3, but only 2 does anything.
        for (int v = oldVersion + 1; v <= newVersion; v++) {
            if (v == 2) upgradeToV2(db);
        }
        Log.i(TAG, "Upgrade DB from version " + oldVersion + " to " + newVersion + " successfuly finished");

    }

    private static void upgradeToV2(SQLiteDatabase db) {
        // Plain CREATE TABLE makes execSQL throw if the table already exists, so this must run
        // only on a database that lacks these tables.
        db.execSQL("CREATE TABLE read_message ( id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE school ( id INTEGER PRIMARY KEY,name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY NOT NULL ,calendar_event_id INTEGER,news_item_id INTEGER,created_at TEXT,text TEXT,target TEXT,read INTEGER NOT NULL );");
    }
}
