/*
 * Lets the user change their password by entering the old one, a new one and its confirmation,
 * checks them on the device, then sends them to the server on a background task. On success it
 * returns the new password to the calling screen in the result intent and finishes. The user id
 * and an optional school come from the launching intent; the school sets the page colour and
 * background image. A forgotten-password dialog sends an email address and the school id through
 * the ApiViewModel, and a LiveData observer set up in onCreate shows the success message when the
 * view model reports back.
 */
package uk.co.syrodex.myschoolapp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.tordaren.uitoolkit2.Utils;
import com.tordaren.uitoolkit2.models.Reply;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import uk.co.syrodex.myschoolapp.app.localization.Translation;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

public class ChangePasswordActivity extends AppCompatActivityExt2 {

    /**
     * Intent extra keys read in onCreate: the user id must be stored as a Serializable Integer and
     * the school as a Parcelable.
     */
    public static final String BUNDLE_CONFIRM_IMMEDIATELY = "confirm_immediately";
    public static final String BUNDLE_USER_ID = "user_id";
    public static final String BUNDLE_SCHOOL = "school";
    private School mSchool;
    private View progressView;

    private Translation translation = MSAApplication.getInstance().getCurrentTranslation();
    /**
     * Stays null when the launching intent carries no user id; it is passed unchanged to the
     * server call.
     */
    private Integer userId = null;
    private boolean confirmImmediately = false;
    private ApiViewModel mApiModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().hide();

        mApiModel = new ViewModelProvider(this).get(ApiViewModel.class);

        // Registered before any request can start, so every non-null value the view model
        // publishes after a forgotten-password request shows the success dialog; null values are
        // ignored.
        mApiModel.getForgottenPinWithEmail().observe(this, aBoolean -> {
            if (aBoolean != null) {
                Utils.showMessageDialog(ChangePasswordActivity.this,
                        translation.getPinEmailMessage(),
                        translation.getSuccessAlert(),
                        translation.getOk(), null);
            }
        });

        progressView = findViewById(R.id.progress);
        // The progress view starts hidden and is shown only while the password request is running.
        hideProgress();

        Intent intent = getIntent();
        if (intent != null) {
            confirmImmediately = intent.getBooleanExtra(BUNDLE_CONFIRM_IMMEDIATELY, false);
            // The cast throws ClassCastException if the extra was stored as a type other than
            // Integer.
            userId = (Integer) intent.getSerializableExtra(BUNDLE_USER_ID);
            mSchool = intent.getParcelableExtra(BUNDLE_SCHOOL);
        }

