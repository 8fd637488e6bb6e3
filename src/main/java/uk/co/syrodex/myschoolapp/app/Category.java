/*
 * Defines a parcelable category record with an id, name, year-group flag and sort order, whose
 * equality and hash are based on the name alone. Only the name, flag and order go through a
 * Parcel, so a category rebuilt from a Parcel has id 0.
 */
package uk.co.syrodex.myschoolapp.app;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {

    public int id;
    public String category_name;
    public boolean is_year_group = false;
    public Integer category_order;

    public Category(int id, String categoryName, boolean is_year_group, Integer orderId) {
        this.id = id;
        this.category_name = categoryName;
        this.is_year_group = is_year_group;
        this.category_order = orderId;
    }

    public Category(String categoryName, boolean yearGroup, Integer orderId) {
        this.category_name = categoryName;
        this.is_year_group = yearGroup;
        this.category_order = orderId;
    }

    /**
     * The read order matches writeToParcel: name, boxed year-group flag, then order as an int.
     */
    public Category(Parcel in) {
        this.category_name = in.readString();
        this.is_year_group = (Boolean)in.readValue(Boolean.class.getClassLoader());
        this.category_order = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category_name);
        dest.writeValue(is_year_group);
        // A null order is replaced by 1000 in the field itself before writing, so the object is
        // changed by parcelling.
        if(category_order == null)
            category_order = 1000;
        dest.writeInt(category_order);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal names give equal hashes; with no name, identity hash is used.
        if(category_name != null)
            return category_name.hashCode();
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o == null)
            return false;
        if(!(o instanceof Category))
            return false;
        // A category with a null name is never equal to anything, not even itself.
        return category_name != null && category_name.equals(((Category) o).category_name);
    }

    public static final Parcelable.Creator<Category> CREATOR =
            new Parcelable.Creator<Category>() {
                public Category createFromParcel(Parcel in) {
                    return new Category(in);
                }

                public Category[] newArray(int size) {
                    return new Category[size];
                }
            };
}
