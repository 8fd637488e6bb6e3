/*
 * Builds the settings screen. It labels each control with translated text, fills the user's
 * details from stored config values, and wires the buttons to AccountViewModel or to screen
 * navigation. The view model's LiveData replies (account deleted, forgotten PIN, details updated)
 * are observed for the view's lifetime and turned into a fresh login task or a message dialog.
 * Saving details is a chain: updateDetails checks the fields, then asks for a fingerprint or the
 * PIN, and only a passed check reaches performDetailsUpdateApiCall, which sends the update. Adding
 * a school launches LoginActivity for a result and stores the returned school locally. The host
 * activity must be a MainActivity.
 */
package uk.co.syrodex.myschoolapp.app.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.ViewModelProvider;

import com.tordaren.uitoolkit2.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.LoginActivity;
import uk.co.syrodex.myschoolapp.app.MSAApplication;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.auth.FingerprintAuthManager;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.models.SchoolEntity;
import uk.co.syrodex.myschoolapp.app.push.PushNotificationActivity;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.AccountViewModel;

/**
 * Relies on members inherited from FragmentExt3 that are not declared here: translation for every
 * label, getConfigValS and getConfigValB for stored values, getDatabase, and showFragment.
 */
public class SettingsFragment extends FragmentExt3 {

    private static final String TAG = "SettingsFragment";
    /**
     * Key under which the add-school result Intent is expected to carry a School parcelable;
     * mAddSchool reads it.
     */
    public static final String BUNDLE_SCHOOL = "school";
    private static final int REQUEST_ADD_SCHOOL = 1001;

    /**
     * Kept after onCreateView so later calls can look up views by id; updateCurrentLanguage,
     * updateDetails and performDetailsUpdateApiCall therefore need onCreateView to have run first.
     */
    private ViewGroup rootView;
    /**
     * Obtained with ViewModelProvider(this), so it is scoped to this fragment and survives
     * configuration changes together with its pending replies.
     */
    private AccountViewModel mAccountModel;


    /**
     * The bundle is set as the fragment arguments, so it is restored when the system recreates the
     * fragment.
     */
    public static SettingsFragment newInstance(Bundle bundle) {
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setArguments(bundle);
        return settingsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);

        mAccountModel = new ViewModelProvider(this).get(AccountViewModel.class);

        // Null means no result yet and false means nothing to do; only true restarts at
        // LoginActivity, and CLEAR_TASK with NEW_TASK empties the task so Back cannot return to
        // this account's screens.
        mAccountModel.getAccountDeleted().observe(getViewLifecycleOwner(), accountDeleted -> {
            if (accountDeleted != null) {
                if (accountDeleted) {
                    Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                         Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                         Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(loginIntent);
                }
            }
        });

        // Success needs both a true status and non-null mData; a true status with no data still
        // shows the generic error dialog.
        mAccountModel.getForgottenPinReply().observe(getViewLifecycleOwner(), forgottenPinReply -> {
            if (forgottenPinReply != null) {
                if (forgottenPinReply.getStatus() && forgottenPinReply.mData != null) {
                    Utils.showMessageDialog(
                            getContext(),
                            translation.getPinEmailMessage(),
                            translation.getSuccessAlert(),
                            translation.getOk(),
                            null);
                } else {
                    Utils.showMessageDialog(
                            getContext(),
                            translation.getErrorAlertMessage(),
                            translation.getErrorAlert(),
                            translation.getOk(),
                            null);
                }
                // Cleared once handled, because LiveData hands its latest value to every new
                // observer, so a recreated view would otherwise show the same dialog again.
                mAccountModel.clearForgottenPinReply();
            }
        });

        // On failure the reply's own mErrorMessage is shown when present; otherwise the generic
        // translated error text is used.
        mAccountModel.getUpdateInfoReply().observe(getViewLifecycleOwner(), replyData -> {
            if (replyData != null) {
                if (replyData.getStatus()) {
                    DialogUtils.showDialog(
                            getContext(),
                            translation.getSuccess(),
                            translation.getDetailsUpdated(),
                            translation.getOk(),
                            null);
                } else {
                    DialogUtils.showDialog(
                            getContext(),
                            translation.getErrorAlert(),
                            replyData.mErrorMessage != null ? replyData.mErrorMessage : translation.getErrorAlertMessage(),
                            translation.getOk(),
                            null);
                }
                mAccountModel.clearDetailUpdateReply();
            }
        });

