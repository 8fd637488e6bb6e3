/*
 * Parcelable link between a consent item and a child, carrying the link's status string, the
 * child's foreign key and optionally the Child object itself. Only fk_ConsentItem and fk_Child
 * carry @Expose, so a Gson instance set to exclude fields without it serializes just those two
 * keys.
 */
package uk.co.syrodex.myschoolapp.app.consent;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ConsentChild implements Parcelable {

    public Long id;
    @Expose
    public Integer fk_ConsentItem;/*ConsentItem*/
    public String status;
    public Child child;
    @Expose
    public Integer fk_Child;/*Child*/

    public ConsentChild(){}

    /**
     * fk_ConsentItem is not set here and stays null until it is assigned.
     */
    public ConsentChild(Long id, String status,Child child,Integer fk_Child) {
        this.id = id;
        this.status = status;
        this.child = child;
        this.fk_Child = fk_Child;

    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Child getChild() {
        return child;
    }

    public void setChild(Child child) {
        this.child = child;
    }

    public Integer getFk_Child() {
        return fk_Child;
    }

    public void setFk_Child(Integer fk_Child) {
        this.fk_Child = fk_Child;
    }

    /**
     * fk_ConsentItem is not written, so a copy read back from a Parcel always has it null; id and
     * fk_Child go through writeValue so that nulls survive.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.status);
        dest.writeParcelable(this.child, flags);
        dest.writeValue(this.fk_Child);
    }

    /**
     * Reads in the same order writeToParcel writes: id, status, child, fk_Child.
     */
    protected ConsentChild(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.status = in.readString();
        this.child = in.readParcelable(Child.class.getClassLoader());
        this.fk_Child = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConsentChild> CREATOR = new Creator<ConsentChild>() {
        @Override
        public ConsentChild createFromParcel(Parcel source) {
            return new ConsentChild(source);
        }

        @Override
        public ConsentChild[] newArray(int size) {
            return new ConsentChild[size];
        }
    };
}
