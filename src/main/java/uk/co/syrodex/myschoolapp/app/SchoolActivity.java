/*
 * Drives a school's entry screen: a buttons page, a sign-in form and a registration form, switched
 * by updateUI. Login, registration and forgotten-pin requests go through an ApiViewModel, whose
 * LiveData results are observed in onCreate. Before calling loginUser or registerUser, each
 * request path asks FirebaseMessaging for a push token and stores it in config under "token";
 * those two methods read the form fields. Error replies go to handleErrorApiResponse, which may
 * open the terms or change-password screen under REQUEST_TERMS_LOGIN, and onActivityResult then
 * retries sign-in. A successful login opens SplashActivity with the school's UI object and
 * finishes this screen, whether it was typed in or sent automatically by onResume from a stored
 * school_id, email and pin.
 */
package uk.co.syrodex.myschoolapp.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tordaren.uitoolkit2.Logger;
import com.tordaren.uitoolkit2.Utils;
import com.tordaren.uitoolkit2.models.Reply;

import java.util.List;

import org.json.JSONObject;

import uk.co.syrodex.myschoolapp.app.auth.FingerprintAuthManager;
import uk.co.syrodex.myschoolapp.app.localization.Translation;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;
import uk.co.syrodex.myschoolapp.app.models.UserType;
import uk.co.syrodex.myschoolapp.app.register.TermsConditionsActivity;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.util.ShareUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

/**
 * Handles every button click of its layout in onClick and keeps the current school's UI settings
 * for all requests and launched screens.
 */
public class SchoolActivity extends AppCompatActivityExt2 implements View.OnClickListener
{
	/**
	 * Extra key; the launching intent's value is read into mSchool, and this class also puts mUI
	 * under this key when opening the terms and change-password screens.
	 */
	public static final String ARG_SELECTED_SCHOOL = "school";
	/**
	 * Extra key for the School UI object; read in onCreate and passed on to SplashActivity and
	 * MainActivity.
	 */
	public static final String ARG_SCHOOL_UI = "ui";

	private final static String TAG = SchoolActivity.class.getSimpleName();
	private JSONObject mNotifikace;
	private SchoolBrief mSchool;
	/**
	 * School object from the ARG_SCHOOL_UI extra; supplies colours, the background image, which
	 * buttons show, the user types and the school_id sent by the sign-in, registration and
	 * forgotten-pin forms.
	 */
	private School mUI;
	/**
	 * Obtained from ViewModelProvider, so it outlives configuration changes; its LiveData fields
	 * carry the results observed in onCreate.
	 */
	private ApiViewModel mApiModel;

	/**
	 * Request codes that onActivityResult branches on; REQUEST_TERMS_VISITOR is used for the
	 * visitor view in MainActivity rather than a terms screen.
	 */
	private static final int REQUEST_TERMS_REGISTER = 1001;
	private static final int REQUEST_TERMS_LOGIN = 1002;
	private static final int REQUEST_TERMS_VISITOR = 1003;