        // The tap is forwarded only when the host activity implements
        // SettingsNotificationGroupsOnClickListener; otherwise it does nothing.
        Button notificationGroupsButton = rootView.findViewById(R.id.settings_change_notification_groups);
        notificationGroupsButton.setText(translation.getChooseGroups());
        notificationGroupsButton.setOnClickListener(view -> {
            if (getActivity() instanceof SettingsNotificationGroupsOnClickListener) {
                ((SettingsNotificationGroupsOnClickListener) getActivity()).onNotificationGroupsClicked();
            }
        });

        Button forgottenPinButton = rootView.findViewById(R.id.settings_forgotten_pin);
        forgottenPinButton.setText(translation.getForgottenPin());
        forgottenPinButton.setOnClickListener(view -> onForgottenPinClicked());

        Button logoutButton = rootView.findViewById(R.id.settings_logout);
        logoutButton.setText(translation.getLogout());
        logoutButton.setOnClickListener(view -> logout());

        // The host must be a MainActivity; school supplies the language flag and school name below.
        School school = ((MainActivity) getActivity()).getSchool();

        // In the standalone build both school buttons are hidden and get no listeners.
        Button addSchoolButton = rootView.findViewById(R.id.settings_add_school);
        if (MSAApplication.isStandaloneApp()) {
            addSchoolButton.setVisibility(View.GONE);
        } else {
            addSchoolButton.setText(translation.getAddSchool());
            addSchoolButton.setOnClickListener((view) -> {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // The result comes back through mAddSchool, which must be registered before the
                // fragment is created.
                intent.putExtra("add_school_flag", true);
                mAddSchool.launch(intent);
            });
        }

        Button changeSchoolButton = rootView.findViewById(R.id.settings_change_school);
        if (MSAApplication.isStandaloneApp()) {
            changeSchoolButton.setVisibility(View.GONE);
        } else {
            changeSchoolButton.setText(translation.getChangeSchool());
            // The same showFragment call is used in both navigation buttons, with a different
            // first argument in each.
            changeSchoolButton.setOnClickListener(view -> showFragment(34, false, null, false));
        }

        Button updateDetailsButton = rootView.findViewById(R.id.settings_update_details);
        updateDetailsButton.setText(translation.getUpdateDetails());
        updateDetailsButton.setOnClickListener(view -> updateDetails());

        // A Boolean that may be null; a null flag is treated like false and hides both the
        // language button and the current-language label.
        Boolean translation_flag = school.translation_flag;
        Button changeLanguageButton = rootView.findViewById(R.id.settings_change_language);

