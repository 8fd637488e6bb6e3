/*
 * Holds one video record as public mutable fields. Gson fills it from JSON, and it travels between
 * Android components as a Parcelable. A Parcel has no field names, so writeToParcel and the Parcel
 * constructor must walk the fields in the same order. The CREATOR rebuilds instances through that
 * constructor. The nullable numbers video_id and videoID are sent as a presence byte followed,
 * when present, by the value.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.util.yyyy_MM_dd_HH_mm_ss_DateJsonAdapter;

public class Video implements Parcelable {
    public String id;

    public Long video_id;

    /**
     * Starts as an empty list, so a Video made with the no-arg constructor has a non-null list.
     * The Parcel constructor replaces it with whatever createTypedArrayList returns.
     */
    public List<Category> categories = new ArrayList<>();

    public String thumbnail;
    public String link;
    public String webm_link;
    public String description;
    public String title;
    public String video_life;

    public String published_to;
    public String video_status;

    public Integer videoID;

    /**
     * Parsed from JSON through yyyy_MM_dd_HH_mm_ss_DateJsonAdapter instead of Gson's default date
     * handling.
     */
    @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.class)
    public Date created_at;

    @Expose
    public int video_order;


    public Video() {
    }

    protected Video(Parcel in) {
        // Byte 0 means the writer had a null video_id and wrote no long after it. The long read is
        // skipped so that the string reads that follow stay aligned.
        if (in.readByte() == 0) {
            video_id = null;
        } else {
            video_id = in.readLong();
        }
        id = in.readString();
        thumbnail = in.readString();
        link = in.readString();
        webm_link = in.readString();
        description = in.readString();
        title = in.readString();
        video_life = in.readString();
        video_status = in.readString();
        published_to = in.readString();
        if (in.readByte() == 0) {
            videoID = null;
        } else {
            videoID = in.readInt();
        }
        categories = in.createTypedArrayList(Category.CREATOR);
        video_order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null writes only the byte 0. A value such as 42 writes byte 1 and then the long 42,
        // matching the two branches in the Parcel constructor.
        if (video_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(video_id);
        }
        dest.writeString(id);
        dest.writeString(thumbnail);
        dest.writeString(link);
        dest.writeString(webm_link);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(video_life);
        dest.writeString(video_status);
        dest.writeString(published_to);
        if (videoID == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(videoID);
        }
        dest.writeTypedList(categories);
        dest.writeInt(video_order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
