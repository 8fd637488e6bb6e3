/*
 * Carries a class name through a Parcel so it can travel in Bundles or Intents. CREATOR rebuilds
 * it with the Parcel constructor, which reads back the single string that writeToParcel wrote.
 */
package uk.co.syrodex.myschoolapp.app.mychild;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class a child belongs to, as listed in MyChild.classes.
 */
public class SchoolClass implements Parcelable {

    public String name;

    public SchoolClass() {
    }

    protected SchoolClass(Parcel in) {
        // A null name written with writeString reads back as null.
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SchoolClass> CREATOR = new Creator<SchoolClass>() {
        @Override
        public SchoolClass createFromParcel(Parcel in) {
            return new SchoolClass(in);
        }

        @Override
        public SchoolClass[] newArray(int size) {
            return new SchoolClass[size];
        }
    };
}