        if (translation_flag != null && translation_flag) {
            changeLanguageButton.setText(translation.getChangeLanguage());
            changeLanguageButton.setOnClickListener(view -> showFragment(35, false, null, false));

            // onResume calls this again, so the label also picks up a language chosen on the
            // screen opened by the button.
            updateCurrentLanguage();

        } else {
            changeLanguageButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.settings_current_language).setVisibility(View.GONE);
        }

        TextView currentSchoolText = rootView.findViewById(R.id.settings_current_school);
        // For example, the label "Viewing" and the school name "Hill School" display as "Viewing
        // Hill School".
        currentSchoolText.setText(translation.getViewing() + " " + school.school_name);

        TextView forenameText = rootView.findViewById(R.id.settings_user_name);
        forenameText.setHint(translation.getForename());
        // Each field is prefilled from its config key; the telephone field reads the key "number",
        // not "tel".
        forenameText.setText(getConfigValS("forename"));

        TextView surnameText = rootView.findViewById(R.id.settings_user_surname);
        surnameText.setHint(translation.getSurname());
        surnameText.setText(getConfigValS("surname"));

        TextView emailText = rootView.findViewById(R.id.settings_user_email);
        emailText.setHint(translation.getUserEmail());
        emailText.setText(getConfigValS("email"));

        TextView telText = rootView.findViewById(R.id.settings_user_tel);
        telText.setHint(translation.getUserTel());
        telText.setText(getConfigValS("number"));

        View removeAccountView = rootView.findViewById(R.id.settings_remove_account);
        // Only the Yes button calls removeAccount; the outcome arrives later through the
        // getAccountDeleted observer set up above.
        removeAccountView.setOnClickListener(view -> new AlertDialog.Builder(getContext())
                .setTitle(R.string.settings_remove_account_dialog_title)
                .setMessage(R.string.settings_remove_account_dialog_text)
                .setPositiveButton(R.string.dialog_yes, (dialog, which) -> removeAccount())
                .setNegativeButton(R.string.dialog_cancel, null)
                .show());

        // The version view may be missing from the layout, so it is used only when found.
        TextView tv = rootView.findViewById(R.id.ver);
        if (tv != null) {

            tv.setText("Version " + Utils.getVersion(getActivity()));

            tv.setOnClickListener(view -> {
            });
        }

        return rootView;
    }

    /**
     * Posts one fixed sample notification whose extras point at a calendar event, opened through
     * PushNotificationActivity.
     */
    public void testNotification() {
        Map<String, String> params = new HashMap<>();
        Context context = MSAApplication.getContextExt();

        params.put("title_data", "mSA Sandbox: Calendar");
        params.put("body_data", "mSA Sandbox: Calendar");
        params.put("target", "calendar-event");
        params.put("calendar_event_id", "383397");

        String channelId = "msa";

        // Create Android O notification channel if required
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelName = "mSA";
            String channelDescription = "mSA channel";
            int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel msaChannel = new NotificationChannel(channelId, channelName, channelImportance);
            msaChannel.setDescription(channelDescription);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(msaChannel);
        }


        Intent notificationIntent = new Intent(context, PushNotificationActivity.class);

        notificationIntent.addFlags(      Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        String value;

        // Every entry of params becomes a string extra that PushNotificationActivity can read.
        if (params.size() > 0) {
            Set<String> keys = params.keySet();
            Iterator<String> itr = keys.iterator();
            String key;

            while (itr.hasNext()) {
                key = itr.next();
                value = params.get(key);
                notificationIntent.putExtra(key, value);
                Log.d(TAG, "*** Intent:Val = " + key + ", " + value);
            }
        }


        // FLAG_ONE_SHOT lets the intent fire once; FLAG_IMMUTABLE stops the extras from being
        // changed and is required from Android 12 onwards.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
        );



        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText("Test Calendar")
                .setAutoCancel(true)
                .setSound(soundUri)
                .setDefaults(android.app.Notification.DEFAULT_SOUND)
                .setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int mNotificationId = 0;
        // The fixed id 0 makes each call replace the earlier sample notification instead of adding
        // another one.
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateUI(14);
        // Refreshes the language label on every return to this screen, even when the label is
        // hidden.
        updateCurrentLanguage();
    }

    public void onForgottenPinClicked() {
        mAccountModel.forgottenPin();
    }

    /**
     * For example, the label "Current language" and the lang_name value "French" produce "Current
     * language: French".
     */
    private void updateCurrentLanguage() {
        TextView tv = rootView.findViewById(R.id.settings_current_language);
        tv.setText(translation.getCurrentLanguage() + ": " + getConfigValS("lang_name"));
    }

    /**
     * All four trimmed fields must be non-empty, so a name of only spaces counts as empty.
     * Identity is then checked with a fingerprint when that is enabled and usable, and with the
     * PIN otherwise.
     */
    private void updateDetails() {
        String forename = ((TextView) rootView.findViewById(R.id.settings_user_name)).getText().toString().trim();
        String surname = ((TextView) rootView.findViewById(R.id.settings_user_surname)).getText().toString().trim();
        String email = ((TextView) rootView.findViewById(R.id.settings_user_email)).getText().toString().trim();
        String tel = ((TextView) rootView.findViewById(R.id.settings_user_tel)).getText().toString().trim();
        if (TextUtils.isEmpty(forename) || TextUtils.isEmpty(email) || TextUtils.isEmpty(surname) || TextUtils.isEmpty(tel)) {
            Utils.showMessageDialog(getActivity(),
                    translation.getFillAllFields(),
                    translation.getErrorAlert(),
                    translation.getOk(),
                    null);
            return;
        }

        // Get fingerprint auth details, if required
        if (getConfigValB("fingerprint_enabled")) {
            FingerprintAuthManager fpam = new FingerprintAuthManager(getContext());
            // Any result other than FINGERPRINT_AUTH_AVAILABLE, for example no enrolled fingers,
            // falls back to the PIN dialog.
            int fpResult = fpam.checkAuthPossible();

            if (fpResult == FingerprintAuthManager.FINGERPRINT_AUTH_AVAILABLE) {
                performFingerprintAuth(fpam);
            } else {
                // Switching to PIN auth mode since fingerprint is not available
                performPinAuth();
            }
            }else {
                // Get PIN auth details and perform API call
                performPinAuth();
            }

    }

    /**
     * The dialog cannot be cancelled with Back or an outside tap, so it closes only through its
     * two buttons or the callbacks below. Each closing path also stops the sensor or leads to a
     * follow-up step.
     */
    private void performFingerprintAuth(FingerprintAuthManager fpam) {
        // Build the fingerprint auth dialog
        AlertDialog fpDialog = new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setView(getLayoutInflater().inflate(R.layout.dialog_user_details_fingerprint_auth, null, false))
                .setNegativeButton(translation.getCancel(), (dialog, which) -> fpam.cancelFingerprintAuth())
                .setPositiveButton("Use password", (dialog, which) -> {
                    // The sensor is stopped before the PIN dialog opens, so a late fingerprint
                    // cannot start a second update.
                    fpam.cancelFingerprintAuth();
                    dialog.dismiss();
                    performPinAuth();
                })
                .create();

        // Display it on screen
        fpDialog.show();

        // Perform the auth with the callback
        fpam.performFingerprintAuth(new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // Errors, including cancellation after a button press, close the dialog and show
                // nothing further, and no update is sent.
                fpDialog.dismiss();
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                // Help (such as a finger moved too fast) is not final: the sensor keeps listening,
                // so the dialog stays open with its Cancel and PIN buttons.
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                fpDialog.dismiss();
                // The update reads the fields again at this point, so it sends whatever the fields
                // hold when the fingerprint is accepted.
                performDetailsUpdateApiCall();
            }

            @Override
            public void onAuthenticationFailed() {
                // A failed match closes the dialog and cancels the sensor straight away, so the
                // user must start again from the update button.
                fpDialog.dismiss();
                fpam.cancelFingerprintAuth();

                // The fragment may already be detached when the callback arrives, and then
                // getContext returns null and no dialog is shown.
                if (getContext() != null) {
                    DialogUtils.showDialog(getContext(), translation.getErrorAlert(), "Authentication failed", translation.getOk(), null);
                }
            }
        });
    }

    /**
     * The typed text must equal the stored "pin" config value exactly, with no trimming. A match
     * sends the update, a mismatch shows an error, and Cancel does nothing.
     */
    private void performPinAuth() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(translation.getEnterYourPin());

        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);
        builder.setPositiveButton(translation.getDone(), (dialog, which) -> {
            String pin = getConfigValS("pin");
            if (input.getText().toString().equals(pin)) {
                performDetailsUpdateApiCall();
            } else {
                DialogUtils.showDialog(
                        getContext(),
                        translation.getErrorAlert(),
                        translation.getNoMatchPin(),
                        translation.getOk(),
                        null);
            }
        });
        builder.setNegativeButton(translation.getCancel(), null);
        builder.create().show();
        // Focus is requested after show() so the password field is ready for typing.
        input.requestFocus();
    }

    /**
     * Repeats the empty-field check because this runs after an authentication dialog, and the
     * fields can change while that dialog is open. The reply comes back through the
     * getUpdateInfoReply observer.
     */
    private void performDetailsUpdateApiCall() {
        String forename = ((TextView) rootView.findViewById(R.id.settings_user_name)).getText().toString().trim();
        String surname = ((TextView) rootView.findViewById(R.id.settings_user_surname)).getText().toString().trim();
        String email = ((TextView) rootView.findViewById(R.id.settings_user_email)).getText().toString().trim();
        String tel = ((TextView) rootView.findViewById(R.id.settings_user_tel)).getText().toString().trim();
        if (TextUtils.isEmpty(forename) || TextUtils.isEmpty(email) || TextUtils.isEmpty(surname) || TextUtils.isEmpty(tel)) {
            Utils.showMessageDialog(getActivity(),
                    translation.getFillAllFields(),
                    translation.getErrorAlert(),
                    translation.getOk(),
                    null);
            return;
        }

        mAccountModel.detailsUpdate(forename, surname, email, tel);
    }

    private void logout() {
        mAccountModel.logout();
    }

    private void removeAccount() {
        mAccountModel.removeAccount();
    }

    /**
     * Registered in a field initializer so that registration happens before the fragment is
     * created, as registerForActivityResult requires. The result code is not read: any returned
     * Intent carrying a School under BUNDLE_SCHOOL is stored.
     */
    ActivityResultLauncher<Intent> mAddSchool = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

                if (result != null && result.getData() != null) {

                    School schoolListed = result.getData().getParcelableExtra(BUNDLE_SCHOOL);
                    if (schoolListed != null) {

                        // Only the school id and name are saved, as a SchoolEntity row, and a
                        // success dialog follows.
                        getDatabase().insertSchoolEntity(new SchoolEntity(schoolListed.school_id, schoolListed.school_name)); // Add new school to drop down
                        DialogUtils.showDialog(getContext(),
                                translation.getSuccessAlert(),
                                translation.getSchoolAddedMessage(),
                                translation.getOk(),
                                null);
                    }
                }
            }
    );
}
