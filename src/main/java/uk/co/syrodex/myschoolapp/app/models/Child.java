/*
 * Holds a child's descriptive strings and integer tallies so they can pass through a Parcel.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Child implements Parcelable {

    public String name;
    public String year;
    public String school_class;
    public String teacher;
    public int attendance;
    public int authorised;
    public int unauthorised;
    public int lateAfterRegistration;

    public int achievements;
    public int behaviour;

    public Child() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the parcel layout; the Parcel constructor must read the same ten
        // values in the same order.
        dest.writeString(name);
        dest.writeString(year);
        dest.writeString(school_class);
        dest.writeString(teacher);

        dest.writeInt(attendance);
        dest.writeInt(authorised);
        dest.writeInt(unauthorised);
        dest.writeInt(lateAfterRegistration);

        dest.writeInt(achievements);
        dest.writeInt(behaviour);
    }

    /**
     * Mirrors writeToParcel; strings written as null come back null.
     */
    protected Child(Parcel in) {
        name = in.readString();
        year = in.readString();
        school_class = in.readString();
        teacher = in.readString();

        attendance = in.readInt();
        authorised = in.readInt();
        unauthorised = in.readInt();
        lateAfterRegistration = in.readInt();

        achievements = in.readInt();
        behaviour = in.readInt();
    }

    public static final Parcelable.Creator<Child> CREATOR = new Parcelable.Creator<Child>() {
        @Override
        public Child createFromParcel(Parcel source) {
            return new Child(source);
        }

        @Override
        public Child[] newArray(int size) {
            return new Child[size];
        }
    };
}
