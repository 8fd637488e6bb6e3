/*
 * Reads typed values out of a JSONObject by key, returning null when the name is empty, the key is
 * absent or reading fails, and logging any failure through Logger. The string-array reader copies
 * each element of a JSON array into a list and then into a fixed-size array.
 */
package com.tordaren.uitoolkit2.db;

import android.text.TextUtils;

import com.tordaren.uitoolkit2.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Base {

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

    public Integer getValueI(String name, JSONObject json) {
        try {
            if (!TextUtils.isEmpty(name)) {
                if (json.has(name)) {
                    // getInt throws when the value cannot be read as an int; the catch logs that
                    // and the method falls through to null.
                    return json.getInt(name);
                }
            }
        } catch (Exception ex) {
            Logger.logError("getValueI: "+name, ex);
        }
        return null;
    }

    public String[] getStringArray(String name, JSONObject json) {
        List<String> list = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(name)) {
                if (json.has(name)) {
                    JSONArray array = json.getJSONArray(name);
                    if (array!=null) {
                        for (int index=0; index<array.length(); index++) {
                            list.add(array.getString(index));
                        }
                    }
                }
                // Reached whenever the name is non-empty, so a missing key gives an empty array
                // rather than null; only an empty name or an exception gives null.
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
