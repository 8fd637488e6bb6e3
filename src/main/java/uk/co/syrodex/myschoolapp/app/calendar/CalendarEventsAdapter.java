/*
 * Feeds a RecyclerView a list of CalendarEvent rows of two kinds. A row whose id is null is a
 * month separator (view type 1); any other row is an event (type 0). getItemViewType decides the
 * kind and onCreateViewHolder inflates the matching layout. The event layout gets its date colours
 * once, when created, and onBindViewHolder fills in text on every bind. setItems swaps the list
 * without notifying, so callers refresh the view themselves.
 */
package uk.co.syrodex.myschoolapp.app.calendar;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.R;

public class CalendarEventsAdapter extends RecyclerView.Adapter<CalendarEventsAdapter.ViewHolder> {

    private static final String TAG = CalendarEventsAdapter.class.getSimpleName();

    /**
     * Held by reference, not copied; null is allowed and counts as zero rows.
     */
    private List<CalendarEvent> calendarEvents;

    private View.OnClickListener listener;

    /**
     * Applied only when an event row is created, so recycled rows keep the colours they were built
     * with.
     */
    private int primaryColor;

    private int primaryTextColor;


    public CalendarEventsAdapter(List<CalendarEvent> items, View.OnClickListener listener, int primaryColor, int primaryTextColor) {
        calendarEvents = items;
        this.listener = listener;
        this.primaryColor = primaryColor;
        this.primaryTextColor = primaryTextColor;
    }


    @Override
    public CalendarEventsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            // Matches the value getItemViewType returns for rows with a null id.
            case 1: {
                // month separator
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_separator, parent, false);
                return new ViewHolder(v);
            }
            default:
                // The cast requires the event layout's root to be a LinearLayout.
                LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_event, parent, false);
                TextView dateTextView = v.findViewById(R.id.calendar_event_date);
                dateTextView.setBackgroundColor(primaryColor);
                dateTextView.setTextColor(primaryTextColor);
                return new ViewHolder(v);
        }

    }


    @Override
    public void onBindViewHolder(CalendarEventsAdapter.ViewHolder holder, int position) {

        try {
            CalendarEvent calendarEvent = calendarEvents.get(position);

            // A non-null id marks a real event; null marks a separator.
            if (calendarEvent.id != null) {

                String date;
                // The date is cut at the first slash, e.g. "12/03" shows "12". A date with no
                // slash is shown whole.
                if (calendarEvent.date.contains("/")) {
                    date = calendarEvent.date.substring(0, calendarEvent.date.indexOf("/"));
                } else {
                    date = calendarEvent.date;
                }
                holder.setDate(date);
                holder.setText(calendarEvent.description);
                // Separator rows get no listener. Their different view type means they never reuse
                // an event holder, so they never inherit one.
                holder.view.setOnClickListener(listener);
            }
            else {
                // month separator
                holder.setSeparatorText(calendarEvent.description);
            }

        } catch (IndexOutOfBoundsException e) {
            // An out-of-range position is logged and the row keeps whatever it showed before.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        return calendarEvents == null ? 0 : calendarEvents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A negative position such as -1 is read as 0, the first row.
        position = (position < 0) ? 0 : position;
        if(calendarEvents.get(position).id == null) {
            // month separator
            return 1;
        }
        return 0;
    }

    public void setItems(List<CalendarEvent> calendarEvents) {
        this.calendarEvents = calendarEvents;
    }

    public CalendarEvent getCalendarItem(int position) {
        // A negative position, such as NO_POSITION (-1) for a row tapped while the list refreshes,
        // gives null.
        if (position < 0) return null;
        // A position at or past the list size throws IndexOutOfBoundsException.
        return calendarEvents.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View view;


        public ViewHolder(View view) {
            super(view);
            this.view = view;

        }


        public void setDate(String date) {
            ((TextView) view.findViewById(R.id.calendar_event_date)).setText(date);
        }


        public void setText(String text) {
            // A null text leaves the recycled view's previous text in place.
            if (text != null) {
                ((TextView) view.findViewById(R.id.calendar_event_text)).setText(text);
            }
        }

        /**
         * Requires the separator layout's root view to be a TextView.
         */
        public void setSeparatorText(String text) {
            ((TextView) view).setText(text);
        }
    }
}
