/*
 * Carries an album image's path and caption across a Parcel so it can be passed between Android
 * components; the Parcel constructor reads the fields in the order writeToParcel writes them.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a gallery album; image is a path resolved with MSAApi.getResourceUrl.
 */
public class GalleryImage implements Parcelable {

    public String image;
    public String caption;

    public GalleryImage() {
    }

    /**
     * Must read image and then caption, matching writeToParcel; swapping the order would put each
     * string in the other field.
     */
    protected GalleryImage(Parcel in) {
        image = in.readString();
        caption = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(caption);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryImage> CREATOR = new Creator<GalleryImage>() {
        @Override
        public GalleryImage createFromParcel(Parcel in) {
            return new GalleryImage(in);
        }

        @Override
        public GalleryImage[] newArray(int size) {
            return new GalleryImage[size];
        }
    };
}
