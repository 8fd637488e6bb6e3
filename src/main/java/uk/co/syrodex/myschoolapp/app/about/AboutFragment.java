/*
 * Shows the about screen, with text tinted in the school's secondary text colour and click
 * handlers for the website, Twitter and Facebook sharing, and email. The about text and email
 * details come from school contacts. These are loaded through the activity-scoped AccountViewModel
 * on each resume and delivered to an observer tied to the view lifecycle. The last contacts
 * received are kept in a field and saved in instance state, so the handlers have data after
 * recreation before a fresh load arrives.
 */
package uk.co.syrodex.myschoolapp.app.about;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MSAApplication;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.contacts.SchoolContacts;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.util.ShareUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.AccountViewModel;

public class AboutFragment extends FragmentExt3 {
	private static final String TAG = "AboutFragment";

	private static final String BUNDLE_CONTACTS = "contacts";


	private ViewGroup rootView;

	private School mSchool;

	private AccountViewModel mAccountModel;

	/**
	 * Null until the observer delivers contacts or saved state restores them; the Twitter and
	 * initial email handlers do nothing while it is null.
	 */
	private SchoolContacts contacts;


	@SuppressWarnings("WeakerAccess")
	public static AboutFragment newInstance(Bundle args) {
		AboutFragment fragment = new AboutFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// May store null if contacts never arrived; onCreate then restores null.
		outState.putParcelable(BUNDLE_CONTACTS, contacts);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			contacts = savedInstanceState.getParcelable(BUNDLE_CONTACTS);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup)inflater.inflate(R.layout.fragment_about, container, false);


		// Scoped to the activity, so the same view model instance is shared with the activity's
		// other fragments. Observing with the view lifecycle stops updates reaching a destroyed
		// view.
		mAccountModel = new ViewModelProvider(requireActivity()).get(AccountViewModel.class);
		mAccountModel.getSchoolContacts().observe(getViewLifecycleOwner(), ( contacts) -> {
			if (contacts != null) {
				this.contacts = contacts;
				updateUI(contacts);
			}
		});

		// Looked up once per fragment instance; the field outlives view recreation.
		if (mSchool == null) {
			mSchool = MSAApplication.getApplication(getActivity()).getSchool();
		}
		// Dark fallback colour used when the application has no school.
		int color = Color.parseColor("#121212");
		if (mSchool != null) {
			color = mSchool.getSecondaryTextColor();
		}

		((TextView) rootView.findViewById(R.id.text1)).setTextColor(color);
		((TextView) rootView.findViewById(R.id.text2)).setTextColor(color);

		rootView.findViewById(R.id.about_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example"));
				startActivity(browserIntent);
			}
		});

		rootView.findViewById(R.id.about_twitter).setOnClickListener(view -> {
			// The error dialog appears only when contacts exist and the Twitter share call returns
			// false.
			if (contacts != null && !ShareUtils.shareOnTwitter(contacts.about_twitter_text, getContext())) {
				DialogUtils.showDialog(getContext(), translation.getErrorAlert(), getString(R.string.about_twitter_app_missing), translation.getOk(), null);
			}
		});
		rootView.findViewById(R.id.about_facebook).setOnClickListener(view -> {
			// Needs no contacts: the shared link is fixed.
			if (!ShareUtils.shareOnFacebook("http://www.vendor.example", getContext())) {
				DialogUtils.showDialog(getContext(), translation.getErrorAlert(), getString(R.string.about_fb_app_missing), translation.getOk(), null);
			}
		});
		rootView.findViewById(R.id.about_email).setOnClickListener(view -> {
			// Replaced by updateUI once contacts arrive, so this recipient-addressed version is
			// used only until then.
			if (contacts != null) ShareUtils.sendEmail(getContext(), contacts.contact_email_address, contacts.about_mail_subject, contacts.about_mail_text, "");
		});

		return rootView;
    }

	@Override
	public void onResume() {
		// Reloads contacts every time the fragment returns to the front; the result comes back
		// through the observer set in onCreateView.
		super.onResume();
		((MainActivity)getActivity()).updateUI(40);

		//get latest contact info
		mAccountModel.loadSchoolContacts();
	}

	/**
	 * Keeps the layout's default about text when the loaded text is empty. It swaps the email
	 * handler for one with an empty recipient, the mail subject, the about text as body, and a
	 * chooser title.
	 */
	private void updateUI(SchoolContacts contacts) {

		if (!TextUtils.isEmpty(contacts.about_text)) {
			((TextView) rootView.findViewById(R.id.about_text)).setText(contacts.about_text);
		}

		rootView.findViewById(R.id.about_email).setOnClickListener(view -> {
			ShareUtils.sendEmail(getContext(), "", contacts.about_mail_subject, contacts.about_text, getString(R.string.email_send_share_title));
		});

	}

}
