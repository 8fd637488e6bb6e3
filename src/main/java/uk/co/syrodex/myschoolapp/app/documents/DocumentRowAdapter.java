package uk.co.syrodex.myschoolapp.app.documents;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.R;

/**
 * Rows of document folders or files by name. All rows share one click listener, which finds the
 * item from the clicked view's adapter position.
 */
abstract class DocumentRowAdapter<T> extends RecyclerView.Adapter<DocumentRowAdapter.ViewHolder> {

    private List<T> items;
    private View.OnClickListener listener;

    DocumentRowAdapter(List<T> items, View.OnClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    abstract String nameOf(T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(nameOf(items.get(position)));
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * Null for a position outside the list, such as RecyclerView.NO_POSITION.
     */
    T itemAt(int position) {
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }
}
