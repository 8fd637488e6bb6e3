/*
 * A fragment that lists staff contacts from the "persons" argument array in a vertical
 * RecyclerView with offset and divider decorations. onCreate turns the argument into the persons
 * list, and onCreateView builds a ContactsStaffAdapter over that same list. Because of this,
 * onCreate must run first. The fragment registers itself as the click listener for every row.
 * onClick maps the tapped view to its adapter position, fetches the Person from the adapter and
 * passes it to MainActivity.onContactsStaffPersonClicked. On resume it calls MainActivity.updateUI
 * with 24.
 */
package uk.co.syrodex.myschoolapp.app.contacts;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.Person;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.Convert;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;

public class ContactsStaffFragment extends FragmentExt3 implements View.OnClickListener{
    /**
     * The argument key under which newInstance callers put a Person array.
     */
    public static final String BUNDLE_PERSONS = "persons";
    private List<Person> persons;
    private ContactsStaffAdapter adapter;
    private RecyclerView recyclerView;

    public static ContactsStaffFragment newInstance(@NonNull Bundle data) {
        ContactsStaffFragment fragment = new ContactsStaffFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments must contain BUNDLE_PERSONS. Without them persons stays null and the
            // adapter's getItemCount fails. Arguments read back from a parcel hold a plain
            // Parcelable[], so its items are copied into a Person[].
            Parcelable[] contacts = bundle.getParcelableArray(BUNDLE_PERSONS);
            // Arrays.copyOf with Person[].class throws ArrayStoreException if any element is not a
            // Person.
            persons = Convert.toListExt(contacts == null ? null : Arrays.copyOf(contacts, contacts.length, Person[].class));
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_contacts_staff, container, false);
        // Stored in a field so onClick can turn a clicked view back into an adapter position.
        this.recyclerView = v.findViewById(R.id.contacts_staff_list);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // Adds an offset decoration built from 8 dp converted to pixels for this context, plus the
        // argument 5.
        recyclerView.addItemDecoration(
                new OffsetItemDecorator(
                        DimensionUtils.convertDpToPx(8, getContext()), 5
                )
        );
        // The divider takes its orientation from the layout manager, which is vertical by default
        // for a LinearLayoutManager.
        recyclerView.addItemDecoration(
                new DividerItemDecoration(recyclerView.getContext(),
                        ((LinearLayoutManager) mLayoutManager).getOrientation()));
        // specify an adapter
        this.adapter = new ContactsStaffAdapter(persons, getApi(getContext()), this);
        this.recyclerView.setAdapter(adapter);

        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateUI(24);
    }

    @Override
    public void onClick(View v) {
        // Returns -1 (NO_POSITION) for a view that is no longer bound, for which getStaffContact
        // returns null.
        int index = recyclerView.getChildAdapterPosition(v);
        Person person = adapter.getStaffContact(index);
        if (person != null) {
            // Unlike onResume, this checks the host type, so a click in a non-MainActivity host is
            // ignored rather than throwing.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).onContactsStaffPersonClicked(person);
            }
        }
    }
}
