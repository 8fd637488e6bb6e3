/*
 * Each public call builds a path and name/value pairs and hands them to get or post. Both go
 * through send, which uses open and read, then checked; data or raw then turn the envelope's
 * "data" into mData. get adds the per-URL fallback cache for useCache calls, guarded by
 * synchronizing on mCache, so the object can be shared across threads. post_video and downloadFile
 * open their own connections but share open, read and copy. I/O errors come back as failure
 * replies rather than exceptions.
 */
package uk.co.syrodex.myschoolapp.app;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordaren.uitoolkit2.models.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent;
import uk.co.syrodex.myschoolapp.app.consent.ConsentItem;
import uk.co.syrodex.myschoolapp.app.contacts.SchoolContacts;
import uk.co.syrodex.myschoolapp.app.gallery.GalleryAlbum;
import uk.co.syrodex.myschoolapp.app.localization.Translation;
import uk.co.syrodex.myschoolapp.app.models.CalendarEventExt;
import uk.co.syrodex.myschoolapp.app.models.Directory;
import uk.co.syrodex.myschoolapp.app.models.PushGroups;
import uk.co.syrodex.myschoolapp.app.models.PushMessageExt;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;
import uk.co.syrodex.myschoolapp.app.models.User;
import uk.co.syrodex.myschoolapp.app.models.Video;
import uk.co.syrodex.myschoolapp.app.mychild.MyChild;
import uk.co.syrodex.myschoolapp.app.news.News;
import uk.co.syrodex.myschoolapp.app.shop.Product;
import uk.co.syrodex.myschoolapp.app.usefullinks.Link;

/**
 * Client for the school server, whose base URL is the string resource api_base_url. Reads are GET
 * with query parameters, writes are form POSTs (a video upload is multipart), and every reply is
 * the JSON envelope {"status":"ok"|"error","data":..,"error_message":..,"last_update":..}.
 * Requests run on the caller's thread, so callers must be off the main thread. Every call returns
 * a Reply: mJson holds the raw reply, mData the model the caller reads, and a failed call has
 * status false with a message in mErrorMessage.
 */
public class MSAApi {

    /**
     * Used for both the connect and the read timeout of every connection, 30 seconds each.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Always ends with "/", so paths are appended without a separator.
     */
    private final String mBaseUrl;
    private final Gson mGson = new Gson();
    /**
     * Last good reply per URL of the calls made with useCache; given back (mLoadedFromCache set)
     * when the server cannot be reached.
     */
    private final Map<String, Reply> mCache = new HashMap<>();

    /**
     * Reads only the base URL, so it may run inside Application.onCreate.
     */
    public MSAApi(Context context) {
        String url = context.getString(R.string.api_base_url);
        // A configured value without a trailing slash gets one, so "…/api" and "…/api/" give the
        // same URLs.
        mBaseUrl = url.endsWith("/") ? url : url + "/";
    }

