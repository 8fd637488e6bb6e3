/*
 * Shows a list of staff contacts as RecyclerView rows inflated from item_staff_contact. Each row
 * gets a photo loaded through Glide from the API's resource URL, plus a name and a job title.
 * Every row sends its clicks to the one listener given to the constructor, passing only the row
 * view. The listener then maps that view back to a Person through getStaffContact. The adapter
 * keeps the caller's list by reference, so changes to that list show up only after the owner
 * notifies the adapter.
 */
package uk.co.syrodex.myschoolapp.app.contacts;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.MSAApi;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.Person;

public class ContactsStaffAdapter extends RecyclerView.Adapter<ContactsStaffAdapter.ViewHolder> {
    private static final String TAG = ContactsStaffAdapter.class.getSimpleName();
    /**
     * The list passed to the constructor, unwrapped; getItemCount calls size on it, so it must not
     * be null.
     */
    private List<Person> staffContacts;
    private View.OnClickListener listener;
    private MSAApi api;

    public ContactsStaffAdapter(List<Person> staff, MSAApi api, View.OnClickListener listener) {
        this.staffContacts = staff;
        this.api = api;
        this.listener = listener;
    }


    @NonNull
    @Override
    public ContactsStaffAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // The cast requires the root of item_staff_contact to be a LinearLayout. attachToRoot is
        // false because RecyclerView adds the row to the parent itself.
        LinearLayout v = (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_staff_contact, viewGroup, false);

        return new ContactsStaffAdapter.ViewHolder(v, api);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        try {
            Person staffContact = getStaffContact(i);
            viewHolder.setPhoto(staffContact.staff_image);
            viewHolder.setName(staffContact.name);
            viewHolder.setJobTitle(staffContact.position);
            // The listener gets the row view, not a position, so the owner must resolve the
            // position through the RecyclerView.
            viewHolder.view.setOnClickListener(v -> listener.onClick(v));
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        return this.staffContacts.size();
    }

    public Person getStaffContact(int i) {
        // A negative index, such as the -1 RecyclerView gives for a view with no position, gives
        // null, so no contact opens.
        if (i < 0) {
            return null;
        }
        return this.staffContacts.get(i);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private MSAApi api;

        /**
         * Keeps the API so setPhoto can turn a stored image path into a full URL.
         */
        public ViewHolder(@NonNull View itemView, MSAApi api) {
            super(itemView);
            this.view = itemView;
            this.api = api;
        }

        public void setPhoto(String photoPath) {
            // Looks up the ImageView by id on every bind, and Glide replaces any earlier request
            // for that view.
            Glide.with(view).load(api.getResourceUrl(photoPath)).into((ImageView) view.findViewById(R.id.contact_item_photo));
        }

        public void setName(String name) {
            ((TextView) view.findViewById(R.id.contact_item_name)).setText(name);
        }


        public void setJobTitle(String jobTitle) {
            ((TextView) view.findViewById(R.id.contact_item_job_title)).setText(jobTitle);
        }
    }
}
