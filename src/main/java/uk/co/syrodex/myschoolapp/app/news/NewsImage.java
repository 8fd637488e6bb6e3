package uk.co.syrodex.myschoolapp.app.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video of a news item (row of NewsImage, entry of the feed's image_array, read by
 * Gson). fk_news is the owning News id and item_order the position in image_array.
 */
public class NewsImage implements Parcelable {

    public Long id;
    public Long fk_news;
    public int item_order;
    public String caption;
    public String image;
    public String video;
    public Integer video_id;

    public NewsImage() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected NewsImage(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        fk_news = (Long) in.readValue(Long.class.getClassLoader());
        item_order = in.readInt();
        caption = in.readString();
        image = in.readString();
        video = in.readString();
        video_id = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(fk_news);
        dest.writeInt(item_order);
        dest.writeString(caption);
        dest.writeString(image);
        dest.writeString(video);
        dest.writeValue(video_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsImage> CREATOR = new Creator<NewsImage>() {
        @Override
        public NewsImage createFromParcel(Parcel in) {
            return new NewsImage(in);
        }

        @Override
        public NewsImage[] newArray(int size) {
            return new NewsImage[size];
        }
    };
}
