/*
 * Turns values into display strings and reads typed values from a JSONObject by key. The JSON
 * readers return null when the name is empty, the key is missing, or reading or parsing fails,
 * logging failures through Logger. The colour and boolean readers build on the string reader, and
 * the string-array reader parses array text that may be stored either as a real array or as a
 * string.
 */
package com.tordaren.uitoolkit2.models;

import android.graphics.Color;
import android.text.TextUtils;

import com.tordaren.uitoolkit2.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Base {
    public Base() {
    }

    public static String getValue(String value) {
        return value;
    }

    /**
     * Null counts as false.
     */
    public static String getValue(Boolean value) {
        return (value==null||value==false)?"False":"True";
    }

    /**
     * A null Integer gives the text "null".
     */
    public static String getValue(Integer value) {
        return String.valueOf(value);
    }

    /**
     * Always one decimal place with a dot separator whatever the device locale, e.g. 3.14159 gives
     * 3.1 and 2.0 gives 2.0.
     */
    public static String getValue(Double value) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.UK);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("0.0", otherSymbols);
        return df.format(value);
    }

    public String getValueS(String name, JSONObject json) {
        try {
            if (!TextUtils.isEmpty(name)) {
                if (json.has(name)) {
                    return json.getString(name);
                }
            }
        } catch (Exception ex) {
            Logger.logError("getValueS: "+name, ex);
        }
        return null;
    }

    /**
     * Only text starting with # is parsed, e.g. #FF0000 gives opaque red 0xFFFF0000. A malformed
     * colour makes parseColor throw, which is logged and yields null.
     */
    public Integer getValueC(String name, JSONObject json) {
        try {
            String value = getValueS(name, json);
            if (!TextUtils.isEmpty(value)&&value.startsWith("#")){
                return Color.parseColor(value);
            }
        } catch (Exception ex) {
            Logger.logError("getValueC: "+name, ex);
        }
        return null;
    }

    /**
     * Only true or false, in any letter case, map to a Boolean, and a JSON boolean works too
     * because getString turns it into that text; any other value gives null.
     */
    public Boolean getValueB(String name, JSONObject json) {
        try {
            String value = getValueS(name, json);
            if (!TextUtils.isEmpty(value)) {
                if (value.equalsIgnoreCase("true")) {
                    return true;
                } else if (value.equalsIgnoreCase("false")) {
                    return false;
                }
            }
        } catch (Exception ex) {
            Logger.logError("getValueC: "+name, ex);
        }
        return null;
    }

    public Integer getValueI(String name, JSONObject json) {
        try {
            if (!TextUtils.isEmpty(name)) {
                if (json.has(name)) {
                    return json.getInt(name);
                }
            }
        } catch (Exception ex) {
            Logger.logError("getValueI: "+name, ex);
        }
        return null;
    }

    /**
     * The value is read as a string and parsed again, so both a real JSON array and a string
     * holding array text work. A missing key or empty string gives an empty array.
     */
    public String[] getStringArray(String name, JSONObject json) {
        List<String> list = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(name)) {
                if (json.has(name)) {
                    String data = json.getString(name);
                    if (!TextUtils.isEmpty(data)) {
                        JSONArray array = new JSONArray(data);

                        for (int index = 0; index < array.length(); index++) {
                            list.add(array.getString(index));
                        }
                    }
                }
                String[] result = new String[list.size()];
                list.toArray(result);
                return result;
            }
        } catch (Exception ex) {
            Logger.logError("getValueI: "+name, ex);
        }
        return null;
    }
}
