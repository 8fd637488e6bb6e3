package uk.co.syrodex.myschoolapp.app.news;

import android.os.Parcel;

/**
 * Image entry of a NewsExt item (row of NewsImageExt). It has the same fields as NewsImage.
 */
public class NewsImageExt extends NewsImage {

    public NewsImageExt() {
    }

    protected NewsImageExt(Parcel in) {
        super(in);
    }

    /**
     * Copies every field into a new NewsImage.
     */
    public NewsImage toNewsImage() {
        NewsImage image = new NewsImage();
        image.id = id;
        image.fk_news = fk_news;
        image.item_order = item_order;
        image.caption = caption;
        image.image = this.image;
        image.video = video;
        image.video_id = video_id;
        return image;
    }

    public static final Creator<NewsImageExt> CREATOR = new Creator<NewsImageExt>() {
        @Override
        public NewsImageExt createFromParcel(Parcel in) {
            return new NewsImageExt(in);
        }

        @Override
        public NewsImageExt[] newArray(int size) {
            return new NewsImageExt[size];
        }
    };
}
