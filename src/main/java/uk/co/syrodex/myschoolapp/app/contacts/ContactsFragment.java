package uk.co.syrodex.myschoolapp.app.contacts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.util.ShareUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.AccountViewModel;

/**
 * Fragment which shows the Contact Details sub-page.
 * Contains the list of maps and the feedback button.
 * The use passes a bundle to the fragment which may request the register button.
 */
public class ContactsFragment extends FragmentExt3 {

    /**
     * This is the tag used for debugging.
     */

    private static final String TAG = "ContactsFragment";

    /**
     * This is the request code used to make the phone permission request.
     */

    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 0;

    /**
     * This is the bundle id used to indicate that the Android app should display
     * the register button.
     */

    public static final String BUNDLE_SHOW_REGISTER_BUTTON = "show_register_button";

    /**
     * This is the bundle id used to ensure the phone number state is preserved
     * through a phone permission request.
     */

    private static final String BUNDLE_PENDING_PHONE_NUMBER = "pending_phone_number";

    /**
     * This is the bundle id used to store the selected map state.
     */

    private static final String BUNDLE_MAP_POSITION = "map_position";

    /**
     * This stores the top level UI element.
     */

    private ViewGroup rootView;

    /**
     * This stores the AccountViewModel associated with the activity. It is this
     * view model which provides the school contacts.
     */

    private AccountViewModel mAccountModel;

    /**
     * This stores the contact information for the school.
     */

    private SchoolContacts contacts;

    /**
     * This stores the information which needs to be passed into the Google map fragment.
     */

    private ContactsMapsAdapter mapsAdapter;

    /**
     * This stores the phone number before a permission request.
     */

    private String pendingPhoneNumber = null;

    /**
     * The current map position
     */

    private int currentMapPosition = 0;

    /**
     * The pager dot layout
     */

    private LinearLayout contactsMapsPagerDotLayout;

    /**
     * Public default constructor.
     */

    public ContactsFragment() {
    }

    /**
     * Factory method to create instance of ContactsFragment with a set of arguments.
     * @param args The argument bundle needed by the fragment.
     */

