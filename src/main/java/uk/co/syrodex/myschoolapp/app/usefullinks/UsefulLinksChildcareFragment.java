/*
 * Lists useful links or childcare entries and lets the user act on one; which list is chosen by
 * the fragment type in the arguments. onCreate restores the type, and onCreateView builds the list
 * and subscribes to the shared ApiViewModel. Each onResume asks the model to load the list for
 * that type, and the observer then swaps the adapter's data. A tap opens the link's website,
 * starts a phone call or composes an email, in that order of preference. Calls need CALL_PHONE, so
 * the number is parked in pendingPhoneNumber, which is kept across recreation, until the
 * permission result arrives.
 */
package uk.co.syrodex.myschoolapp.app.usefullinks;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.AppDefinition;
import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.ui.WebviewActivity;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;
import uk.co.syrodex.myschoolapp.app.util.ShareUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

public class UsefulLinksChildcareFragment extends FragmentExt3 implements View.OnClickListener {
    private static final String TAG = UsefulLinksChildcareFragment.class.getSimpleName();
    /**
     * The value under this key is one of the two type constants below. It is passed to
     * loadUsefulLinks to pick which list is fetched.
     */
    public static final String BUNDLE_FRAGMENT_TYPE = "fragment_type";
    public static final String BUNDLE_FRAGMENT_TYPE_USEFUL_LINKS = "fragment_type_useful_links";
    public static final String BUNDLE_FRAGMENT_TYPE_CHILDCARE = "fragment_type_childcare";

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to this
     * fragment's call permission request.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 0;

    private static final String BUNDLE_USEFUL_LINKS = "useful_links";

    private static final String BUNDLE_PENDING_NUMBER = "pending_number";
    /**
     * Number to dial once CALL_PHONE is granted. It is set by performCallRequest before asking and
     * read by triggerPendingCall. It is also saved in the instance state, so a recreated fragment
     * can still dial it.
     */
    private String pendingPhoneNumber;

    /* packaged bundle ids */
    private String fragmentType;

    private UsefulLinkChildcareAdapter adapter;
    private RecyclerView recyclerView;
    private TextView noMessages;

    /* data */
    private List<Link> links = new ArrayList<>();

    /**
     * Built once when the class loads, from the translation current at that moment. Index 0, 1 and
     * 2 must stay in step with the cases of the switch in onClick.
     */
    private static final String[] ITEM_ACTIONS = {
            AppDefinition.getInstance().getCurrentTranslation().getPhone(),
            AppDefinition.getInstance().getCurrentTranslation().getEmail(),
            AppDefinition.getInstance().getCurrentTranslation().getWebsite()
    };

    /**
     * Obtained with the activity as owner, so the same ApiViewModel instance and its loaded data
     * are shared with other users of that activity's provider.
     */
    private ApiViewModel mApiModel;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static UsefulLinksChildcareFragment newInstance(Bundle argsBundle) {
        UsefulLinksChildcareFragment result = new UsefulLinksChildcareFragment();
        result.setArguments(argsBundle);
        return result;
    }

    public UsefulLinksChildcareFragment() {
    }

