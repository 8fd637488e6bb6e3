/*
 * Models a calendar entry as raw strings plus lazily parsed Date fields, and passes between
 * Android components as a Parcelable. getEventDate, getStartDate and getEndDate parse date,
 * dateStart and dateEnd on first call and cache the results in eventDate, eventStartDate and
 * eventEndDate. The parcel carries those cached dates as epoch milliseconds. toEvent copies the
 * same state into a CalendarEvent. Equality and hashing go by id alone, so separate instances with
 * the same id count as one in sets and maps.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent;

public class CalendarEventExt implements Parcelable {

    private static final String TAG = CalendarEventExt.class.getSimpleName();

    public Integer id;
    public String type;
    public String date;
    public String time;
    public String dateStart;
    public String dateEnd;
    public String web_link;
    public List<Category> categories = new ArrayList<>();
    public String dateStartReal;
    public String dateEndReal;
    public boolean isAllDay;
    public String description;
    public String detail;
    public Boolean maplink;
    public Double location_lat;
    public Double location_long;
    public boolean key_date;

    public boolean archived;

    /**
     * Caches filled by the getters below; while one is null, its getter parses its string again.
     */
    public Date eventDate;
    public Date eventStartDate;
    public Date eventEndDate;

    @Expose
    public int event_order;


    public CalendarEventExt() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one must be
     * mirrored in the other or later fields are read from the wrong bytes.
     */
    protected CalendarEventExt(Parcel in) {
        // readValue pairs with writeValue, which tags the type, so a null id comes back as null
        // rather than 0.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        type = in.readString();
        date = in.readString();
        time = in.readString();
        dateStart = in.readString();
        dateEnd = in.readString();
        web_link = in.readString();
        categories = in.createTypedArrayList(Category.CREATOR);
        dateStartReal = in.readString();
        dateEndReal = in.readString();
        isAllDay = in.readByte() != 0;
        description = in.readString();
        detail = in.readString();
        maplink = (Boolean) in.readValue(Boolean.class.getClassLoader());
        location_lat = (Double) in.readValue(Double.class.getClassLoader());
        location_long = (Double) in.readValue(Double.class.getClassLoader());
        key_date = in.readByte() != 0;
        archived = in.readByte() != 0;
        long tmpEventDate = in.readLong();
        // -1 marks a null Date, as writeToParcel writes it.
        eventDate = tmpEventDate == -1 ? null : new Date(tmpEventDate);
        long tmpEventStartDate = in.readLong();
        eventStartDate = tmpEventStartDate == -1 ? null : new Date(tmpEventStartDate);
        long tmpEventEndDate = in.readLong();
        eventEndDate = tmpEventEndDate == -1 ? null : new Date(tmpEventEndDate);
        event_order = in.readInt();
    }

    /**
     * The Date objects and each Category are shared, not cloned, so mutating one affects both;
     * only the categories list itself is new. event_order is not copied.
     */
    public CalendarEvent toEvent() {
        CalendarEvent calEvent = new CalendarEvent();
        calEvent.id = id;
        calEvent.type = type;
        calEvent.date = date;
        calEvent.time = time;
        calEvent.dateStart = dateStart;
        calEvent.dateEnd = dateEnd;
        calEvent.web_link = web_link;
        calEvent.dateStartReal = dateStartReal;
        calEvent.dateEndReal = dateEndReal;
        calEvent.isAllDay = isAllDay;
        calEvent.description = description;
        calEvent.detail = detail;
        calEvent.maplink = maplink;
        calEvent.location_lat = location_lat;
        calEvent.location_long = location_long;
        calEvent.key_date = key_date;
        calEvent.archived = archived;
        calEvent.eventDate = eventDate;
        calEvent.eventStartDate = eventStartDate;
        calEvent.eventEndDate = eventEndDate;
        calEvent.categories = new ArrayList<>();
        // A null or empty source list leaves the target with an empty list rather than null.
        if (categories != null && categories.size() > 0) {
            for (Category cat: categories) {
                calEvent.categories.add(cat);
            }
        }
        return calEvent;
    }

    /**
     * SimpleDateFormat uses the default time zone and is lenient, so an out-of-range day or month
     * rolls over into the next month or year instead of failing.
     */
    public Date getEventDate() {
        if (eventDate == null) {
            // date only
            if (date != null) {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    eventDate = format.parse(date);
                } catch (ParseException pe) {
                    // eventDate stays null, so this call returns null and the next call parses
                    // again.
                    Log.e(TAG, "Cannot parse event date: " + date);
                }
            }
        }
        return eventDate;
    }

    /**
     * Same lazy parse as getEventDate, but dateStart holds a year-first date and 24-hour time with
     * seconds; a string without the time part fails and yields null.
     */
    public Date getStartDate() {
        if (eventStartDate == null) {
            // date and time
            if (dateStart != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    eventStartDate = format.parse(dateStart);
                } catch (ParseException pe) {
                    Log.e(TAG, "Cannot parse start event date: " + dateStart);
                }
            }
        }
        return eventStartDate;
    }
    /**
     * Mirrors getStartDate for dateEnd and eventEndDate.
     */
    public Date getEndDate() {
        if (eventEndDate == null) {
            // date and time
            if (dateEnd != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    eventEndDate = format.parse(dateEnd);
                } catch (ParseException pe) {
                    Log.e(TAG, "Cannot parse end event date: " + dateEnd);
                }
            }
        }
        return eventEndDate;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof CalendarEventExt) || id == null)
            return false;

        CalendarEventExt otherEvent = (CalendarEventExt)o;
        return id.equals(otherEvent.id);
    }

    /**
     * Hashes by id, as equals compares; without an id it falls back to identity.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(type);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(dateStart);
        dest.writeString(dateEnd);
        dest.writeString(web_link);
        dest.writeTypedList(categories);
        dest.writeString(dateStartReal);
        dest.writeString(dateEndReal);
        dest.writeByte(isAllDay ? (byte) 1 : (byte) 0);
        dest.writeString(description);
        dest.writeString(detail);
        dest.writeValue(maplink);
        dest.writeValue(location_lat);
        dest.writeValue(location_long);
        dest.writeByte(key_date ? (byte) 1 : (byte) 0);
        dest.writeByte(archived ? (byte) 1 : (byte) 0);
        // Only dates that are already cached cross the parcel; unparsed ones stay null and are
        // parsed from their strings on the receiving side.
        dest.writeLong(eventDate != null ? eventDate.getTime() : -1L);
        dest.writeLong(eventStartDate != null ? eventStartDate.getTime() : -1L);
        dest.writeLong(eventEndDate != null ? eventEndDate.getTime() : -1L);
        dest.writeInt(event_order);
    }

    public static final Parcelable.Creator<CalendarEventExt> CREATOR = new Parcelable.Creator<CalendarEventExt>() {
        @Override
        public CalendarEventExt createFromParcel(Parcel source) {
            return new CalendarEventExt(source);
        }

        @Override
        public CalendarEventExt[] newArray(int size) {
            return new CalendarEventExt[size];
        }
    };
}
