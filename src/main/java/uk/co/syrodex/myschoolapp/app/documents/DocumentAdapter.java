package uk.co.syrodex.myschoolapp.app.documents;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.Directory;

/**
 * Rows of document folders by name. All rows share one click listener, which finds the folder from
 * the clicked view's adapter position.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.ViewHolder> {

    private List<Directory> items;
    private View.OnClickListener listener;

    public DocumentAdapter(List<Directory> items, View.OnClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).name);
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<Directory> items) {
        this.items = items;
    }

    /**
     * Null for a position outside the list, such as RecyclerView.NO_POSITION.
     */
    public Directory getDirectory(int position) {
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }
}
