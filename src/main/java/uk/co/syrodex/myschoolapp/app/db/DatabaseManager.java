package uk.co.syrodex.myschoolapp.app.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Data manager of database. Encapsulate methods open and close database and implements Singleton pattern
 *
 */

public class DatabaseManager {

	private static final String TAG = "DatabaseManager";
	
	// main database
	private AtomicInteger mOpenCounter = new AtomicInteger();

	private static DatabaseManager instance;
	private static DatabaseHelper mDatabaseHelper;
	private SQLiteDatabase mDatabase;

	// database of the service
	private SQLiteDatabase mDatabaseService;
	private AtomicInteger mOpenCounterService = new AtomicInteger();


	/**
	 * Only the first call stores the helper. Later calls, even with a different helper, are
	 * ignored.
	 */
	public static synchronized void initializeInstance(DatabaseHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager();
			mDatabaseHelper = helper;
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("DatabaseManager is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	/**
	 * This throws until initializeInstance has run. It does not lock, unlike getInstance.
	 */
	public static DatabaseHelper getHelper() {
		if (mDatabaseHelper == null) {
			throw new IllegalStateException("DatabaseManager is not initialized, call initializeInstance(..) method first.");
		}
		return mDatabaseHelper;
	}

	/**
	 * Each call must be paired with closeDatabase. The helper is asked for a database only when
	 * the counter goes from 0 to 1.
	 */
	public synchronized SQLiteDatabase openDatabase(String from) {
		// only the first open of the counter fetches the database
		if (mOpenCounter.incrementAndGet() == 1) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	/**
	 * This keeps its own counter, separate from openDatabase, so the two callers fetch the
	 * database independently.
	 */
	public synchronized SQLiteDatabase openDatabaseService(String from) {
		if (mOpenCounterService.incrementAndGet() == 1) {
			mDatabaseService = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabaseService;
	}

	/**
	 * The early return at zero stops the counter from going negative. The check and the decrement
	 * are two separate atomic steps, not one.
	 */
	public void closeDatabase(String from) {
		if (mOpenCounter.get() == 0) {
			return;
		}
		// the database itself is kept open
		mOpenCounter.decrementAndGet();
	}

}
