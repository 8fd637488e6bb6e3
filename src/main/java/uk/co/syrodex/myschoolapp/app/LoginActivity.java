/*
 * The activity works through ApiViewModel LiveData: onCreate attaches all observers, then starts
 * one load, either a school list or one school by id. Lists go to showSchools. A list click or a
 * preset id reaches loadSchoolInfo through chooseSchool or chooseSchoolId, and the school-info
 * observer hands the result to onSchoolInfo, which branches on the two flags. mChosen carries a
 * clicked brief over to the info that arrives later, and mSchoolUi carries the changed-to school
 * over to the sign-in reply that opens SplashActivity.
 */
package uk.co.syrodex.myschoolapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.tordaren.uitoolkit2.Utils;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.localization.Translation;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

/**
 * School choice screen, opened after the start screen and after logout. It lists the schools of
 * the build's group (R.integer.school_group_id), or those near the "postcode" extra, or all; a
 * build tied to one school (R.integer.school_id) and a stored school_id go straight to that school.
 * The chosen school's data is fetched, then SchoolActivity signs in to it. With "add_school_flag"
 * the chosen School is the activity result ("school"); with "change_school_flag" the stored
 * credentials sign in to "change_school_id".
 */
public class LoginActivity extends AppCompatActivityExt2 {

    public static final String ARG_POSTCODE = "postcode";
    public static final String ARG_ADD_SCHOOL = "add_school_flag";
    public static final String ARG_CHANGE_SCHOOL = "change_school_flag";
    public static final String ARG_CHANGE_SCHOOL_ID = "change_school_id";

    /**
     * Obtained through ViewModelProvider for this activity, so it and its pending loads outlive a
     * configuration change.
     */
    private ApiViewModel mApiModel;
    private Translation translation;
    /**
     * Null until the first list arrives; it is replaced by a new adapter on every list, so the
     * search watcher and click listener always read the field rather than keeping a copy.
     */
    private SchoolArrayAdapter mAdapter;
    /**
     * The brief clicked in the list, or null when the school was chosen by id; onSchoolInfo then
     * builds a brief from the School itself.
     */
    private SchoolBrief mChosen;
    private boolean mAddSchool;
    private boolean mChangeSchool;
    /**
     * Set only on the change-school path and read when the sign-in reply arrives.
     */
    private School mSchoolUi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The screen shows its own title view instead of the action bar.
        getSupportActionBar().hide();
        translation = AppDefinition.getInstance().getCurrentTranslation();
        mApiModel = new ViewModelProvider(this).get(ApiViewModel.class);
        mAddSchool = getIntent().getBooleanExtra(ARG_ADD_SCHOOL, false);
        mChangeSchool = getIntent().getBooleanExtra(ARG_CHANGE_SCHOOL, false);

