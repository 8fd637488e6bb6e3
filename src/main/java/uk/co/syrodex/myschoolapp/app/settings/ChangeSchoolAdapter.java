/*
 * Shows one row per school, with its name and a delete control. Both controls report to the
 * fragment's SchoolActionListener and pass the whole row view. The fragment turns that view back
 * into a school through its adapter position and getSchool. setItems swaps the backing list, and
 * the caller must then notify the adapter itself.
 */
package uk.co.syrodex.myschoolapp.app.settings;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.School;

public class ChangeSchoolAdapter extends RecyclerView.Adapter<ChangeSchoolAdapter.ViewHolder> {
    private static final String TAG = "ChangeSchoolAdapter";

    /**
     * May be the very list object the fragment clears and refills, so changes made there show up
     * here after a notify.
     */
    private List<School> schools = null;
    private ChangeSchoolFragment.SchoolActionListener listener;

    public ChangeSchoolAdapter(List<School> schools, ChangeSchoolFragment.SchoolActionListener listener) {
        this.schools = schools;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_school, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A position past the end is logged, and the recycled row keeps its old title and
        // listeners.
        try {
            School item = schools.get(position);
            holder.setTitle(item.school_name);
            // Listeners are attached on every bind because holders are recycled. They pass the row
            // root rather than the tapped child, because getChildAdapterPosition needs a direct
            // child of the RecyclerView.
            holder.setOnTextClickedListener(listener);
            holder.setOnDeleteClickedListener(listener);

        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }

    /**
     * Replaces the reference only; nothing is redrawn until the caller calls a notify method, as
     * the fragment does after each swap.
     */
    public void setItems(List<School> items) {
        schools = items;
    }

    /**
     * A negative position (a row not yet laid out again after a refresh) gives null, so callers
     * act on no school. An empty list still throws.
     */
    public School getSchool(int pos) {
        if (pos < 0) {
            return null;
        }
        return schools.get(pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }

        public void setTitle(String title) {
            TextView tv = view.findViewById(R.id.school_change_item_text);
            tv.setText(title);
        }

        public void setOnTextClickedListener(ChangeSchoolFragment.SchoolActionListener listener) {
            view.findViewById(R.id.school_change_item_text).setOnClickListener(view -> listener.onSchoolSelected(this.view));
        }

        public void setOnDeleteClickedListener(ChangeSchoolFragment.SchoolActionListener listener) {
            view.findViewById(R.id.school_change_item_delete).setOnClickListener(view -> listener.onSchoolDeleted(this.view));
        }
    }
}
