/*
 * Defines a base activity that, in onCreate, caches the database handle and API object exposed by
 * the application (cast to AppDefinition), then offers typed read/write helpers over a key/value
 * config table through DaoConfig. Every config helper passes getDb() to a fresh DaoConfig, so
 * these helpers depend on onCreate having run first. The colour getters layer fallback colours on
 * top of the integer read. getDatabase and getDbx reach a separate MSA2Database through the
 * MSAApplication singleton rather than the cached handle.
 */
package uk.co.syrodex.myschoolapp.app;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;

import com.tordaren.uitoolkit2.AppCompatActivityExt;

import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;

public class AppCompatActivityExt2 extends com.tordaren.uitoolkit2.AppCompatActivityExt {


    /**
     * Taken from the application in onCreate and null until then; every DaoConfig call below reads
     * it through getDb().
     */
    private SQLiteDatabase mDb;
    private MSAApi mApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails with ClassCastException unless the manifest's application class is an
        // AppDefinition subclass.
        AppDefinition app = (AppDefinition)getApplication();
        mDb = app.getDb();
        mApi = app.getApi();
    }

    public MSAStore getDatabase() {
        // Uses the application context from the MSAApplication singleton, not this activity, and
        // is independent of mDb.
        return MSA2Database.get(MSAApplication.getInstance().getApplicationContext()).msa2Store();
    }

    public MSA2Database getDbx() {
        return MSA2Database.get(MSAApplication.getInstance().getApplicationContext());
    }

    /**
     * A missing key falls back to the given colour; for example, an unset primary_color yields
     * Color.WHITE.
     */
    public Integer getConfigValColor(String key, int defaultValue) {
        DaoConfig dao = new DaoConfig();
        Integer val = dao.getValInt(key, getDb());
        if(val != null)
            return val;
        return defaultValue;
    }

    public Integer getPrimaryColor() {
        return getConfigValColor(AppDefinition.PRIMARY_COLOR, Color.WHITE);
    }

    public Integer getPrimaryTextColor() {
        return getConfigValColor(AppDefinition.PRIMARY_TEXT_COLOR, Color.BLACK);
    }
    public Integer getSecondaryColor() {
        return getConfigValColor(AppDefinition.SECONDARY_COLOR, Color.WHITE);
    }
    public Integer getSecondaryTextColor() {
        return getConfigValColor(AppDefinition.SECONDARY_TEXT_COLOR, Color.BLACK);
    }
    public Integer getCalendarPrimaryColor() {
        return getConfigValColor(AppDefinition.CALENDAR_PRIMARY_COLOR, Color.WHITE);
    }
    public Integer getCalendarPrimaryTextColor() {
        return getConfigValColor(AppDefinition.CALENDAR_PRIMARY_TEXT_COLOR, Color.BLACK);
    }

    public String getConfigValS(String key) {
        DaoConfig dao = new DaoConfig();
        return dao.getValS(key, getDb());
    }

    public boolean setConfigValS(String key, String value) {
        DaoConfig dao = new DaoConfig();
        return dao.putValS(key, value, getDb());
    }

    public Integer getConfigValI(String key) {
        DaoConfig dao = new DaoConfig();
        return dao.getValInt(key, getDb());
    }

    public Integer getConfigValIDefault(String key, int defaultVal) {
        DaoConfig dao = new DaoConfig();
        Integer result = dao.getValInt(key, getDb());
        if(result != null)
            return result;
        return defaultVal;
    }

    /**
     * The value is unboxed before storing, so passing null throws NullPointerException.
     */
    public boolean setConfigValI(String key, Integer value) {
        DaoConfig dao = new DaoConfig();
        return dao.putValI(key, value.intValue(), getDb());
    }

    public boolean setConfigValB(String key, boolean value) {
        DaoConfig dao = new DaoConfig();
        return dao.putValB(key, value, getDb());
    }

    public Long getConfigValL(String key) {
        DaoConfig dao = new DaoConfig();
        return dao.getValI(key, getDb());
    }

    public boolean setConfigValL(String key, Long value) {
        DaoConfig dao = new DaoConfig();
        return dao.putValI(key, value, getDb());
    }

    public boolean deleteVal(String key) {
        DaoConfig dao = new DaoConfig();
        return dao.deleteVal(key, getDb());
    }

    public SQLiteDatabase getDb() {
        return mDb;
    }
    public MSAApi getApi() {
        return mApi;
    }
}
