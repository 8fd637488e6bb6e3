/*
 * Shows the terms and privacy acceptance screen during registration, colours its title from the
 * school passed in the launching intent, and reports acceptance to the caller through the activity
 * result. The intent extras are read once in onCreate. The confirm-immediately flag decides what
 * the confirm button does: it either finishes at once with RESULT_OK, or asks the account view
 * model to record acceptance for the given user id. In the second path the activity finishes from
 * the observer of the view model's confirmation data. API failures that carry a message appear in
 * an error dialog from a second observer.
 */
package uk.co.syrodex.myschoolapp.app.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import uk.co.syrodex.myschoolapp.app.AppCompatActivityExt2;
import uk.co.syrodex.myschoolapp.app.MSAApplication;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.localization.Translation;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.util.ShareUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.AccountViewModel;

public class TermsConditionsActivity extends AppCompatActivityExt2 {
    /**
     * The user id extra is cast to Integer when read, so it must be stored as an int or Integer
     * value; any other serializable type throws ClassCastException in onCreate.
     */
    public static final String BUNDLE_USER_ID = "user_id";
    public static final String BUNDLE_CONFIRM_IMMEDIATELY = "confirm_immediately";
    public static final String BUNDLE_SCHOOL = "school";

    private View progressView;
    /**
     * Captured once when the activity object is built, so every label and dialog text uses the
     * language that was current at that moment.
     */
    private Translation translation = MSAApplication.getInstance().getCurrentTranslation();
    /**
     * Stays null when the intent carries no user id extra, and is handed to the view model
     * unchanged.
     */
    private Integer userId = null;
    private School mSchool;

    /**
     * False unless the launching intent sets the confirm-immediately extra.
     */
    private boolean confirmImmediately = false;
    private AccountViewModel mAccountModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);
        getSupportActionBar().hide();

        mAccountModel = new ViewModelProvider(this).get(AccountViewModel.class);

        // Only a true value ends the screen; false or null leaves it open so the user can try
        // again. The observer is bound to the activity's lifecycle.
        mAccountModel.getConfirmTermsAndConditions().observe(this, confirmed -> {
            if (confirmed != null && confirmed) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // A dialog appears only when the status is false and the message is non-empty. A null
        // response or a blank message shows nothing.
        mAccountModel.getApiResponse().observe(this, response -> {
            if (response != null && !response.getStatus()) {
                String message = response.mErrorMessage;
                if (!TextUtils.isEmpty(message))
                    DialogUtils.showDialog(this, translation.getErrorAlert(), message, translation.getOk(), null);
            }
        });

        progressView = findViewById(R.id.progress);
        // The progress overlay starts hidden.
        hideProgress();

        Intent intent = getIntent();
        if (intent != null) {
            confirmImmediately = intent.getBooleanExtra(BUNDLE_CONFIRM_IMMEDIATELY, false);
            userId = (Integer) intent.getSerializableExtra(BUNDLE_USER_ID);
            // get school parcel
            mSchool = intent.getParcelableExtra(BUNDLE_SCHOOL);
        }

        // The school's colours style only the title view; the rest of the layout keeps its own
        // styling.
        int primaryColor = mSchool.getPrimaryColor();
        int textColor = mSchool.getPrimaryTextColor();

        TextView tv = findViewById(R.id.terms_title);
        tv.setBackgroundColor(primaryColor);
        tv.setTextColor(textColor);

        tv = findViewById(R.id.terms_terms_and_conditions);
        tv.setOnClickListener(view -> {
            ShareUtils.shareWebsite(this, "https://app-vendor.example/terms-conditions-end-user/");
        });
        tv = findViewById(R.id.terms_privacy_policy);
        tv.setOnClickListener(view -> {
            ShareUtils.shareWebsite(this, "https://app-vendor.example/privacy-policy/");
        });

        tv = findViewById(R.id.terms_description);
        tv.setText(translation.getAcceptTermsDescription());
        tv = findViewById(R.id.terms_accept_terms);
        tv.setText(translation.getiAcceptTerms());
        tv = findViewById(R.id.terms_accept_data);
        tv.setText(translation.getiAcceptData());
        // The switches are looked up on each tap, so their current checked state is read at the
        // moment of confirmation.
        findViewById(R.id.terms_confirm).setOnClickListener(v -> {
            Switch swPrivacy = findViewById(R.id.terms_switch_privacy);
            Switch swTerms = findViewById(R.id.terms_switch_terms);

            // Both switches must be on. If either is off, the warning dialog below appears and no
            // result is set.
            if (swTerms.isChecked() && swPrivacy.isChecked()) {
                // With the flag set, RESULT_OK and finish come from the confirmation observer once
                // the view model reports true. Without it, the caller gets RESULT_OK at once and
                // no request is sent from here.
                if (confirmImmediately) {
                    confirmTermsAndConditions(() -> {
                        setResult(Activity.RESULT_OK);
                        finish();
                    });
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } else {
                // The dialog's only button just dismisses it, leaving the user on this screen to
                // change the switches.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_warning)
                        .setMessage(translation.getMustAcceptTerms())
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            // do nothing
                        })
                        .show();
            }
        });
    }

    /**
     * The loading text is set from the translation each time the overlay is shown.
     */
    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        TextView tv = progressView.findViewById(R.id.progress_text);
        tv.setText(translation.getLoading());
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Sends the acceptance request for userId; completion reaches this screen only through the
     * confirmation observer registered in onCreate.
     */
    private void confirmTermsAndConditions(Runnable onFinishListener) {
        mAccountModel.confirmTermsAndConditions(userId);
    }

}
