/*
 * Parcelable category record with an id, a name, a year-group flag and an optional order, whose
 * identity is its name alone. equals and hashCode both look only at category_name, so two
 * categories with different ids but the same name count as the same key in sets and maps.
 */
package uk.co.syrodex.myschoolapp.app.consent;

import android.os.Parcel;
import android.os.Parcelable;

import uk.co.syrodex.myschoolapp.app.Category;

public class ConsentCategory implements Parcelable {
    public int id;
    public String category_name;
    public boolean is_year_group = false;
    public Integer category_order;

    /**
     * Fields are read in the order writeToParcel writes them; the flag travels as a byte (1 or 0),
     * and category_order goes through readValue so that a null order survives the round trip.
     */
    protected ConsentCategory(Parcel in) {
        id = in.readInt();
        category_name = in.readString();
        is_year_group = in.readByte() != 0;
        category_order = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public ConsentCategory(int id, String category_name, boolean is_year_group, Integer category_order){
        this.id = id;
        this.category_name = category_name;
        this.is_year_group = is_year_group;
        this.category_order = category_order;
    }

    /**
     * Leaves id at its default of 0.
     */
    public ConsentCategory(String category_name, boolean is_year_group, Integer category_order){
        this.category_name = category_name;
        this.is_year_group = is_year_group;
        this.category_order = category_order;
    }

    @Override
    public int hashCode() {
        // A null name falls back to the identity hash, which stays consistent with equals because
        // a null-named instance equals nothing.
        if (category_name != null) {
            return category_name.hashCode();
        } else {
            return super.hashCode();
        }
    }

    @Override
    public boolean equals(Object o){
        boolean result = false;

        // Returns true only when o is a ConsentCategory whose category_name equals this instance's
        // non-null name.
        if ((o != null) && (o instanceof ConsentCategory)) {
            if ((category_name != null) && category_name.equals(((ConsentCategory) o).category_name)) {
                result = true;
            }
        }
        return result;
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

    public static final Creator<ConsentCategory> CREATOR = new Creator<ConsentCategory>() {
        @Override
        public ConsentCategory createFromParcel(Parcel in) {
            return new ConsentCategory(in);
        }

        @Override
        public ConsentCategory[] newArray(int size) {
            return new ConsentCategory[size];
        }
    };
}
