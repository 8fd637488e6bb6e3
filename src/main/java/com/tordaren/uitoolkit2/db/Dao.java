/*
 * Generic table access for entity type T, built on Android's SQLiteDatabase. On first use of
 * getTableName or getColumnList, the table name and column list are derived by reflection from T's
 * DbTable annotation and its fields. The load and delete methods read them through those getters
 * and return null or -1 when no table name was found. Subclasses supply the row mapping through
 * toData and the writes through storeData and updateData, which the transactional wrappers call
 * between beginTransaction and endTransaction. Static helpers convert between epoch milliseconds,
 * Calendar and Date.
 */
package com.tordaren.uitoolkit2.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Dao<T> {
    private final static String TAG = "Dao<T>";
    /**
     * Resolved once in the constructor; init passes it to initDao.
     */
    private Class<T> typeOfT;
    /**
     * Lets the two getters run the reflection only once; calling init or initDao directly appends
     * the columns to mColumns again, because the list is never cleared.
     */
    private boolean mIsInitialized = false;
    private String mTableName;
    private String[] mColumnList;
    /**
     * One DbColumn per mapped field, built in the same pass that collects the names for
     * mColumnList.
     */
    private List<DbColumn> mColumns = new ArrayList<>();

    /**
     * Requires a subclass that fixes T, e.g. class UserDao extends Dao<User>; for a plain new
     * Dao<User>() the generic superclass is Object, not a ParameterizedType, and the cast throws
     * ClassCastException.
     */
    public Dao(){
        // Entity type taken from the concrete subclass' generic argument
        typeOfT = (Class<T>)
                ((ParameterizedType)getClass()
                        .getGenericSuperclass())
                        .getActualTypeArguments()[0];
    }

    public String getTableName() {
        if (!mIsInitialized) {
            init();
            mIsInitialized = true;
        }
        // An empty table name is returned as null, which the load and delete methods check before
        // touching the database.
        if (!TextUtils.isEmpty(mTableName)) {
            return mTableName;
        }
        return null;
    }

    /**
     * Null whenever T has no DbTable name, because initDao builds the array only in that case.
     */
    public String[] getColumnList() {
        if (!mIsInitialized) {
            init();
            mIsInitialized = true;
        }
        if (mColumnList!=null) {
            return mColumnList;
        }
        return null;
    }

    public void init() {
        initDao(typeOfT);
    }


    /**
     * A field with a DbField annotation whose isUsed is true becomes a column under the
     * annotation's name. A field with no annotations at all becomes a column under its Java name,
     * typed by its Class.toString. A field with other annotations but no DbField is skipped.
     */
    public void initDao(Class<T> klazz) {

        List<String> list = new ArrayList<>();

        Annotation classAnnotation = klazz.getAnnotation(DbTable.class);
        if (classAnnotation!=null && classAnnotation instanceof DbTable){
            mTableName =  ((DbTable)classAnnotation).name();
        }

        Field[] fields = klazz.getDeclaredFields();
        for (Field field : fields) {
            Annotation[] annotations = field.getAnnotations();
            if(annotations!=null && annotations.length >0) {
                for (Annotation annotation : annotations){
                    if (annotation instanceof DbField ){
                        DbField dbfield = (DbField) annotation;
                        if (dbfield!=null) {
                            String name = dbfield.name();
                            // Fields marked isUsed false are left out of both the name list and
                            // mColumns.
                            if (dbfield.isUsed()){
                                list.add(name);
                                DbColumn column = new DbColumn();
                                column.mDbName = name;
                                column.mDbType = dbfield.type();
                                column.mIsPrimaryKey = dbfield.isPrimaryKey();
                                mColumns.add(column);
                            }
                        }
                    }

                }
            } else {
                // Unannotated fields are mapped by name, skipping synthetic fields and CREATOR
                String name = field.getName();
                // For example, a field named $change or the Parcelable CREATOR never becomes a
                // column.
                if (!TextUtils.isEmpty(name)&&!name.startsWith("$")&&!name.equals("CREATOR")){
                    list.add(field.getName());
                    DbColumn column = new DbColumn();
                    column.mDbName = name;
                    // Class.toString gives text such as "class java.lang.String", or just "int"
                    // for a primitive.
                    column.mDbType = field.getType().toString();
                    column.mIsPrimaryKey = false;
                    mColumns.add(column);
                }
            }
        }
        // Without a table name mColumnList stays null, so getColumnList returns null and the load
        // methods return null.
        if (!TextUtils.isEmpty(mTableName)) {
            mColumnList = new String[list.size()];
            list.toArray(mColumnList);
        }
    }


    /**
     * Returns -1 here and writes nothing; storeDataItem and storeDataList call it, so a subclass
     * must override it for them to store rows.
     */
    public long storeData(T dataSet, SQLiteDatabase db){
        return -1;
    }

    public boolean updateData(T dataSet, SQLiteDatabase db){
        return false;
    }

    /**
     * Returns true whenever storeData does not throw and ignores the row id it returns.
     * endTransaction commits only if setTransactionSuccessful was reached and otherwise rolls
     * back.
     */
    public boolean storeDataItem(T dataSet, SQLiteDatabase db){
        boolean result;
        try{
            db.beginTransaction();
            storeData(dataSet, db);
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception ex){
            result = false;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Unlike storeDataItem, it passes through updateData's boolean; a false result still marks the
     * transaction successful and commits.
     */
    public boolean updateDataItem(T dataSet, SQLiteDatabase db){
        boolean result;
        try{
            db.beginTransaction();
            result = updateData(dataSet, db);
            db.setTransactionSuccessful();
        } catch (Exception ex){
            result = false;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * All items share one transaction, so an exception on any item rolls back the whole list and
     * returns false. A null list throws inside the try and also returns false.
     */
    public boolean storeDataList(List<T> dataSetList, SQLiteDatabase db){
        try{
            db.beginTransaction();
            for (T dataSet : dataSetList) {
                storeData(dataSet,  db);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex){
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    public T toData(Cursor cur) {
        return null;
    }

    /**
     * Returns null when the table or columns are unresolved, an empty list when no rows match, and
     * otherwise one toData result per row in cursor order. Exceptions from query or toData
     * propagate, but the finally block still closes the cursor.
     */
    public List<T> loadItemList(final String orderBy, SQLiteDatabase db){
        List<T> list = new ArrayList<>();
        String table = getTableName();
        String columns[] = getColumnList();
        if (!TextUtils.isEmpty(table)&&columns!=null) {
            Cursor cur = null;

            try {
                cur = db.query(table, columns, null,null,
                        null, null, orderBy);
                // moveToFirst is false for an empty result, which keeps the do-while from calling
                // toData on a cursor with no rows.
                if (cur!= null && cur.moveToFirst()) {
                    do {
                        T data = toData(cur);
                        list.add(data);
                    } while (cur.moveToNext());
                }
            } finally {
                if( cur != null ) {
                    cur.close( );
                }
            }
        } else {
            return null;
        }
        return list;
    }

    /**
     * Same flow as the unfiltered overload, but passes a WHERE clause whose ? placeholders are
     * bound in order from selectionArgs.
     */
    public List<T> loadItemList(final String selection, final String[] selectionArgs, final String orderBy, SQLiteDatabase db){
        List<T> list = new ArrayList<>();
        String table = getTableName();
        String columns[] = getColumnList();
        if (!TextUtils.isEmpty(table)&&columns!=null) {
            Cursor cur = null;

            try {
                cur = db.query(table, columns, selection,selectionArgs,
                        null, null, orderBy);
                if (cur!= null && cur.moveToFirst()) {
                    do {
                        T data = toData(cur);
                        list.add(data);
                    } while (cur.moveToNext());
                }
            } finally {
                if( cur != null ) {
                    cur.close( );
                }
            }
        } else {
            return null;
        }
        return list;
    }

    /**
     * The table and columns only gate whether the query runs; the cursor's columns come from
     * sql_cmd itself, so toData must match whatever that statement selects.
     */
    public List<T> rawItemList(final String sql_cmd, final String[] args, SQLiteDatabase db){
        List<T> list = new ArrayList<>();
        String table = getTableName();
        String columns[] = getColumnList();
        if (!TextUtils.isEmpty(table)&&columns!=null) {
            Cursor cur = null;

            try {
                db.inTransaction();
                cur = db.rawQuery(sql_cmd, args);
                if (cur!= null && cur.moveToFirst()) {
                    do {
                        T data = toData(cur);
                        list.add(data);
                    } while (cur.moveToNext());
                }
            } finally {
                if( cur != null ) {
                    cur.close( );
                }
            }
        } else {
            return null;
        }
        return list;
    }


    /**
     * Null for a null or empty list, so it can take a loadItemList result directly.
     */
    public T getFirstItem(List<T> list) {
        if (list!=null && list.size()>0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns -1 without a table name, otherwise the number of rows SQLiteDatabase.delete removed.
     */
    public int deleteItem(final String where, final String[] args, SQLiteDatabase db){
        String table = getTableName();
        if (TextUtils.isEmpty(table)){
            return -1;
        }
        return db.delete(table, where, args);
    }

    public int deleteAllItem(SQLiteDatabase db){
        String table = getTableName();
        if (TextUtils.isEmpty(table)){
            return -1;
        }
        // A null where clause removes every row of the table.
        return db.delete(table, null, null);
    }

    /**
     * Treats time as epoch milliseconds; the locale affects only calendar fields such as the first
     * day of the week, not the instant.
     */
    public static Calendar getAsCalendar(long time) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public static Date getAsDate(long time) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(time);
        return calendar.getTime();
    }

    /**
     * Inverse of getAsDate, giving the Date's epoch milliseconds; a null Date throws
     * NullPointerException.
     */
    public static long setAsDate(Date time) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(time);
        return calendar.getTimeInMillis();
    }
}
