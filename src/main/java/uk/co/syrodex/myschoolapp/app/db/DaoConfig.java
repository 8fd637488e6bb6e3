/*
 * A key-value settings store on the Config table, built on the Dao base class. Each setting is one
 * row found by value_name. Strings and doubles are kept in value_str, while longs, ints and
 * booleans are kept in value_int, with a boolean stored as 1 or 0. Every getter loads the rows
 * matching the name and uses the first one; when no row exists it returns null, or the caller's
 * default in the DefaultValue forms. Every put method calls existName first and then inserts a new
 * row or updates the existing one. The string constants are the key names stored in value_name.
 */
package uk.co.syrodex.myschoolapp.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tordaren.uitoolkit2.db.Dao;
import com.tordaren.uitoolkit2.db.DbUtils;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.models.Config;

public class DaoConfig extends Dao<Config> {

    public static final String GCM_TOKEN = "GCM_TOKEN";
    public static final String JSON_NOTIFICATION = "JSON_NOTIFICATION";
    public static final String API_KEY = "API_KEY";
    public static final String USER_EMAIL = "UserEmail";
    public static final String USER_PASS = "UserPass";
    public static final String USER_INITIALIZED = "UserInit";
    public static final String SURNAME = "surname";
    public static final String NAME = "name";
    public static final String LAST_UPDATE_NEWS = "LAST_UPDATE_NEWS";
    public static final String LAST_UPDATE_NEWS_EXT = "LAST_UPDATE_NEWS_EXT";
    public static final String LAST_UPDATE_SCHOOL = "LAST_UPDATE_SCHOOL";
    public static final String LAST_UPDATE = "LAST_UPDATE";
    public static final String LAST_UPDATE_VIDEO = "LAST_UPDATE_VIDEO";
    public static final String ACCOUNT_IDENT="AccountIdent";
    public static final String LAST_UPDATE_CALENDAR="LAST_UPDATE_CALENDAR";
    public static final String LAST_UPDATE_CALENDAR_EXT="LAST_UPDATE_CALENDAR_EXT";


    @Override
    public Config toData(Cursor cur) {
        Config val = new Config();
        val._id = DbUtils.getValueI("_id", cur);
        val.value_id = DbUtils.getValueI("value_id", cur);
        val.value_name = DbUtils.getValueS("value_name", cur);
        val.value_str = DbUtils.getValueS("value_str", cur);
        val.value_int = DbUtils.getValueL("value_int", cur);
        return val;
    }

    @Override
    public long storeData(Config val, SQLiteDatabase db) {
        ContentValues vals = new ContentValues();
        vals.put("value_id", val.value_id);
        vals.put("value_name", val.value_name);
        vals.put("value_str", val.value_str);
        vals.put("value_int", val.value_int);

        return db.insert(getTableName(), null, vals);
    }

    @Override
    public boolean updateData(Config val, SQLiteDatabase db) {
        ContentValues vals = new ContentValues();
        vals.put("value_name", val.value_name);
        vals.put("value_str", val.value_str);
        vals.put("value_int", val.value_int);

        // update returns the count of rows changed, which is 0 or more, so the result is true even
        // when no row matched. A null name is bound as the text "null".
        return db.update(getTableName(), vals, "value_name=?", new String[]{String.valueOf(val.value_name)}) > -1;
    }

    public boolean deleteVal(String name, SQLiteDatabase db) {
        // Returns true only when deleteItem reports a result above 0 for that name.
        return deleteItem("value_name=?", new String[]{name}, db) > 0;
    }

    public String getValS(String name, SQLiteDatabase db) {
        String out = null;

        List<Config> vals = loadItemList("value_name=?", new String[]{name}, null, db);
        Config val = getFirstItem(vals);
        if (val != null) out = val.value_str;

        return out;
    }

    public Long getValI(String name, SQLiteDatabase db) {
        Long out = null;

        List<Config> vals = loadItemList("value_name=?", new String[]{name}, null, db);
        Config val = getFirstItem(vals);
        if (val != null) out = val.value_int;
        return out;
    }
    public Long getValIDefaultValue(String name, SQLiteDatabase db, Long defaultValue) {
        Long out = null;

        List<Config> vals = loadItemList("value_name=?", new String[]{name}, null, db);
        Config val = getFirstItem(vals);
        // The default applies only when no row with this name exists.
        if (val != null) out = val.value_int; else out=defaultValue;
        return out;
    }
    public Integer getValInt(String name, SQLiteDatabase db) {
        Integer out = null;

        List<Config> vals = loadItemList("value_name=?", new String[]{name}, null, db);
        Config val = getFirstItem(vals);
        // intValue keeps only the low 32 bits; for example, a stored 4294967297 reads back as 1.
        if (val != null) out = val.value_int.intValue();
        return out;
    }