    /**
     * A server media path such as "schools/1/logo.png" becomes base + "files/" + path; empty
     * values and absolute URLs are returned unchanged.
     */
    public String getResourceUrl(String path) {
        // Null and empty paths come back unchanged.
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A leading slash is dropped to avoid a double slash, so "/schools/1/logo.png" becomes
        // base + "files/schools/1/logo.png".
        return mBaseUrl + "files/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * Reads translations given as the server's reply ({"status":"ok","data":[..]}) or as a bare
     * array, without network or database.
     */
    public Reply composeTranslationsReply(String json) {
        try {
            String text = json.trim();
            // A bare array is wrapped in an ok envelope so both forms go through the same data()
            // path.
            Reply reply = text.startsWith("[")
                    ? new Reply(new JSONObject().put("status", "ok").put("data", new JSONArray(text)))
                    : new Reply(text);
            // checked with code 200 supplies a message when the text has status error and no
            // error_message.
            return data(checked(reply, 200), listOf(Translation.class));
        } catch (Exception e) {
            // Null or unparsable input also ends here, since every exception is caught.
            return failure("Unreadable translations: " + e.getMessage());
        }
    }

    // ---- account ----

    /**
     * Signs in with email and PIN. schoolPassword is the school's entry password, checked when
     * given; name is sent when given (the callers pass null).
     */
    public Reply login(String schoolId, String schoolPassword, String email, String name, String pin, boolean isAdmin, String token) {
        // Null schoolPassword or name are left out of the form by encode; isAdmin is sent as
        // "true" or "false".
        return data(post("login", "school_id", schoolId, "school_password", schoolPassword, "email", email,
                "name", name, "pin", pin, "is_admin", String.valueOf(isAdmin), "token", token), User.class);
    }

    public Reply registerUser(int schoolId, String forename, String surname, String email, String phone, String pin, String userTypeId, String token) {
        return data(post("register", "school_id", String.valueOf(schoolId), "forename", forename, "surname", surname,
                "email", email, "contact_number", phone, "pin", pin, "user_type_id", userTypeId, "token", token), User.class);
    }

    /**
     * raw keeps "data" as a JSON value, since callers only check mData for null.
     */
    public Reply doForgottenPinWithEmail(String email, String schoolId) {
        return raw(post("password/forgotten", "email", email, "school_id", schoolId));
    }

    public Reply confirmNewPassword(Integer userId, String oldPassword, String newPassword) {
        return raw(post("users/" + userId + "/password", "old_password", oldPassword, "new_password", newPassword));
    }

    public Reply updateInfo(String userId, String forename, String surname, String email, String phone) {
        return data(post("users/" + userId, "forename", forename, "surname", surname, "email", email,
                "contact_number", phone), User.class);
    }

    public Reply confirmTermsAndConditions(int userId) {
        // With no parameters the POST body is empty, and its declared length is 0.
        return raw(post("users/" + userId + "/terms"));
    }

    public Reply removeSchool(String userId, String schoolId) {
        return data(post("users/" + userId + "/schools/remove", "school_id", schoolId), User.class);
    }

    public Reply removeAccount(int schoolId, int userId) {
        return raw(post("account/remove", "school_id", String.valueOf(schoolId), "user_id", String.valueOf(userId)));
    }

    public Reply getPushGroups(String schoolId, String userId, boolean useCache) {
        // useCache lets a failed fetch fall back to the last good list for the same URL.
        return data(get("push-groups", useCache, "school_id", schoolId, "user_id", userId), listOf(PushGroups.class));
    }

    public Reply updatePushGroups(String userId, String schoolId, List<String> groupIds) {
        // A null list sends group_ids with an empty value, because "" is not null and so encode
        // keeps it.
        return raw(post("push-groups", "user_id", userId, "school_id", schoolId,
                "group_ids", groupIds != null ? TextUtils.join(",", groupIds) : ""));
    }

    // ---- schools ----

    /**
     * mData is Boolean.TRUE when a school has a postcode starting with the given one.
     */
    public Reply checkPostCode(String postcode) {
        return data(get("postcodes/check", false, "postcode", postcode), Boolean.class);
    }

    /**
     * The schools near a postcode, or all schools when postcode is null.
     */
    public Reply getSchoolBriefs(String postcode) {
        // A null postcode is dropped by encode, so the request has no postcode parameter.
        return data(get("schools", false, "postcode", postcode), listOf(SchoolBrief.class));
    }

    public Reply getGroupSchoolBriefs(int schoolGroupId) {
        return data(get("schools", false, "group_id", String.valueOf(schoolGroupId)), listOf(SchoolBrief.class));
    }

    public Reply getSchoolInfo(String schoolId) {
        // schoolId goes into the path as given and is not URL-encoded.
        return data(get("schools/" + schoolId, false), School.class);
    }

    public Reply getTranslations() {
        return data(get("translations", false), listOf(Translation.class));
    }

    public Reply getSchoolContacts(String schoolId) {
        return data(get("schools/" + schoolId + "/contacts", false), SchoolContacts.class);
    }

    /**
     * type is the fragment type, "fragment_type_useful_links" or "fragment_type_childcare".
     */
    public Reply getUsefulLinks(String schoolId, String type) {
        // The prefix is removed, so "fragment_type_childcare" is sent as "childcare"; a null type
        // sends no type parameter.
        String kind = type != null ? type.replace("fragment_type_", "") : null;
        return data(get("schools/" + schoolId + "/links", false, "type", kind), listOf(Link.class));
    }

    // ---- content (lastUpdate limits a list to what changed since then) ----

    public Reply getSchoolNews(String schoolId, String lang, String lastUpdate, boolean useCache) {
        // With useCache this may be the cached Reply object, whose mData is then set again.
        Reply reply = get("schools/" + schoolId + "/news", useCache, "lang", lang, "last_update", lastUpdate);
        JSONArray array = reply.mStatus ? reply.getDataArray() : null;
        // News items are built one by one with News.parse, and items it returns null for are
        // skipped.
        if (array != null) {
            List<News> news = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                News item = News.parse(array.optJSONObject(i));
                if (item != null) {
                    news.add(item);
                }
            }
            reply.mData = news;
            return reply;
        }
        // A failed reply, or one without a data array, takes the usual data() path, which sets the
        // messages.
        return data(reply, listOf(News.class));
    }

