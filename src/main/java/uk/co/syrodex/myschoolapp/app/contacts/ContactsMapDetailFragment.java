package uk.co.syrodex.myschoolapp.app.contacts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.util.ShareUtils;

/**
 * Fragment which shows the Google map and the address of a single school location.
 * The use passes a bundle to the fragment which contains the location and the school name.
 */
public class ContactsMapDetailFragment extends FragmentExt3 {

    /**
     * This is the request code used to make the phone permission request.
     */

    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 0;

    /**
     * This is the bundle id used to ensure the phone number state is preserved
     * through a phone permission request.
     */

    private static final String BUNDLE_PENDING_PHONE_NUMBER = "pending_phone_number";

    /**
     * This bundle parameter is used to specify the school name
     */

    public static final String BUNDLE_SCHOOL_NAME = "school_name";

    /**
     * This bundle parameter is used to specify the location
     */

    public static final String BUNDLE_LOCATION = "location";

    /**
     * This stores the information which needs to be passed into the Google map fragment.
     */

    private String schoolName = null;

    /**
     * This stores the information which needs to be passed into the Google map fragment.
     */

    private SchoolLocation location = null;

    /**
     * This stores the phone number before a permission request.
     */

    private String pendingPhoneNumber = null;

    /**
     * Public default constructor.
     */

    public ContactsMapDetailFragment() {
    }

    /**
     * Factory method to create instance of ContactsMapDetailFragment with a set of arguments.
     * @param args The argument bundle needed by the fragment.
     */

    public static ContactsMapDetailFragment newInstance(final Bundle args) {
        ContactsMapDetailFragment f = new ContactsMapDetailFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Save instance state
     * @param outState The bundle used to save the state
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The location and name are saved alongside the arguments because onCreate prefers the
        // saved state when there is one.
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_SCHOOL_NAME, schoolName);
        outState.putParcelable(BUNDLE_LOCATION, location);
        outState.putString(BUNDLE_PENDING_PHONE_NUMBER, pendingPhoneNumber);
    }

    /**
     * From Android documentation:
     * Called to do initial creation of a fragment.
     * This restores the saved state, or reads the location and school name from the arguments.
     */

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments. pendingPhoneNumber only ever comes from saved
        // state, never from the arguments.
        if (savedInstanceState != null) {
            // Recover the saved state.
            location = savedInstanceState.getParcelable(BUNDLE_LOCATION);
            schoolName = savedInstanceState.getString(BUNDLE_SCHOOL_NAME);
            pendingPhoneNumber = savedInstanceState.getString(BUNDLE_PENDING_PHONE_NUMBER);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                location = args.getParcelable(BUNDLE_LOCATION);
                schoolName = args.getString(BUNDLE_SCHOOL_NAME);
            }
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

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_contacts_map_detail, container, false);

        StringBuilder address = new StringBuilder();

        if (schoolName != null && !schoolName.isEmpty()) {
            address.append(schoolName);
            address.append("\n");
        }

        // location is dereferenced without a check, so either the arguments or the saved state
        // must supply one.
        if (location.address_line_1 != null && !location.address_line_1.isEmpty()) {
            address.append(location.address_line_1);
            address.append("\n");
        }

        if (location.address_line_2 != null && !location.address_line_2.isEmpty()) {
            address.append(location.address_line_2);
            address.append("\n");
        }

        if (location.address_line_3 != null && !location.address_line_3.isEmpty()) {
            address.append(location.address_line_3);
            address.append("\n");
        }

        if (location.county != null && !location.county.isEmpty()) {
            address.append(location.county);
            address.append("\n");
        }

        if (location.postcode != null && !location.postcode.isEmpty()) {
            address.append(location.postcode);
            address.append("\n");
        }

        ((TextView)rootView.findViewById(R.id.contacts_address)).setText(address.toString().trim());

        // Set up the view for the Google maps.

        setupMap();

        return rootView;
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

        // Only the CALL_PHONE request code with a granted first result counts. An empty
        // grantResults array is treated as not granted.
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

        // No call is placed unless CALL_PHONE is held. pendingPhoneNumber is whatever was stored
        // last, or the value restored in onCreate.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED) {

            ShareUtils.callPhoneNumber(getContext(), pendingPhoneNumber);
        }
    }

    /**
     * This method sets up the Google map for the stored location and school name.
     */

    private void setupMap() {

        // The map fragment comes from the layout inflated in onCreateView, so this lookup only
        // finds it after that inflate. Called any earlier, it would return null.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.contacts_google_map);

        // The callback runs once the map is ready, so location and schoolName are read at that
        // point, not when getMapAsync is called.
        mapFragment.getMapAsync(googleMap -> {

            // Place a marker on the map for the school location and move the
            // map to centre on that marker.

            if (location != null && !TextUtils.isEmpty(schoolName)) {
                // A marker is only placed when there is a location and a non-empty name. Otherwise
                // the camera is left where it is.
                LatLng locationLatLng =
                        new LatLng(location.location_lat, location.location_long);
                googleMap.addMarker(new MarkerOptions().position(locationLatLng).title(schoolName));
                // moveCamera jumps straight to the marker without animating.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng, 14));
            }
        });
    }
}
