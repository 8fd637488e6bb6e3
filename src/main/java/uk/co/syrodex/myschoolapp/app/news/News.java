/*
 * Holds one news item, built from server JSON by parse and passed between screens as a Parcelable.
 * parse copies each top-level field by hand with org.json, and uses a Gson instance only for the
 * nested image and category objects, where a custom adapter reads booleans given as "1" or "true".
 * writeToParcel and the Parcel constructor must handle fields in the same order, and nullable
 * numbers travel with a presence byte in front. Equality is by id alone, which is what lets list
 * lookups find an item again after it has been parceled.
 */
package uk.co.syrodex.myschoolapp.app.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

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

public class News implements Parcelable {

    /**
     * Nullable; equals relies on it and a null id matches nothing.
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
    /**
     * Kept as Integer so an absent video id stays null; parcels mark it with a presence byte.
     */
    public Integer video_id;
    /**
     * Starts non-null so a News built with the no-arg constructor has an empty list rather than
     * none.
     */
    public List<NewsImage> image_array = new ArrayList<>();
    @Expose
    public int news_order;
    public List<Category> categories = new ArrayList<>();


    public News(){

    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; adding a field means
     * adding it at the same place in both methods, or every later field reads the wrong bytes.
     */
    protected News(Parcel in) {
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
        // A leading byte of 0 means video_id was null, so no int follows in the parcel.
        if (in.readByte() == 0) {
            video_id = null;
        } else {
            video_id = in.readInt();
        }
        // Typed lists are rebuilt with each element type's CREATOR, mirroring writeTypedList on
        // the write side.
        image_array = in.createTypedArrayList(NewsImage.CREATOR);
        news_order = in.readInt();
        categories = in.createTypedArrayList(Category.CREATOR);
    }

    /**
     * Required by Parcelable; getParcelable and typed-list reads use it to rebuild a News from a
     * parcel.
     */
    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    /**
     * Compares ids only, so copies of the same item restored from different parcels are equal,
     * e.g. two objects with id 42. An item whose id is null equals nothing, itself included.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if(obj != null && obj instanceof News){
            if(id != null )
                return id.equals(((News)obj).id);
        }
        return false;
    }

    /**
     * Returns null for null input or when any step throws; the error is swallowed. Keys absent
     * from the JSON, and text fields or video_id that are null, leave the field at its default.
     * On success both lists are non-null.
     */
    public static News parse(JSONObject object){
        // A new Gson is built on each call; the adapter is registered for both Boolean and boolean
        // so boolean fields in nested objects accept "1" as true.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
        Gson gson = gsonBuilder.create();

        if(object != null){
            try {
                News news = new News();
                // Tested with has rather than isNull, so a present id that is JSON null or not
                // numeric makes getLong throw.
                if(object.has("id"))
                    news.id = object.getLong("id");
                // getString also accepts non-string values and returns their text, e.g. a number 5
                // becomes "5".
                if(!object.isNull("story_formatted_html"))
                    news.story_formatted_html = object.getString("story_formatted_html");
                if(!object.isNull("story_html"))
                    news.story_html = object.getString("story_html");
                if(!object.isNull("type"))
                    news.type = object.getString("type");
                if(!object.isNull("date"))
                    news.date = object.getString("date");
                if(!object.isNull("dateReal"))
                    news.dateReal = object.getString("dateReal");
                if(!object.isNull("time"))
                    news.time = object.getString("time");
                if(!object.isNull("title"))
                    news.title = object.getString("title");
                if(!object.isNull("description"))
                    news.description = object.getString("description");
                if(!object.isNull("story"))
                    news.story = object.getString("story");
                if(!object.isNull("image"))
                    news.image = object.getString("image");
                if(!object.isNull("share_url"))
                    news.share_url = object.getString("share_url");
                if(!object.isNull("headline_pdf_file"))
                    news.headline_pdf_file = object.getString("headline_pdf_file");
                if(!object.isNull("headline_pdf"))
                    news.headline_pdf = object.getString("headline_pdf");
                if(!object.isNull("webpage_link"))
                    news.webpage_link = object.getString("webpage_link");
                if(!object.isNull("event_link"))
                    news.event_link = object.getString("event_link");
                if(!object.isNull("video_url"))
                    news.video_url = object.getString("video_url");
                if(!object.isNull("video_thumbnail"))
                    news.video_thumbnail = object.getString("video_thumbnail");
                // A missing news_order leaves the int at 0.
                if(object.has("news_order"))
                    news.news_order = object.getInt("news_order");
                // video_id may arrive as a string or a number: "12" gives 12, "" or null leaves it
                // null. A non-numeric string throws, and parse then returns null.
                if(!object.isNull("video_id")) {
                    // The raw value's runtime type picks the branch: a JSON string goes through
                    // Integer.valueOf, anything else through getInt.
                    if(object.get("video_id") instanceof String) {
                        String videoIDStr = object.getString("video_id");
                        if(!TextUtils.isEmpty(videoIDStr))
                            news.video_id = Integer.valueOf(videoIDStr);
                    }else {
                        news.video_id = object.getInt("video_id");
                    }
                }
                //image_array
                news.image_array = new ArrayList<>();
                // Each element is turned back into JSON text and decoded by Gson into a NewsImage;
                // an element that is not an object throws, failing the whole parse.
                if(object.has("image_array")){
                    JSONArray ar = object.getJSONArray("image_array");
                    if(ar.length() > 0){
                        for(int i = 0; i < ar.length(); i++){
                            JSONObject child = ar.getJSONObject(i);
                            NewsImage image = gson.fromJson(child.toString(), NewsImage.class);
                            news.image_array.add(image);
                        }
                    }
                }

                // Categories are decoded the same way as images, with the same boolean handling.
                news.categories = new ArrayList<>();
                if(object.has("categories")){
                    JSONArray ar = object.getJSONArray("categories");
                    if(ar.length() > 0){
                        for(int i = 0; i < ar.length(); i++){
                            JSONObject child = ar.getJSONObject(i);
                            Category category = gson.fromJson(child.toString(), Category.class);
                            news.categories.add(category);
                        }
                    }
                }

                return news;
            }catch(Exception e){

            }
        }
        // Reached for null input and, because the catch block is empty, after any exception inside
        // the try.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in the Parcel constructor; both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte precedes the id: 0 for null, or 1 followed by the long.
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
        // Lists are written with writeTypedList so the constructor can rebuild them with
        // createTypedArrayList.
        dest.writeTypedList(image_array);
        dest.writeInt(news_order);
        dest.writeTypedList(categories);
    }

    /**
     * Reads a boolean from the element's string form: "1" and "true" give true, anything else,
     * e.g. "0", "yes" or "TRUE", gives false; JSON numbers and booleans match through their text,
     * so 1 and true give true.
     */
    private static class BooleanTypeAdapter implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String val = json.getAsString();
            if(val==null) {
                return null;
            }
            return val.equals("1") || val.equals("true");
        }
    }

}
