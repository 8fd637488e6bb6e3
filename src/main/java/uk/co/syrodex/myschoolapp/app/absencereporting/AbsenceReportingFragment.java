/*
 * Handles the absence-report form. Submitting checks that the required fields are filled, then
 * asks for the user's fingerprint, when enabled and available, or the stored PIN. Only a
 * successful check re-reads the fields and uploads an AbsenceReport through the activity-scoped
 * MainViewModel. The upload result comes back as a message: a success dialog goes back to the
 * previous screen when confirmed. The chosen first and return dates are kept as Calendar fields
 * and saved in instance state so the date pickers reopen where they were.
 */
package uk.co.syrodex.myschoolapp.app.absencereporting;

import android.app.AlertDialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.tordaren.uitoolkit2.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.auth.FingerprintAuthManager;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.MainViewModel;

public class AbsenceReportingFragment extends FragmentExt3 {
	private static final String TAG = "AbsenceReportingFragment";

	private static final String BUNDLE_ABSENCE_FIRST_DATE = "first_date";
	private static final String BUNDLE_ABSENCE_RETURN_DATE = "return_date";


	private ViewGroup rootView;

	/**
	 * Formats picked dates as zero-padded day and month with a four-digit year, separated by
	 * slashes; this text is what gets submitted.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Used only to seed each picker's starting date; the submitted dates come from the text
	 * fields.
	 */
	private Calendar absenceFirstDate;
	private Calendar absenceReturnDate;

	private TextView firstDateField;
	private TextView returnDateField;

	private MainViewModel mModel;

	@SuppressWarnings("WeakerAccess")
	public static AbsenceReportingFragment newInstance(Bundle args) {
		AbsenceReportingFragment fragment = new AbsenceReportingFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Calendar is Serializable, so both dates go into the bundle as they are.
		outState.putSerializable(BUNDLE_ABSENCE_FIRST_DATE, absenceFirstDate);
		outState.putSerializable(BUNDLE_ABSENCE_RETURN_DATE, absenceReturnDate);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			absenceFirstDate = (Calendar)savedInstanceState.getSerializable(BUNDLE_ABSENCE_FIRST_DATE);
			absenceReturnDate = (Calendar)savedInstanceState.getSerializable(BUNDLE_ABSENCE_RETURN_DATE);
		} else {
			// Both start as the same "now" instance. The pickers assign new Calendar objects
			// rather than changing it, so picking one date never moves the other.
			absenceFirstDate = absenceReturnDate = Calendar.getInstance();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup)inflater.inflate(R.layout.fragment_absence_reporting, container, false);


		mModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
		// A non-null message means the upload finished. It is cleared right after the dialog is
		// shown, so re-attaching the observer does not show it again.
		mModel.getAbsenceReportMessage().observe(getViewLifecycleOwner(), message -> {
			if (message != null) {
				Utils.showMessageDialog(getActivity(), message, translation.getSuccessAlert(), translation.getOk(), confirmed -> {
					// The activity may have gone by the time the user confirms, so going back is
					// skipped then.
					if (getActivity() != null) {
						getActivity().onBackPressed();
					}
					return false;
				});
				mModel.clearAbsenceReport();
			}
		});


		Button button = (Button)rootView.findViewById(R.id.absence_submit);
		button.setText(translation.getSend());
		// Only validates and starts authentication; the upload itself happens after authentication
		// succeeds.
		button.setOnClickListener(( view -> {
			submitAbsenceRequest();
        }));

		((TextView)rootView.findViewById(R.id.absence_first_name)).setHint(translation.getFirstNameChild());
		((TextView)rootView.findViewById(R.id.absence_surname)).setHint(translation.getSurname());
		((TextView)rootView.findViewById(R.id.absence_reason)).setHint(translation.getReasonForAbsence());
		((TextView)rootView.findViewById(R.id.absence_class)).setHint(translation.getClazz());
		((TextView)rootView.findViewById(R.id.absence_year_group)).setHint(translation.getYearGroup());