        ((TextView) findViewById(R.id.new_password_required_description_label)).setText(translation.get_password_change_required());
        ((EditText) findViewById(R.id.new_password_field)).setHint(translation.get_new_password());
        ((EditText) findViewById(R.id.old_password_field)).setHint(translation.get_old_password());
        ((EditText) findViewById(R.id.confirm_new_password_field)).setHint(translation.get_confirm_new_password());
        // The runnable runs only after the server accepts the change; it reads the new password
        // again from the field and returns it under "new_password" with RESULT_OK before closing.
        findViewById(R.id.new_password_confirm).setOnClickListener(view -> confirmNewPassword(() -> {
            String newPassword = ((EditText) findViewById(R.id.new_password_field)).getText().toString();
            Intent result = new Intent();
            result.putExtra("new_password", newPassword);
            setResult(Activity.RESULT_OK, result);
            finish();
        }));
        findViewById(R.id.btn_forgotten_pin_change_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePasswordActivity.this.forgottenPin();
            }
        });

        if (mSchool != null) {
            findViewById(R.id.page_school_layout).setBackgroundColor(mSchool.getPrimaryColor());
            // The background image view is shown and loaded only when the school has a non-empty
            // image name; its URL is built by the API from that name.
            if (!TextUtils.isEmpty(mSchool.menu_page_image)) {
                findViewById(R.id.backgroundChange).setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(getApi().getResourceUrl(mSchool.menu_page_image))
                        .into(((ImageView) findViewById(R.id.backgroundChange)));
            }
        }

    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        ((TextView) progressView.findViewById(R.id.progress_text)).setText(translation.getLoading());
    }

    /**
     * Checks run in order (all filled, confirmation matches, strength rule) and each failure shows
     * a dialog and returns, so no request is sent; the runnable is called only on a successful
     * reply.
     */
    private void confirmNewPassword(Runnable onFinishListener) {

        EditText newPasswordField = ((EditText) findViewById(R.id.new_password_field));
        EditText oldPasswordField = ((EditText) findViewById(R.id.old_password_field));
        EditText confirmPasswordField = ((EditText) findViewById(R.id.confirm_new_password_field));

        String newPassword = newPasswordField.getText().toString();
        String oldPassword = oldPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(confirmPassword)) {
            Utils.showMessageDialog(ChangePasswordActivity.this, translation.getFillAllFields(), translation.getErrorAlert(), translation.getOk(), null);
            return;
        }

        // Comparison is exact and case-sensitive, so "Abc123" and "abc123" do not match.
        if (!newPassword.equals(confirmPassword)) {
            Utils.showMessageDialog(ChangePasswordActivity.this, translation.get_passwords_dont_match(), translation.getErrorAlert(), translation.getOk(), null);
            return;
        }

        int numbers = uk.co.syrodex.myschoolapp.app.util.Utils.getCountNumbers(newPassword);
        int lowercase = uk.co.syrodex.myschoolapp.app.util.Utils.getLowerCase(newPassword);
        int uppercase = uk.co.syrodex.myschoolapp.app.util.Utils.getUpperCase(newPassword);

        // The new password needs at least 6 characters, at least one digit, one lowercase and one
        // uppercase letter, as counted by the util helpers; for example "Abcde1" passes, while
        // "abcdef1" fails for lack of an uppercase letter.
        if (!(newPasswordField.length() >= 6 && numbers >= 1 && lowercase >= 1 && uppercase >= 1)) {
            Utils.showMessageDialog(ChangePasswordActivity.this, translation.get_failed_password_validation(), translation.getErrorAlert(), translation.getOk(), null);
            return;
        }

        showProgress();

        // The API call runs off the main thread and its reply is handed to the Completion
        // callbacks below.
        Tasks.executeInBackground(ChangePasswordActivity.this, () -> {
            return getApi().confirmNewPassword(userId, oldPassword, newPassword);
        }, new Completion<Reply>() {
            @Override
            public void onSuccess(Context context, Reply result) {
                // A null reply or a false status counts as failure: the server's error text is
                // shown when there is a reply, otherwise the generic translated message.
                if (result == null || !result.getStatus()) {
                    hideProgress();
                    Utils.showMessageDialog(ChangePasswordActivity.this, result != null ? result.mErrorMessage : translation.getErrorAlertMessage(), translation.getErrorAlert(), translation.getOk(), null);
                    return;
                }
                hideProgress();
                onFinishListener.run();
            }

            @Override
            public void onError(Context context, Exception e) {
                // A thrown exception hides the progress view by id and shows only the generic
                // error message.
                setVisibility(R.id.progress, false);
                DialogUtils.showDialog(ChangePasswordActivity.this, translation.getErrorAlert(), translation.getErrorAlertMessage(), translation.getOk(), null);
            }
        });
    }

    /**
     * Builds a dialog that cannot be dismissed by tapping outside it; OK sends the typed email
     * with the school id as a string, and the outcome comes back through the observer set up in
     * onCreate.
     */
    private void forgottenPin() {
        final View pinDialogView = getLayoutInflater().inflate(R.layout.dialog_forgotten_pin, null, false);
        ((TextView) pinDialogView.findViewById(R.id.dialog_forgotten_pin_text)).setText(translation.get_enter_email_reset());
        AlertDialog pinDialog = new AlertDialog.Builder(this)
                .setTitle("Forgotten password")
                .setView(pinDialogView)
                .setCancelable(false)
                .setPositiveButton(translation.getOk(), (dialog, which) -> {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    // The input is looked up through the dialog, which holds the inflated custom
                    // view.
                    EditText editText = (EditText) alertDialog.findViewById(R.id.dialog_forgotten_pin_input);
                    String email = editText.getText().toString();
                    mApiModel.forgottenPinWithEmail(email, String.valueOf(mSchool.school_id));
                })
                .setNegativeButton(translation.getCancel(), null)
                .create();
        pinDialog.show();
    }
}
