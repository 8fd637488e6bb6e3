package uk.co.syrodex.myschoolapp.app.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordaren.uitoolkit2.Utils;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.MSAApplication;
import uk.co.syrodex.myschoolapp.app.R;

/**
 * Rows of albums: the first image, the name and the date. It keeps the caller's list by reference,
 * so sorting that list and notifying reorders the rows. All rows share one click listener, which
 * finds the album from the clicked view's adapter position.
 */
public class GalleryAlbumListAdapter extends RecyclerView.Adapter<GalleryAlbumListAdapter.ViewHolder> {

    private List<GalleryAlbum> items;
    private View.OnClickListener listener;

    public GalleryAlbumListAdapter(List<GalleryAlbum> items, View.OnClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView date;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.gallery_album_image);
            name = itemView.findViewById(R.id.gallery_album_name);
            date = itemView.findViewById(R.id.gallery_album_date);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_album, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GalleryAlbum album = items.get(position);
        holder.name.setText(album.gallery_name);
        holder.date.setText(album.dateReal == null ? "" : Utils.formatDateDDMMYY(album.getDateReal()));
        if (album.image_array != null && !album.image_array.isEmpty()) {
            String url = MSAApplication.getApplication(holder.itemView.getContext()).getApi().getResourceUrl(album.image_array.get(0).image);
            Glide.with(holder.image).load(url).into(holder.image);
        } else {
            holder.image.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<GalleryAlbum> items) {
        this.items = items;
    }

    /**
     * Null for a position outside the list, such as RecyclerView.NO_POSITION.
     */
    public GalleryAlbum getGalleryAlbum(int position) {
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }
}
