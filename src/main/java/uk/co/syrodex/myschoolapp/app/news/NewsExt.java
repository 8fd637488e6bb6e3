/*
 * Holds one news item from the feed. parse builds it from a JSONObject field by field and decodes
 * the nested image and category objects with Gson, and toNews copies it into a News. It also
 * travels between Android components as a Parcelable, so the Parcel constructor and writeToParcel
 * must handle the same fields in the same order, with a marker byte before each nullable number.
 * equals compares by id alone.
 */
package uk.co.syrodex.myschoolapp.app.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.syrodex.myschoolapp.app.Category;

public class NewsExt implements Parcelable {
    /**
     * Nullable. equals depends on it, and when it is null the Parcel form writes a 0 marker byte
     * instead of a value.
     */
    public Long id;
    public String story_formatted_html;
    public String story_html;
    public String type;
    public String date;
    public String dateReal;
    public String time;
    public String title;
    public String description;
    public String story;
    public String image;
    public String share_url;
    public String headline_pdf_file;
    public String headline_pdf;
    public String webpage_link;
    public String event_link;
    public String video_url;
    public String video_thumbnail;
    public Integer video_id;
    /**
     * A primitive int, so it reads as 0 wherever the feed omits it, while every other scalar field
     * here stays null.
     */
    @Expose
    public int news_order;

    /**
     * Both lists start empty for a new object, but the Parcel constructor and parse replace them.
     * A Parcel holding a null list gives back null, and toNews accepts that.
     */
    public List<NewsImageExt> image_array = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();

    public NewsExt() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one must
     * go at the same position in the other, or every later value lands in the wrong field.
     */
    protected NewsExt(Parcel in) {
        // Marker byte 0 means the id was null and no long follows; any other value means a long
        // comes next.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        story_formatted_html = in.readString();
        story_html = in.readString();
        type = in.readString();
        date = in.readString();
        dateReal = in.readString();
        time = in.readString();
        title = in.readString();
        description = in.readString();
        story = in.readString();
        image = in.readString();
        share_url = in.readString();
        headline_pdf_file = in.readString();
        headline_pdf = in.readString();
        webpage_link = in.readString();
        event_link = in.readString();
        video_url = in.readString();
        video_thumbnail = in.readString();
        if (in.readByte() == 0) {
            video_id = null;
        } else {
            video_id = in.readInt();
        }
        // The image list is read before news_order and the categories after it, matching the write
        // order.
        image_array = in.createTypedArrayList(NewsImageExt.CREATOR);
        news_order = in.readInt();
        categories = in.createTypedArrayList(Category.CREATOR);
    }

    /**
     * Copies every scalar field as it is but builds new lists. Each image is converted with
     * toNewsImage, and null lists become empty ones, so the News never holds a null list.
     */
    public News toNews() {
        News news = new News();
        news.id = this.id;
        news.story_formatted_html = this.story_formatted_html;
        news.story_html = this.story_html;
        news.type = this.type;
        news.date = this.date;
        news.dateReal = this.dateReal;
        news.time = this.time;
        news.title = this.title;
        news.description = this.description;
        news.story = this.story;
        news.image = this.image;
        news.share_url = this.share_url;
        news.headline_pdf_file = this.headline_pdf_file;
        news.headline_pdf = this.headline_pdf;
        news.webpage_link = this.webpage_link;
        news.event_link = this.event_link;
        news.video_url = this.video_url;
        news.video_thumbnail = this.video_thumbnail;
        news.video_id = this.video_id;
        news.news_order = this.news_order;
        news.image_array = new ArrayList<>();
        news.categories = new ArrayList<>();

        if (this.image_array != null) {
            for (NewsImageExt item : this.image_array) {
                news.image_array.add(item.toNewsImage());
            }
        }

        if (this.categories != null) {
            for (Category item : this.categories) {
                // The same Category objects are added, not copies, so a change made through the
                // News list is also seen through this one.
                news.categories.add(item);
            }
        }

        return news;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads. A null Long or Integer cannot go through
     * writeLong or writeInt, so each is preceded by a byte that is 0 for null and 1 otherwise.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(story_formatted_html);
        dest.writeString(story_html);
        dest.writeString(type);
        dest.writeString(date);
        dest.writeString(dateReal);
        dest.writeString(time);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(story);
        dest.writeString(image);
        dest.writeString(share_url);
        dest.writeString(headline_pdf_file);
        dest.writeString(headline_pdf);
        dest.writeString(webpage_link);
        dest.writeString(event_link);
        dest.writeString(video_url);
        dest.writeString(video_thumbnail);
        if (video_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(video_id);
        }
        dest.writeTypedList(image_array);
        dest.writeInt(news_order);
        dest.writeTypedList(categories);
    }

    /**
     * Two items are equal only when the other object is a NewsExt and this id is non-null and
     * equal to its id. With a null id the result is false for any argument, even the same object.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public boolean equals (Object otherNews){
        if(otherNews != null && otherNews instanceof NewsExt && id != null){
            return id.equals(((NewsExt) otherNews).id);
        }
        return false;
    }

    /**
     * Used by Parcel to rebuild items through the Parcel constructor and to size arrays of them.
     */
    public static final Creator<NewsExt> CREATOR = new Creator<NewsExt>() {
        @Override
        public NewsExt createFromParcel(Parcel in) {
            return new NewsExt(in);
        }

        @Override
        public NewsExt[] newArray(int size) {
            return new NewsExt[size];
        }
    };

