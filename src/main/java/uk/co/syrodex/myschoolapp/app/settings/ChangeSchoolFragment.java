/*
 * Lets the user switch to or remove one of their schools. On each resume it asks the account view
 * model to load the school list, and the list observer fills the adapter when a non-empty list
 * arrives. Tapping a name opens LoginActivity with change-school extras and that school's id.
 * Tapping delete asks the view model to remove the school. On success, the reply observer rebuilds
 * the list from the returned user, refreshes the adapter and passes the user's school briefs to
 * the view model to update the local list; otherwise it shows the reply's error message.
 */
package uk.co.syrodex.myschoolapp.app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.LoginActivity;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;
import uk.co.syrodex.myschoolapp.app.models.User;
import uk.co.syrodex.myschoolapp.app.models.UserSchool;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.AccountViewModel;

public class ChangeSchoolFragment extends FragmentExt3 {
    private static final String TAG = "ChangeSchoolFragment";
    private static final String BUNDLE_SCHOOLS = "schools";

    private RecyclerView recyclerView;
    private ChangeSchoolAdapter adapter;

    /**
     * Null until the first non-empty list arrives; after that it is the same list object the
     * adapter holds.
     */
    private List<School> schools;
    private AccountViewModel mAccountModel;

    public ChangeSchoolFragment() {
        schools = null;
    }

    public static ChangeSchoolFragment newInstance(Bundle arguments) {
        ChangeSchoolFragment fragment = new ChangeSchoolFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    /** @noinspection EmptyMethod*/
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_change_school, container, false);

        // Scoped to this fragment, so the view model and its data live as long as the fragment,
        // not the activity.
        ViewModelProvider provider = new ViewModelProvider(this);
        mAccountModel = provider.get(AccountViewModel.class);

        // Null or empty lists are ignored, so rows already on screen stay as they were.
        mAccountModel.getSchoolList().observe(getViewLifecycleOwner(), schools -> {
            if (schools != null && schools.size() > 0) {
                this.schools = schools;
                adapter.setItems(schools);
                adapter.notifyDataSetChanged();
            }
        });

        // Observed with the view's lifecycle, so a reply arriving while the view is destroyed is
        // not delivered to a dead adapter.
        mAccountModel.getRemoveSchoolReply().observe(getViewLifecycleOwner(), result -> {
            if (result != null) {
                if (result.getStatus() && result.mData != null) {
                    User user = (User) result.mData;
                    // The list stored by the load observer is cleared and refilled in place, then
                    // passed to the adapter again.
                    schools.clear();
                    for (UserSchool sch : user.schools) {
                        // Only these seven fields are copied from each user school; any other
                        // School field keeps its default value.
                        School school = new School();
                        school.school_id = sch.getSchool().getSchool_id();
                        school.school_name = sch.getSchool().getSchool_name();
                        school.translation_flag = sch.getSchool().getTranslation_flag();
                        school.has_entry_password = sch.getSchool().getHas_entry_password();
                        school.facebook_link = sch.getSchool().getFacebook_link();
                        school.website = sch.getSchool().getWebsite();
                        school.twitter_link = sch.getSchool().getTwitter_link();
                        schools.add(school);
                    }
                    adapter.setItems(schools);
                    adapter.notifyDataSetChanged();
                    // Hands every school brief on the returned user to the view model so the
                    // locally kept list matches the server reply.
                    updateLocalSchoolList(user.getAllSchools());
                } else {
                    // Reached on a failed status or on success with no data; the reply's error
                    // message is shown as it is.
                    DialogUtils.showDialog(getContext(), translation.getErrorAlert(), result.mErrorMessage, translation.getOk(), null);
                }
            }
        });

        recyclerView = (RecyclerView) vg.findViewById(R.id.settings_change_school_list);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), llm.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // When no list has loaded yet, the adapter gets its own empty list, separate from this
        // field, until an observer supplies the loaded one.
        adapter = new ChangeSchoolAdapter(schools == null ? new ArrayList<>() : schools, new SchoolActionListener() {
            @Override
            public void onSchoolSelected(View view) {
                // A negative position gives a null school, so a tap on a row that is not currently
                // bound does nothing.
                School school = adapter.getSchool(recyclerView.getChildAdapterPosition(view));
                if (school != null) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    // The extras name the target school for LoginActivity; this fragment stays on
                    // the back stack.
                    intent.putExtra("change_school_flag", true);
                    intent.putExtra("change_school_id", school.school_id);
                    startActivity(intent);
                }
            }

            @Override
            public void onSchoolDeleted(View view) {
                School school = adapter.getSchool(recyclerView.getChildAdapterPosition(view));
                if (school != null) {
                    removeSchool(school.school_id);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return vg;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).updateUI(34);

        // Reloading on every resume, for example after returning from LoginActivity, refreshes the
        // list through the list observer.
        mAccountModel.loadSchoolList();
    }

    private void removeSchool(int schoolId) {
        mAccountModel.removeSchool(schoolId);
    }

    private void updateLocalSchoolList(SchoolBrief[] schoolBriefs) {
        mAccountModel.updateLocalSchoolList(schoolBriefs);
    }

    /**
     * Implemented by the fragment's anonymous listener; both methods receive the row's root view,
     * not the tapped control.
     */
    interface SchoolActionListener {
        void onSchoolSelected(View view);
        void onSchoolDeleted(View view);
    }

}
