/*
 * Shows a list of Video models as RecyclerView rows inflated from item_videos, filling in date,
 * title, description and a thumbnail. The thumbnail URL is resolved through the shared MSAApi that
 * each ViewHolder receives. One click listener is attached to every row's root view, so it must
 * work out the clicked item itself, for example through getVideo. setItems only swaps the list
 * reference, so callers must notify the RecyclerView afterwards.
 */
package uk.co.syrodex.myschoolapp.app.video;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordaren.uitoolkit2.Utils;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.MSAApi;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.Video;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder>{
    private final static String TAG = "NewsAdapter";
    private List<Video> videos;
    private View.OnClickListener listener;
    private Context mCtx;
    private MSAApi api;

    public VideosAdapter(List<Video> videos, View.OnClickListener listener, MSAApi api) {
        this.videos = videos;
        this.listener = listener;
        this.api = api;
    }

    @Override
    public VideosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast needs the layout's root to be a LinearLayout; any other root throws
        // ClassCastException.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videos, parent, false);
        mCtx = parent.getContext();
        return new VideosAdapter.ViewHolder(v, api);
    }

    @Override
    public void onBindViewHolder(VideosAdapter.ViewHolder holder, int position) {
        try {
            Video item = videos.get(position);
            // A null created_at throws NullPointerException, which the catch below does not
            // handle.
            holder.setDate(Utils.formatDateDDMMYY(item.created_at.getTime()));
            holder.setText(item.title);
            holder.setDesc(item.description);
            holder.setImage(item.thumbnail);
            // The listener is set again on each bind, since rows are recycled.
            holder.getViewExt().setOnClickListener(listener);
        }
        catch(IndexOutOfBoundsException e){
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return videos == null? 0:videos.size();
    }

    public void setItems(List<Video> videos) {
        this.videos = videos;
    }

    public Video getVideo(int position){
        // A negative position, such as NO_POSITION (-1), gives null. A position past the end
        // still throws.
        return position<0?null:videos.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        private MSAApi api;

        public ViewHolder(View v, MSAApi api) {
            super(v);
            view = v;
            this.api = api;
        }

        public void setDate(String text) {
            TextView date = (TextView) view.findViewById(R.id.news_date);
            date.setText(text);
        }

        public void setText(String text) {
            // A null title leaves the text from the row's previous use in place.
            if(text!=null) {
                TextView title = (TextView) view.findViewById(R.id.news_title);
                title.setText(text);
            }
        }

        public void setDesc(String text) {
            if(text!=null) {
                TextView desc = (TextView) view.findViewById(R.id.news_description);
                desc.setText(text);
            }
        }

        public void setImage(String url){
            ImageView newsImage = (ImageView)view.findViewById(R.id.news_image);
            // Glide ties the load to the view's lifecycle, and a recycled ImageView's earlier load
            // is replaced by this one.
            Glide.with(view)
                    .load(api.getResourceUrl(url))
                    .into(newsImage);
        }

        public View getViewExt(){
            return view;
        }
    }
}