    public Reply getSchoolCalendar(String schoolId, String lang, String lastUpdate, boolean useCache) {
        return data(get("schools/" + schoolId + "/calendar", useCache, "lang", lang, "last_update", lastUpdate),
                listOf(CalendarEvent.class));
    }

    public Reply getSchoolCalendarExt(String schoolId, String lang, String lastUpdate) {
        // The same endpoint as getSchoolCalendar, read into the extended model and never cached.
        return data(get("schools/" + schoolId + "/calendar", false, "lang", lang, "last_update", lastUpdate),
                listOf(CalendarEventExt.class));
    }

    public Reply getSchoolVideos(String schoolId, String lang, String userId, String lastUpdate) {
        return data(get("schools/" + schoolId + "/videos", false, "lang", lang, "user_id", userId,
                "last_update", lastUpdate), listOf(Video.class));
    }

    public Reply getSchoolGallery(String schoolId, String userId, String lang) {
        return data(get("schools/" + schoolId + "/gallery", false, "user_id", userId, "lang", lang),
                listOf(GalleryAlbum.class));
    }

    /**
     * The document folders, each with its files; file URLs are absolute.
     */
    public Reply getFiles(String schoolId, String userId, String lang) {
        return data(get("schools/" + schoolId + "/documents", false, "user_id", userId, "lang", lang),
                listOf(Directory.class));
    }

    public Reply listProducts(String userId, String schoolId) {
        return data(get("schools/" + schoolId + "/products", false, "user_id", userId), listOf(Product.class));
    }

    public Reply getPushMessagesExt(String schoolId, String userId, String lang, boolean useCache) {
        return data(get("messages", useCache, "school_id", schoolId, "user_id", userId, "lang", lang),
                listOf(PushMessageExt.class));
    }

    // ---- children and consent ----

    public Reply getMyChild(int userId, int schoolId) {
        // Ids are sent as decimal strings.
        return data(get("children", false, "user_id", String.valueOf(userId), "school_id", String.valueOf(schoolId)),
                listOf(MyChild.class));
    }

    public Reply consentItems(int userId, int schoolId, String lang) {
        return data(get("consents", false, "user_id", String.valueOf(userId), "school_id", String.valueOf(schoolId),
                "lang", lang), listOf(ConsentItem.class));
    }

