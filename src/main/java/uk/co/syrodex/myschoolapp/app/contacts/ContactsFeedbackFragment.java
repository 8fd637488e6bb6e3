package uk.co.syrodex.myschoolapp.app.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.util.ShareUtils;

/**
 * Fragment which shows the option to either email the governors, email the school or
 * to visit the inspectorate website.
 * The governor and school email addresses come from the SchoolContacts model.
 * The inspectorate information comes from the School model.
 * The use passes a bundle to the fragment which contains the SchoolContacts model.
 */
public class ContactsFeedbackFragment extends FragmentExt3 {

    /**
     * This is the bundle id used to ensure the SchoolContacts model is explicitly passed
     * via the Bundle.
     */

    public static final String BUNDLE_SCHOOL_CONTACTS = "school_contacts";

    /**
     * This stores the SchoolContacts model extracted from the bundle which is associated with
     * the fragment.
     */

    private SchoolContacts schoolContacts;

    /**
     * Public default constructor.
     */

    public ContactsFeedbackFragment() {
    }

    /**
     * Factory method to create instance of ContactsFeedbackFragment with a set of arguments.
     * @param args The argument bundle needed by the fragment.
     */

    public static ContactsFeedbackFragment newInstance(final Bundle args) {
        // The arguments are expected to carry a SchoolContacts under BUNDLE_SCHOOL_CONTACTS,
        // because onCreateView reads its email fields without a null check.
        ContactsFeedbackFragment f = new ContactsFeedbackFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * From Android documentation:
     * Called to have the fragment instantiate its user interface view.
     * This will be called between onCreate(Bundle) and onViewCreated(View, Bundle).
     * A default View can be returned by calling Fragment(int) in your constructor.
     * Otherwise, this method returns null.
     * It is recommended to only inflate the layout in this method and move logic
     * that operates on the returned View to onViewCreated(View, Bundle).
     * If you return a View from here, you will later be called in onDestroyView()
     * when the view is being released.
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_contacts_feedback, container, false);

        // Extract the SchoolContacts model from the bundle.

        Bundle args = getArguments();
        // Without arguments, schoolContacts keeps its previous value, which on a new instance is
        // null.
        if (args != null) {
            schoolContacts = args.getParcelable(BUNDLE_SCHOOL_CONTACTS);
        }

        // The host must be a MainActivity, and getSchool() must return a school, since its fields
        // are read straight away.
        School school = ((MainActivity)getActivity()).getSchool();

        // Update the UI for the inspectorate.

        if (!Boolean.TRUE.equals(school.inspectorate_visible) || school.inspectorate == null) {
            // The block is hidden when the flag is off or there is no inspectorate, so the else
            // branch can always dereference school.inspectorate.
            rootView.findViewById(R.id.contacts_feedback_inspectorate).setVisibility(View.GONE);
        } else {
            {
                ImageView logo = rootView.findViewById(R.id.contacts_feedback_inspectorate_logo);
                // The logo field is turned into a full URL through the API before Glide loads it
                // into the image view.
                String url = getApi(getContext()).getResourceUrl(school.inspectorate.logo);
                Glide.with(getContext())
                        .load(url)
                        .into(logo);
            }
            {
                TextView description = rootView.findViewById(R.id.contacts_feedback_inspectorate_description);
                description.setText(school.inspectorate.description);
            }
            {
                Button button = rootView.findViewById(R.id.contacts_feedback_inspectorate_button);
                button.setText(school.inspectorate.name);
                button.setOnClickListener((View v) -> {
                    Bundle arg = new Bundle();
                    // The inspectorate website is handed on under the "webview_url" key. It is
                    // read when the button is clicked, not when the view is built.
                    arg.putString("webview_url", school.inspectorate.website);
                    showFragment(39, false, arg, false);
                });
            }
        }

        // Hide the governor email button if there isn't an email address.

        if (schoolContacts.governor_email == null || schoolContacts.governor_email.isEmpty()) {
            // Null and empty addresses count as missing, so the button is never shown with an
            // empty recipient.
            rootView.findViewById(R.id.contact_feedback_contact_governor).setVisibility(View.GONE);
        } else {
            Button button = rootView.findViewById(R.id.contact_feedback_contact_governor);
            button.setText(translation.getContactGovernors());
            button.setOnClickListener((View v) -> {
                // The subject and body are left empty, and the share title string is passed as the
                // last argument.
                ShareUtils.sendEmail(getContext(),
                        schoolContacts.governor_email,
                        "",
                        "",
                        getString(R.string.email_send_share_title));
            });
        }

        // Hide the school email button if there isn't an email address.

        if (schoolContacts.contact_email_address == null || schoolContacts.contact_email_address.isEmpty()) {
            rootView.findViewById(R.id.contact_feedback_contact_school).setVisibility(View.GONE);
        } else {
            Button button = rootView.findViewById(R.id.contact_feedback_contact_school);
            button.setText(translation.getContactSchool());
            button.setOnClickListener((View v) -> {
                ShareUtils.sendEmail(getContext(),
                        schoolContacts.contact_email_address,
                        "",
                        "",
                        getString(R.string.email_send_share_title));
            });
        }

        return rootView;
    }

    /**
     * From Android documentation:
     * Called when the fragment is visible to the user and actively running.
     */

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).updateUI(23);
    }
}
