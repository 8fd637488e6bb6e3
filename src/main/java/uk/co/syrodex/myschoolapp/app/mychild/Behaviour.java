/*
 * Holds one behaviour incident as public strings plus a date. Gson maps it from JSON, and it is
 * passed between components as a Parcelable. Each @SerializedName fixes the JSON key. class_ needs
 * its annotation because the key "class" is a Java keyword and cannot be a field name.
 * writeToParcel and the Parcel constructor share one field order, with the incident date sent as a
 * long.
 */
package uk.co.syrodex.myschoolapp.app.mychild;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import uk.co.syrodex.myschoolapp.app.util.yyyy_MM_dd_HH_mm_ss_DateJsonAdapter;

public class Behaviour implements Parcelable {
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("location")
    public String location;
    @Expose
    @SerializedName("action")
    public String action;
    @Expose
    @SerializedName("subject")
    public String subject;
    @Expose
    @SerializedName("class")
    public String class_;
    @Expose
    @SerializedName("points")
    public String points;
    @Expose
    @SerializedName("comment")
    public String comment;
    /**
     * Parsed through yyyy_MM_dd_HH_mm_ss_DateJsonAdapter instead of Gson's default date parsing.
     */
    @Expose
    @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.class)
    @SerializedName("incident_date")
    public Date incident_date;

    public Behaviour() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.location);
        dest.writeString(this.action);
        dest.writeString(this.subject);
        dest.writeString(this.class_);
        dest.writeString(this.points);
        dest.writeString(this.comment);
        // A null date becomes -1 because writeLong has no null. Otherwise the epoch milliseconds
        // are written.
        dest.writeLong(this.incident_date != null ? this.incident_date.getTime() : -1L);
    }

    protected Behaviour(Parcel in) {
        this.type = in.readString();
        this.location = in.readString();
        this.action = in.readString();
        this.subject = in.readString();
        this.class_ = in.readString();
        this.points = in.readString();
        this.comment = in.readString();
        long tmpIncident_date = in.readLong();
        // Maps -1 back to null. Any other value, such as 0, becomes a Date at that epoch
        // millisecond.
        this.incident_date = tmpIncident_date == -1 ? null : new Date(tmpIncident_date);
    }

    public static final Creator<Behaviour> CREATOR = new Creator<Behaviour>() {
        @Override
        public Behaviour createFromParcel(Parcel source) {
            return new Behaviour(source);
        }

        @Override
        public Behaviour[] newArray(int size) {
            return new Behaviour[size];
        }
    };
}
