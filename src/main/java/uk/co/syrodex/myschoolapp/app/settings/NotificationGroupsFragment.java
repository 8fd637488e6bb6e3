/*
 * Lists push notification groups from the account view model and saves membership whenever the
 * user changes a switch. Each load from the view model refills the adapter and rebuilds
 * checkedGroupIds from each group's membership flag, and onResume requests a fresh load. Taps go
 * through handleGroupSelection. Unchecking a group removes its id. Checking a private group first
 * asks for a password that must match the group's stored one. Each accepted change sends the whole
 * id list to savePushGroups. The save reply observer shows a success or error dialog, and after
 * success it goes back when the exit_on_save argument is set.
 */
package uk.co.syrodex.myschoolapp.app.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaren.uitoolkit2.OnQueryResult;
import com.tordaren.uitoolkit2.models.Reply;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.PushGroups;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.AccountViewModel;

public class NotificationGroupsFragment extends FragmentExt3{

    private static final String TAG = NotificationGroupsFragment.class.getSimpleName();

    private static final String EXIT_ON_SAVE = "exit_on_save";
    private static final String BUNDLE_NOTIFICATION_GROUPS = "notification_groups";
    private static final String BUNDLE_CHECKED_NOTIFICATION_GROUPS = "checked_notification_groups";

    /**
     * Read from the fragment arguments in onCreate with a default of false, and consulted only
     * when the success dialog is dismissed.
     */
    private Boolean exit_on_save;

    private RecyclerView recyclerView;
    private NotificationGroupsAdapter adapter;

    private AccountViewModel mAccountModel;
    /**
     * Stays null until the first load arrives, which is why the adapter below starts from an empty
     * list.
     */
    private List<PushGroups> notificationGroups = null;
    /**
     * The ids sent on every save. addCheckedGroup keeps each id at most once.
     */
    private List<String> checkedGroupIds = new ArrayList<>();


    public static NotificationGroupsFragment newInstance(Bundle data) {
        NotificationGroupsFragment fragment = new NotificationGroupsFragment();
        fragment.setArguments(data);
        return fragment;
    }



    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        exit_on_save = getParamBool(EXIT_ON_SAVE, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_groups, container, false);

        // Scoping the model to this fragment makes the load in onResume reach the same instance
        // whose data is observed below.
        mAccountModel = new ViewModelProvider(this).get(AccountViewModel.class);


        // Tied to the view lifecycle, so delivery starts only after onCreateView has returned and
        // the adapter exists. A null list is ignored and the previous rows stay. Example: groups A
        // (member), B (not) and C (member) rebuild checkedGroupIds as [A, C].
        mAccountModel.getPushGroups().observe(getViewLifecycleOwner(), new Observer<List<PushGroups>>() {
            @Override
            public void onChanged(List<PushGroups> notificationGroups) {
                if (notificationGroups != null) {
                    NotificationGroupsFragment.this.notificationGroups = notificationGroups;
                    checkedGroupIds.clear();
                    for(PushGroups group : NotificationGroupsFragment.this.notificationGroups) {
                        if (group.group_member) {
                            checkedGroupIds.add(group.group_id);
                        }
                    }
                    adapter.setItems(NotificationGroupsFragment.this.notificationGroups);
                    adapter.notifyDataSetChanged();
                }
            }
        });


