/*
 * Binds a list of ConsentItem rows into a RecyclerView, each row showing the item's title and a
 * granted tick. The adapter keeps the list reference it was given, so addItems and clear change
 * that caller's list and then ask the view to rebind everything. The same click listener is set on
 * every row view, and getConsent maps an adapter position back to its item.
 */
package uk.co.syrodex.myschoolapp.app.consent;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.R;

public class ConsentAdapter extends RecyclerView.Adapter<ConsentAdapter.ViewHolder> {

    private static final String TAG = ConsentAdapter.class.getSimpleName();

    private List<ConsentItem> consents;
    private View.OnClickListener listener;

    public ConsentAdapter(final List<ConsentItem> consents, final View.OnClickListener listener) {
        this.consents = consents;
        this.listener = listener;
    }

    @Override
    public ConsentAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_consent, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // An out-of-range position is logged, and the holder keeps whatever it showed before
            // instead of the bind crashing.
            final ConsentItem model = consents.get(position);
            holder.setTitle(model.getConsent_title());
            holder.setGranted(model.consent_granted);
            holder.view.setOnClickListener(listener);
        } catch (IndexOutOfBoundsException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public int getItemCount() {
        return consents.size();
    }

    public ConsentItem getConsent(int position) {
        // Negative positions, such as -1 (RecyclerView.NO_POSITION), give null. An empty list
        // still throws.
        return position < 0 ? null : consents.get(position);
    }

    /**
     * Replaces the whole content rather than appending: the old rows are cleared first, and one
     * full-refresh notification follows.
     */
    public void addItems(final List<ConsentItem> list) {
        consents.clear();
        consents.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        consents.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View view;

        public ViewHolder(final View v) {
            super(v);
            view = v;
        }

        public void setTitle(final String title) {
            final TextView textView = view.findViewById(R.id.consent_title);
            textView.setText(title);
        }

        public void setGranted(final int granted) {
            final ImageView imageView = view.findViewById(R.id.consent_granted);
            // Only the value 1 shows the tick; 0 or any other value hides it with INVISIBLE, which
            // still reserves its space in the row.
            imageView.setVisibility(granted == 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
