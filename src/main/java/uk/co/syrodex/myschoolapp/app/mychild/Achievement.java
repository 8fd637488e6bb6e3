/*
 * Holds one achievement entry as public strings plus a date. Gson fills it from JSON, and it is
 * passed between components as a Parcelable. The Parcel constructor must read the fields in the
 * exact order writeToParcel writes them, and the CREATOR rebuilds instances through that
 * constructor.
 */
package uk.co.syrodex.myschoolapp.app.mychild;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;

import java.util.Date;

import uk.co.syrodex.myschoolapp.app.util.yyyy_MM_dd_HH_mm_ss_DateJsonAdapter;

public class Achievement implements Parcelable {
    @Expose
    public String type;
    @Expose
    public String action;
    @Expose
    public String subject;
    @Expose
    public String class_;
    @Expose
    public String points;
    @Expose
    public String comment;
    /**
     * Parsed from JSON through yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.
     */
    @Expose
    @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.class)
    public Date achievement_date;

    public Achievement() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.action);
        dest.writeString(this.subject);
        dest.writeString(this.class_);
        dest.writeString(this.points);
        dest.writeString(this.comment);
        // The date is sent as epoch milliseconds, with -1 standing for null, because writeLong
        // cannot carry a null.
        dest.writeLong(this.achievement_date != null ? this.achievement_date.getTime() : -1L);
    }

    protected Achievement(Parcel in) {
        this.type = in.readString();
        this.action = in.readString();
        this.subject = in.readString();
        this.class_ = in.readString();
        this.points = in.readString();
        this.comment = in.readString();
        long tmpAchievement_date = in.readLong();
        // -1 turns back into null, so a date whose millisecond value is exactly -1 also reads back
        // as null. Any other value, such as 0, becomes a Date at that instant.
        this.achievement_date = tmpAchievement_date == -1 ? null : new Date(tmpAchievement_date);
    }

    public static final Creator<Achievement> CREATOR = new Creator<Achievement>() {
        @Override
        public Achievement createFromParcel(Parcel source) {
            return new Achievement(source);
        }

        @Override
        public Achievement[] newArray(int size) {
            return new Achievement[size];
        }
    };
}
