/*
 * Holds four strings describing a home page link and passes them through a Parcel.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class HomePageLink implements Parcelable {

    public String title;
    public String target;
    public String item_id;
    public String extra;


    public HomePageLink() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these four strings back in this order; null strings survive
        // as null.
        dest.writeString(this.title);
        dest.writeString(this.target);
        dest.writeString(this.item_id);
        dest.writeString(this.extra);
    }

    protected HomePageLink(Parcel in) {
        this.title = in.readString();
        this.target = in.readString();
        this.item_id = in.readString();
        this.extra = in.readString();
    }

    public static final Parcelable.Creator<HomePageLink> CREATOR = new Parcelable.Creator<HomePageLink>() {
        @Override
        public HomePageLink createFromParcel(Parcel source) {
            return new HomePageLink(source);
        }

        @Override
        public HomePageLink[] newArray(int size) {
            return new HomePageLink[size];
        }
    };
}
