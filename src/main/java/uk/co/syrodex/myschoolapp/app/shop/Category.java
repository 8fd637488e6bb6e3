/*
 * Holds a category's id, name and description, and passes them through a Parcel in that order.
 * Equality and hashing use only the id and the name, so the description plays no part when
 * categories are matched or grouped.
 */
package uk.co.syrodex.myschoolapp.app.shop;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A shop category or subcategory of a Product. Two categories are equal when id and name match,
 * so the screens can group products by it.
 */
public class Category implements Parcelable {

    private int id;
    private String name;
    private String description;

    public Category() {
    }

    protected Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;
        Category other = (Category) o;
        // TextUtils.equals treats two null names as equal, so two categories with the same id and
        // no name match.
        return id == other.id && TextUtils.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null name adds 0, so a category with id 5 and no name hashes to 31
        // × 5 = 155.
        return 31 * id + (name != null ? name.hashCode() : 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
