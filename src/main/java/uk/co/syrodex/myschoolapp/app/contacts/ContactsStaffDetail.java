/*
 * A fragment that shows one staff member, taken from the parcelable "person" argument, with photo,
 * name, position, email and bio. It reads the argument in onCreate and fills the views in
 * onCreateView, so the argument must be present before the view is built. Tapping the email hands
 * the address to ShareUtils.sendEmail with two empty strings and a localized title. On resume it
 * calls MainActivity.updateUI with 31.
 */
package uk.co.syrodex.myschoolapp.app.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.Person;
import uk.co.syrodex.myschoolapp.app.util.ShareUtils;

public class ContactsStaffDetail extends FragmentExt3 {
    public static final String BUNDLE_PERSON = "person";


    /**
     * The bundle must hold a Person under BUNDLE_PERSON, because onCreateView dereferences person
     * without a null check.
     */
    public static ContactsStaffDetail newInstance(@NonNull Bundle data) {
        ContactsStaffDetail fragment = new ContactsStaffDetail();
        fragment.setArguments(data);
        return fragment;

    }


    private Person person;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // When there are no arguments or the key is missing, person stays null and the first field
        // access in onCreateView throws.
        if (bundle != null) {
            person = bundle.getParcelable(BUNDLE_PERSON);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_staff_detail, container, false);

        Glide.with(getContext())
                .load(getApi(getContext()).getResourceUrl(person.staff_image))
                .into((ImageView) v.findViewById(R.id.contacts_staff_detail_photo));
        ((TextView) v.findViewById(R.id.contacts_staff_detail_name)).setText(person.name);
        ((TextView) v.findViewById(R.id.contacts_staff_detail_position)).setText(person.position);
        ((TextView) v.findViewById(R.id.contacts_staff_detail_email)).setText(person.email_address);
        ((TextView) v.findViewById(R.id.contacts_staff_detail_bio)).setText(person.bio);
        // The listener reads person when the tap happens, so it uses the value that onCreate
        // loaded.
        v.findViewById(R.id.contacts_staff_detail_email).setOnClickListener(v1 -> {
            ShareUtils.sendEmail(getContext(), person.email_address, "", "", getString(R.string.email_send_share_title));
        });
        return v;
    }

    @Override
    public void onResume() {
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        super.onResume();
        ((MainActivity) getActivity()).updateUI(31);
    }
}
