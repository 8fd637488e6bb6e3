/*
 * Carries a user type's numeric id and name between Android components as a Parcel. writeToParcel
 * writes the id and then the name, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A kind of user a school registers (parent, staff, ...), chosen on registration.
 */
public class UserType implements Parcelable {

    public int id;
    public String name;

    public UserType() {
    }

    /**
     * The read order must match writeToParcel exactly, because swapping either side shifts every
     * later field.
     */
    protected UserType(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserType> CREATOR = new Creator<UserType>() {
        @Override
        public UserType createFromParcel(Parcel in) {
            return new UserType(in);
        }

        @Override
        public UserType[] newArray(int size) {
            return new UserType[size];
        }
    };
}
