/*
 * Holds one consent entry (its id, order, title, description, granted and published values, child
 * and category lists, final terms and two flags) and carries it between Android components as a
 * Parcelable. Fields can be set directly, through the full constructor or through the getter and
 * setter pairs. writeToParcel flattens the fields, and the Parcel constructor, reached through
 * CREATOR, rebuilds them. A Parcel stores no field names, so those two methods must handle the
 * same fields in the same order with the same types.
 */
package uk.co.syrodex.myschoolapp.app.consent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ConsentItem implements Parcelable {

    public int consent_id;
    public int consent_order;
    public String consent_title;
    public String consent_description;
    /**
     * consent_granted and consent_published are kept and parcelled as ints with writeInt, unlike
     * the two boolean fields below, which travel as single bytes.
     */
    public int consent_granted;
    public int consent_published;
    public List<ConsentChild> consent_children;
    public List<ConsentCategory> categories;
    public String consent_final_terms;
    public boolean apply_default_terms;
    public boolean is_valid;

    /**
     * Leaves every field at its Java default: lists and strings null, ints 0, flags false.
     */
    public ConsentItem() {
    }

    public ConsentItem(int consent_id, int consent_order, String consent_title, String consent_description, int consent_granted, int consent_published, List<ConsentChild> consent_children, List<ConsentCategory> categories, String consent_final_terms, boolean apply_default_terms, boolean is_valid) {
        this.consent_id = consent_id;
        this.consent_order = consent_order;
        this.consent_title = consent_title;
        this.consent_description = consent_description;
        this.consent_granted = consent_granted;
        this.consent_published = consent_published;
        this.consent_children = consent_children;
        this.categories = categories;
        this.consent_final_terms = consent_final_terms;
        this.apply_default_terms = apply_default_terms;
        this.is_valid = is_valid;
    }

    public int getConsent_id() {
        return consent_id;
    }

    public void setConsent_id(int consent_id) {
        this.consent_id = consent_id;
    }

    public int getConsent_order() {
        return consent_order;
    }

    public void setConsent_order(int consent_order) {
        this.consent_order = consent_order;
    }

    public String getConsent_title() {
        return consent_title;
    }

    public void setConsent_title(String consent_title) {
        this.consent_title = consent_title;
    }

    public String getConsent_description() {
        return consent_description;
    }

    public void setConsent_description(String consent_description) {
        this.consent_description = consent_description;
    }

    public int getConsent_granted() {
        return consent_granted;
    }

    public void setConsent_granted(int consent_granted) {
        this.consent_granted = consent_granted;
    }

    public int getConsent_published() {
        return consent_published;
    }

    public void setConsent_published(int consent_published) {
        this.consent_published = consent_published;
    }

    public List<ConsentChild> getConsent_children() {
        return consent_children;
    }

    public void setConsent_children(List<ConsentChild> consent_children) {
        this.consent_children = consent_children;
    }

    public List<ConsentCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<ConsentCategory> categories) {
        this.categories = categories;
    }

    public String getConsent_final_terms() {
        return consent_final_terms;
    }

    public void setConsent_final_terms(String consent_final_terms) {
        this.consent_final_terms = consent_final_terms;
    }

    public boolean isApply_default_terms() {
        return apply_default_terms;
    }

    public void setApply_default_terms(boolean apply_default_terms) {
        this.apply_default_terms = apply_default_terms;
    }

    public boolean isIs_valid() {
        return is_valid;
    }

    public void setIs_valid(boolean is_valid) {
        this.is_valid = is_valid;
    }

    /**
     * Each write here is matched by the read in the same place in the Parcel constructor.
     * writeTypedList needs ConsentChild and ConsentCategory to be Parcelable, and it writes a null
     * list as a null marker that createTypedArrayList reads back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.consent_id);
        parcel.writeInt(this.consent_order);
        parcel.writeString(this.consent_title);
        parcel.writeString(this.consent_description);
        parcel.writeInt(this.consent_granted);
        parcel.writeInt(this.consent_published);
        parcel.writeTypedList(this.consent_children);
        parcel.writeTypedList(this.categories);
        parcel.writeString(this.consent_final_terms);
        // The boolean is written as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        parcel.writeByte((byte) (this.apply_default_terms ? 1 : 0));
        parcel.writeByte((byte) (this.is_valid ? 1 : 0));
    }

    /**
     * Returns 0 because none of the fields is a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android locates this static field by its name CREATOR whenever a ConsentItem, or a typed
     * list of them, is read back from a Parcel.
     */
    public static final Creator<ConsentItem> CREATOR = new Creator<ConsentItem>() {
        @Override
        public ConsentItem createFromParcel(Parcel in) {
            return new ConsentItem(in);
        }

        @Override
        public ConsentItem[] newArray(int size) {
            return new ConsentItem[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. For example, if a new int
     * were written only after consent_order, consent_title would read that int's bytes, and every
     * later field would be read from the wrong place.
     */
    protected ConsentItem(Parcel in) {
        this.consent_id = in.readInt();
        this.consent_order = in.readInt();
        this.consent_title = in.readString();
        this.consent_description = in.readString();
        this.consent_granted = in.readInt();
        this.consent_published = in.readInt();
        this.consent_children = in.createTypedArrayList(ConsentChild.CREATOR);
        this.categories = in.createTypedArrayList(ConsentCategory.CREATOR);
        this.consent_final_terms = in.readString();
        this.apply_default_terms = in.readByte() != 0;
        this.is_valid = in.readByte() != 0;
    }
}
