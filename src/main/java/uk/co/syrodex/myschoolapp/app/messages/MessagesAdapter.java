/*
 * Shows push messages, one row each with its text, its creation time and an unread marker. The
 * caller supplies the list and the click listener; setItems only swaps the list, so rows change
 * once the caller calls a notify method. A tap goes to the caller's listener, which turns the
 * row's tag back into a message.
 */
package uk.co.syrodex.myschoolapp.app.messages;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.PushMessageExt;

/**
 * Adapter for the push message list. Each row view (row_item) carries its position as an Integer
 * tag, so the one shared click listener can resolve the message through getMessageItem.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    /**
     * Used only from onBindViewHolder, which RecyclerView runs on the main thread, so this one
     * non-thread-safe formatter is shared by every row.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK);

    private final Activity activity;
    private List<PushMessageExt> messages;
    private final View.OnClickListener listener;

    public MessagesAdapter(Activity activity, List<PushMessageExt> messages, View.OnClickListener listener) {
        this.activity = activity;
        this.messages = messages;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PushMessageExt m = messages.get(position);
        holder.text.setText(m.text);
        // A null created_at leaves the date blank instead of being passed to format.
        holder.date.setText(m.created_at != null ? dateFormat.format(m.created_at) : "");
        // unread messages are marked and their text is bold
        holder.unread.setVisibility(m.read ? View.INVISIBLE : View.VISIBLE);
        // Both branches set the marker and the typeface, so a recycled row that was bold and
        // marked is reset when it shows a read message; INVISIBLE keeps the marker's space so the
        // row's layout does not shift.
        holder.text.setTypeface(null, m.read ? android.graphics.Typeface.NORMAL : android.graphics.Typeface.BOLD);
        // The tag is the position at bind time, so it matches the list only until the list changes
        // without a notify.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    public void setItems(List<PushMessageExt> messages) {
        this.messages = messages;
    }

    /**
     * The position must lie inside the current list; unlike the count, this does not allow a null
     * list.
     */
    public PushMessageExt getMessageItem(int position) {
        return messages.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView text;
        final TextView date;
        final View unread;

        public ViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.message_text);
            date = view.findViewById(R.id.message_date);
            unread = view.findViewById(R.id.message_unread);
        }
    }
}
