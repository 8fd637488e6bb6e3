/*
 * Carries a staff contact's five text fields across a Parcel so the contact can be handed between
 * Android components; writeToParcel and the Parcel constructor must list the fields in the same
 * order.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of staff from the school contacts; staff_image is a path resolved with
 * MSAApi.getResourceUrl.
 */
public class Person implements Parcelable {

    public String name;
    public String position;
    public String email_address;
    public String bio;
    public String staff_image;

    public Person() {
    }

    /**
     * Reads name, position, email_address, bio and staff_image in the order writeToParcel wrote
     * them; a field added to one side must be added at the same place on the other.
     */
    protected Person(Parcel in) {
        name = in.readString();
        position = in.readString();
        email_address = in.readString();
        bio = in.readString();
        staff_image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(position);
        dest.writeString(email_address);
        dest.writeString(bio);
        dest.writeString(staff_image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
}
