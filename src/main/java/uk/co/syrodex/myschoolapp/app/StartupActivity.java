/*
 * Decides where the app goes at launch once translations are ready. onCreate hides the action bar
 * and subscribes to the activity-scoped ApiViewModel's translation and push-token streams. Each
 * onResume asks for a token, runs one-time migration steps keyed on the stored "DB_VER" config
 * value, fetches the messaging token directly as well, and starts a translation load. A non-empty
 * translation list installs the translations globally, then opens either the push-notification
 * screen or login and finishes this activity. Both token paths store the token under "token".
 */
package uk.co.syrodex.myschoolapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tordaren.uitoolkit2.Logger;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.db.MSAStore;
import uk.co.syrodex.myschoolapp.app.localization.Translation;
import uk.co.syrodex.myschoolapp.app.push.PushNotificationActivity;
import uk.co.syrodex.myschoolapp.app.util.FileCacheUtils;
import uk.co.syrodex.myschoolapp.app.util.Utils;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

public class StartupActivity extends AppCompatActivityExt2 {
	private static final String TAG = StartupActivity.class.getSimpleName();


	/**
	 * Created in onCreate before any observer is registered; onResume relies on it already
	 * existing to request the token and translations.
	 */
	private ApiViewModel mApiModel;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_startup);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		mApiModel = new ViewModelProvider(this).get(ApiViewModel.class);
		mApiModel.getTranslations().observe(this, new Observer<List<Translation>>() {
			@Override
			public void onChanged(List<Translation> translations) {
				// Null or empty lists are ignored, so navigation waits until a non-empty list is
				// delivered; until then the startup layout stays on screen.
				if (translations != null && translations.size() > 0) {
					processTranslationResponse(translations);
				}
			}
		});


		// Empty or null tokens are skipped. A failure to store is only logged, so startup carries
		// on without a saved token.
		mApiModel.getToken().observe(this, token -> {
			if (!TextUtils.isEmpty(token)) {
				Logger.logInfo("=== FCM token: " + token);
				try {
					setConfigValS("token", token);
				} catch (Exception e) {
					Log.i("FCM", "Token: " + e.getMessage());
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only starts the request; the value comes back through the token observer registered in
		// onCreate.
		mApiModel.getFCMToken();

		// delete last news update ext timestamp if no db version is stored yet
		try {
			// Writing 1 straight after the delete means the news timestamp is cleared once, on the
			// first resume that finds no version.
			Integer lastDbVersion = getConfigValI("DB_VER");
			if (lastDbVersion == null) {
				deleteVal("LAST_UPDATE_NEWS_EXT");
				setConfigValI("DB_VER", 1);
			} else if (lastDbVersion != null) {
				if (lastDbVersion < 1) {

				}
			}
		} catch (Exception e) {
			Logger.logError("DB_VER", e);
		}


		// Must run after the step above, since it re-reads DB_VER. Trace for a fresh install: null
		// becomes 1 above, 1 < 2 runs this check, 2 is stored, and later resumes skip both steps.
		try {
			//-----------------------------------------------------------
			// check we are logged into valid school
			//-----------------------------------------------------------
			Integer lastDbVersion = getConfigValI("DB_VER");
			if (lastDbVersion == null || lastDbVersion < 2) {
				Integer school_group_id = getResources().getInteger(R.integer.school_group_id);
				if (school_group_id != null && school_group_id > 0) {
					Integer school_id = getConfigValI("school_id");
					if (school_id != null && school_id > 0) {
						// A stored school id with no matching local school row clears the login
						// state; a school id of zero or less is never checked.
						if (getDatabase().selectSchoolBriefById(school_id) == null) {
							try {
								logout();
							} catch (Exception e) {
								Logger.logError(e);
							}
						}
					}
				}
				// Stored whether or not a logout happened, so the check runs once. An exception
				// earlier in the block skips this write, and the check runs again on the next
				// resume.
				setConfigValI("DB_VER", 2);
			}
		} catch (Exception e) {
			Logger.logError("DB_VER", e);
		}


		Logger.logInfo("=== ");
		//-----------------------------------------
		// app key hash
		//-----------------------------------------
		String appSignKeyHash = Utils.getAppSignKeyHash(this);
		if (!TextUtils.isEmpty(appSignKeyHash)) {
			Logger.logInfo("=== App Sign key hash: " + appSignKeyHash);
		}

		// Fetches the token straight from Firebase in addition to the view model request; both
		// paths write the same "token" key.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(@NonNull Task<String> task) {
				// On failure nothing is stored, so any token saved earlier stays in place.
				if (!task.isSuccessful()) {
					Log.w(TAG, "Fetching FCM registration token failed", task.getException());
					return;
				}

				// Get new FCM registration token
				if (task.isSuccessful()) {

					// Log and store
					String token = task.getResult();
					if (!TextUtils.isEmpty(token)) {
						Logger.logInfo("=== FCM token: " + token);
						try {
							setConfigValS("token", token);
						} catch (Exception e) {
							Log.i("FCM", "Token: " + e.getMessage());
						}
					} else {
						Logger.logInfo("=== FCM token: ???");
					}
				}
			}
		});


		// The result reaches processTranslationResponse through the observer in onCreate, which is
		// what moves the app past this screen.
		mApiModel.loadTranslation();

	}

	/**
	 * Clears the file cache, the school entities and the read-message records, and deletes the
	 * user's login config keys, including the PIN and the fingerprint flag. It does not navigate:
	 * onResume goes on with startup.
	 */
	private void logout() {
		FileCacheUtils.clearCache(MSAApplication.getContextExt());
		MSAStore db = getDatabase();
		db.deleteAllSchoolEntities();
		db.deleteAllReadMessages();

		deleteVal("school_id");
		deleteVal("user_id");
		deleteVal("forename");
		deleteVal("surname");
		deleteVal("email");
		deleteVal("number");
		deleteVal("pin");
		deleteVal("fingerprint_enabled");

	}

    /**
     * Translations must be installed before the language override below, because
     * getCurrentTranslation reads from the list just set.
     */
    public void processTranslationResponse(List<Translation> trans) {
        AppDefinition.getInstance().setTranslations(trans);

		String packageName = getApplicationContext().getPackageName();
		if (!TextUtils.isEmpty(packageName)) {
			// For this one package name the language is forced to Turkish on every start,
			// overriding any stored choice.
			if (packageName.equals("uk.co.syrodex.hisar.app")) {
				setConfigValS("lang", "tr");
				setConfigValS("lang_name", "Turkish");
				AppDefinition.getInstance().getCurrentTranslation().setLanguageCode("tr");
			}
		}


		//-------------------------------------------
		// target -> pushnotificaltion
		//-------------------------------------------
		Intent intent = getIntent();
		// A launch carrying a "target" extra forwards the target together with the news and
		// calendar ids. getStringExtra gives null for any id the launch intent lacks.
		if (intent != null && intent.hasExtra("target")) {
			Intent pushIntent = new Intent(this, PushNotificationActivity.class);
			pushIntent.putExtra("target", intent.getStringExtra("target"));
			pushIntent.putExtra("news_item_id", intent.getStringExtra("news_item_id"));
			pushIntent.putExtra("calendar_event_id", intent.getStringExtra("calendar_event_id"));
			startActivity(pushIntent);
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}

		// Finishing removes this screen from the back stack, so Back from the next screen does not
		// return here.
		finish();

    }



}