	private Translation translation;
	/**
	 * Progress overlay, looked up again on every showProgress call.
	 */
	private View progress;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school);
		getSupportActionBar().hide();

		// LiveData delivers to these observers only once the activity is started, so the lambdas
		// can use translation and mUI even though both are assigned further down in onCreate.
		mApiModel = new ViewModelProvider(this).get(ApiViewModel.class);

		// A successful login from loginUser goes straight to SplashActivity.
		mApiModel.getUser().observe(this, user -> {
			if (user != null) {
				finishSuccessfulLogin();
			}
		});

		// Result of loginUserExt, the automatic login started in onResume; it ends the same way as
		// finishSuccessfulLogin.
		mApiModel.getUserExt().observe(this, user -> {
			if (user != null) {
				Intent intent = new Intent(this, SplashActivity.class);
				intent.putExtra(ARG_SCHOOL_UI, mUI);
				startActivity(intent);
				finish();
			}
		});

		// After registration, fingerprint use is offered first; finishSuccessfulLogin runs once
		// the offer is answered, cancelled or skipped.
		mApiModel.getUserRegister().observe(this, user -> {
			if (user != null) {
				processFingerprintAuthFeatureRequest(this, () -> finishSuccessfulLogin());
			}
		});

		mApiModel.getUserErrorReply().observe(this, reply -> {
			if (reply != null) {
				handleErrorApiResponse(reply, false);
			}
		});

		// A failed automatic login only shows a dialog and leaves the user on this screen. Unlike
		// the other error observers it bypasses handleErrorApiResponse, so no terms or
		// new-password prompt is offered. A reply with status true or without a message gets the
		// generic text.
		mApiModel.getUserErrorReplyExt().observe(this, reply -> {
			if (reply != null) {
				if (reply == null || reply.getStatus() || reply.mErrorMessage == null) {
					Utils.showMessageDialog(this, translation.getErrorAlertMessage(), translation.getErrorAlert(), translation.getOk(), null);
				} else {
					Utils.showMessageDialog(this, reply.mErrorMessage, translation.getErrorAlert(), translation.getOk(), null);
				}
			}
		});

		mApiModel.getUserErrorReplyRegister().observe(this, reply -> {
			if (reply != null) {
				handleErrorApiResponse(reply, false);
			}
		});

		// Both outcomes of the forgotten-pin request arrive here. A false status or missing data
		// shows the generic error with the server message appended; otherwise the pin-email
		// confirmation is shown.
		mApiModel.getUserErrorReplyForgotten().observe(this, reply -> {
			if (reply != null) {
				if(!reply.getStatus() || reply.mData==null) {
					Utils.showMessageDialog(this, translation.getErrorAlertMessage() + " - " + reply.mErrorMessage, translation.getErrorAlert(), translation.getOk(), null);
				} else {
					Utils.showMessageDialog(this, translation.getPinEmailMessage(), translation.getSuccessAlert(), translation.getOk(), null);
				}
			}
		});

		translation = AppDefinition.getInstance().getCurrentTranslation();
		// Both values come from the launching intent via getExtrasT; mUI must be present, because
		// its primary colour is used a few lines below.
		mSchool = getExtrasT(ARG_SELECTED_SCHOOL);
		mUI = getExtrasT(ARG_SCHOOL_UI);
		Window window = getWindow();
		// setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// finally change the color
		window.setStatusBarColor(mUI.getPrimaryColor());
		((EditText)findViewById(R.id.pin_register)).setHint(translation.getCreatePin());
		((EditText)findViewById(R.id.pin)).setHint(translation.getPin());
		((Button)findViewById(R.id.btn_back)).setText(translation.getBackToSelect());

		// The back-to-selection button stays visible only when the running package is this one;
		// any other package name hides it.
		if(!getApplicationContext().getPackageName().equals("uk.co.syrodex.myschoolapp.app")) {
			findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
		}

		progress = findViewById(R.id.progress);

		// The visitor button follows visitors_enabled; Register shows if either self-registration
		// or invitation is enabled.
		setVisibility(R.id.btn_visitor, mUI.visitors_enabled);
		setVisibility(R.id.btn_register, mUI.self_registered_enabled || mUI.invited_enabled);

		setOnClick(R.id.btn_register, this);
		setOnClick(R.id.btn_sign_in, this);
		setOnClick(R.id.btn_cancel, this);
		setOnClick(R.id.btn_enter_login, this);
		setOnClick(R.id.btn_forgotten_pin, this);
		setOnClick(R.id.btn_back, this);
		setOnClick(R.id.cancel_register, this);
		setOnClick(R.id.enter_register, this);
		setOnClick(R.id.btn_visitor, this);

		// A tap released over the right-hand compound drawable opens the shared hint panel with
		// field-specific text and consumes the event; index 2 is the right drawable in left, top,
		// right, bottom order. The test compares getRawX with getRight minus the icon width: for a
		// right edge of 1000 and a 48 px icon, a release at x 960 counts, and one at 940 falls
		// through to normal editing.
		EditText eemail = (EditText) findViewById(R.id.email);
		eemail.setOnTouchListener((v, event) -> {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				if(event.getRawX() >= (eemail.getRight() - eemail.getCompoundDrawables()[2].getBounds().width())) {
					// aktualni hlaska
					((TextView)findViewById(R.id.register_hint_view_text)).setText(translation.getNeed_email());
					findViewById(R.id.register_hint_view).setVisibility(View.VISIBLE);
					return true;
				}
			}
			return false;
		});

		// Same icon test as the email field, showing the contact-number hint.
		EditText enumber = (EditText) findViewById(R.id.number);
		enumber.setOnTouchListener((v, event) -> {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				if(event.getRawX() >= (enumber.getRight() - enumber.getCompoundDrawables()[2].getBounds().width())) {
					// aktualni hlaska
					((TextView)findViewById(R.id.register_hint_view_text)).setText(translation.getNeed_contact());
					findViewById(R.id.register_hint_view).setVisibility(View.VISIBLE);
					return true;
				}
			}
			return false;
		});

		// Same icon test, showing the pin hint.
		EditText epin = (EditText) findViewById(R.id.pin_register);
		epin.setOnTouchListener((v, event) -> {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				if(event.getRawX() >= (epin.getRight() - epin.getCompoundDrawables()[2].getBounds().width())) {
					// aktualni hlaska
					((TextView)findViewById(R.id.register_hint_view_text)).setText(translation.getNeed_pin());
					findViewById(R.id.register_hint_view).setVisibility(View.VISIBLE);
					return true;
				}
			}
			return false;
		});

		if(mUI != null) {
			View background = findViewById(R.id.page_school_layout);
			background.setBackgroundColor(mUI.getPrimaryColor());
			ImageView img = (ImageView) findViewById(R.id.background);
			// The menu page image is fetched by Glide from the URL built by getResourceUrl and
			// drawn over the primary-colour background.
			Glide.with(this).load(getApi().getResourceUrl(mUI.menu_page_image)).into(img);
		}

		translation.getLanguageCode();

		// Start on the buttons page. updateTranslations then overrides some texts set above; for
		// example, pin_register's hint becomes getCreateYourPin and btn_back's label becomes
		// getBackToSchool.
		updateUI(0);
		updateTranslations();
	}

	/**
	 * Applies translated hints and labels to the fields and buttons of all three panels; it reads
	 * the current translation, so it can run again after the translation changes.
	 */
	public void updateTranslations(){
		((EditText)findViewById(R.id.name)).setHint(translation.getForename());
		((EditText)findViewById(R.id.surname)).setHint(translation.getSurname());
		((EditText)findViewById(R.id.email)).setHint(translation.getYour_email_address());
		((EditText)findViewById(R.id.confirm_email)).setHint(translation.getConfirmEmailAddress());
		((EditText)findViewById(R.id.number)).setHint(translation.getYour_contact_number());
		((EditText)findViewById(R.id.pin_register)).setHint(translation.getCreateYourPin());
		((Button)findViewById(R.id.cancel_register)).setText(translation.getCancel());
		((Button)findViewById(R.id.enter_register)).setText(translation.getEnter());
		((TextView)findViewById(R.id.hint_view)).setHint(translation.getClose());
		((Button)findViewById(R.id.btn_register)).setText(translation.getRegister());
		((Button)findViewById(R.id.btn_sign_in)).setText(translation.getSign_in());
		((Button)findViewById(R.id.btn_back)).setText(translation.getBackToSchool());
		((Button)findViewById(R.id.btn_visitor)).setText(translation.getVisitor());
		((Button)findViewById(R.id.btn_cancel)).setText(translation.getCancel());
		((Button)findViewById(R.id.btn_enter_login)).setText(translation.getEnter());
		((Button)findViewById(R.id.btn_forgotten_pin)).setText(translation.getForgottenPin());
		((EditText)findViewById(R.id.mail)).setHint(translation.getYour_email_address());
		((EditText)findViewById(R.id.pin)).setHint(translation.getPin());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Automatic login runs only when school_id, email and pin are all stored in config;
		// otherwise the screen waits for the user.
		Integer schoolId = getConfigValI("school_id");
		String email = getConfigValS("email");
		String pin = getConfigValS("pin");
		if (schoolId == null || TextUtils.isEmpty(email) || TextUtils.isEmpty(pin)) {
			return;
		}
		FirebaseMessaging.getInstance().getToken()
			.addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(@NonNull Task<String> task) {
					if (!task.isSuccessful()) {
						Log.w(TAG, "Fetching FCM registration token failed", task.getException());
					}

					// A freshly fetched token is saved. If the fetch fails or yields an empty
					// token, the previously stored token is used, and an empty string is sent when
					// none exists.
					String token = null;
					if (task.isSuccessful()) {
						try {
							token = task.getResult();
							setConfigValS("token", token);
						} catch (Exception e) {
							Logger.logError("token", e);
						}
					}
					if (TextUtils.isEmpty(token)) {
						token = getConfigValS("token");
					}
					// The outcome arrives on getUserExt or getUserErrorReplyExt.
					mApiModel.loginUserExt(String.valueOf(schoolId), null, email, null, pin, token == null ? "" : token, mUI);
				}
			});
	}

	/**
	 * Pass-through to the view model; the outcome arrives on getUserRegister or
	 * getUserErrorReplyRegister.
	 */
	public void registerUser(final int school_id, final String name, final String surname, final String email, final String phone, final String pin, final String type, final String notification_token)
	{
		mApiModel.registerUser(school_id, name, surname, email, phone, pin, type, notification_token);
	}

	/**
	 * Switches the three panels: 0 shows the buttons, 1 the sign-in form, 2 the registration form,
	 * and 3 hides all three. Any other value leaves the views unchanged.
	 */
	public void updateUI(int state) {
		switch (state)
		{
			case 0:
				setVisibility(R.id.buttons, true);
				setVisibility(R.id.sign_in, false);
				setVisibility(R.id.register, false);
				break;
			case 1:
				setVisibility(R.id.buttons, false);
				setVisibility(R.id.sign_in, true);
				setVisibility(R.id.register, false);
				break;
			case 2:
				setVisibility(R.id.buttons, false);
				setVisibility(R.id.sign_in, false);
				setVisibility(R.id.register, true);
				break;
			case 3:
				setVisibility(R.id.buttons, false);
				setVisibility(R.id.sign_in, false);
				setVisibility(R.id.register, false);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view){
		final int id = view.getId();
		if (id == R.id.btn_register) {
			updateUI(2);
		} else if (id == R.id.btn_sign_in) {
			updateUI(1);
		} else if (id == R.id.btn_back) {
			deleteVal("school_id");
			finish();
		} else if (id == R.id.btn_cancel) {
			updateUI(0);
		} else if (id == R.id.cancel_register) {
			updateUI(0);
		} else if (id == R.id.btn_enter_login) {
			// Sign-in waits for the token fetch. On failure Task.getResult throws; the exception
			// is caught and logged, so loginUser still runs and any older stored token stays in
			// place.
			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(@NonNull Task<String> task) {
							if (!task.isSuccessful()) {
								Log.w(TAG, "Fetching FCM registration token failed", task.getException());
							}
							try {
								String token = task.getResult();
								setConfigValS("token", token);
							} catch (Exception e) {
								Logger.logError("Token", e);
							}
							loginUser();
						}
					});

		} else if (id == R.id.btn_forgotten_pin) {
			forgottenPin();
		} else if (id == R.id.enter_register) {
			// Registration is a chain: validate the fields, choose a user type, accept the terms,
			// then onActivityResult fetches a token and calls registerUser.
			if (validateRegistrationFields()) {
				enterUserType(new OnQuerySelectionResult() {
					@Override
					public void onQuerySelectionResult(boolean result, int index) {
						if (result) {
							List<UserType> list = mUI.getUserTypes();
							// Index -1 (school has no types) clears the tag, so registerUser sends
							// a null type. Otherwise the chosen type id becomes the tag of the
							// user_type view, which registerUser reads.
							if (index >= 0 && list != null && list.size() > 0) {
								mUserTypeId = String.valueOf(list.get(index).id);
								findViewById(R.id.user_type).setTag(mUserTypeId);
							} else {
								findViewById(R.id.user_type).setTag(null);
							}

							Intent data = new Intent(SchoolActivity.this, TermsConditionsActivity.class);
							// mUI is passed under ARG_SELECTED_SCHOOL here, the key given to the
							// terms screen.
							data.putExtra(ARG_SELECTED_SCHOOL, mUI);
							SchoolActivity.this.startActivityForResult(data, REQUEST_TERMS_REGISTER);
						}
					}
				});
			}
		} else if (id == R.id.btn_visitor) {
			onVisitorButtonClicked();
		}
	}

	/**
	 * Last chosen user type id as a string; the value actually sent comes from the user_type
	 * view's tag.
	 */
	private String mUserTypeId;
	/**
	 * Reports a user-type choice through listener: -1 when the school defines none, 0 for a single
	 * type without asking, or the index picked in a selection dialog. A null list calls nothing,
	 * and neither does a false result from the dialog, so in both cases registration stops there.
	 */
	public void enterUserType(OnQuerySelectionResult listener) {
		List<UserType> list = mUI.getUserTypes();
		if (list != null && list.size() == 0) {
			if (listener != null) {
				listener.onQuerySelectionResult(true, -1);
			}
		} else if (list != null && list.size() == 1) {
			if (listener != null) {
				listener.onQuerySelectionResult(true, 0);
			}
		} else if (list != null && list.size() > 1) {
			String[] names = new String[list.size()];
			for(int i=0; i<list.size(); i++) {
				names[i] = list.get(i).name;
			}
			ShareUtils.showSelection(this, names, translation.getSelectUserType(), new OnQuerySelectionResult() {
				@Override
				public void onQuerySelectionResult(boolean result, int index) {
					if (result) {
						if (listener != null) {
							listener.onQuerySelectionResult(true, index);
						}
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case REQUEST_TERMS_REGISTER:
				if (resultCode == Activity.RESULT_OK)
				{
					// As for login, a failed token fetch is logged and the registration is still
					// sent.
					FirebaseMessaging.getInstance().getToken()
							.addOnCompleteListener(new OnCompleteListener<String>() {
								@Override
								public void onComplete(@NonNull Task<String> task) {
									if (!task.isSuccessful()) {
										Log.w(TAG, "Fetching FCM registration token failed", task.getException());
									}
									try {
										String token = task.getResult();

										setConfigValS("token", token);
									} catch (Exception e) {
										Logger.logError("Register", e);
									}
									registerUser();
								}
							});
				}
				break;
			case REQUEST_TERMS_LOGIN:
				// The terms screen returns no data: once they are accepted, the same email and pin
				// sign in again.
				if (resultCode == Activity.RESULT_OK && data == null)
				{
					loginUser();
				}
				// With data, the pin field is cleared. Only a non-empty new_password extra refills
				// it and starts a fresh login; otherwise the user signs in by hand.
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					EditText pin = (EditText) findViewById(R.id.pin);
					pin.setText("");
					if(data.hasExtra("new_password")){
						String password = data.getStringExtra("new_password");
						if(!TextUtils.isEmpty(password)){
							pin.setText(password);
							FirebaseMessaging
									.getInstance()
									.getToken()
									.addOnCompleteListener(new OnCompleteListener<String>() {
										@Override
										public void onComplete(@NonNull Task<String> task) {
											if (!task.isSuccessful()) {
												Log.w(TAG, "Fetching FCM registration token failed", task.getException());
											}

											try {
												String token = task.getResult();
												setConfigValS("token", token);
											} catch (Exception e) {
												Logger.logError("Token", e);
											}
											loginUser();
										}
									});
						}
					}

				}
				break;
			case REQUEST_TERMS_VISITOR:
				if (resultCode == Activity.RESULT_OK)
				{
					// Returning OK from the visitor view opens the registration form.
					updateUI(2);
				}
				break;
		}
	}

	/**
	 * Has the signature of a layout onClick handler; it hides the hint panel that the field icons
	 * open.
	 */
	public void onHintCloseButtonClicked(View view)
	{
		findViewById(R.id.register_hint_view).setVisibility(View.INVISIBLE);
	}

	/**
	 * Started for result, so a RESULT_OK from MainActivity reaches the REQUEST_TERMS_VISITOR case
	 * in onActivityResult.
	 */
	private void onVisitorButtonClicked()
	{
		final Intent intent = new Intent(SchoolActivity.this, MainActivity.class);
		intent.putExtra("show_fragment", 22);
		final Bundle bundle = new Bundle();
		bundle.putBoolean("show_register_button", true);
		intent.putExtra("show_fragment_bundle", bundle);
		intent.putExtra(ARG_SCHOOL_UI, mUI);
		startActivityForResult(intent, REQUEST_TERMS_VISITOR);
	}

	/**
	 * Reads the registration form and the token saved just before by the fetch in
	 * onActivityResult. The user type comes from the user_type view's tag and is null when the
	 * school has no types.
	 */
	public void registerUser()
	{
		final EditText name = (EditText) findViewById(R.id.name);
		final EditText sname = (EditText) findViewById(R.id.surname);
		final EditText email = (EditText) findViewById(R.id.email);
		final EditText cemail = (EditText) findViewById(R.id.confirm_email);
		final EditText number = (EditText) findViewById(R.id.number);
		final EditText pin = (EditText) findViewById(R.id.pin_register);
		final String nname = name.getText().toString();
		final String nsname = sname.getText().toString();
		final String nemail = email.getText().toString();
		final String cnemail = cemail.getText().toString();
		final String nnumber = number.getText().toString();
		final String npin = pin.getText().toString();
		final String type = (String)findViewById(R.id.user_type).getTag();

		final String token = getConfigValS("token");
		registerUser(mUI.school_id, nname, nsname, nemail, nnumber, npin, type, token);
	}

	/**
	 * Shows the message for the first rule that fails and returns false. Checked in order: empty
	 * name or emails, an invalid email or confirmation, mismatched emails, an empty pin, then a
	 * weak pin. Surname and contact number are not checked.
	 */
	private boolean validateRegistrationFields()
	{
		final EditText name = (EditText) findViewById(R.id.name);
		final EditText email = (EditText) findViewById(R.id.email);
		final EditText cemail = (EditText) findViewById(R.id.confirm_email);
		final EditText number = (EditText) findViewById(R.id.number);
		final EditText pin = (EditText) findViewById(R.id.pin_register);
		final String nname = name.getText().toString();
		final String nemail = email.getText().toString();
		final String cnemail = cemail.getText().toString();
		final String nnumber = number.getText().toString();
		final String npin = pin.getText().toString();

		if (TextUtils.isEmpty(nname) || TextUtils.isEmpty(nemail) || TextUtils.isEmpty(cnemail))
		{
			Utils.showMessageDialog(this, translation.getFillAllFields(), translation.getErrorAlert(), translation.getOk(), null);
			return false;
		}
		else if (!TextUtils.isEmpty(nemail) && !TextUtils.isEmpty(cnemail))
		{
			if (Utils.isEmailValid(nemail) == false)
			{
				Utils.showMessageDialog(this, getString(R.string.error_register_3), translation.getErrorAlert(), translation.getOk(), null);
				return false;
			}
			if (Utils.isEmailValid(cnemail) == false)
			{
				Utils.showMessageDialog(this, getString(R.string.error_register_3), translation.getErrorAlert(), translation.getOk(), null);
				return false;
			}
			if (nemail.equals(cnemail) == false)
			{
				Utils.showMessageDialog(this, translation.getEmailAddressesDontMatch(), translation.getErrorAlert(), translation.getOk(), null);
				return false;
			}
		}

		if (TextUtils.isEmpty(npin))
		{
			Utils.showMessageDialog(this, translation.getFillAllFields(), translation.getErrorAlert(), translation.getOk(), null);
			return false;
		}

		if (TextUtils.isEmpty(npin))
		{
			Utils.showMessageDialog(this, translation.getFillAllFields(), translation.getErrorAlert(), translation.getOk(), null);
			return false;
		}

		// pravidla na heslo
		if (npin.equals(npin.toLowerCase())
				|| npin.equals(npin.toUpperCase())
				|| !npin.matches(".*\\d+.*")
				|| npin.length() < 6) {
			// Reached when the pin equals its lower- or upper-case form, has no digit, or is
			// shorter than six characters. For example, "Abc123" passes, "abc123" fails as all
			// lower case, "ABCDE1" fails as all upper case, and "Abcdef" fails for lack of a
			// digit.
			Utils.showMessageDialog(this, translation.get_failed_password_validation(), translation.getErrorAlert(), translation.getOk(), null);
			return false;
		}

		return true;
	}

	/**
	 * Signs in with the sign-in form's mail and pin fields and mUI's school id; the outcome
	 * arrives on getUser or getUserErrorReply.
	 */
	public void loginUser(){
		final String school_id = String.valueOf(mUI.school_id);
		final EditText emailtv = (EditText) findViewById(R.id.mail);
		final EditText pintv = (EditText) findViewById(R.id.pin);

		final String email = emailtv.getText().toString();
		final String password = pintv.getText().toString();
		mApiModel.loginUser(school_id, email, password);
	}

	/**
	 * Handles an error reply of the login or registration API.
	 *
	 * @param result                                API error reply.
	 * @param goToButtonsPageIfUnverifiedEmail      Whether to go back to the buttons page when the email is not verified.
	 */
	private void handleErrorApiResponse(final Reply result, final boolean goToButtonsPageIfUnverifiedEmail)
	{
		// Checks the reply's data object in order: terms not accepted, then a required new
		// password, then an unverified email. Anything else shows the server message or the
		// generic error, and a reply with no json or no data goes straight to that fallback.
		final JSONObject json = result.getJson();
		final JSONObject data = json != null ? json.optJSONObject("data") : null;
		// cant accept T&C
		if (data != null && data.optBoolean("has_confirmed_terms", true) == false)
		{
			// Without a user_id the terms prompt is skipped and nothing is shown.
			final int userId = data.optInt("user_id", -1);
			if (userId != -1) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(translation.getJustAMoment())
						.setMessage(translation.getNotAcceptedBeforeMessage())
						.setNegativeButton(R.string.dialog_cancel, null)
						.setPositiveButton(R.string.login_dialog_button_view, (dialog, which) -> {
							Intent intent = new Intent(this, TermsConditionsActivity.class);
							intent.putExtra(ARG_SELECTED_SCHOOL, mUI);
							intent.putExtra("confirm_immediately", true);
							intent.putExtra("user_id", userId);
							// The terms and change-password screens share REQUEST_TERMS_LOGIN;
							// onActivityResult signs in again after either.
							this.startActivityForResult(intent, REQUEST_TERMS_LOGIN);
						})
						.show();
			}
		} // or forced to change pin
		else if (data != null && data.optBoolean("requires_new_password", false))
		{
			final int userId = data.optInt("user_id", -1);
			// Without a user_id nothing is opened or shown.
			if (userId == -1) {
				return;
			}

			Intent intent = new Intent(this, ChangePasswordActivity.class);
			intent.putExtra(ARG_SELECTED_SCHOOL, mUI);
			intent.putExtra("confirm_immediately", true);
			intent.putExtra("user_id", userId);
			this.startActivityForResult(intent, REQUEST_TERMS_LOGIN);

		} // or email address not verified
		else if (data != null && data.optBoolean("has_verified_email", true) == false)
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(translation.getHangOn())
					.setMessage(json.optString("message"))
					.setPositiveButton(R.string.ok, null).show();

			// Both callers in this class pass false, so the current form stays on screen.
			if (goToButtonsPageIfUnverifiedEmail)
			{
				updateUI(0);
			}
		} // or nothing matches
		else
		{
			if (result.mErrorMessage != null)
			{
				// The progress view is hidden only on this fallback path.
				showProgress(false);
				Utils.showMessageDialog(this, result.mErrorMessage, translation.getErrorAlert(), translation.getOk(), null);
			}
			else
			{
				showProgress(false);
				Utils.showMessageDialog(this, translation.getErrorAlertMessage(), translation.getErrorAlert(), translation.getOk(), null);
			}
		}
	}

	/**
	 * Opens ChangePasswordActivity with the same extras and request code as the
	 * requires_new_password branch; the dialog and which parameters match a dialog click
	 * listener's signature.
	 */
	private void openChangePassword(int userId, DialogInterface dialog, int which)
	{
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		intent.putExtra(ARG_SELECTED_SCHOOL, mUI);
		intent.putExtra("confirm_immediately", true);
		intent.putExtra("user_id", userId);
		this.startActivityForResult(intent, REQUEST_TERMS_LOGIN);
	}

	/**
	 * Offers fingerprint use only when FingerprintAuthManager reports it available; otherwise
	 * successRunnable runs at once.
	 */
	public void processFingerprintAuthFeatureRequest(Context context, final Runnable successRunnable) {
		final FingerprintAuthManager fam = new FingerprintAuthManager(context);
		final int fpResult = fam.checkAuthPossible();

		if (fpResult == FingerprintAuthManager.FINGERPRINT_AUTH_AVAILABLE) {
			final AlertDialog dl = DialogUtils.createDialog(
					context,
					"",
					"Would you like use Fingerprint authentication instead of your pin to send request?",
					"Yes",
					(dialogInterface, i) -> verifyFingerprint(fam, () -> successRunnable.run()),
					"No",
					(dialogInterface, i) -> successRunnable.run()
			);
			// Not cancelable, so the user must pick Yes or No. No continues at once; Yes continues
			// after a successful scan or the scan's Cancel.
			dl.setCancelable(false);
			dl.show();
		} else {
			// successful run
			successRunnable.run();
		}
	}

	/**
	 * A shown overlay is brought to the front so it draws above the panels; hiding uses INVISIBLE,
	 * so the view keeps its layout space.
	 */
	public void showProgress(boolean show) {
		progress = findViewById(R.id.progress);
		if (show) {
			progress.setVisibility(View.VISIBLE);
			progress.bringToFront();
		} else {
			progress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * finish removes this screen, so Back from SplashActivity does not return to the login forms.
	 */
	private void finishSuccessfulLogin() {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra(ARG_SCHOOL_UI, mUI);
		startActivity(intent);
		finish();
	}

	/**
	 * The error, help and failed callbacks only record fingerprint_enabled as false and leave the
	 * dialog open. Success records true, closes the dialog and continues. Cancelling stops the
	 * scan and continues without it.
	 */
	private void verifyFingerprint(FingerprintAuthManager fam, final Runnable successListener) {
		// set content view
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
				.setCancelable(false)
				.setView(getLayoutInflater().inflate(R.layout.dialog_user_details_fingerprint_auth, null, false))
				.setNegativeButton(translation.getCancel(), (dialogInterface, i) -> {
					fam.cancelFingerprintAuth();
					successListener.run();
				})
				.create();
		// The scan dialog is shown before the scan starts, so it is on screen while the callbacks
		// below can fire.
		dialog.show();

		fam.performFingerprintAuth(new FingerprintManager.AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				SchoolActivity.this.setConfigValB("fingerprint_enabled", false);
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				SchoolActivity.this.setConfigValB("fingerprint_enabled", false);
			}

			@Override
			public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
				// The preference is saved before continuing, so anything run by successListener
				// already sees fingerprint_enabled as true.
				SchoolActivity.this.setConfigValB("fingerprint_enabled", true);
				dialog.dismiss();
				successListener.run();
			}

			@Override
			public void onAuthenticationFailed() {
				SchoolActivity.this.setConfigValB("fingerprint_enabled", false);
			}
		});

	}

	private void forgottenPin() {
		// The email is read from the dialog's input when OK is pressed. An empty value shows a
		// warning instead of sending, and the AlertDialog closes on either button, because its
		// buttons dismiss it by default.
		final View v = getLayoutInflater().inflate(R.layout.dialog_forgotten_pin, null, false);
		((TextView)v.findViewById(R.id.dialog_forgotten_pin_text)).setText(translation.getEnterEmail());
		final AlertDialog al = new AlertDialog.Builder(this)
				.setTitle("Forgotten pin")
				.setView(v)
				.setCancelable(false)
				.setPositiveButton(translation.getOk(), (dialog, which) -> {
					final String email = ((EditText)((AlertDialog)dialog).findViewById(R.id.dialog_forgotten_pin_input)).getText().toString();
					if (TextUtils.isEmpty(email)) {
						Utils.showMessageDialog(SchoolActivity.this, translation.getFillAllFields(), translation.getWarning(), translation.getOk(), null);
						return;
					}

					// The outcome, success included, arrives on getUserErrorReplyForgotten.
					mApiModel.forgottenPin(email, String.valueOf(mUI.school_id));
				})
				.setNegativeButton(translation.getCancel(), null)
				.create();
		al.show();
	}

}