    /**
     * Saves instance state
     *
     * @param savedState contains serialized state
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        // Both values are saved because onCreate reads them back from savedState, not from the
        // arguments, after recreation.
        savedState.putString(BUNDLE_PENDING_NUMBER, pendingPhoneNumber);
    	savedState.putString(BUNDLE_FRAGMENT_TYPE, fragmentType);
    }

    /**
     * Instantiates fragment
     *
     * @param savedState contains serialized state
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // When there is a saved state, the arguments are not read. With neither, fragmentType
        // stays null and onResume passes null to loadUsefulLinks.
        if (savedState != null) {
            /* restore our state */
            pendingPhoneNumber = savedState.getString(BUNDLE_PENDING_NUMBER);
            fragmentType = savedState.getString(BUNDLE_FRAGMENT_TYPE);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                fragmentType = args.getString(BUNDLE_FRAGMENT_TYPE);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
        // Inflate the layout for this fragment
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.fragment_useful_links, container, false);

        // subscribe to model changes
        mApiModel = new ViewModelProvider(requireActivity()).get(ApiViewModel.class);
        // LiveData delivers only once the view lifecycle has started, which is after this method
        // has created adapter and noMessages, so the observer can use them. A null list is
        // ignored, and an empty one shows the no-messages text.
        mApiModel.getUsefulLinks().observe(getViewLifecycleOwner(), usefulLinks -> {
            if (usefulLinks != null) {
                // Kept in the field so that a view recreated later starts its adapter with the
                // last loaded list.
                links = usefulLinks;
                adapter.setItems(usefulLinks);
                adapter.notifyDataSetChanged();

                if (usefulLinks.size() == 0) {
                    noMessages.setVisibility(View.VISIBLE);
                } else {
                    noMessages.setVisibility(View.GONE);
                }
            }
        });
        // Any non-null response, whatever it holds, brings up the same generic error dialog.
        mApiModel.getApiResponse().observe(getViewLifecycleOwner(), r -> {
            if (r != null) {
                // show generic dialog response
                DialogUtils.showDialog(getContext(),
                        translation.getErrorAlert(), translation.getErrorAlertMessage(),
                        translation.getOk(), null);
            }
        });

		/* grab items */
        recyclerView = (RecyclerView) result.findViewById(R.id.useful_links_list);
        noMessages = (TextView) result.findViewById(R.id.no_messages);

		/* specify layout manager */
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The offset is 8 dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new OffsetItemDecorator(DimensionUtils.convertDpToPx(8, getContext()),
                5, false, false, true, false));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));

		/* put data in recycler view */
        adapter = new UsefulLinkChildcareAdapter(links == null ? new ArrayList<>() : links, this);
        recyclerView.setAdapter(adapter);

        return result;
    }

    @Override
    public void onResume() {
        // The host activity must be a MainActivity, or the cast below throws ClassCastException.
        super.onResume();
        ((MainActivity) getActivity()).updateUI(33);
        // Runs on every resume, so coming back to the screen reloads the list for the stored
        // fragmentType.
        mApiModel.loadUsefulLinks(fragmentType);
    }

    @Override
    public void onClick(View v) {
        // Gives NO_POSITION when the view is not bound to a position, in which case the tap does
        // nothing.
        int itemPosition = recyclerView.getChildAdapterPosition(v);
        final Link item = adapter.getItem(itemPosition);
        if (item != null) {
            // The first non-empty field wins: website, then phone, then email. For example, a link
            // with both a phone number and a website opens the website.
            if (!TextUtils.isEmpty(item.website)) {
                showWebsite(item.website);
            } else if (!TextUtils.isEmpty(item.phone)) {
                performCallRequest(item.phone);
            } else if (!TextUtils.isEmpty(item.email)) {
                performEmailRequest(item.email);
            } else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(translation.getSelectAction())
                        .setItems(ITEM_ACTIONS, (dialogInterface, which) -> {
                            // which is the index into ITEM_ACTIONS: 0 calls, 1 emails, 2 opens the
                            // website.
                            switch (which) {
                                case 0:
                                    performCallRequest(item.phone);
                                    break;
                                case 1:
                                    performEmailRequest(item.email);
                                    break;
                                case 2:
                                    showWebsite(item.website);
                                    break;
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CALL_PHONE) {
            // Only the first result is read because exactly one permission is requested with this
            // code. A cancelled request gives an empty array and is ignored.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(getContext(),
                        android.Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    triggerPendingCall();
                }
            }
        }
    }

    private void performCallRequest(String phoneNumber) {
        // Stored before the permission check because a grant arrives later through
        // onRequestPermissionsResult, which dials this stored number.
        pendingPhoneNumber = phoneNumber;
        if (ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                // Explain why the permission is needed before asking for it again.
                DialogUtils.showDialog(getContext(), R.string.permission_request_title,
                        R.string.contacts_permission_request_call_phone_text,
                        (dialogInterface, i) ->
                                requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE)
                );
            } else {
                // Request through the fragment so the result is delivered to this fragment.
                requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            triggerPendingCall();
        }
    }

    private void performEmailRequest(String email) {
        // Only the address is supplied; the other three arguments are passed as empty strings.
        ShareUtils.sendEmail(getContext(), email, "", "", "");
    }

    private void showWebsite(String url) {
        // Chooses between an external viewer and the in-app WebviewActivity by looking at the
        // URL's host.
        boolean parentpay = false;

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);

            if (uri != null) {
                String theURLHost = uri.getHost();

                // An empty url, or one with no host such as a relative path, leaves the flag false
                // and so goes to WebviewActivity.
                if (!TextUtils.isEmpty(theURLHost)) {
                    parentpay = theURLHost.contains("parentpay");
                }
            }
        }

        if (parentpay) {
            // Hosts containing the matched substring open through ACTION_VIEW, in whichever app
            // outside this one handles the URL.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), WebviewActivity.class);
            // The address is passed under the webview_url extra key.
            intent.putExtra("webview_url", url);
            startActivity(intent);
        }

    }

    private void triggerPendingCall() {
        // Checked again because this is also reached from the permission callback; without the
        // grant, nothing happens.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            ShareUtils.callPhoneNumber(getContext(), pendingPhoneNumber);
        }
    }

}
