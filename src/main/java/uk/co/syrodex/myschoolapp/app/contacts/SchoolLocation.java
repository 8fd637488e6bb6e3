/*
 * Carries one school site's six text fields and its latitude and longitude, and packs them into a
 * Parcel so the site can pass between Android components.
 */
package uk.co.syrodex.myschoolapp.app.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One site of a school: its address, phone number and map position.
 */
public class SchoolLocation implements Parcelable {

    public String address_line_1;
    public String address_line_2;
    public String address_line_3;
    public String county;
    public String postcode;
    public String phone_number;
    public double location_lat;
    public double location_long;

    /**
     * Leaves every string null and both coordinates at 0.0 until the caller fills them in.
     */
    public SchoolLocation() {
    }

    /**
     * Reads the six strings and then the two doubles in exactly the order writeToParcel writes
     * them; a mismatch shifts every later field, for example putting the county into
     * address_line_3.
     */
    protected SchoolLocation(Parcel in) {
        address_line_1 = in.readString();
        address_line_2 = in.readString();
        address_line_3 = in.readString();
        county = in.readString();
        postcode = in.readString();
        phone_number = in.readString();
        location_lat = in.readDouble();
        location_long = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address_line_1);
        dest.writeString(address_line_2);
        dest.writeString(address_line_3);
        dest.writeString(county);
        dest.writeString(postcode);
        dest.writeString(phone_number);
        dest.writeDouble(location_lat);
        dest.writeDouble(location_long);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads this static field to rebuild a SchoolLocation, or an array of them, from a
     * Parcel.
     */
    public static final Creator<SchoolLocation> CREATOR = new Creator<SchoolLocation>() {
        @Override
        public SchoolLocation createFromParcel(Parcel in) {
            return new SchoolLocation(in);
        }

        @Override
        public SchoolLocation[] newArray(int size) {
            return new SchoolLocation[size];
        }
    };
}
