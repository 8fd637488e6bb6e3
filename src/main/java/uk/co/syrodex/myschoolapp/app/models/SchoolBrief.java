/*
 * Carries the short form of a school as a Parcelable with bean-style accessors: ids, name,
 * translation and entry-password flags, social and website links, and a sort order. Nullable
 * Integer and Boolean fields go through Parcel.writeValue and readValue, which tag each value's
 * type and so keep null. The primitive id and school_order go as plain ints, and the parcel
 * constructor reads in exactly the order writeToParcel writes.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SchoolBrief implements Parcelable {

    /**
     * The primitive ints id and school_order have no accessors in this class and stay 0 unless set
     * directly or read from a parcel.
     */
    public int id;
    public Integer school_id;
    public String school_name;
    public Boolean translation_flag;
    public Boolean has_entry_password;
    public String facebook_link;
    public String website;
    public String twitter_link;
    public int school_order;

    /**
     * Returns school_name, so the string form of a brief is the school's name, or null when it is
     * unset.
     */
    @Override
    public String toString() {
        return school_name;
    }


    public Integer getSchool_id() {
        return school_id;
    }

    public void setSchool_id(Integer school_id) {
        this.school_id = school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public Boolean getTranslation_flag() {
        return translation_flag;
    }

    public void setTranslation_flag(Boolean translation_flag) {
        this.translation_flag = translation_flag;
    }

    public Boolean getHas_entry_password() {
        return has_entry_password;
    }

    public void setHas_entry_password(Boolean has_entry_password) {
        this.has_entry_password = has_entry_password;
    }

    public String getFacebook_link() {
        return facebook_link;
    }

    public void setFacebook_link(String facebook_link) {
        this.facebook_link = facebook_link;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getTwitter_link() {
        return twitter_link;
    }

    public void setTwitter_link(String twitter_link) {
        this.twitter_link = twitter_link;
    }

    public SchoolBrief() {
    }

    /**
     * Sets the seven reference fields; id and school_order keep their default of 0.
     */
    public SchoolBrief(Integer school_id, String school_name, Boolean translation_flag, Boolean has_entry_password, String facebook_link, String website, String twitter_link) {
        this.school_id = school_id;
        this.school_name = school_name;
        this.translation_flag = translation_flag;
        this.has_entry_password = has_entry_password;
        this.facebook_link = facebook_link;
        this.website = website;
        this.twitter_link = twitter_link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeValue(this.school_id);
        dest.writeString(this.school_name);
        dest.writeValue(this.translation_flag);
        dest.writeValue(this.has_entry_password);
        dest.writeString(this.facebook_link);
        dest.writeString(this.website);
        dest.writeString(this.twitter_link);
        dest.writeInt(this.school_order);
    }

    protected SchoolBrief(Parcel in) {
        this.id = in.readInt();
        // readValue returns the tagged value or null, and the cast restores the boxed type.
        this.school_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.school_name = in.readString();
        this.translation_flag = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.has_entry_password = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.facebook_link = in.readString();
        this.website = in.readString();
        this.twitter_link = in.readString();
        this.school_order = in.readInt();
    }

    public static final Creator<SchoolBrief> CREATOR = new Creator<SchoolBrief>() {
        @Override
        public SchoolBrief createFromParcel(Parcel source) {
            return new SchoolBrief(source);
        }

        @Override
        public SchoolBrief[] newArray(int size) {
            return new SchoolBrief[size];
        }
    };
}
