/*
 * Records a user interaction as a type code plus the id of the item involved. Each instance is
 * timestamped when created, and its sent flag starts at zero. Static factories fill user_id, id
 * and type for each kind. Instances cross Android components as Parcelables.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Event implements Parcelable {

    /**
     * Values for type; no factory here produces EVENT_TYPE_APP_VISITS.
     */
    public static final int EVENT_TYPE_NOTIFICATION_READ = 100;
    public static final int EVENT_TYPE_VIEW = 1;
    public static final int EVENT_TYPE_CALENDAR = 2;
    public static final int EVENT_TYPE_APP_VISITS = 3;
    public static final int EVENT_TYPE_VIDEO = 5;

    /**
     * Nullable, unlike the other numeric fields, and no constructor or factory here sets it.
     */
    public Long event_id;

    public int id;
    public int type;

    public int user_id;

    public int school_id;

    public long date_add;

    public int sent;

    public Event() {
        // Epoch milliseconds at construction; each factory inherits this stamp.
        date_add = new Date().getTime();
        sent = 0;
    }

    public static Event createNotificationRead(int messageid, int user_id) {
        Event obj = new Event();
        obj.user_id = user_id;
        // id holds the referenced item's id, so its meaning depends on type.
        obj.id = messageid;
        obj.type = EVENT_TYPE_NOTIFICATION_READ;
        return obj;
    }

    /**
     * Unlike createNotificationRead, this sets school_id.
     */
    public static Event createViewNews(int newsId, int school_id, int user_id) {
        Event obj = new Event();
        obj.user_id = user_id;
        obj.id = newsId;
        obj.type = EVENT_TYPE_VIEW;
        obj.school_id = school_id;
        return obj;
    }

    public static Event createViewCalendar(int calEventId, int school_id, int user_id) {
        Event obj = new Event();
        obj.user_id = user_id;
        obj.id = calEventId;
        obj.type = EVENT_TYPE_CALENDAR;
        obj.school_id = school_id;
        return obj;
    }

    public static Event createViewVideo(int video_id, int school_id, int user_id) {
        Event obj = new Event();
        obj.user_id = user_id;
        obj.id = video_id;
        obj.type = EVENT_TYPE_VIDEO;
        obj.school_id = school_id;
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null event_id null across the parcel; the remaining primitives follow
        // in a fixed order that the Parcel constructor mirrors.
        dest.writeValue(this.event_id);
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeInt(this.user_id);
        dest.writeInt(this.school_id);
        dest.writeLong(this.date_add);
        dest.writeInt(this.sent);
    }

    /**
     * Does not call the no-arg constructor, so date_add and sent come from the parcel rather than
     * the current time.
     */
    protected Event(Parcel in) {
        this.event_id = (Long) in.readValue(Long.class.getClassLoader());
        this.id = in.readInt();
        this.type = in.readInt();
        this.user_id = in.readInt();
        this.school_id = in.readInt();
        this.date_add = in.readLong();
        this.sent = in.readInt();
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
