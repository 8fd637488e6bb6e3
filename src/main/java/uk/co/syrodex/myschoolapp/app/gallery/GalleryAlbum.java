/*
 * Holds one gallery album (id, date text, name, image list and an optional parent id) and carries
 * it between Android components as a Parcelable. The parcel constructor must read the fields in
 * exactly the order writeToParcel writes them.
 */
package uk.co.syrodex.myschoolapp.app.gallery;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tordaren.uitoolkit2.Utils;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.models.GalleryImage;

public class GalleryAlbum implements Parcelable {
    public int id;
    public String dateReal;
    public String gallery_name;
    /**
     * Starts empty for albums built with the no-argument constructor; the parcel constructor
     * replaces it with the list read back.
     */
    public List<GalleryImage> image_array = new ArrayList();
    public String parent_id;
    public Boolean is_subfolder;

    public GalleryAlbum() {
    }

    protected GalleryAlbum(Parcel in) {
        id = in.readInt();
        dateReal = in.readString();
        gallery_name = in.readString();
        image_array = in.createTypedArrayList(GalleryImage.CREATOR);
        parent_id = in.readString();
        byte tmpIs_subfolder = in.readByte();
        // Reverses the three-state byte from writeToParcel: 0 gives null, 1 gives true, and any
        // other byte gives false.
        is_subfolder = tmpIs_subfolder == 0 ? null : tmpIs_subfolder == 1;
    }

    public static final Creator<GalleryAlbum> CREATOR = new Creator<GalleryAlbum>() {
        @Override
        public GalleryAlbum createFromParcel(Parcel in) {
            return new GalleryAlbum(in);
        }

        @Override
        public GalleryAlbum[] newArray(int size) {
            return new GalleryAlbum[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(dateReal);
        dest.writeString(gallery_name);
        dest.writeTypedList(image_array);
        dest.writeString(parent_id);
        // Encodes the nullable Boolean as one byte: null is 0, true is 1, false is 2.
        dest.writeByte((byte) (is_subfolder == null ? 0 : is_subfolder ? 1 : 2));
    }




    /**
     * A null or empty parent_id gives -1; any other text is parsed as an int, so non-numeric text
     * throws NumberFormatException.
     */
    public int getParentId() {
        if (TextUtils.isEmpty(parent_id)) {
            return -1;
        }
        return Integer.valueOf(parent_id);
    }

    public long getDateReal() {
        return Utils.ParseDateExt(dateReal);
    }
}
