/*
 * Describes a named video category that can be compared by name and passed between components as a
 * Parcelable. Equality and hashing look only at category_name, so id, is_year_group and
 * category_order are ignored when instances sit in sets or maps. The Parcel constructor reads back
 * the four fields in the order writeToParcel writes them.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import uk.co.syrodex.myschoolapp.app.Category;

public class VideoCategory implements Parcelable {
    public int id;

    public String category_name;

    public boolean is_year_group = false;

    public Integer category_order;

    protected VideoCategory(Parcel in) {
        id = in.readInt();
        category_name = in.readString();
        is_year_group = in.readByte() != 0;
        // readValue pairs with writeValue in writeToParcel, which writes a type tag before the
        // value, so a null category_order comes back as null.
        category_order = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public VideoCategory(int id, String category_name, boolean is_year_group, Integer category_order) {
        this.id = id;
        this.category_name = category_name;
        this.is_year_group = is_year_group;
        this.category_order = category_order;
    }

    /**
     * Leaves id at its default of 0.
     */
    public VideoCategory(String category_name, boolean is_year_group, Integer category_order) {
        this.category_name = category_name;
        this.is_year_group = is_year_group;
        this.category_order = category_order;
    }

    @Override
    public int hashCode() {
        // Uses the identity hash when the name is null. This fits equals, which never reports a
        // match for a null name.
        return category_name != null ? category_name.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj != null && obj instanceof VideoCategory) {
            // A null name on this side makes the result false, even when obj is this same
            // instance.
            if (category_name != null && category_name.equals(((VideoCategory) obj).category_name)) {
                equal = true;
            }
        }

        return equal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(category_name);
        dest.writeByte((byte) (is_year_group ? 1 : 0));
        dest.writeValue(category_order);
    }

    public static final Creator<VideoCategory> CREATOR = new Creator<VideoCategory>() {
        @Override
        public VideoCategory createFromParcel(Parcel source) {
            return new VideoCategory(source);
        }

        @Override
        public VideoCategory[] newArray(int size) {
            return new VideoCategory[size];
        }
    };
}
