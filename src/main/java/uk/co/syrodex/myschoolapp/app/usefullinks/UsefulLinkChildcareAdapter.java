/*
 * Shows a list of Link records in a RecyclerView, one inflated row per link, with six text fields
 * filled per row. The layout manager calls onCreateViewHolder to inflate rows and onBindViewHolder
 * to copy a link's fields into them. Every row gets the one click listener passed to the
 * constructor, which maps the tapped view back to a link through getItem. The list is held by
 * reference and replaced through setItems, which does not refresh the view by itself.
 */
package uk.co.syrodex.myschoolapp.app.usefullinks;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.R;

public class UsefulLinkChildcareAdapter extends RecyclerView.Adapter<UsefulLinkChildcareAdapter.ViewHolder> {
    private static final String TAG = UsefulLinkChildcareAdapter.class.getSimpleName();

    /**
     * Held by reference and replaceable through setItems; getItemCount treats null as an empty
     * list.
     */
    private List<Link> items;
    private View.OnClickListener listener;

    /**
     * Wraps one inflated row. Each setter looks up its TextView by id on every call, so the row
     * layout must contain all six ids, or that setter throws NullPointerException.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View v;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
        }

        public void setTitle(String title) {
            TextView textView = (TextView) v.findViewById(R.id.item_useful_link_title);
            textView.setText(title);
        }

        public void setDescription(String description) {
            TextView textView = (TextView) v.findViewById(R.id.item_useful_link_description);
            textView.setText(description);
        }

        public void setAddress(String address) {
            TextView textView = (TextView) v.findViewById(R.id.item_useful_link_address);
            textView.setText(address);
        }

        public void setPhone(String telephone) {
            TextView textView = (TextView) v.findViewById(R.id.item_useful_link_phone);
            textView.setText(telephone);
        }

        public void setEmail(String email) {
            TextView textView = (TextView) v.findViewById(R.id.item_useful_link_email);
            textView.setText(email);
        }

        public void setWebsite(String website) {
            TextView textView = (TextView) v.findViewById(R.id.item_useful_link_website);
            textView.setText(website);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataSet)
    public UsefulLinkChildcareAdapter(@NonNull List<Link> items, @NonNull View.OnClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public UsefulLinkChildcareAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The cast requires the
        // root of item_useful_link to be a LinearLayout.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_useful_link, parent, false);
        return new UsefulLinkChildcareAdapter.ViewHolder(linearLayout);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(UsefulLinkChildcareAdapter.ViewHolder holder, int position) {
        // A position past the end of the list is logged rather than thrown. This can happen if
        // items was swapped without a notify. A recycled row then keeps the text from its earlier
        // bind.
        try {
            Link link = items.get(position);
            holder.setTitle(link.name);
            holder.setDescription(link.description);
            holder.setAddress(link.address);
            holder.setPhone(link.phone);
            holder.setEmail(link.email);
            holder.setWebsite(link.website);
            // The same listener goes on every row, so it tells rows apart by asking the
            // RecyclerView for the view's adapter position.
            holder.v.setOnClickListener(listener);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    // Return the size of your dataSet (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged afterwards, as the
     * fragment's observer does.
     */
    public void setItems(@NonNull List<Link> items) {
        this.items = items;
    }

    public @Nullable
    Link getItem(int position) {
        // A position outside the list, such as -1 from getChildAdapterPosition, returns null.
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }
}
