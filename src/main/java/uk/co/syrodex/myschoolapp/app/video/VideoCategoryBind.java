package uk.co.syrodex.myschoolapp.app.video;

/**
 * Link between a Video row (fk_Video, its video_id) and a Category row (fk_Category). id 0 lets
 * the store assign one.
 */
public class VideoCategoryBind {
    public int id;
    public int fk_Category;
    public int fk_Video;

    public VideoCategoryBind(int id, int fk_Category, int fk_Video) {
        this.id = id;
        this.fk_Category = fk_Category;
        this.fk_Video = fk_Video;
    }
}
