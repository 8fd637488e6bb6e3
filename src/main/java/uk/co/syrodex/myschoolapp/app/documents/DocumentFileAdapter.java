package uk.co.syrodex.myschoolapp.app.documents;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.File;

/**
 * Rows of a folder's files by name. All rows share one click listener, which finds the file from
 * the clicked view's adapter position.
 */
public class DocumentFileAdapter extends RecyclerView.Adapter<DocumentFileAdapter.ViewHolder> {

    private List<File> items;
    private View.OnClickListener listener;

    public DocumentFileAdapter(List<File> items, View.OnClickListener listener) {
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
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_file, parent, false));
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

    public void setItems(List<File> items) {
        this.items = items;
    }

    /**
     * Null for a position outside the list, such as RecyclerView.NO_POSITION.
     */
    public File getFile(int position) {
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }
}