    public Integer getValIntDefaultValue(String name, SQLiteDatabase db, int defaultValue) {
        Integer out = null;

        List<Config> vals = loadItemList("value_name=?", new String[]{name}, null, db);
        Config val = getFirstItem(vals);
        if (val != null) out = val.value_int.intValue(); else out=defaultValue;
        return out;
    }

    public Boolean getValB(String name, SQLiteDatabase db) {
        Boolean out = null;

        List<Config> vals = loadItemList("value_name=?", new String[]{name}, null, db);
        Config val = getFirstItem(vals);
        // Only a stored 1 reads as true; 0, 2 or any other number reads as false.
        if (val != null) out = val.value_int == 1;

        return out;
    }

    public Boolean getValBDefaultValue(String name, SQLiteDatabase db, boolean defaultValue) {
        Boolean out = null;

        List<Config> vals = loadItemList("value_name=?", new String[]{name}, null, db);
        Config val = getFirstItem(vals);
        if (val != null) out = val.value_int == 1; else out=defaultValue;
        return out;
    }

    public Double getValD(String name, SQLiteDatabase db) {
        Double out = null;

        List<Config> vals = loadItemList("value_name=?", new String[]{name}, null, db);
        Config val = getFirstItem(vals);
        // putValD stores doubles as text, for example 2.5 as "2.5". Text that does not parse, such
        // as a value written by putValS, makes parseDouble throw NumberFormatException.
        if (val != null) out = Double.parseDouble(val.value_str);

        return out;
    }

    public Double getValDDefaultValue(String name, SQLiteDatabase db, Double defaultValue) {
        Double out = null;

        List<Config> vals = loadItemList("value_name=?", new String[]{name}, null, db);
        Config val = getFirstItem(vals);
        if (val != null) out = Double.parseDouble(val.value_str); else out=defaultValue;

        return out;
    }

    public boolean existName(String name, SQLiteDatabase db) {
        List<Config> vals = loadItemList("value_name=?", new String[]{name}, null, db);
        return getFirstItem(vals) != null;
    }

    /**
     * cfg's value_int is never set here, but updateData writes it. Storing a string under a name
     * therefore replaces any integer held in that row.
     */
    public boolean putValS(String name, String val, SQLiteDatabase db) {
        Config cfg = new Config();

        cfg.value_name = name;
        cfg.value_str = val;

        // The existence check and the write are separate statements, so two writers racing on a
        // new name can insert duplicate rows; getters then read whichever row comes first.
        if (!existName(name, db)) {
            return storeData(cfg, db) > 0;
        } else {
            return updateData(cfg, db);
        }
    }

    public boolean putValI(String name, Long val, SQLiteDatabase db) {
        Config cfg = new Config();

        cfg.value_name = name;
        cfg.value_int = val;

        if (!existName(name, db)) {
            return storeData(cfg, db) > 0;
        } else {
            return updateData(cfg, db);
        }
    }

    public boolean putValI(String name, int val, SQLiteDatabase db) {
        Config cfg = new Config();

        cfg.value_name = name;
        // The int is widened to long, so it reads back unchanged through getValI or getValInt.
        cfg.value_int = (long) val;

        if (!existName(name, db)) {
            return storeData(cfg, db) > 0;
        } else {
            return updateData(cfg, db);
        }
    }

    public boolean putValD(String name, Double val, SQLiteDatabase db) {
        Config cfg = new Config();

        cfg.value_name = name;
        // String.valueOf gives "null" for a null Double, and getValD then fails to parse that
        // text.
        cfg.value_str = String.valueOf(val);

        if (!existName(name, db)) {
            return storeData(cfg, db) > 0;
        } else {
            return updateData(cfg, db);
        }
    }

    public boolean putValB(String name, boolean val, SQLiteDatabase db) {
        Config cfg = new Config();

        cfg.value_name = name;
        // The boolean is stored as 1 or 0, which matches the == 1 test in getValB and
        // getValBDefaultValue.
        cfg.value_int = val ? 1L : 0L;

        if (!existName(name, db)) {
            return storeData(cfg, db) > 0;
        } else {
            return updateData(cfg, db);
        }
    }
}
