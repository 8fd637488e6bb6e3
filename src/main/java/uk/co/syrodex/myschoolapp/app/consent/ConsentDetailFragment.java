/*
 * Shows one consent item passed in the fragment arguments, lists each linked child with its stored
 * status, and lets the user pick a child and then agree or disagree. Picking a child goes through
 * loadChildList, which enables the buttons. Either button opens a PIN dialog in grantChild, and a
 * matching PIN calls sendData. sendData posts the choice to the API in the background and records
 * the child and link locally. Its completion then updates the stored item and link status and
 * either redraws the status list or goes back.
 */
package uk.co.syrodex.myschoolapp.app.consent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tordaren.uitoolkit2.OnDialogQueryResult;
import com.tordaren.uitoolkit2.Utils;
import com.tordaren.uitoolkit2.models.Reply;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.AppDefinition;
import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MSAApplication;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.util.OnClickSelectDialog;

public class ConsentDetailFragment extends FragmentExt3 {

    public static final String BUNDLE_USER_ID = "user_id";
    public static final String BUNDLE_SCHOOL_ID = "school_id";
    /**
     * Key for the ConsentItem parcelable read in onCreate; onCreateView, updateheader and sendData
     * all read its consent_id.
     */
    public static final String BUNDLE_CONSENT = "bundle_consent";
    /**
     * Key for a boolean that, when true, makes a successful update redraw the status list in place
     * instead of going back.
     */
    public static final String BUNDLE_CLOSE_AFTER_UPDATE = "close_after_update";

    private ConsentItem consent;
    /**
     * Null until a child is chosen in loadChildList. updateButtons keeps agree and disagree
     * disabled while it is null, and this is what lets sendData read its id without a check.
     */
    private Child mSelectedChild;
    private boolean mCloseAfterUpdate;
    private View mRootView;