    /**
     * status is "granted" or "denied".
     */
    public Reply confirmConsent(int userId, int schoolId, int consentId, int childId, String status, String lang) {
        // consentId goes into the path, and the other values into the form.
        return raw(post("consents/" + consentId, "user_id", String.valueOf(userId), "school_id", String.valueOf(schoolId),
                "child_id", String.valueOf(childId), "status", status, "lang", lang));
    }

    // ---- absence and video upload ----

    /**
     * Dates are "dd/MM/yyyy". On success the server's text for the parent is in mJson "message".
     */
    public Reply requestAbsence(String schoolId, String firstName, String lastName, String clazz, String yearGroup,
                                String firstDate, String expectedReturn, String reason, String userId) {
        // raw is used because the reply of interest is the text in mJson, not a model.
        return raw(post("absences", "school_id", schoolId, "first_name", firstName, "last_name", lastName,
                "class", clazz, "year_group", yearGroup, "first_date", firstDate, "expected_return", expectedReturn,
                "reason", reason, "user_id", userId));
    }

    /**
     * mData is Boolean.TRUE while the school accepts video uploads.
     */
    public Reply uploadCheck(int schoolId) {
        return data(get("schools/" + schoolId + "/upload-check", false), Boolean.class);
    }

    /**
     * Uploads a video file as multipart/form-data (parts title, user_id, school_id, file).
     */
    public Reply post_video(String title, int userId, int schoolId, java.io.File file) {
        // Unique per call, taken from System.nanoTime.
        String boundary = "msa" + System.nanoTime();
        HttpURLConnection connection = null;
        // A missing file throws FileNotFoundException, an IOException, so it becomes a failure
        // reply.
        try (InputStream in = new FileInputStream(file)) {
            connection = open(mBaseUrl + "videos", "POST");
            connection.setDoOutput(true);
            // Chunked streaming sends the file in 64 KiB chunks instead of buffering it whole to
            // learn its length.
            connection.setChunkedStreamingMode(64 * 1024);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            StringBuilder head = new StringBuilder();
            String[] fields = {"title", title, "user_id", String.valueOf(userId), "school_id", String.valueOf(schoolId)};
            // The array holds name/value pairs; a null value leaves out its whole part.
            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i + 1] != null) {
                    head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                            .append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
                }
            }
            // The file part comes last, so its raw bytes can be followed directly by the closing
            // boundary.
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                copy(in, out);
                // The closing boundary ends with "--", which marks the end of the multipart body.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            // The server's reply is read as a Video model.
            return data(read(connection), Video.class);
        } catch (IOException e) {
            return failure("Could not upload the video: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fetches an absolute URL (a document) into target; mData is target on success.
     */
    public Reply downloadFile(String url, java.io.File target) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, "GET");
            // For any status but 200, read returns the server's envelope, or a failure that names
            // the HTTP code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return read(connection);
            }
            java.io.File dir = target.getParentFile();
            if (dir != null) {
                // The result of mkdirs is not checked; if the folder cannot be made,
                // FileOutputStream throws and this becomes a failure reply.
                dir.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
            // Built by hand, so mJson stays unset and only mStatus and mData matter.
            Reply reply = new Reply();
            reply.mStatus = true;
            reply.mData = target;
            return reply;
        } catch (IOException e) {
            return failure("Could not download the file: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // ---- transport ----

    /**
     * params are name/value pairs; pairs with a null value are left out.
     */
    private Reply get(String path, boolean useCache, String... params) {
        String query = encode(params);
        // No "?" is added when every parameter is null.
        String url = mBaseUrl + path + (query.isEmpty() ? "" : "?" + query);
        Reply reply = send(url, "GET", null);
        // Cache entries are keyed by the full URL, query included, so different last_update values
        // are kept apart.
        if (useCache) {
            synchronized (mCache) {
                if (reply.mStatus) {
                    mCache.put(url, reply);
                } else if (reply.mJson == null && mCache.containsKey(url)) {
                    reply = mCache.get(url);
                    // The stored object itself is flagged, so it stays marked as from cache until
                    // a later success replaces it.
                    reply.mLoadedFromCache = true;
                }
            }
        }
        return reply;
    }

    private Reply post(String path, String... params) {
        // A POST always sends a body, even an empty one.
        return send(mBaseUrl + path, "POST", encode(params).getBytes(StandardCharsets.UTF_8));
    }

    private Reply send(String url, String method, byte[] form) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, method);
            // form is null for GET, so no body is written.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // A fixed length sets Content-Length and streams the body without extra buffering.
                connection.setFixedLengthStreamingMode(form.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form);
                }
            }
            return read(connection);
        } catch (IOException e) {
            // Timeouts, unknown hosts and refused connections all end here.
            return failure("Could not reach the school server: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        // No connection is made yet; it opens at getOutputStream or getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    private static Reply read(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // From 400 upwards the body comes from the error stream, which can be null; in that case
        // the body stays empty.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        if (in != null) {
            try {
                copy(in, body);
            } finally {
                in.close();
            }
        }
        Reply reply;
        try {
            reply = new Reply(body.toString("UTF-8"));
        } catch (Exception e) {
            // For example, an HTML error page with code 502 gives "…unreadable reply (HTTP 502)".
            return failure("The school server sent an unreadable reply (HTTP " + code + ")");
        }
        return checked(reply, code);
    }

    private static Reply checked(Reply reply, int code) {
        // A server message is kept; otherwise the HTTP code is named, so even a 200 with status
        // error gets "(HTTP 200)".
        if (!reply.mStatus && reply.mErrorMessage == null) {
            reply.mErrorMessage = "The school server refused the request (HTTP " + code + ")";
        }
        return reply;
    }

    private static Reply failure(String message) {
        Reply reply = new Reply();
        reply.mStatus = false;
        // Both message fields are set, because callers read either one.
        reply.mErrorMessage = reply.mMessage = message;
        return reply;
    }

    /**
     * Fills mData from "data" with Gson; a reply without data gets a message, as callers show
     * mErrorMessage whenever mData is null.
     */
    private Reply data(Reply reply, Type type) {
        // Failed replies pass through unchanged, with their messages already set.
        if (reply.mStatus && reply.mJson != null) {
            Object data = reply.mJson.opt("data");
            if (data == null || data == JSONObject.NULL) {
                // mStatus stays true here but mData is null, which callers take as failure and
                // show the message.
                reply.mErrorMessage = reply.mMessage = "The school server sent no data";
                return reply;
            }
            try {
                reply.mData = mGson.fromJson(data.toString(), type);
            } catch (RuntimeException e) {
                // A model that does not fit the data type turns the reply into a failure.
                reply.mStatus = false;
                reply.mErrorMessage = reply.mMessage = "Unexpected reply from the school server: " + e.getMessage();
            }
        }
        return reply;
    }

    /**
     * For calls whose callers only test mData for null: mData is the "data" JSON value.
     */
    private static Reply raw(Reply reply) {
        if (reply.mStatus && reply.mJson != null) {
            Object data = reply.mJson.opt("data");
            // A missing key also leaves mData null, because opt returns null.
            reply.mData = data == JSONObject.NULL ? null : data;
        }
        return reply;
    }

    private static Type listOf(Class<?> type) {
        // For example, listOf(News.class) is ArrayList<News>, so Gson builds News objects rather
        // than generic maps.
        return TypeToken.getParameterized(ArrayList.class, type).getType();
    }

    private static String encode(String... params) {
        StringBuilder out = new StringBuilder();
        try {
            // The i + 1 bound drops a lone trailing name; ("a","1","b",null,"c","x y") gives
            // "a=1&c=x+y".
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    out.append(out.length() > 0 ? "&" : "").append(params[i]).append('=')
                            .append(URLEncoder.encode(params[i + 1], "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to happen in practice.
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    /**
     * Neither stream is closed here; callers close their own streams.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