    public static ContactsFragment newInstance(final Bundle args) {
        ContactsFragment f = new ContactsFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Save instance state
     * @param outState The bundle used to save the state
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The pending number is saved so a call chosen before the permission dialog can still be
        // placed after the fragment is recreated. The map position is saved so the same dot is
        // selected again.
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_PENDING_PHONE_NUMBER, pendingPhoneNumber);
        outState.putInt(BUNDLE_MAP_POSITION, currentMapPosition);
    }

    /**
     * From Android documentation:
     * Called to do initial creation of a fragment.
     * This restores the pending phone number and the selected map position.
     */

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Recover any pending phone number.
            pendingPhoneNumber = savedInstanceState.getString(BUNDLE_PENDING_PHONE_NUMBER);
            // getInt returns 0 when the key is absent, which selects the first page.
            currentMapPosition = savedInstanceState.getInt(BUNDLE_MAP_POSITION);
        }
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

        // rootView is kept in a field because updateUI and the page listener look views up after
        // this method returns.
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_contacts, container, false);

        // Observe changes to the school contacts so the UI can be updated
        // when the data comes back.

        mAccountModel = new ViewModelProvider(requireActivity())
                .get(AccountViewModel.class);

        // The observer is bound to the view lifecycle, so it is removed in onDestroyView and
        // registered again on each onCreateView without duplicates. LiveData only delivers once
        // that owner is started, which is after this method returns, so mapsAdapter below already
        // exists when the callback first runs.
        mAccountModel.getSchoolContacts().observe(getViewLifecycleOwner(),
            contacts -> {
                // A null emission is ignored, and the contacts already shown stay on screen.
                if (contacts != null) {
                    this.contacts = contacts;
                    // The adapter's list is replaced and then notifyDataSetChanged is called.
                    // Without that call, ViewPager would still use the old page count.
                    mapsAdapter.setItems(this.contacts.school_locations);
                    mapsAdapter.setSchoolName((this.contacts.school_name));
                    mapsAdapter.notifyDataSetChanged();
                    updateUI(contacts);
                }
            });

        // If the Android app should display the register button, do it here.

        Bundle args = getArguments();
        FragmentActivity activity = getActivity();
        // getBoolean returns false when the key is missing, so the register button only appears
        // when it is asked for explicitly.
        if (args != null &&
            args.getBoolean(BUNDLE_SHOW_REGISTER_BUTTON) &&
            activity != null &&
            activity instanceof MainActivity ) {
                ((MainActivity)activity).showCustomTitleButton(R.string.contacts_register_button);
            }

        // Translate fixed labels.

        ((TextView)rootView.findViewById(R.id.contacts_staff_button_text)).setText(translation.getStaffContacts());

        // Store lookup for later
        contactsMapsPagerDotLayout = rootView.findViewById(R.id.contacts_maps_pager_dot_layout);

        // Make any clicks on the feedback button navigate to the feedback fragment.

        rootView.findViewById(R.id.contacts_feedback_layout).setOnClickListener((View v) -> {
            // contacts is read at click time, so this passes whatever was last loaded, which can
            // still be null before the first load.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).onFeedbackClicked(contacts);
            }
        });

        // Add pages to the maps view pager

        ViewPager pager = rootView.findViewById(R.id.contacts_google_map_pager);
        // The adapter uses the child fragment manager because each map page is a nested fragment.
        // If contacts is still held from an earlier view, the pages start with those locations.
        // Otherwise they start with an empty list and "" until the observer fills them.
        mapsAdapter = new ContactsMapsAdapter(
            getChildFragmentManager(),
            contacts != null ? contacts.school_locations : new ArrayList<>(),
            contacts != null ? contacts.school_name : "");
        pager.setAdapter(mapsAdapter);

        // Add pager listener
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // The old dot must be cleared before currentMapPosition is overwritten. Reversing
                // these steps would leave two dots selected. Dot i corresponds to page i.
                contactsMapsPagerDotLayout.getChildAt(currentMapPosition).setSelected(false);
                currentMapPosition = position;
                contactsMapsPagerDotLayout.getChildAt(currentMapPosition).setSelected(true);
                // The phone line follows the selected page and falls back to main_phone when that
                // location has no number. This is the same rule updateUI applies to the selected
                // page.
                SchoolLocation location = contacts.school_locations.get(position);
                if (location.phone_number!= null && !location.phone_number.isEmpty()) {
                    ((TextView) rootView.findViewById(R.id.contacts_phone)).setText(location.phone_number);
                } else {
                    ((TextView) rootView.findViewById(R.id.contacts_phone)).setText(contacts.main_phone);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // When the view is rebuilt while contacts is already held, the screen is filled at once
        // instead of waiting for the observer.
        if (contacts != null) {
            updateUI(contacts);
        }

        return rootView;
    }

    /**
     * From Android documentation:
     * Called when the fragment is visible to the user and actively running.
     */

    @Override
    public void onResume() {
        // Contacts are reloaded on every resume. The results arrive through the observer
        // registered in onCreateView.
        super.onResume();
        ((MainActivity)getActivity()).updateUI(22);

        // Load contacts
        mAccountModel.loadSchoolContacts();
    }

    /**
     * From Android documentation:
     * Callback for the result from requesting permissions.
     * This method is invoked for every call on requestPermissions(java.lang.String[], int).
     *
     * @param requestCode  The request code passed in requestPermissions(java.lang.String[], int)
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either PackageManager.PERMISSION_GRANTED or
     *                     PackageManager.PERMISSION_DENIED. Never null.
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the CALL_PHONE request code and its first result count. An empty grantResults
        // array, as for a cancelled request, is treated as not granted.
        boolean permissionGranted = requestCode == PERMISSIONS_REQUEST_CALL_PHONE &&
                grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED;

        // The real permission state is checked again, and no call is made if it disagrees with the
        // reported result.
        boolean permissionError = permissionGranted &&
                (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) !=
                        PackageManager.PERMISSION_GRANTED);

        if (permissionError) {

            // The permission request has come back to say that the permission is granted
            // but the permission check still fails, so no call is made.

        } else if (permissionGranted) {

            // The permission request has come back successfully so we're good to go.
            triggerPendingCall();

        } else {

            // The user has declined permission.

        }
    }

    /**
     * This method is when the school contacts information has been read in.
     * @param contacts This this the loaded school contacts model.
     */

    private void updateUI(final SchoolContacts contacts) {

        // By default just show the main phone number.

        if (contacts.school_locations == null ||
                contacts.school_locations.size() < 1) {

            ((TextView) rootView.findViewById(R.id.contacts_phone)).setText(contacts.main_phone);

        } else {

            // If there is a phone number on the selected school location, use that.

            String phoneNumber = contacts.school_locations.get(currentMapPosition).phone_number;
            // A null or empty number on the selected location falls back to main_phone. The text
            // shown here is what the phone button later dials.
            if (phoneNumber == null || phoneNumber.isEmpty()) {
                ((TextView) rootView.findViewById(R.id.contacts_phone)).setText(contacts.main_phone);
            } else {
                ((TextView) rootView.findViewById(R.id.contacts_phone)).setText(phoneNumber);
            }
        }

        ((TextView) rootView.findViewById(R.id.contacts_email)).setText(contacts.main_email_address);
        ((TextView) rootView.findViewById(R.id.contacts_website)).setText(contacts.website);

        // Make any clicks on the phone number button initiate a phone call.

        rootView.findViewById(R.id.contacts_phone_layout).setOnClickListener((View v) -> {
            // This dials the number currently displayed, so it follows whichever map page is
            // selected.
            performCallRequest(((TextView) rootView.findViewById(R.id.contacts_phone)).getText().toString());
        });


        // If there is an email address then make any clicks on the email button navigate to the
        // Android email client.

        if (contacts.main_email_address != null && !contacts.main_email_address.isEmpty()) {

            // Without an address, no click listener is set here and the row stays as laid out.
            rootView.findViewById(R.id.contacts_email_layout)
                    .setOnClickListener((View v) -> {
                        ShareUtils.sendEmail(getContext(),
                                contacts.main_email_address,
                                contacts.about_mail_subject,
                                contacts.about_mail_text,
                                null);
                    });
        }

        // If there is a website then make any clicks on the website button navigate to the
        // Android web client.

        if (contacts.website != null && !contacts.website.isEmpty()) {

            rootView.findViewById(R.id.contacts_website_layout)
                    .setOnClickListener((View v) -> {
                        ShareUtils.shareWebsite(getContext(),
                                contacts.website);
                    });
        }

        // Add support for Facebook button.

        if (contacts.facebook_link != null && !contacts.facebook_link.isEmpty()) {
            // The Facebook and Twitter buttons are hidden unless their link is non-empty. updateUI
            // runs on every emission, so any listener is replaced each time.
            rootView.findViewById(R.id.contacts_facebook)
                    .setOnClickListener(v -> ShareUtils.shareWebsite(getContext(), contacts.facebook_link));
        } else {
            rootView.findViewById(R.id.contacts_facebook).setVisibility(View.GONE);
        }

        // Add support for Twitter button.

        if (contacts.twitter_link != null && !contacts.twitter_link.isEmpty()) {
            rootView.findViewById(R.id.contacts_twitter)
                    .setOnClickListener(v -> ShareUtils.shareWebsite(getContext(), contacts.twitter_link));
        } else {
            rootView.findViewById(R.id.contacts_twitter).setVisibility(View.GONE);
        }
        // If there isn't a governor's email or contact email address and the inspectorate
        // isn't visible then don't show the feedback button.

        School school = ((MainActivity)getActivity()).getSchool();

        // The feedback row is hidden only when all three of its sources are missing. These are the
        // same sources ContactsFeedbackFragment checks before showing each option.
        if ((contacts.governor_email == null || contacts.governor_email.isEmpty()) &&
            (contacts.contact_email_address == null || contacts.contact_email_address.isEmpty()) &&
                !Boolean.TRUE.equals(school.inspectorate_visible)) {

            rootView.findViewById(R.id.contacts_feedback_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.contacts_feedback_staff_separator).setVisibility(View.GONE);
        }

        if (contacts.school_contacts == null ||
                contacts.school_contacts.isEmpty()) {

            // A null or empty staff list hides the whole staff row.
            rootView.findViewById(R.id.contacts_staff_layout).setVisibility(View.GONE);

        } else {

            // Make any clicks on staff contacts item trigger the staff contacts fragment to be displayed.

            rootView.findViewById(R.id.contacts_staff_layout)
                    .setOnClickListener((View v) -> {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).onStaffContactClicked(
                                    contacts.school_contacts);
                        }
                    });
        }

        // If there is more than 1 location, create a set of dots below the map pagers to indicate that there are more views

        int dots = contacts.school_locations != null ? contacts.school_locations.size() : 0;

        // With 0 or 1 location there is nothing to swipe to. INVISIBLE still keeps the dot row's
        // space in the layout.
        if (dots > 1) {
            contactsMapsPagerDotLayout.setVisibility(View.VISIBLE);
            // createMapsPagerDots removes the old dots first, so repeated updateUI calls do not
            // pile them up.
            createMapsPagerDots(dots);
            // This assumes the restored currentMapPosition is less than the number of dots just
            // created.
            contactsMapsPagerDotLayout.getChildAt(currentMapPosition).setSelected(true);
        } else {
            contactsMapsPagerDotLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This method is called when a user clicks on a making a phone call button.
     * If the permission hasn't been granted, request permission.
     */

    private void performCallRequest(String phoneNumber) {

        // Store what needs to be phoned.

        pendingPhoneNumber = phoneNumber;

        // Check whether the permission to make phone calls hasn't already been granted.

        boolean granted = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED;

        // If it has, make the call.

        if (granted) {

            triggerPendingCall();

        } else {

            // This is true when the user has denied the permission before without choosing not to
            // be asked again. The request is then sent only after the explanation dialog is
            // accepted.
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                    getActivity(), Manifest.permission.CALL_PHONE);

            if (showRationale) {

                // Explain the reason for the permission request and then trigger the request.

                DialogUtils.showDialog(getContext(),
                        R.string.permission_request_title,
                        R.string.contacts_permission_request_call_phone_text,
                        (dialog, which) -> requestPermissions(
                                new String[]{Manifest.permission.CALL_PHONE},
                                PERMISSIONS_REQUEST_CALL_PHONE));

            } else {

                // If not, the user has made a decision previously to ticking the 'never ask again'
                // check box. Or maybe the user has made a decision but the permissions hasn't
                // been granted.

                requestPermissions(
                        new String[]{Manifest.permission.CALL_PHONE},
                        PERMISSIONS_REQUEST_CALL_PHONE);
            }
        }
    }

    /**
     * This method is called when waiting for permission to call to arrive.
     * If the permission has arrived, then the pending call can be made.
     */

    private void triggerPendingCall() {

        // The permission is checked again because placing the call needs CALL_PHONE.
        // pendingPhoneNumber is not cleared, so a later grant dials the last number requested.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED) {

            ShareUtils.callPhoneNumber(getContext(), pendingPhoneNumber);
        }
    }

    /**
     * Create a set of pager dots to indicate to the user that they have the ability to
     * flick between more than one map
     * @param dots The number of dots.
     */

    private void createMapsPagerDots(int dots) {

        // Remove the existing pager dots

        contactsMapsPagerDotLayout.removeAllViews();

        // Add the new ones

        for(int i=0; i<dots; ++i) {
            // attachToRoot is true, so each dot is appended in order and child index i matches
            // page i, as onPageSelected expects.
            getLayoutInflater().inflate(R.layout.comp_pager_dot, contactsMapsPagerDotLayout, true);
        }
    }
}