		firstDateField = (TextView)rootView.findViewById(R.id.absence_first_date);
		firstDateField.setHint(translation.getFirstDateAbsence());
		firstDateField.setOnClickListener(view -> {
			// Opens at the last chosen first date. Calendar's zero-based month passes straight to
			// and from the picker without shifting.
			DatePickerDialog dpd = DatePickerDialog.newInstance(( newDate, year, monthOfYear, dayOfMonth) -> {
				// Starts from now, so the time of day is kept and only year, month and day are
				// replaced.
				Calendar newCal = Calendar.getInstance();
				newCal.set(Calendar.YEAR, year);
				newCal.set(Calendar.MONTH, monthOfYear);
				newCal.set(Calendar.DATE, dayOfMonth);
				firstDateField.setText(dateFormatter.format(newCal.getTime()));
				absenceFirstDate = newCal;
			}, absenceFirstDate.get(Calendar.YEAR), absenceFirstDate.get(Calendar.MONTH), absenceFirstDate.get(Calendar.DATE));

			dpd.show(getFragmentManager(), "FirstDatePickerFragment");
		});

		returnDateField = (TextView)rootView.findViewById(R.id.absence_expected_return);
		returnDateField.setHint(translation.getDateOfReturn());
		// Mirrors the first-date picker but reads and writes the return date.
		returnDateField.setOnClickListener(view -> {
			DatePickerDialog dpd = DatePickerDialog.newInstance(( newDate, year, monthOfYear, dayOfMonth) -> {
				Calendar newCal = Calendar.getInstance();
				newCal.set(Calendar.YEAR, year);
				newCal.set(Calendar.MONTH, monthOfYear);
				newCal.set(Calendar.DATE, dayOfMonth);
				returnDateField.setText(dateFormatter.format(newCal.getTime()));
				absenceReturnDate = newCal;
			}, absenceReturnDate.get(Calendar.YEAR), absenceReturnDate.get(Calendar.MONTH), absenceReturnDate.get(Calendar.DATE));


			dpd.show(getFragmentManager(), "ReturnDatePickerFragment");
		});

