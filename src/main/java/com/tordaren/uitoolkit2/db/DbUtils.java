/*
 * Static helpers that read typed column values from a Cursor by name, returning null, or false for
 * booleans, when the column is absent. Others encode string arrays as JSON text so they fit in one
 * column, check a Calendar's weekday against a list of day indexes, and copy a list into an
 * ArrayAdapter.
 */
package com.tordaren.uitoolkit2.db;

import android.database.Cursor;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class DbUtils {
    /**
     * Adds items one at a time in list order; a null list throws.
     */
    public static <T>  void AddAll(final ArrayAdapter<T> adapter, List<T> list) {
        for (T item : list) {
            adapter.add(item);
        }
    }
    /**
     * The null return covers only a column name the cursor does not have, for which getColumnIndex
     * gives -1.
     */
    public static Integer getValueI(String name, Cursor cur) {
        int index = cur.getColumnIndex(name);
        if (index==-1){
            return null;
        }
        return cur.getInt(index);
    }

    /**
     * Only the stored integer 1 counts as true; 0, 2 or a missing column all give false.
     */
    public static boolean getValueB(String name, Cursor cur) {
        int index = cur.getColumnIndex(name);
        if (index==-1){
            return false;
        }
        Integer value = getValueI(name, cur);
        if (value==null) return false;
        return value == 1;
    }

    public static Long getValueL(String name, Cursor cur) {
        int index = cur.getColumnIndex(name);
        if (index==-1){
            return null;
        }
        return cur.getLong(index);
    }

    public static Double getValueD(String name, Cursor cur) {
        int index = cur.getColumnIndex(name);
        if (index==-1){
            return null;
        }
        return cur.getDouble(index);
    }

    public static byte[] getValueByteArray(String name, Cursor cur) {
        int index = cur.getColumnIndex(name);
        if (index==-1){
            return null;
        }
        return cur.getBlob(index);
    }

    public static String getValueS(String name, Cursor cur) {
        int index = cur.getColumnIndex(name);
        if (index==-1){
            return null;
        }
        return cur.getString(index);
    }

    public static String[] getValueArrayS(String name, Cursor cur) {
        cur.getColumnIndex(name);
        return null;
    }

    public static Float getValueF(String name, Cursor cur) {
        int index = cur.getColumnIndex(name);
        if (index==-1){
            return null;
        }
        return cur.getFloat(index);
    }

    /**
     * Encodes as JSON array text, e.g. {"a","b"} becomes ["a","b"]; an empty array gives [] and a
     * null array gives null.
     */
    public static String serializeStringArray(String[] list) {
        JSONArray array = new JSONArray();
        if (list!=null){
            for(String item: list){
                array.put(item);
            }
            return array.toString();
        }
        return null;
    }



    /**
     * Inverse of serializeStringArray; text that does not parse as a JSON array ends in the catch
     * and gives null.
     */
    public static String[] deserializeStringArray(String value) {
        List<String> list = new ArrayList<>();
        try{
            JSONArray array = new JSONArray(value);
            for (int index=0; index<array.length(); index++){
                list.add(array.getString(index));
            }
            String[] result = new String[list.size()];
            list.toArray(result);
            return result;
        } catch (Exception ex){
            return null;
        }
    }

    public static boolean containDayInList(Calendar calendar, String[] weekDays) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return containDayInList(dayOfWeek, weekDays);
    }

    /**
     * Each entry is parsed as a day index and mapped through getDayOfWeek, e.g. Monday is
     * Calendar.MONDAY (2), which matches the entry "1". A non-numeric entry throws
     * NumberFormatException.
     */
    public static boolean containDayInList(int dayOfWeek, String[] weekDays) {
        for(String data: weekDays) {
            int value = Integer.valueOf(data);
            if (dayOfWeek==getDayOfWeek(value)) {
                return true;
            }
        }
        return false;
    }

    // Maps a zero-based day index (0 = Sunday) to the Calendar day constant
    public static int getDayOfWeek(int value) {
        switch (value) {
            case 0:
                return Calendar.SUNDAY;
            case 1:
                return Calendar.MONDAY;
            case 2:
                return Calendar.TUESDAY;
            case 3:
                return Calendar.WEDNESDAY;
            case 4:
                return Calendar.THURSDAY;
            case 5:
                return Calendar.FRIDAY;
            case 6:
                return Calendar.SATURDAY;
        }
        // Indexes outside 0 to 6 give -1, which equals no Calendar day constant, so such entries
        // never match.
        return -1;
    }

}
