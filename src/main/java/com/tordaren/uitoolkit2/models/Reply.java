/*
 * Wraps a server reply JSON object, and Parse, run by both JSON constructors, derives its status,
 * error code, messages and last-update text. Status is set either by a "status" of ok or by a
 * boolean "success", and "success" wins when both are present. Accessors then read these fields,
 * or look up other keys and the "data" payload in the stored JSON. The no-argument constructor
 * leaves mJson null, so those lookups return null.
 */
package com.tordaren.uitoolkit2.models;

import android.text.TextUtils;

import com.tordaren.uitoolkit2.Utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reply extends  Base {
    public static final String SHOW_MESSAGE = "60006";

    public JSONObject mJson;
    public String mErrorNumber;
    public String mErrorMessage;
    public String mMessage;
    public String mLastUpdate;
    public Object mData;
    public boolean mLoadedFromCache = false;

    public boolean mStatus = false;


    public Reply() {
    }

    public Reply(final JSONObject json) throws Exception{
        mJson = json;
        Parse();
    }

    /**
     * Text that is not a JSON object throws JSONException before Parse runs.
     */
    public Reply(final String json) throws Exception{
        mJson = new JSONObject(json);
        Parse();
    }

    public void Parse() throws Exception {
        JSONObject json = getJson();

        if (json!=null) {

            // The comparison ignores case, so OK and ok both set mStatus; any other value leaves
            // it false.
            if (json.has("status")) {
                String status = getValueS("status", json);
                mStatus = false;
                if (!TextUtils.isEmpty(status)) {
                    if (status.toLowerCase().equals("ok")) {
                        mStatus = true;
                    }
                }
            }

            // Checked after status, so it overrides it; getBoolean also accepts the strings "true"
            // and "false" and throws on anything else, which propagates out of Parse.
            if (json.has("success")) {
                mStatus = false;
                if (json.getBoolean("success")) {
                    mStatus = true;
                }
            }

            if (json.has("error_code")) {
                mErrorNumber = getValueS("error_code", json);
            }

            if (json.has("error_message")) {
                mErrorMessage = getValueS("error_message", json);
            }


            if (json.has("error_message")) {
                mMessage = getValueS("error_message", json);
            }

            // Fallback for a failed reply with no error_message, where message fills both mMessage
            // and mErrorMessage; on success message is not read.
            if (!mStatus && mErrorMessage==null) {
                if (json.has("message")) {
                    mMessage = mErrorMessage = getValueS("message", json);
                }
            }

            if (json.has("last_update")) {
                mLastUpdate = getValueS("last_update", json);
            }
        }
    }

    public boolean getStatus() {
        return mStatus;
    }

    public String getErrorNumber() {
        return mErrorNumber;
    }

    public String getMessage() { return mMessage; }

    public JSONObject getJson() {
        return mJson;
    }

    public String getLastUpdate() {
        return mLastUpdate;
    }
    /**
     * Null for empty text or whenever Utils.DateParse throws.
     */
    public Long getLastUpdateLong() {
        if (TextUtils.isEmpty(mLastUpdate)) return null;
        try {
            return Utils.DateParse(mLastUpdate);
        } catch (Exception ex) {
            return  null;
        }
    }

    public Date getLastUpdateDate() {
        if (TextUtils.isEmpty(mLastUpdate)) return null;
        try {
            return new Date(Utils.DateParse(mLastUpdate));
        } catch (Exception ex) {
            return  null;
        }
    }

    /**
     * True only for a failed reply whose error code is exactly 00001 or 00000; a successful reply
     * never counts.
     */
    public boolean isInitializeError() {
        if (!TextUtils.isEmpty(mErrorNumber)
                && mErrorNumber.equals("00001")) {
                if (!getStatus()) {
                    return true;
                }
        }
        if (!TextUtils.isEmpty(mErrorNumber)
                && mErrorNumber.equals("00000")) {
            if (!getStatus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The null check lets this run on a Reply built with the no-argument constructor.
     */
    public String getValueS(String name) {
        JSONObject json = getJson();
        if (json!=null) {
            if (json.has(name)) {
                return getValueS(name, json);
            }
        }
        return null;
    }

    public Integer getValueI(String name) {
        JSONObject json = getJson();
        if (json!=null) {
            if (json.has(name)) {
                return getValueI(name, json);
            }
        }
        return null;
    }

    /**
     * Resolves to the inherited two-argument reader, so text other than true or false also gives
     * null.
     */
    public Boolean getValueB(String name) {
        JSONObject json = getJson();
        if (json!=null) {
            if (json.has(name)) {
                return getValueB(name, json);
            }
        }
        return null;
    }

    /**
     * Null unless data holds a JSON object; an array or plain value there gives null.
     */
    public JSONObject getDataObject() {
        JSONObject json = getJson();
        if (json!=null) {
            if (json.has("data")) {
                try {
                    Object body = json.get("data");
                    if (body instanceof JSONObject) {
                        return (JSONObject) body;
                    }
                } catch (JSONException ex) {
                    return null;
                }

            }
        }
        return null;
    }

    /**
     * getJSONArray throws when data is not an array, and the catch maps that to null, so this and
     * getDataObject separate the two payload shapes.
     */
    public JSONArray getDataArray() {
        JSONObject json = getJson();
        if (json!=null) {
            if (json.has("data")) {
                try {
                    return json.getJSONArray("data");
                } catch (JSONException ex) {
                    return null;
                }

            }
        }
        return null;
    }
}
