/*
 * Holds a child's id, names and email, and packs them into a Parcel so a Child can pass between
 * Android components: writeToParcel writes the four fields and the Parcel constructor reads them
 * back in the same order.
 */
package uk.co.syrodex.myschoolapp.app.consent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A child a consent can be given for (row of Child). id is the server's child id.
 */
public class Child implements Parcelable {
    public int id;
    public String forename;
    public String surname;
    public String email;

    public Child(int id, String forename, String surname, String email) {
        this.id = id;
        this.forename = forename;
        this.surname = surname;
        this.email = email;
    }

    /**
     * Reads the int id, then forename, surname and email, matching the order of writeToParcel; if
     * a field is added or moved, both methods must change together or every later field is
     * misread.
     */
    protected Child(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(forename);
        dest.writeString(surname);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Child> CREATOR = new Creator<Child>() {
        @Override
        public Child createFromParcel(Parcel in) {
            return new Child(in);
        }

        @Override
        public Child[] newArray(int size) {
            return new Child[size];
        }
    };
}