    public static ConsentDetailFragment newInstance(final Bundle bundle) {
        ConsentDetailFragment fragment = new ConsentDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to going back after an update when the argument is missing.
        mCloseAfterUpdate = false;
        final Bundle bundle = getArguments();
        if (bundle != null) {
            consent = bundle.getParcelable(BUNDLE_CONSENT);
            if (bundle.containsKey(BUNDLE_CLOSE_AFTER_UPDATE)) {
                mCloseAfterUpdate = bundle.getBoolean(BUNDLE_CLOSE_AFTER_UPDATE);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_consent_detail, container, false);
        setContent(mRootView);

        Button consentDetailAgree = mRootView.findViewById(R.id.consent_detail_agree);

        consentDetailAgree.setText(translation.getiAgree());

        // Title, description and final terms are filled only when a consent was supplied.
        if (consent != null) {
            ((TextView) mRootView.findViewById(R.id.consent_detail_title)).setText(consent.consent_title);
            ((TextView) mRootView.findViewById(R.id.consent_detail_description)).setText(consent.consent_description);
            ((TextView) mRootView.findViewById(R.id.terms_text)).setText(consent.consent_final_terms);
        }
        mRootView.findViewById(R.id.consent_detail_child_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadChildList();
            }
        });
        mRootView.findViewById(R.id.consent_detail_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grantChild(true);
            }
        });
        mRootView.findViewById(R.id.consent_detail_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grantChild(false);
            }
        });

        // Builds one part_status row per stored link for this consent, showing the child's
        // forename (looked up by fk_Child) and the raw status string. The store is queried on the
        // calling thread.
        final MSAStore store = MSA2Database.get(getActivity()).msa2Store();
        List<ConsentChild> consentChilds = store.selectConsentChildByConsentId(consent.consent_id);

        // Rows are cleared and rebuilt only when links exist; with none, child_list keeps its
        // layout content.
        if ((consentChilds != null) && (consentChilds.size() > 0)) {
            final ViewGroup childList = mRootView.findViewById(R.id.child_list);
            childList.removeAllViews();

            for (final ConsentChild consentChild : consentChilds) {
                final Child child = store.selectChildById(consentChild.fk_Child);
                final String status = consentChild.status;
                final View view = LayoutInflater.from(getContext()).inflate(R.layout.part_status, null);
                ((TextView) view.findViewById(R.id.child_name)).setText(child.forename);
                ((TextView) view.findViewById(R.id.child_status)).setText(status);

                childList.addView(view);
            }
        }

        setTextView(R.id.consent_status_label,translation.getConsent_status());
        setTextView(R.id.name_of_child,translation.getName_of_child());
        setTextView(R.id.consent_detail_child_name,translation.getAddChild());
        setTextView(R.id.more_info,translation.getRequire_more_information());
        ((Button) mRootView.findViewById(R.id.consent_detail_agree)).setText(translation.getiAgree());
        // Enables the buttons only if a child is already selected.
        updateButtons();
        showProgress(false);
        return mRootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).updateUI(17);
    }

    /**
     * Rebuilds the same per-child status rows as onCreateView, so a status saved by sendData shows
     * without reopening the screen. As in onCreateView, an empty query leaves the previous rows in
     * place.
     */
    public void updateheader() {
        final MSAStore store = MSA2Database.get(getActivity()).msa2Store();
        List<ConsentChild> consentChilds = store.selectConsentChildByConsentId(consent.consent_id);

        if ((consentChilds != null) && (consentChilds.size() > 0)) {
            final ViewGroup childList = mRootView.findViewById(R.id.child_list);
            childList.removeAllViews();

            for (final ConsentChild consentChild : consentChilds) {
                final Child child = store.selectChildById(consentChild.fk_Child);
                final String status = consentChild.status;
                final View view = LayoutInflater.from(getContext()).inflate(R.layout.part_status, null);
                ((TextView) view.findViewById(R.id.child_name)).setText(child.forename);
                ((TextView) view.findViewById(R.id.child_status)).setText(status);

                childList.addView(view);
            }
        }
    }

    public void updateButtons() {
        if (mSelectedChild != null) {
            mRootView.findViewById(R.id.consent_detail_agree).setEnabled(true);
            mRootView.findViewById(R.id.consent_detail_disagree).setEnabled(true);
        } else {
            mRootView.findViewById(R.id.consent_detail_agree).setEnabled(false);
            mRootView.findViewById(R.id.consent_detail_disagree).setEnabled(false);
        }
    }

    /**
     * Asks for a PIN before any change is sent; grant is captured for the dialog callback, so the
     * same dialog serves both agree and disagree.
     */
    public void grantChild(final boolean grant) {
        String message = translation.get_enter_pin_request();
        String title = translation.getPin();

        DialogUtils.showPinDialog(getActivity(), message, title, 0, new OnDialogQueryResult() {
            @Override
            public boolean OnDialogResult(boolean positive, final String result) {
                if (positive) {
                    final String pinStored = ConsentDetailFragment.this.getConfigValS("pin");

                    // Sends only on a positive answer whose text exactly matches the stored pin
                    // config value, with both non-empty, so an empty stored pin blocks every
                    // submission. A wrong PIN shows a warning, and a negative answer does nothing.
                    // Each branch returns false from the callback.
                    if (!TextUtils.isEmpty(pinStored) && !TextUtils.isEmpty(result) && result.equals(pinStored)) {
                        sendData(grant);
                        return false;
                    } else {
                        final String msg = "The password you entered is incorrect, please try again.";
                        Utils.showMessageDialog(getActivity(), msg, R.string.warning, null);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Posts the child's consent decision and mirrors it locally. The background work reads the
     * user and school ids from the config table and calls confirmConsent with "granted" or
     * "denied" and the current language code. It returns whether the reply reported success, and
     * the completion then applies the local updates.
     */
    public void sendData(final boolean grant) {
        showProgress(true);
        Tasks.executeInBackground(getActivity(),
                new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() throws Exception {
                        final DaoConfig config = new DaoConfig();
                        final SQLiteDatabase db = getDb();
                        final int userId = config.getValInt("user_id", db);
                        final int schoolId = config.getValInt("school_id", db);
                        final int consentId = consent.consent_id;
                        final int childId = mSelectedChild.id;
                        final String language = AppDefinition.getInstance().getLanguage().getCode();
                        final String status = grant ? "granted" : "denied";

                        final Reply reply = AppDefinition.getInstance().getApi()
                                .confirmConsent(userId, schoolId, consentId, childId, status, language);
                        // A null reply or a false status returns false, which the completion turns
                        // into the error dialog.
                        if ((reply != null) && reply.getStatus()) {
                            final MSAStore store = MSA2Database.get(getActivity()).msa2Store();
                            final List<Child> list = store.selectChildsByConsentAndChildId(consent.consent_id, mSelectedChild.id);

                            // Creates local rows only when this child has no link for this consent
                            // yet: first the child record if it is missing, then a link holding
                            // both keys and the status. For example, a first agree for a child
                            // inserts a link with "granted". A later disagree finds that link and
                            // inserts nothing, and onSuccess below changes its status to "denied".
                            // A null query result skips the inserts.
                            if ((list != null) && (list.size() == 0)) {
                                if (store.selectChildById(mSelectedChild.id) == null) {
                                    store.insert(mSelectedChild);
                                }
                                final ConsentChild consentChild = new ConsentChild();
                                consentChild.fk_Child = mSelectedChild.id;
                                consentChild.fk_ConsentItem = consent.consent_id;
                                consentChild.status = grant ? "granted" : "denied";
                                store.insert(consentChild);
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                }, new Completion<Boolean>() {
                    @Override
                    public void onSuccess(Context context, Boolean result) {
                        showProgress(false);
                        if (result) {
                            final MSAStore store = MSA2Database.get(getActivity()).msa2Store();
                            // Sets the item's consent_granted to 1 or 0 from this child's answer,
                            // so the list tick reflects the latest decision made for any child.
                            final ConsentItem consentItem = store.selectConsentItemById(consent.consent_id);
                            consentItem.consent_granted = grant ? 1 : 0;
                            store.update(consentItem);

                            // Re-reads the link by child and consent and writes the status again.
                            // This needs a link to exist, either from before or inserted in the
                            // background step.
                            final ConsentChild consentChild = store.selectConsentChildByChildAndConsent (mSelectedChild.id, consent.consent_id);
                            consentChild.status = grant ? "granted" : "denied";
                            store.update(consentChild);

                            MSAApplication.getApplication(getActivity()).getGlobalData().putBoolean("update", false);
                            final Bundle bundle = new Bundle();
                            // With mCloseAfterUpdate the screen stays and only the status rows are
                            // redrawn; otherwise goBack is called with an empty bundle.
                            if (mCloseAfterUpdate) {
                                updateheader();
                            } else {
                                goBack(bundle);
                            }
                        } else {
                            Utils.showMessageDialog(getContext(),
                                    translation.getErrorAlertMessage(),
                                    translation.getErrorAlert(),translation.getOk(),null);
                        }
                    }

                    @Override
                    public void onError(Context context, Exception e) {
                        showProgress(false);
                        Utils.showMessageDialog(getContext(),
                                translation.getErrorAlertMessage(),
                                translation.getErrorAlert(),translation.getOk(),null);
                    }
                }
        );
    }


    /**
     * Offers every stored child in a selection dialog. final_list and list_child are filled in the
     * same loop, so the dialog's selected index picks the matching Child copy. With two stored
     * children, choosing index 1 takes the second child's forename and copy.
     */
    public void loadChildList() {
        final MSAStore store = MSA2Database.get(getActivity()).msa2Store();
        final List<Child> list = store.selectAllChilds();
        if (list != null) {
            final List<Child> list_child = new ArrayList<>();
            final String final_list[] = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                final_list[i] = list.get(i).forename;
                // The copy carries only id, forename, surname and email, and it is this copy that
                // sendData may insert into the store.
                list_child.add(new Child(list.get(i).id, list.get(i).forename, list.get(i).surname, list.get(i).email));
            }
            DialogUtils.selectDialog(getActivity(), "Select Child", final_list, new OnClickSelectDialog() {
                @Override
                public void onClickSelectDialog(final int selected, final String text) {
                    // The selection is ignored when the index is out of range or the text is
                    // "Cancel" in any letter case, so a child whose forename is "Cancel" cannot be
                    // picked.
                    if (final_list.length > selected &&
                            final_list[selected].compareToIgnoreCase("Cancel") != 0) {
                        ((TextView) mRootView.findViewById(R.id.consent_detail_child_name)).setText(final_list[selected]);
                        mSelectedChild = list_child.get(selected);
                        updateButtons();
                    }
                }
            });
        }
    }
}
