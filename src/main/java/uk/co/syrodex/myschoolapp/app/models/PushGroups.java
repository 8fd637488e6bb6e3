package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordaren.uitoolkit2.Logger;

public class PushGroups implements Parcelable {

    public String group_name;
    public String group_id;
    public Boolean group_member;
    public Boolean group_is_private;
    public String group_password;
    public Integer group_order;

    public PushGroups() {

    }

    /**
     * Must read in writeToParcel's order. The Booleans and group_order go through Serializable so
     * that null survives.
     */
    public PushGroups(Parcel parcel) {
        group_name = parcel.readString();
        group_id = parcel.readString();
        group_member = (Boolean) parcel.readSerializable();
        group_is_private = (Boolean) parcel.readSerializable();
        group_password = parcel.readString();
        group_order = (Integer) parcel.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes Group object data to the Parcel
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(group_name);
            dest.writeString(group_id);
            // Serializable writes keep null Booleans distinct from false.
            dest.writeSerializable(group_member);
            dest.writeSerializable(group_is_private);
            dest.writeString(group_password);
            dest.writeSerializable(group_order);
        } catch (Exception e) {
            Logger.logError("push", e);
        }
    }

    /**
     * Creator required for class implementing the parcelable interface.
     */
    public static final Parcelable.Creator<PushGroups> CREATOR = new Parcelable.Creator<PushGroups>() {
        /**
         * Creates a new Group containing the Parcelable data.
         */

        @Override
        public PushGroups createFromParcel(Parcel source) {
            return new PushGroups(source);
        }

        /**
         * Creates a new Group array of a given size.
         */
        @Override
        public PushGroups[] newArray(int size) {
            return new PushGroups[size];
        }
    };

}
