/*
 * Holds one calendar event and passes it between Android components as a Parcelable. Each date
 * exists twice: a string field as received and a cached Date. The getters parse the string lazily
 * into the Date, and the setters format a Date back into the string so the two stay in step. copy
 * clones an event onto a new start and end, equals and hashCode work on id alone, and the parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package uk.co.syrodex.myschoolapp.app.calendar;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.Category;

public class CalendarEvent implements Parcelable {

    private static final String TAG = CalendarEvent.class.getSimpleName();

    /**
     * Boxed so an event without an id stays distinguishable; equals and hashCode treat a null id
     * specially.
     */
    public Integer id = null;

    public String type;

    /**
     * Text in dd/MM/yyyy form, parsed into eventDate by getEventDate and rewritten by
     * setEventDate.
     */
    public String date;

    public String time;

    /**
     * Text in yyyy-MM-dd HH:mm:ss form, parsed by getStartDate; setStartDate also copies it into
     * dateStartReal, and dateEnd pairs with dateEndReal the same way.
     */
    public String dateStart;

    public String dateEnd;

    public String web_link;

    public List<Category> categories = new ArrayList<>();

    /**
     * Written in this class only by the start and end setters, which give them the same text as
     * dateStart and dateEnd.
     */
    public String dateStartReal;

    public String dateEndReal;

    public boolean isAllDay;

    public String description;

    public String detail;

    // Does the event have a map link
    public Boolean maplink;

    // Event location lat/long if applicable
    public Double location_lat;

    public Double location_long;

    public boolean key_date;

    public boolean archived;

    /**
     * Date of the event non time info only
     */
    public Date eventDate;

    public Date eventStartDate;

    public Date eventEndDate;

    /**
     * Order of this calendar event where multiple calendar events on the same day
     */
    @Expose
    public int event_order;

    /**
     * Reads every field in the same order writeToParcel writes them; changing one side without the
     * other shifts every later field. Boxed fields use readValue so null survives, and a stored -1
     * becomes a null Date.
     */
    protected CalendarEvent(Parcel in) {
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
        eventDate = tmpEventDate == -1 ? null : new Date(tmpEventDate);
        long tmpEventStartDate = in.readLong();
        eventStartDate = tmpEventStartDate == -1 ? null : new Date(tmpEventStartDate);
        long tmpEventEndDate = in.readLong();
        eventEndDate = tmpEventEndDate == -1 ? null : new Date(tmpEventEndDate);
        event_order = in.readInt();
    }

    public CalendarEvent() {

    }

    /**
     * Copies every field except event_order, which stays 0, then applies the new start and end.
     * The event date is taken from the new start, so date becomes that start formatted as
     * dd/MM/yyyy. The categories list is the same object in both events, and a null argument
     * leaves the copied value in place because the setters ignore null.
     */
    public CalendarEvent copy(Date dateStart, Date dateEnd) {
        CalendarEvent newEvent = new CalendarEvent();
        newEvent.id = this.id;
        newEvent.type = this.type;
        newEvent.date = this.date;
        newEvent.time = this.time;
        newEvent.dateStart = this.dateStart;
        newEvent.dateEnd = this.dateEnd;
        newEvent.web_link = this.web_link;
        newEvent.categories = this.categories;
        newEvent.dateStartReal = this.dateStartReal;
        newEvent.dateEndReal = this.dateEndReal;
        newEvent.isAllDay = this.isAllDay;
        newEvent.description = this.description;
        newEvent.detail = this.detail;
        newEvent.maplink = this.maplink;
        newEvent.location_lat = this.location_lat;
        newEvent.location_long = this.location_long;
        newEvent.key_date = this.key_date;
        newEvent.archived = this.archived;
        newEvent.eventDate = this.eventDate;
        newEvent.eventStartDate = this.eventStartDate;
        newEvent.eventEndDate = this.eventEndDate;

        newEvent.setStartDate(dateStart);
        newEvent.setEndDate(dateEnd);
        newEvent.setEventDate(dateStart);

        return newEvent;
    }

    /**
     * Retrieve event as a date
     */
    public Date getEventDate() {

        // Attempt to parse our event raw date
        if (this.eventDate == null && this.date != null) {
            // Only reached when no Date is cached. A parse failure is logged and leaves eventDate
            // null, so the next call tries again and callers must handle null.
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            try {
                this.eventDate = sdf.parse(this.date);
            } catch (ParseException pe) {
                Log.e(TAG, "Cannot parse event date: " + this.date);
            }

        }

        return this.eventDate;
    }

    /**
     * Set the event date
     */
    public void setEventDate(Date eventDate) {
        // Null is ignored, leaving both date and eventDate unchanged.
        if (eventDate != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            try {
                this.date = sdf.format(eventDate);

                this.eventDate = eventDate;
            } catch (Exception e) {
                Log.e(TAG, "Cannot format event date");
            }
        }
    }

    /**
     * Retrieve event start as a date
     */
    public Date getStartDate() {

        // Attempt to parse our event raw start date
        if (this.eventStartDate == null && this.dateStart != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                this.eventStartDate = sdf.parse(this.dateStart);
            } catch (ParseException pe) {
                Log.e(TAG, "Cannot parse start event date: " + this.dateStart);
            }

        }

        return this.eventStartDate;
    }

    /**
     * Set the event start date
     */
    public void setStartDate(Date eventDate) {
        // Writes the formatted text into dateStart and dateStartReal and caches the Date, so
        // getStartDate returns it without parsing; the text drops milliseconds but the cached Date
        // keeps them.
        if (eventDate != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                this.dateStart = sdf.format(eventDate);
                this.dateStartReal = this.dateStart;

                this.eventStartDate = eventDate;
            } catch (Exception e) {
                Log.e(TAG, "Cannot format start event date: " + this.dateStart);
            }
        }
    }

    /**
     * Retrieve event end as a date
     */
    public Date getEndDate() {

        // Attempt to parse our event raw end date
        if (this.eventEndDate == null && this.dateEnd != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                this.eventEndDate = sdf.parse(this.dateEnd);
            } catch (ParseException pe) {
                Log.e(TAG, "Cannot parse end event date: " + this.dateEnd);
            }

        }

        return this.eventEndDate;
    }

    /**
     * Set the event end date
     */
    public void setEndDate(Date eventDate) {
        // Mirrors setStartDate for dateEnd, dateEndReal and eventEndDate; null is ignored.
        if (eventDate != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                this.dateEnd = sdf.format(eventDate);
                this.dateEndReal = this.dateEnd;

                this.eventEndDate = eventDate;
            } catch (Exception e) {
                Log.e(TAG, "Cannot format end event date: " + this.dateStart);
            }
        }
    }

    /**
     * Basic comparison of objects. Check for same/equal ID when compared against another CalendarEvent
     */
    @Override
    public boolean equals(Object obj) {
        // Try and compare objects on ID
        if (obj != null
            && obj instanceof CalendarEvent
            && this.id != null) {

            final CalendarEvent otherObject = (CalendarEvent) obj;

            // An event with a null id is never equal to anything, not even itself, while two
            // events with the same id are equal whatever their other fields hold.
            return this.id.equals(otherObject.id);
        }

        return false;
    }

    /**
     * By id, as equals compares.
     */
    @Override
    public int hashCode() {
        // Returns 0 for a null id, consistent with equals, which only matches events with the same
        // non-null id.
        return this.id != null ? this.id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nullable boxed fields go through writeValue, booleans as single bytes, and each Date as
        // its millisecond time with -1 standing for null; the order here must match the parcel
        // constructor.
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
        dest.writeByte((byte) (isAllDay ? 1 : 0));
        dest.writeString(description);
        dest.writeString(detail);
        dest.writeValue(maplink);
        dest.writeValue(location_lat);
        dest.writeValue(location_long);
        dest.writeByte((byte) (key_date ? 1 : 0));
        dest.writeByte((byte) (archived ? 1 : 0));
        dest.writeLong(eventDate != null ? eventDate.getTime() : -1L);
        dest.writeLong(eventStartDate != null ? eventStartDate.getTime() : -1L);
        dest.writeLong(eventEndDate != null ? eventEndDate.getTime() : -1L);
        dest.writeInt(event_order);
    }

    /**
     * Required by Parcelable so the framework can rebuild single events and arrays of them from a
     * parcel.
     */
    public static final Creator<CalendarEvent> CREATOR = new Creator<CalendarEvent>() {
        @Override
        public CalendarEvent createFromParcel(Parcel in) {
            return new CalendarEvent(in);
        }

        @Override
        public CalendarEvent[] newArray(int size) {
            return new CalendarEvent[size];
        }
    };

    /**
     * Are we in the same month and year as the given event
     */
    public boolean isSameDateAsCalendarEvent(CalendarEvent calendarEvent) {
        // Get their event date
        final Calendar cal = Calendar.getInstance();
        // Both events need a parseable date, since Calendar.setTime reads the Date and a null from
        // getEventDate would throw.
        cal.setTime(calendarEvent.getEventDate());

        // Get my event date
        final Calendar myCal = Calendar.getInstance();
        myCal.setTime(getEventDate());

        // Only month and year are compared, so any two days in the same month of the same year
        // give true.
        return (myCal.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
            && myCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
        );
    }

    /**
     * Returns a new Calendar set to this event's parsed date; as above, a null event date makes
     * setTime throw.
     */
    public Calendar getEventDateCalendar() {
        // Get my event date
        final Calendar cal = Calendar.getInstance();
        cal.setTime(this.getEventDate());

        return cal;
    }
}