        ((TextView) findViewById(R.id.login_title)).setText(translation.getPleaseSelectSchool());
        final EditText search = findViewById(R.id.school_search);
        search.setHint(translation.getSchools());
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing before any list has arrived is not lost: showSchools applies the current
                // search text to each new adapter.
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(s);
                }
            }
        });
        ListView list = findViewById(R.id.school_list);
        // position refers to the adapter's filtered items, so getItem returns the school actually
        // shown at that row.
        list.setOnItemClickListener((parent, view, position, id) -> chooseSchool(mAdapter.getItem(position)));

        // A null value counts as hidden.
        mApiModel.getShowProgressBar().observe(this, show -> setVisibility(R.id.progress, show != null && show));
        // Both list sources feed the same method, so whichever posts last replaces the shown list.
        mApiModel.getSchoolBrief().observe(this, this::showSchools);
        mApiModel.getSchoolBriefLoad().observe(this, this::showSchools);
        mApiModel.getSchoolInfo().observe(this, school -> {
            if (school != null) {
                // Cleared before handling because LiveData gives its last value to a new observer;
                // without this a recreated activity would act on the same school again.
                mApiModel.getSchoolInfo().setValue(null);
                onSchoolInfo(school);
            }
        });
        // Reached after the sign-in that onSchoolInfo starts on the change-school path; mSchoolUi
        // is the school that sign-in used.
        mApiModel.getUserExt().observe(this, user -> {
            if (user != null) {
                Intent intent = new Intent(this, SplashActivity.class);
                intent.putExtra(SplashActivity.ARG_SCHOOL_UI, mSchoolUi);
                startActivity(intent);
                finish();
            }
        });
        mApiModel.getUserErrorReplyExt().observe(this, reply -> {
            if (reply != null) {
                // Pressing OK closes the screen; the listener's return value is not read by
                // showMessageDialog.
                Utils.showMessageDialog(this, reply.mErrorMessage, translation.getErrorAlert(), translation.getOk(), ok -> {
                    finish();
                    return false;
                });
            }
        });
        // Other failed API replies only show the message and leave the screen open.
        mApiModel.getApiResponse().observe(this, reply -> {
            if (reply != null && !reply.getStatus()) {
                Utils.showMessageDialog(this, reply.mErrorMessage, translation.getErrorAlert(), translation.getOk(), null);
            }
        });

        // Change of school is checked first and skips every list; a missing id extra is passed on
        // as -1.
        if (mChangeSchool) {
            chooseSchoolId(getIntent().getIntExtra(ARG_CHANGE_SCHOOL_ID, -1));
            return;
        }
        if (MSAApplication.isStandaloneApp()) {
            chooseSchoolId(MSAApplication.getPresetSchoolId());
            return;
        }
        final int groupId = MSAApplication.getPresetSchoolGroupId();
        final String postcode = getExtrasS(ARG_POSTCODE);
        // signed in before: on to that school, where the stored credentials sign in again
        final Integer schoolId = mAddSchool ? null : getConfigValI(AppDefinition.SCHOOL_ID);
        // A group build loads its list even when a stored school is chosen below, so the list is
        // there behind SchoolActivity.
        if (groupId > 0) {
            mApiModel.loadGroupSchoolBriefs(groupId);
        } else if (schoolId == null && postcode == null && !mAddSchool
                && getIntent().getBooleanExtra(AppDefinition.QUERY_POSTCODE, new DaoConfig().getValBDefaultValue(AppDefinition.QUERY_POSTCODE, getDb(), true))) {
            // the postcode gate: PostCodeActivity comes back here with the postcode, or for an
            // invited user without one and with query_postcode false
            startActivity(new Intent(this, PostCodeActivity.class));
            // Finished so that going back does not return to a screen with no list loaded.
            finish();
            return;
        } else {
            // postcode can be null here, for example when adding a school or when the postcode
            // query is turned off.
            mApiModel.loadSchoolBriefs(postcode);
        }
        // Only on first creation: after recreation the earlier school-info request has already
        // been made.
        if (schoolId != null && savedInstanceState == null) {
            chooseSchoolId(schoolId);
        }
    }

    private void showSchools(List<SchoolBrief> schools) {
        if (schools != null) {
            mAdapter = new SchoolArrayAdapter(this, android.R.layout.simple_list_item_1, schools);
            ((ListView) findViewById(R.id.school_list)).setAdapter(mAdapter);
            // The empty-list notice follows each new list, including an empty reply.
            setVisibility(R.id.no_schools, schools.isEmpty());
            final String text = ((EditText) findViewById(R.id.school_search)).getText().toString();
            // A new adapter starts unfiltered, so text already in the search box is applied again.
            if (!TextUtils.isEmpty(text)) {
                mAdapter.getFilter().filter(text);
            }
        }
    }

    public void chooseSchool(SchoolBrief school) {
        // A null brief or one with no school_id is ignored and starts no request.
        if (school != null && school.school_id != null) {
            mChosen = school;
            mApiModel.loadSchoolInfo(String.valueOf(school.school_id));
        }
    }

    /**
     * mChosen is reset so onSchoolInfo does not reuse a brief clicked earlier.
     */
    private void chooseSchoolId(int schoolId) {
        mChosen = null;
        mApiModel.loadSchoolInfo(String.valueOf(schoolId));
    }

    private void onSchoolInfo(School school) {
        // Adding a school ends here and returns the School to the caller; no sign-in happens.
        if (mAddSchool) {
            setResult(RESULT_OK, new Intent().putExtra("school", school));
            finish();
        } else if (mChangeSchool) {
            mSchoolUi = school;
            // A missing stored token is sent as an empty string; school password and name are sent
            // as null.
            final String token = getConfigValS(AppDefinition.TOKEN);
            mApiModel.loginUserExt(String.valueOf(school.school_id), null, getConfigValS(AppDefinition.EMAIL), null,
                    getConfigValS(AppDefinition.PIN), token == null ? "" : token, school);
        } else {
            // A school chosen by id has no brief, so one is made from the matching School fields.
            SchoolBrief brief = mChosen != null ? mChosen : new SchoolBrief(school.school_id, school.school_name,
                    school.translation_flag, school.has_entry_password, school.facebook_link, school.website, school.twitter_link);
            Intent intent = new Intent(this, SchoolActivity.class);
            intent.putExtra(SchoolActivity.ARG_SELECTED_SCHOOL, brief);
            intent.putExtra(SchoolActivity.ARG_SCHOOL_UI, school);
            // This activity is not finished, so going back from SchoolActivity returns to the
            // list.
            startActivity(intent);
        }
    }
}
