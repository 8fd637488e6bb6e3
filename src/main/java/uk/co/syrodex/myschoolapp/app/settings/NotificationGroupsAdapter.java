/*
 * Shows push groups as rows, each with a switch, a title and a private marker, from a list the
 * fragment passes in and can later replace. Binding reads the group at the row position, sets the
 * switch from its membership flag and sets the title. It shows the marker only for private groups
 * and installs a touch handler. The switch never toggles itself: when the touch is released, it
 * hands the switch and its group to the listener, which decides whether the checked state changes.
 * After setItems the caller must notify the adapter so the rows refresh.
 */
package uk.co.syrodex.myschoolapp.app.settings;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.PushGroups;

public class NotificationGroupsAdapter
        extends RecyclerView.Adapter<NotificationGroupsAdapter.ViewHolder> {

    private final static String TAG = NotificationGroupsAdapter.class.getSimpleName();

    /**
     * setItems replaces this reference, and the row count and every lookup then read the new list.
     */
    private List<PushGroups> notificationGroups;
    private NotificationGroupsFragment.PushGroupSelectedListener onSelectListener;


    public NotificationGroupsAdapter(List<PushGroups> notificationGroups,
                                     NotificationGroupsFragment.PushGroupSelectedListener pushGroupSelectedListener) {
        this.notificationGroups = notificationGroups;
        this.onSelectListener = pushGroupSelectedListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification_group, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            PushGroups notifGroup = getNotificationGroup(position);
            holder.setSelected(notifGroup.group_member);
            holder.setText(notifGroup.group_name);
            // Boolean.TRUE.equals treats a null private flag as not private, so no unboxing
            // exception can occur here.
            holder.setPrivate(Boolean.TRUE.equals(notifGroup.group_is_private));
            holder.setOnSelectListener(onSelectListener, notifGroup);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }


    @Override
    public int getItemCount() {
        return notificationGroups.size();
    }


    public PushGroups getItem(int position) {
        // A negative position is clamped to 0, so -1 reads the first group, but an empty list
        // still throws here.
        return notificationGroups.get((position < 0)? 0 : position);
    }

    public void setItems(List<PushGroups> notificationGroups) {
        this.notificationGroups = notificationGroups;
    }


    public PushGroups getNotificationGroup(int position) {
        return notificationGroups.get((position < 0)? 0 : position);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
        }

        public boolean isSelected() {
            return ((Switch) view.findViewById(R.id.notifgroup_select)).isChecked();
        }


        public void setSelected(boolean state) {
            ((Switch) view.findViewById(R.id.notifgroup_select)).setChecked(state);
        }

        public void setText(String text) {
            ((TextView) view.findViewById(R.id.notifgroup_title)).setText(text);
        }


        public void setPrivate(boolean state) {
            // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
            // shift between public and private groups.
            view.findViewById(R.id.notifgroup_private)
                    .setVisibility((state)? View.VISIBLE : View.INVISIBLE);
        }


        public void setOnSelectListener(NotificationGroupsFragment.PushGroupSelectedListener
                                                onSelectListener,
                                        PushGroups group) {

            // Returning true consumes every touch event, so the Switch never flips on its own.
            // Only ACTION_UP reaches the listener, once per tap, and its boolean result is
            // ignored.
            view.findViewById(R.id.notifgroup_select).setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    onSelectListener.onPushGroupChecked((Switch)v, group);

                return true;
            });
        }
    }
}
