/*
 * Binds a list of languages to rows that each show a name, with a tick tinted in the given colour
 * next to the language whose code equals the active code. Every row shares one click listener.
 * That listener finds the tapped language by passing the row's adapter position to getLanguage.
 */
package uk.co.syrodex.myschoolapp.app.settings;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.localization.Language;
import uk.co.syrodex.myschoolapp.app.util.ColorUtils;

public class ChangeLanguageAdapter extends RecyclerView.Adapter<ChangeLanguageAdapter.ViewHolder> {
    private static final String TAG = "ChangeLanguageAdapter";

    /**
     * Held by reference and read for its size on every layout pass, so a null list throws in
     * getItemCount.
     */
    private List<Language> languages = null;
    private View.OnClickListener listener;
    /**
     * Compared with each language code using equals, so the stored code must match exactly,
     * including case.
     */
    private String activeLanguage;
    private int color;

    public ChangeLanguageAdapter(List<Language> languages, View.OnClickListener listener, String activeLanguage, int primaryColor) {
        this.languages = languages;
        this.listener = listener;
        this.activeLanguage = activeLanguage;
        this.color = primaryColor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_language, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An out-of-range position is only logged, and a recycled row then keeps whatever title
        // and tick it showed before.
        try {
            Language item = languages.get(position);
            holder.setTitle(item.getName());
            holder.view.setOnClickListener(listener);
            // Because rows are recycled, the tick is shown or hidden on every bind; without the
            // hide branch a row could keep a stale tick from another language.
            holder.setCheck(item.getCode().equals(activeLanguage), color);

        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    /**
     * A negative position, such as NO_POSITION (-1) for a detached view, gives null, so no
     * language is chosen. An empty list still throws.
     */
    public Language getLanguage(int pos) {
        if (pos < 0) {
            return null;
        }
        return languages.get(pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }

        public void setTitle(String txt) {
            TextView tv = view.findViewById(R.id.item_settings_language_name);
            tv.setText(txt);
        }

        public void setCheck(boolean checked, int color) {
            ImageView iv = view.findViewById(R.id.item_settings_language_check);
            if (checked) {
                ColorUtils.tint(iv, true, color, false,0);
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
        }
    }
}
