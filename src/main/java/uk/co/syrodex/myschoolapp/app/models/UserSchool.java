/*
 * Links a user to one school through an id, a status string, the school's SchoolBrief and an
 * optional admin flag. These are parcelled in the order id, status, school, admin flag.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UserSchool implements Parcelable {

    private String id;
    private String status;
    private SchoolBrief school;
    private Boolean is_admin;

    protected UserSchool(Parcel in) {
        id = in.readString();
        status = in.readString();
        // The nested SchoolBrief is read with its own class loader; a null school written by
        // writeParcelable comes back as null.
        school = in.readParcelable(SchoolBrief.class.getClassLoader());
        byte tmpIs_admin = in.readByte();
        // Same tri-state byte as in School: 0 is written for null, 1 for true and 2 for false, and
        // any non-zero byte other than 1 reads back as false.
        is_admin = tmpIs_admin == 0 ? null : tmpIs_admin == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(status);
        dest.writeParcelable(school, flags);
        dest.writeByte((byte) (is_admin == null ? 0 : is_admin ? 1 : 2));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public SchoolBrief getSchool() {
        return school;
    }

    public void setSchool(SchoolBrief school) {
        this.school = school;
    }

    /**
     * Returns the boxed flag as stored, which is null when the parcel held 0 or the flag was never
     * set.
     */
    public Boolean is_admin() {
        return is_admin;
    }

    public void set_is_admin(Boolean is_admin) {
        this.is_admin = is_admin;
    }

    public static final Creator<UserSchool> CREATOR = new Creator<UserSchool>() {
        @Override
        public UserSchool createFromParcel(Parcel in) {
            return new UserSchool(in);
        }

        @Override
        public UserSchool[] newArray(int size) {
            return new UserSchool[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserSchool() {
    }

}
