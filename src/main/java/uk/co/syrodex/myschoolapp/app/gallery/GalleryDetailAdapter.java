/*
 * Binds each GalleryImage to an image cell, loading its picture with Glide from the address MSAApi
 * builds from the image field. All cells share one click listener supplied by the owner, which
 * maps the tapped view back to an image through getGalleryImageItem.
 */
package uk.co.syrodex.myschoolapp.app.gallery;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.MSAApi;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.GalleryImage;

public class GalleryDetailAdapter extends RecyclerView.Adapter<GalleryDetailAdapter.ViewHolder> {

    private final static String TAG = GalleryDetailAdapter.class.getSimpleName();

    private List<GalleryImage> items;
    private View.OnClickListener listener;
    private MSAApi api;

    public GalleryDetailAdapter(List<GalleryImage> items, MSAApi api, View.OnClickListener listener) {
        this.items = items;
        this.api = api;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private MSAApi api;

        public ViewHolder(View itemView, MSAApi api) {
            super(itemView);
            view = itemView;
            this.api = api;
        }

        public void setImageUrl(String url) {
            // The item layout's root view is cast directly, so item_gallery_image must have an
            // ImageView at its root.
            ImageView imageView = (ImageView)view;
            Glide.with(view).load(api.getResourceUrl(url)).into(imageView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_image, parent, false);
        return new ViewHolder(view, api);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An index past the end of the list is logged rather than crashing the bind.
        try {
            GalleryImage image = items.get(position);
            holder.setImageUrl(image.image);
            holder.view.setOnClickListener(listener);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public GalleryImage getGalleryImageItem(int position) {
        // A negative position, such as RecyclerView.NO_POSITION (-1), gives null, so no image
        // opens.
        if (position < 0) return null;
        return items.get(position);
    }
}
