/*
 * Binds a list of News to item_news rows in a RecyclerView. Each row shows the date and
 * description, and either the video thumbnail with a video marker or the plain image, loaded with
 * Glide after the API turns the stored path into a URL. One click listener is shared by every row,
 * and a tapped row is mapped back to its item through getNewsItem. setItems swaps the list without
 * notifying the RecyclerView.
 */
package uk.co.syrodex.myschoolapp.app.news;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.MSAApi;
import uk.co.syrodex.myschoolapp.app.R;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private static final String TAG = NewsAdapter.class.getSimpleName();

    /**
     * May be null, in which case getItemCount reports 0.
     */
    private List<News> news;
    /**
     * The same listener is set on every row, so it receives the row view and must work out the
     * item itself.
     */
    private View.OnClickListener listener;
    private MSAApi api;

    public NewsAdapter(List<News> news, View.OnClickListener listener, MSAApi api){
        this.news = news;
        this.listener = listener;
        this.api = api;
    }

    @NonNull
    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires item_news to have a LinearLayout as its root.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
        return new ViewHolder(v, api);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsAdapter.ViewHolder holder, int position) {
        // A position past the end of the current list is logged, and the holder keeps whatever it
        // showed when it was last bound.
        try {
            News n = news.get(position);
            holder.setDate(n.date);
            holder.setText(n.description);
            // A non-empty video thumbnail makes the row a video row: the thumbnail replaces the
            // image and the video URL is kept.
            if(!TextUtils.isEmpty(n.video_thumbnail)) {
                holder.setVideo(true);
                holder.setImage(n.video_thumbnail);
                holder.setUrl(n.video_url);
            }else {
                holder.setVideo(false);
                holder.setImage(n.image);
                // The URL is cleared on plain rows so a recycled holder does not keep the link of
                // a video row it showed before.
                holder.setUrl(null);
            }
            // The listener is set again on every bind, since recycled holders are reused for other
            // positions.
            holder.view.setOnClickListener(listener);
        }catch(IndexOutOfBoundsException e){
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        return news == null ? 0 : news.size();
    }

    /**
     * Only replaces the reference; the caller must notify the adapter afterwards, or the
     * RecyclerView keeps using the old item count.
     */
    public void setItems(List<News> news){
        this.news = news;
    }

    /**
     * Negative positions, e.g. -1 for a row tapped while the list refreshes, give null. Positions
     * past the end still throw.
     */
    public News getNewsItem(int position){
        return position < 0 ? null : news.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private String url;

        private MSAApi api;
        private View view;

        public ViewHolder(View view, MSAApi api) {
            super(view);
            this.view = view;
            this.api = api;
        }

        public void setDate(String date){
            TextView tv = view.findViewById(R.id.news_date);
            tv.setText(date);
        }
        /**
         * A null text leaves the title view untouched, so a recycled row keeps its previous title.
         */
        public void setText(String text){
            if(text != null) {
                TextView tv = view.findViewById(R.id.news_title);
                tv.setText(text);
            }
        }
        /**
         * The stored path is resolved through the API before Glide loads it, and Glide.with(view)
         * ties the request to that view.
         */
        public void setImage(String url){
            Glide
                    .with(view)
                    .load(api.getResourceUrl(url))
                    .into((ImageView)view.findViewById(R.id.news_image));
        }
        public void setVideo(boolean isVideo){
            if(isVideo)
                view.findViewById(R.id.is_video).setVisibility(View.VISIBLE);
            else
                view.findViewById(R.id.is_video).setVisibility(View.GONE);
        }
        public void setUrl(String url){
            this.url = url;
        }
    }
}
