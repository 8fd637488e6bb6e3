package uk.co.syrodex.myschoolapp.app.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A document folder. The server sends all folders in one flat list; a sub-folder has
 * is_subfolder set and the id of its parent in parent_id.
 */
public class Directory {

    public int id;
    public String name;
    public String parent_id;
    public boolean is_subfolder;
    public int order_no;
    public List<File> files = new ArrayList<>();

    public Directory() {
    }

    /**
     * Returns -1 when there is no parent, as GalleryAlbum.getParentId does.
     */
    public int getParentId() {
        if (TextUtils.isEmpty(parent_id)) {
            return -1;
        }
        return Integer.valueOf(parent_id);
    }
}