		return rootView;
    }


	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)getActivity()).updateUI(19);
	}

	@Override
	public void onPause() {
		super.onPause();

		//clear values
		mModel.clearAbsenceReport();

	}

	private void authenticateAbsenceRequest() {
		// Falls back to the PIN when fingerprint use is switched off in config or the sensor check
		// reports anything other than available.
		boolean fingerprintEnabled = getConfigValB("fingerprint_enabled");
		if (fingerprintEnabled) {
			FingerprintAuthManager authManager = new FingerprintAuthManager(getContext());
			int authPossible = authManager.checkAuthPossible();
			if (authPossible == FingerprintAuthManager.FINGERPRINT_AUTH_AVAILABLE) {
				performFingerprintAuth(authManager);
			} else {
				performPinAuth();
			}
		} else {
			performPinAuth();
		}
	}

	private void submitAbsenceRequest() {
		// The reason may be empty; every other field must be non-empty after trimming. The date
		// fields only fill once a date has been picked.
		String firstName = ((TextView)rootView.findViewById(R.id.absence_first_name)).getText().toString().trim();
		String surname = ((TextView)rootView.findViewById(R.id.absence_surname)).getText().toString().trim();
		String theClass = ((TextView)rootView.findViewById(R.id.absence_class)).getText().toString().trim();
		String yearGroup = ((TextView)rootView.findViewById(R.id.absence_year_group)).getText().toString().trim();
		String firstDate = ((TextView)rootView.findViewById(R.id.absence_first_date)).getText().toString().trim();
		String returnDate = ((TextView)rootView.findViewById(R.id.absence_expected_return)).getText().toString().trim();
		String reason = ((TextView)rootView.findViewById(R.id.absence_reason)).getText().toString().trim();


		if (firstName.isEmpty() || surname.isEmpty() || theClass.isEmpty() || yearGroup.isEmpty() || firstDate.isEmpty() || returnDate.isEmpty()) {
			Utils.showMessageDialog(getContext(), translation.getFillAllFields(), translation.getErrorAlert(), translation.getOk(), null);
			return;
		}

		//authenticate
		authenticateAbsenceRequest();
	}
	/**
	 * Re-reads the fields at upload time instead of taking them from submitAbsenceRequest,
	 * trimming each one, and includes the possibly empty reason.
	 */
	private void uploadAbsenceRequest() {
		String firstName = ((TextView)rootView.findViewById(R.id.absence_first_name)).getText().toString().trim();
		String surname = ((TextView)rootView.findViewById(R.id.absence_surname)).getText().toString().trim();
		String theClass = ((TextView)rootView.findViewById(R.id.absence_class)).getText().toString().trim();
		String yearGroup = ((TextView)rootView.findViewById(R.id.absence_year_group)).getText().toString().trim();
		String firstDate = ((TextView)rootView.findViewById(R.id.absence_first_date)).getText().toString().trim();
		String returnDate = ((TextView)rootView.findViewById(R.id.absence_expected_return)).getText().toString().trim();
		String reason = ((TextView)rootView.findViewById(R.id.absence_reason)).getText().toString().trim();

		AbsenceReport report = new AbsenceReport(firstName, surname, theClass, yearGroup, firstDate, returnDate, reason);
		mModel.uploadAbsenceReport(report);
	}

	/**
	 * The dialog cannot be dismissed by tapping outside it. Every callback but help dismisses it,
	 * and only success uploads.
	 */
	private void performFingerprintAuth(FingerprintAuthManager authManager) {
		AlertDialog fingerDialog = new AlertDialog.Builder(getContext())
				.setCancelable(false)
				.setView(getLayoutInflater().inflate(R.layout.dialog_user_details_fingerprint_auth, null, false))
				.setNegativeButton(translation.getCancel(), (dialogInterface, i) -> {
					// Stops the sensor; the button then closes the dialog without uploading.
					authManager.cancelFingerprintAuth();
				})
				.setPositiveButton("Use password", (dialogInterface, i) -> {
					// Cancels the sensor before opening the PIN dialog so the fingerprint
					// callbacks stop.
					authManager.cancelFingerprintAuth();
					dialogInterface.dismiss();
					performPinAuth();
				})
				.create();

		fingerDialog.show();
		// Listening starts only after the dialog is visible; the callbacks below refer to that
		// dialog.
		authManager.performFingerprintAuth(new FingerprintManager.AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				// An error closes the dialog silently, with no upload and no message.
				fingerDialog.dismiss();
			}

			@Override
			public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
				// Help (such as a finger moved too fast) is not final: the sensor keeps listening,
				// so the dialog stays open with its Cancel and PIN buttons.
			}

			@Override
			public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
				fingerDialog.dismiss();
				uploadAbsenceRequest();
			}

			@Override
			public void onAuthenticationFailed() {
				// A single unmatched finger ends the attempt: the dialog closes and listening
				// stops instead of allowing a retry.
				fingerDialog.dismiss();
				authManager.cancelFingerprintAuth();

				// Skipped if the fragment has detached, since the dialog needs a context.
				if (getContext() != null) {
					DialogUtils.showDialog(getContext(), translation.getErrorAlert(), "Authentication failed", translation.getOk(), null);
				}
			}
		});

	}

	/**
	 * Compares the typed text exactly with the stored "pin" config value, with no trimming and
	 * with case sensitivity. A match uploads and a mismatch shows an error; a null stored PIN
	 * never matches.
	 */
	private void performPinAuth() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(translation.getEnterYourPin());
		EditText editText = new EditText(getContext());
		// Masks the input with a text keyboard, so the PIN is not limited to digits.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setView(editText);
		builder.setPositiveButton(translation.getDone(), ( dialogInterface, i) -> {
			String pin = getConfigValS("pin");
			String input = editText.getText().toString();
			if (input.equals(pin)) {
				uploadAbsenceRequest();

			} else {
				DialogUtils.showDialog(getContext(), translation.getErrorAlert(), translation.getNoMatchPin(), translation.getOk(), null);
			}
		});
		// A null listener means Cancel just closes the dialog with no upload.
		builder.setNegativeButton(translation.getCancel(), null);
		builder.create().show();
		editText.requestFocus();

	}

}