    /**
     * Returns null for a null object and also when any key fails to read, so a single bad field
     * discards the whole item. Absent keys leave the field at null, or at 0 for news_order; so
     * does a null text field or video_id.
     */
    public static NewsExt parse(JSONObject object) {
        // A new Gson is built on every call. Both the boxed and the primitive boolean types go
        // through BooleanTypeAdapter, so any boolean fields of the nested image and category
        // objects accept "1" as well as true.
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        gsonb.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
        Gson gson = gsonb.create();

        if (object != null) {
            // Every exception thrown inside, whether from org.json, Gson or Integer.valueOf, is
            // caught and discarded.
            try {
                NewsExt news = new NewsExt();
                // id and news_order are tested with has, not isNull. A key that is present but
                // holds JSON null therefore makes getLong or getInt throw, and the whole item is
                // discarded.
                if (object.has("id")) {
                    news.id = object.getLong("id");
                }
                if (!object.isNull("story_formatted_html")) {
                    news.story_formatted_html = object.getString("story_formatted_html");
                }
                if (!object.isNull("story_html")) {
                    news.story_html = object.getString("story_html");
                }
                if(!object.isNull("type")){
                    news.type = object.getString("type");
                }
                if(!object.isNull("date")){
                    news.date = object.getString("date");
                }
                if(!object.isNull("dateReal")){

                    news.dateReal = object.getString("dateReal");
                }
                if(!object.isNull("time")){
                    news.time = object.getString("time");
                }
                if(!object.isNull("title")){
                    news.title = object.getString("title");
                }
                if(!object.isNull("description")){
                    news.description = object.getString("description");
                }
                if(!object.isNull("story")){
                    news.story = object.getString("story");
                }
                if(!object.isNull("image")){
                    news.image = object.getString("image");
                }
                if(!object.isNull("share_url")){
                    news.share_url = object.getString("share_url");
                }
                if(!object.isNull("headline_pdf_file")){
                    news.headline_pdf_file = object.getString("headline_pdf_file");
                }
                if(!object.isNull("headline_pdf")){
                    news.headline_pdf = object.getString("headline_pdf");
                }
                if(!object.isNull("webpage_link")){
                    news.webpage_link = object.getString("webpage_link");
                }
                if(!object.isNull("event_link")){
                    news.event_link = object.getString("event_link");
                }
                if(!object.isNull("video_url")){
                    news.video_url = object.getString("video_url");
                }
                if(!object.isNull("video_thumbnail")){
                    news.video_thumbnail = object.getString("video_thumbnail");
                }
                if(object.has("news_order")){
                    news.news_order = object.getInt("news_order");
                }
                // video_id may arrive as a number or as a string. An empty string or null leaves it
                // null, and a non-numeric string throws, which makes parse return null.
                if(!object.isNull("video_id")){
                    if (object.get("video_id") instanceof String) {
                        String video_id = object.getString("video_id");
                        if (!TextUtils.isEmpty(video_id)) {
                            // For example "42" becomes 42, while "4x" makes Integer.valueOf throw.
                            news.video_id = Integer.valueOf(video_id);
                        }
                    } else {
                        news.video_id = object.getInt("video_id");
                    }
                }

                news.image_array = new ArrayList<>();

                // A present image_array must hold an array of objects. A JSON null or any other
                // value makes getJSONArray or getJSONObject throw, and parse returns null.
                if (object.has("image_array")) {
                    JSONArray jsonImages = object.getJSONArray("image_array");
                    if (jsonImages.length() > 0) {
                        for (int j = 0; j < jsonImages.length(); j++) {
                            // Each element is turned back into JSON text so that Gson, with the
                            // boolean adapter above, can map it onto NewsImageExt. The images keep
                            // the array order.
                            NewsImageExt image = gson.fromJson(jsonImages.getJSONObject(j).toString(), NewsImageExt.class);
                            news.image_array.add(image);
                        }
                    }
                }

                news.categories = new ArrayList<>();

                if (object.has("categories")) {
                    JSONArray categories = object.getJSONArray("categories");
                    if (categories.length() > 0) {
                        for (int j = 0; j < categories.length(); j++) {
                            // Categories are decoded the same way; no lookup or deduplication by
                            // name happens here.
                            Category category = gson.fromJson(categories.getJSONObject(j).toString(), Category.class);
                            news.categories.add(category);
                        }
                    }
                }

                return news;
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Maps a JSON value to a Boolean by its text. Only "1" and "true" give true, so JSON true and
     * the number 1 do, while "0", "yes" or "TRUE" give false.
     */
    private static class BooleanTypeAdapter implements JsonDeserializer<Boolean> {
        public BooleanTypeAdapter() {
        }

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String jsonString = json.getAsString();
            // A null string maps to null rather than false.
            if (jsonString == null) {
                return null;
            }
            return "1".equals(jsonString) || "true".equals(jsonString);
        }
    }
}