        mAccountModel.getSavePushGroupsReply().observe(getViewLifecycleOwner(), new Observer<Reply>() {
            @Override
            public void onChanged(Reply savePushGroupsReply) {
                if (savePushGroupsReply != null) {
                    // A true status is a successful save. Any other status falls through to the
                    // generic error dialog.
                    if (savePushGroupsReply.getStatus()) {
                        DialogUtils.showDialog(getActivity(),
                                translation.getSuccessAlert(),
                                translation.getPushGroupsSuccessMessage(),
                                translation.getOk(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (exit_on_save) {
                                            Bundle extras = new Bundle();
                                            // Going back passes an empty extras bundle.
                                            goBack(extras);
                                        }
                                    }
                                });
                    }

                    else {
                        // The error dialog has no click action, so the user stays on the list with
                        // the switches as already changed.
                        DialogUtils.showDialog(getActivity(),
                                translation.getErrorAlert(),
                                translation.getErrorAlertMessage(),
                                translation.getOk(),
                                null);
                    }
                }
            }
        });


        recyclerView = rootView.findViewById(R.id.notification_group_list);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(
                new OffsetItemDecorator(
                        DimensionUtils.convertDpToPx(8, getContext()), 5,
                        false, false, true, false
                )
        );

        // The divider follows the layout manager's orientation, which is vertical by default.
        recyclerView.addItemDecoration(new DividerItemDecoration(
                recyclerView.getContext(), layoutManager.getOrientation()
        ));

        // specify an adapter
        adapter = new NotificationGroupsAdapter(
                ((notificationGroups == null)? new ArrayList<>() : notificationGroups),
                (select, group) -> {
                    // Every tap is routed here. The adapter ignores the returned true.
                    handleGroupSelection(select, group);
                    return true;
                }
        );
        recyclerView.setAdapter(adapter);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        MainActivity ma = (MainActivity) getActivity();
        // The cast requires the host activity to be MainActivity. Any other host throws
        // ClassCastException here.
        ma.updateUI(20);

        // Reloading on every resume refreshes both the rows and checkedGroupIds when the user
        // returns to this screen.
        mAccountModel.loadPushGroups();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Sends the full current id list, not just the change, so the server receives the complete
     * membership set. The outcome arrives through the save reply observer.
     */
    public void onSaveGroups(OnQueryResult listener) {
        Log.d(TAG, "Going to save notification groups");
        mAccountModel.savePushGroups(checkedGroupIds);
    }


    /**
     * Same request as onSaveGroups, for callers that have no result listener.
     */
    public void onSave() {
        Log.d(TAG, "Going to save notification groups");
        mAccountModel.savePushGroups(checkedGroupIds);
    }


    /**
     * The switch state before the tap decides the branch, because the adapter's touch handler
     * keeps the switch from toggling itself.
     */
    private void handleGroupSelection(Switch selectSwitch, final PushGroups group) {
        if (selectSwitch.isChecked()) {
            // Unchecking needs no confirmation and is saved immediately.
            selectSwitch.setChecked(false);
            removeCheckedGroup(group.group_id);
            onSaveGroups(null);
        }

        else {
            // A null private flag is treated as public, matching the adapter's marker.
            if ((group.group_is_private != null) && (group.group_is_private)) {
                EditText passwordEditText = (EditText) getLayoutInflater()
                        .inflate(R.layout.dialog_school_password, null, false);
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getContext());
                dlgBuilder.setView(passwordEditText);
                dlgBuilder.setTitle("Private Notification Group");
                dlgBuilder.setMessage("This group is private, please enter the password to add this group");

                dlgBuilder.setPositiveButton(translation.getDone(), (dialog, which) -> {
                    // The entry is trimmed and then compared exactly and case-sensitively, so "
                    // abc " matches "abc" but "ABC" does not. A null stored password never
                    // matches, so the error dialog shows.
                    String enteredPassword = passwordEditText.getText().toString().trim();

                    if (enteredPassword.equals(group.group_password)) {
                        // The switch and the ids change only after a match, so Cancel or a wrong
                        // password leaves both untouched.
                        selectSwitch.setChecked(true);
                        addCheckedGroup(group.group_id);
                        onSaveGroups(null);
                    }

                    else {
                        DialogUtils.showDialog(getContext(),
                                translation.getErrorAlert(),
                                translation.getIncorrectPassword(),
                                translation.getOk(),
                                null);
                    }
                });

                dlgBuilder.setNegativeButton(translation.getCancel(), null);

                AlertDialog alertDialog = dlgBuilder.create();
                alertDialog.show();

                // Focus is requested after show() so the cursor lands in the password field.
                passwordEditText.requestFocus();
            }

            else {
                selectSwitch.setChecked(true);
                addCheckedGroup(group.group_id);
                onSaveGroups(null);
            }
        }
    }


    /**
     * Package-private, so only code in this package can supply it. The adapter invokes it once per
     * touch release on a switch.
     */
    interface PushGroupSelectedListener {
        boolean onPushGroupChecked(Switch select, PushGroups group);
    }


    /**
     * contains() prevents a duplicate id, for example when the group was already added from the
     * loaded membership flags.
     */
    private void addCheckedGroup(String groupId) {
        if (!checkedGroupIds.contains(groupId))
            checkedGroupIds.add(groupId);
    }


    private void removeCheckedGroup(String groupId) {
        // remove(Object) drops the first matching id, and does nothing if the id is absent.
        checkedGroupIds.remove(groupId);
    }
}
